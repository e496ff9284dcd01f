/*
 * Builds per-service, per-date taxi aggregates from user activity, split on serviceType == 1 into
 * online and offline records. Online records are grouped by service, base station city and date
 * and counted; offline ones are grouped by service, dimension city and date with trips summed
 * through getSessionCount. Both are returned as one RDD.
 */
package ru.rentelix.bigdata.staging

import org.apache.spark.SparkContext
import org.apache.spark.rdd.RDD
import ru.rentelix.bigdata.Parameters
import ru.rentelix.bigdata.entity.TaxiServiceEntity
import ru.rentelix.bigdata.system.entity.TaxiUserActivityEntity
import ru.rentelix.bigdata.system.tools.Tools._

object AggYandexTaxi {

  /* sums trips, keeps the last service type and the last known base station city */
  private def getSessionCount(values: Iterable[(String, Int, Long)]): (String, Int, Long) =
  {
    var cityBs:String=Parameters.Empty
    var serviceType:Int=0
    var tripsCount:Long=0
    // Example: (c1,2,3) then (UNKNOWN,5,4) gives (c1,5,7); a group with no usable city keeps
    // Parameters.Empty.
    values.foreach{case(city, _type, trips)=>
      tripsCount+=trips
      if(serviceType != _type) serviceType=_type
      if(city != cityBs && city != Parameters.Empty && city != Parameters.UNKNOWN) cityBs=city
    }
    (cityBs,serviceType,tripsCount)
  }

  def apply(sc: SparkContext, params: Parameters, activity: RDD[TaxiUserActivityEntity]): RDD[TaxiServiceEntity] = {
    val( online, offline )   =  activity.partitionBy(_.serviceType == 1 )

    val onlineMarket = online.map(entity => ((entity.service, entity.cityBs, entity.date), (entity.cityDim, entity.serviceType)))
      .groupByKey
      .map({case((service, cityBs, date), valueGrouped)=>{
          // Counts records in the group, not trips; tripsCount is not used on the online path.
          val count=valueGrouped.toList.length
          // Taken from whichever record groupByKey puts first, since Spark gives no order within a
          // group.
          val serviceType=valueGrouped.head._2
          val cityDim=valueGrouped.head._1
          TaxiServiceEntity(date, service, serviceType, cityDim, cityBs, count)
        }})

    val offlineMarket = offline.map(entity => ((entity.service, entity.cityDim, entity.date), (entity.cityBs, entity.serviceType, entity.tripsCount)))
      .groupByKey
      .map({case((service, cityDim, date), valueGrouped)=>{
        val (cityBs, servType, count) = getSessionCount(valueGrouped)
        TaxiServiceEntity(date, service, servType, cityDim, cityBs, count)
      }})

    /* объединение онлайн/оффлайн данных */
    return offlineMarket.union(onlineMarket)
  }
}
