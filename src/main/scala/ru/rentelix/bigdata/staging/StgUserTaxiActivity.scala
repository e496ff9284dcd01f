package ru.rentelix.bigdata.staging

import org.apache.spark.SparkContext
import org.apache.spark.rdd.RDD
import org.joda.time.Minutes
import ru.rentelix.bigdata.Parameters.{taxiTransactionDateTimeFormat => dateFormat, date_yyyyMMdd}
import ru.rentelix.bigdata.Parameters
import ru.rentelix.bigdata.entity.TaxiTransactionEntity
import ru.rentelix.bigdata.system.entity.TaxiUserActivityEntity
import ru.rentelix.bigdata.system.tools.Tools._

object StgUserTaxiActivity {
  def apply(sc: SparkContext, params: Parameters,
            transactions: RDD[TaxiTransactionEntity]
           ): RDD[TaxiUserActivityEntity] = {

    val (online, offline) = transactions.partitionBy(x => x.serviceType == 1)

    //количество сессий оффлайн пользователя
    //ключь СабНая, услуга, CityDim
    //значение список дата-время, cityBS
    val offlineUsers = offline.map(entity => ((entity.subsNum, entity.service, entity.cityDim), (entity.dateTime, entity.cityBs))).groupByKey().
      mapValues(sessionProcessor).map { case ((subs, service, cityDim), (counter, cityBs, date)) => new TaxiUserActivityEntity(
      subsNum = subs,
      service = service,
      cityDim = cityDim,
      cityBs = cityBs,
      serviceType = 0,
      isDriver = false,
      tripsCount = counter,
      date = date
    )}

    // Online rows are keyed by cityBs rather than cityDim, and each key counts as exactly one
    // trip.
    val onlineUsers = online.map(entity => ((entity.subsNum, entity.service, entity.cityBs), (entity.dateTime, entity.cityDim))).groupByKey().
      mapValues(driverSession).map { case ((subs, service, cityBs), (isDriver, cityDim, date)) => new TaxiUserActivityEntity(
      subsNum = subs,
      service = service,
      cityDim = cityDim,
      cityBs = cityBs,
      serviceType = 1,
      isDriver = isDriver,
      tripsCount = 1L,
      date = date
    )}
    offlineUsers.union(onlineUsers)
  }

  // Counts sessions: a gap of more than one hour between transactions starts a new one
  private def sessionProcessor(transaction: Iterable[(String, String)]): (Int, String, String) = {
    // Strings are sorted before parsing, so chronological order holds only if dateFormat sorts the
    // same way as text. The earliest transaction supplies cityBs and the date.
    val sortedTransactions = transaction.toList.sorted.map { case (dateTime, cityBs) => (dateFormat.parseDateTime(dateTime), cityBs) }
    // groupByKey never yields an empty group, so index 0 always exists.
    val cityBs = sortedTransactions(0)._2
    val date = sortedTransactions(0)._1.toString(date_yyyyMMdd)

    var counter = 1
    for (i <- 1 to sortedTransactions.length - 1) {
      // A gap of exactly 60 minutes stays in the same session and 61 minutes starts a new one.
      if (Minutes.minutesBetween(sortedTransactions(i - 1)._1, sortedTransactions(i)._1).getMinutes > 60) {
        counter = counter + 1
      }
    }
    (counter, cityBs, date)
  }

  // A user is a driver once a continuous session has lasted at least 120 minutes
  private def driverSession(transaction: Iterable[(String, String)]): (Boolean, String, String) = {
    val sortedTransactions = transaction.toList.sorted.map { case (dateTime, cityDim) => (dateFormat.parseDateTime(dateTime), cityDim) }
    val cityDim = sortedTransactions(0)._2
    val date = sortedTransactions(0)._1.toString(date_yyyyMMdd)
    var sessionTime = 0
    var isDriver = false
    if (sortedTransactions.length > 1) {
      for (i <- 1 to sortedTransactions.length - 1) {
        // Gaps of up to one hour add their minutes to the session; a longer gap ends it.
        val minutes = Minutes.minutesBetween(sortedTransactions(i - 1)._1, sortedTransactions(i)._1)
        if (minutes.getMinutes <= 60) {
          sessionTime = sessionTime + minutes.getMinutes
        }
        else {
          if (sessionTime >= 120) {
            isDriver = true
            sessionTime = 0
          }
          else {
            sessionTime = 0
          }
        }
      }
      if (sessionTime >= 120) isDriver = true
    }
    (isDriver, cityDim, date)
  }
}
