/*
 * Runs a Spark job that processes each day from the DATE_1W start date through the last day of
 * that date's week. The dimension and joiner broadcasts are loaded once and shared by every day.
 * For each day, user transactions are turned into staged taxi activity, which is written out and
 * then aggregated. The aggregate is written and merged into a single dated tsv, and the staging
 * directory is deleted before moving to the next day.
 */
package ru.rentelix.bigdata

import java.io.File

import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.fs.FileSystem
import org.apache.spark.{SparkConf, SparkContext}
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import ru.rentelix.bigdata.Parameters._
import ru.rentelix.bigdata.staging.{AggYandexTaxi, StgUserTaxiActivity, StgUserTransaction}
import ru.rentelix.bigdata.system.entity.Broadcaster
import ru.rentelix.bigdata.system.fstools.loader.{LoadSequenceFile, LoadTextFile}
import ru.rentelix.bigdata.system.fstools.Writer
import ru.rentelix.bigdata.system.tools.Tools

object Main {
  def main(args: Array[String]) {
    val conf = new Configuration()
    val fs = FileSystem.get(conf)
    val sparkConf = new SparkConf()
    val sc = new SparkContext(sparkConf)
    val params = Parameters.instance(args, fs)
    val bCast = Broadcaster.loadDimBroadcast(sc, LoadTextFile, params.DIM_SERV_ONLINE_HOST, params.DIM_SERV_ONLINE_SSL, params.DIM_SERV_OFFLINE)
    val jCast = Broadcaster.loadJoinerBroadcast(sc, LoadTextFile, params.DIM_BS_REGIONS)

    var date = DateTime.parse(params.DATE_1W, DateTimeFormat.forPattern(date_yyyyMMdd))
    // Joda's ISO week ends on Sunday, so a start of 20160101 (a Friday) gives an end of 20160103
    // and three days are processed.
    val endDate = date.dayOfWeek().withMaximumValue()
    // process every day from the start date up to the end of its week
    while (date.isBefore(endDate.plusDays(1))) {
      // Staging is built from that day's transactions, which are enriched with both broadcasts.
      val stg = StgUserTaxiActivity(sc, params, StgUserTransaction(sc, params, bCast, jCast, LoadSequenceFile, date))
      Writer.textFile(stg, params.STAGING_USER_ACTIVITY + File.separator + date.toString(Parameters.date_yyyyMMdd), 200)
      val agg = AggYandexTaxi(sc, params, stg)
      Writer.textFile(agg, params.OUTPUT_MERGE + date.toString(Parameters.date_yyyyMMdd), 200)
      // Joins the aggregate's part files into one file named yyyyMMdd.tsv inside the same dated
      // directory.
      Writer.merge(fs, conf, params.OUTPUT_MERGE + date.toString(Parameters.date_yyyyMMdd), params.OUTPUT_MERGE + date.toString(Parameters.date_yyyyMMdd) + File.separator + date.toString(Parameters.date_yyyyMMdd) + ".tsv")
      // Clears the whole staging root after each day so that only one day's staging is kept on
      // disk.
      Tools.deleteStaging(fs, params.STAGING_USER_ACTIVITY)
      date = date.plusDays(1)
    }
    sc.stop()
  }
}
