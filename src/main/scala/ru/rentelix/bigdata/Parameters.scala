/*
 * Turns key=value command-line arguments into job settings, and holds shared constants such as
 * delimiters, date patterns and formatters. Settings that are not passed fall back to local
 * test-resource paths and defaults. The object and the class are both Serializable, which Spark
 * requires of values captured in task closures.
 */
package ru.rentelix.bigdata

import java.io.File

import org.apache.hadoop.fs.FileSystem
import org.joda.time.format.DateTimeFormat
import ru.rentelix.bigdata.system.entity.CdrEntity

object Parameters extends Serializable {
  val Empty = ""
  val Delimiter = "\t"
  val DimDelimetr = ";"
  val Comma = ","
  val STG_USER_ACTIVITY = "STG_USER_ACTIVITY"
  val date_day = "dd"
  val date_jarus = "yyyy/MM/dd"
  val date_yyyyMMdd = "yyyyMMdd"
  val UNKNOWN = "-99"

  val patternCDR = DateTimeFormat.forPattern(CdrEntity.date_cdr)
  val taxiTransactionDateTimeFormat = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")

  val shearchEngineList = List("google.", "yandex.ru", "rembler.", "bing.", "mail.")

  def instance(args: Array[String], fs: FileSystem): Parameters = {
    new Parameters(args, fs)
  }
}

class Parameters(args: Array[String], fs: FileSystem) extends Serializable {
  private val paramMap = args.map(param => {
    // A limit of -1 keeps empty values, so "TEST=" gives an empty string. An argument with no '='
    // throws when reading the second element. A value containing '=' is cut at that sign, and when
    // a key repeats, the last one wins.
    val pair = param.split("=", -1)
    (pair(0), pair(1))
  }).toMap

  /**
   * Any value other than true or false (in any letter case) throws when the settings are built.
   */
  val TEST = paramMap.getOrElse("TEST", "true").toBoolean
  val DATE_1W = paramMap.getOrElse("DATE_1W", "20160101")
  val CDR = paramMap.getOrElse("CDR", "src\\test\\resources\\input\\cdr.csv")
  val JARUS_PATH_HTTP = paramMap.getOrElse("JARUS_PATH_HTTP", "src\\test\\resources\\input\\jarus_http.csv")
  val JARUS_PATH_SSL = paramMap.getOrElse("JARUS_PATH_SSL", "src\\test\\resources\\input\\jarus_ssl.csv")
  val DIM_BS_REGIONS = paramMap.getOrElse("DIM_BS_REGIONS", "src\\test\\resources\\dim\\region_bs.csv")
  val DIM_SERV_ONLINE_HOST = paramMap.getOrElse("DIM_SERV_ONLINE_HOST", "src\\test\\resources\\dim\\dim_host_jarus.csv")
  val DIM_SERV_ONLINE_SSL = paramMap.getOrElse("DIM_SERV_ONLINE_SSL", "src\\test\\resources\\dim\\ips.tsv")
  val DIM_SERV_OFFLINE = paramMap.getOrElse("DIM_SERV_OFFLINE", "src\\test\\resources\\dim\\phones.tsv")

  val OUTPUT_DIR = paramMap.getOrElse("OUTPUT_DIR", "src\\test\\resources\\output\\")
  /**
   * Main appends the yyyyMMdd date directly, so each day's output goes to
   * OUTPUT_DIR/separator/date.
   */
  val OUTPUT_MERGE = OUTPUT_DIR + File.separator
  val STAGING_USER_ACTIVITY = OUTPUT_DIR + File.separator + Parameters.STG_USER_ACTIVITY
}
