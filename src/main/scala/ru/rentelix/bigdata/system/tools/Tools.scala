package ru.rentelix.bigdata.system.tools

import org.apache.hadoop.fs.{FileSystem, Path}
import org.apache.spark.rdd.RDD
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormatter
import ru.rentelix.bigdata.Parameters

/**
  * Object which include useful methods and implicits
  */

object Tools {

  /**
    * create partitionBy method which split rdd in two parts
    */

  implicit class RDDOps[T](rdd: RDD[T]) {

    /**
     * Each branch is a separate filter, so func runs twice per element and the source RDD is
     * evaluated twice unless it is cached.
     */
    def partitionBy(func: T => Boolean): (RDD[T], RDD[T]) = {
      val isTrue: RDD[T] = rdd.filter(func)
      val isFalse: RDD[T] = rdd.filter(!func(_))
      (isTrue, isFalse)
    }
  }

  /**
    * delete staging point
    */

  def deleteStaging(fs: FileSystem, path: String) = {
    // Deletes recursively, including non-empty directories.
    if (fs.exists(new Path(path))) fs.delete(new Path(path), true)
  }

  /**
    * is input text contains one of elements from array
    */

  def isContains(text: String, array: Iterable[String]): Boolean = {
    // The return leaves the whole method at the first match; an empty array gives false.
    array.foreach(word => if (text.contains(word)) return true)
    false
  }

  /**
    * value of the first pair whose key is contained in input text, Empty if none matches
    */

  def getService(text: String, array: Array[(String, String)]): String = {
    // The first matching pair wins, so array order decides which service is returned.
    array.foreach(pair => if (text.contains(pair._1)) return pair._2)
    Parameters.Empty
  }

  /**
    * get joined value or Empty if it is absent
    */

  def getJoinedValue(value: Option[String]): String = {
    value match {
      case Some(x) => x
      case None => Parameters.Empty
    }
  }

  /**
    * get value from map by key or (UNKNOWN, UNKNOWN) if key is absent
    */

  def exportFromMap(key: String, map: Map[String, (String, String)]) = {
    map.get(key) match {
      case Some(s) => s
      case None => (Parameters.UNKNOWN, Parameters.UNKNOWN)
    }
  }

  /**
    * Convert date from cdr format to new format
    *
    * @param cdrTime      (cdr date format)
    * @param cdrFormatter (formatter to create cdr date format)
    * @param outFormatter (formatter to create output date format)
    */

  def convertCdrTimeToPattern(cdrTime: String, cdrFormatter: DateTimeFormatter, outFormatter: DateTimeFormatter) = {
    val cdrDateTime = cdrFormatter.parseDateTime(cdrTime)
    cdrDateTime.toString(outFormatter)
  }

  /**
    * Convert date from jarus format to new format
    *
    * @param jarusTimestamp (jarus timestamp in seconds)
    * @param outFormatter   (formatter to create output date format)
    */

  def convertJarusTimestampToPattern(jarusTimestamp: Long, outFormatter: DateTimeFormatter) = {
    // Seconds become milliseconds, e.g. 1500 becomes 1500000, read in the default time zone.
    new DateTime(jarusTimestamp * 1000L).toString(outFormatter)
  }

  /**
    * Is jarus transaction belongs to one day time interval which is framed by beginning of day and beginning of next day
    */

  def checkJarusTimeInterval(jarusTransactionTime: Long, dayUpperTimestamp: Long, dayLowerTimestamp: Long) = {
    // Lower bound inclusive, upper bound exclusive.
    dayLowerTimestamp <= jarusTransactionTime && dayUpperTimestamp > jarusTransactionTime
  }

  /**
    * Is cdr transaction belongs to one day time interval which is framed by beginning of day and beginning of next day
    */

  def checkCdrTimeInterval(cdrTransactionTime: String, date: DateTime) = {

    val transactionDateTime = Parameters.patternCDR.parseDateTime(cdrTransactionTime)
    // && binds tighter than ||, so this reads as (after start and before next day) or equal to
    // start: the day start is included, the next day's start is excluded.
    transactionDateTime.isAfter(date) && transactionDateTime.isBefore(date.plusDays(1)) || transactionDateTime.equals(date)
  }
}
