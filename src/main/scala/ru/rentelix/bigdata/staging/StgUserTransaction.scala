/*
 * Builds one day of taxi-related user transactions from CDR voice-call rows and Jarus HTTP/SSL
 * host rows. apply loads Jarus through loadJarus and CDR through filterCdr. For each source it
 * looks up the cell in the broadcast jCast map to get a city and derives a service from broadcast
 * dictionaries. Both streams become TaxiTransactionEntity values, serviceType 1 for Jarus and 0
 * for CDR, and are unioned. Rows with no usable service or city are then dropped.
 */
package ru.rentelix.bigdata.staging

import java.io.File

import org.apache.hadoop.io.Text
import org.apache.spark.SparkContext
import org.apache.spark.broadcast.Broadcast
import org.apache.spark.rdd.RDD
import org.apache.spark.storage.StorageLevel
import org.joda.time.DateTime
import ru.rentelix.bigdata.Parameters
import ru.rentelix.bigdata.Parameters._
import ru.rentelix.bigdata.entity.TaxiTransactionEntity
import ru.rentelix.bigdata.system.entity._
import ru.rentelix.bigdata.system.fstools.loader.Loader
import ru.rentelix.bigdata.system.tools.Tools._

/**
  * CDR + Jarus
  */
object StgUserTransaction {

  // Фильтруем данные CDR
  private def filterCdr(cdrRDD: RDD[Array[String]], date: DateTime): RDD[CdrEntity] = {
    // Keeps rows with call_action_code 2, service type "V", longer than 5 seconds, whose seizure
    // time passes checkCdrTimeInterval for date; toInt throws on a non-numeric field. Lac and Cell
    // are joined with Delimiter so apply can use the result as a jCast key.
    cdrRDD
      .filter(row => row(CdrEntity.call_action_code).toInt == 2
        && row(CdrEntity.basic_service_type) == "V"
        && row(CdrEntity.at_call_dur_sec).toInt > 5
        && checkCdrTimeInterval(row(CdrEntity.channel_seizure_date_time), date))
      .map(row => CdrEntity(
        subsNum    = row(CdrEntity.calling_no_ggsn),
        lacCell    = row(CdrEntity.Lac) + Delimiter + row(CdrEntity.Cell),
        callNum    = row(CdrEntity.call_to_tn_sgsn),
        time       = row(CdrEntity.channel_seizure_date_time)
      ))
  }

  // Читаем данные Jarus
  def loadJarus(sc: SparkContext, loader: Loader, params: Parameters, bCast: Broadcaster, date: DateTime): RDD[(String, JarusEntity)] = {

    var pathSSL  = Parameters.Empty
    var pathHTTP = Parameters.Empty

    if (params.TEST) {
      pathHTTP = params.JARUS_PATH_HTTP
      pathSSL  = params.JARUS_PATH_SSL
    } else {
      pathHTTP = params.JARUS_PATH_HTTP + File.separator + date.toString(Parameters.date_jarus) + File.separator + "*"
      pathSSL  = params.JARUS_PATH_SSL  + File.separator + date.toString(Parameters.date_jarus) + File.separator + "*"
    }

    // The HTTP rows are checked against dimFilterHost and the SSL rows against dimFilterSSL.
    // MSISDN must start with "79" after trimming, but the untrimmed value becomes the key. Each
    // branch coalesces to 2000 partitions without a shuffle before the union. The source tag later
    // picks the service dictionary.
    loader.loadDataSource(sc, pathHTTP, JarusEntity.Delimetr, classOf[Text])
      .filter(row => row(JarusEntity.MSISDN).trim.startsWith("79") && isContains(row(JarusEntity.Host), bCast.dimFilterHost))
      .coalesce(2000)
      .map(row => (
        row(JarusEntity.MSISDN),
        JarusEntity(
          lacCell      = row(JarusEntity.Lac) + Delimiter + row(JarusEntity.Cell),
          host         = row(JarusEntity.Host),
          timestamp    = row(JarusEntity.Timestamp).toInt,
          source       = JarusEntity.HTTP
        )))
      .union(
        loader.loadDataSource(sc, pathSSL, JarusEntity.Delimetr, classOf[Text])
          .filter(row => row(JarusEntity.MSISDN).trim.startsWith("79") && isContains(row(JarusEntity.Host), bCast.dimFilterSSL))
          .coalesce(2000)
          .map(row => (
            row(JarusEntity.MSISDN),
            JarusEntity(
              lacCell      = row(JarusEntity.Lac) + Delimiter + row(JarusEntity.Cell),
              host         = row(JarusEntity.Host),
              timestamp    = row(JarusEntity.Timestamp).toInt,
              source       = JarusEntity.SSL))))
  }

  def apply(sc: SparkContext, params: Parameters, bCast: Broadcast[Broadcaster], jCast: Broadcast[Map[String, String]], sourceLoader: Loader, date: DateTime): RDD[TaxiTransactionEntity] = {

    import org.apache.spark.SparkContext._

    // Window bounds are in epoch seconds, from date through the same instant a day later; they go
    // to checkJarusTimeInterval as upper, then lower.
    val lowerTimestamp = date.getMillis / 1000
    val upperTimestamp = date.plusDays(1).getMillis / 1000

    // City comes from jCast by lacCell, and service comes from dimHost for HTTP or dimSSL for SSL.
    // Rows with an empty city or service, or outside the window, are dropped. They are then
    // reshuffled into 1000 partitions and kept serialized in memory.
    val jarusDay = loadJarus(sc, sourceLoader, params, bCast.value, date)
      .map{ case (subsKey, entityJarus) => (subsKey, (getJoinedValue(jCast.value.get(entityJarus.lacCell)),
        if (entityJarus.source == JarusEntity.HTTP) getService(entityJarus.host, bCast.value.dimHost) else getService(entityJarus.host, bCast.value.dimSSL),
        entityJarus.timestamp))}
      .filter{case (_, (city, serv, timestamp)) => city != Empty &&
        serv != Empty &&
        checkJarusTimeInterval(timestamp, upperTimestamp, lowerTimestamp)
      }
      .coalesce(1000, shuffle = true)
      .map{ case (key, (city, serv, timestamp)) =>
        // Jarus rows get cityDim UNKNOWN and serviceType 1.
        TaxiTransactionEntity(
          subsNum     = key,
          dateTime    = convertJarusTimestampToPattern(timestamp, taxiTransactionDateTimeFormat),
          service     = serv,
          cityDim     = UNKNOWN,
          cityBs      = city,
          serviceType = 1)
      }.persist(StorageLevel.MEMORY_ONLY_SER)

    // The CDR path follows the Jarus scheme but uses a yyyyMMdd date folder.
    val cdrDay = filterCdr(sourceLoader.loadDataSource(sc,
      if (params.TEST) params.CDR
      else params.CDR + File.separator + date.toString(Parameters.date_yyyyMMdd) + File.separator + "*"
      , CdrEntity.Delimetr, classOf[Text]), date)
      .map(cdrTransaction => (cdrTransaction.subsNum,
        getJoinedValue(jCast.value.get(cdrTransaction.lacCell)),
        cdrTransaction.callNum,
        cdrTransaction.time))
      .filter(obj => obj._2 != Empty || isContains(obj._3, bCast.value.dimOfflineServ.keys))
      .map{
        // A row reaches here if its cell resolved to a city or its called number is a
        // dimOfflineServ key. exportFromMap supplies service and cityDim from that number.
        case(subsKey, cityBS, servNumber, time) =>
          val (service, cityDim) = exportFromMap(servNumber, bCast.value.dimOfflineServ)
          val dateTime = convertCdrTimeToPattern(time, patternCDR, taxiTransactionDateTimeFormat)
          TaxiTransactionEntity(subsKey, dateTime, service, cityDim, cityBS, 0)
      }

    // Removes rows whose service is UNKNOWN or empty, such as CDR rows kept only for their city,
    // and rows kept only for an offline number but lacking a city.
    cdrDay
      .union(jarusDay)
      .filter(entity => entity.service != Parameters.UNKNOWN
        && entity.service != Parameters.Empty
        && entity.cityBs != Parameters.Empty)
  }

}
