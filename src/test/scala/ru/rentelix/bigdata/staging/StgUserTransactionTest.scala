/*
 * Runs StgUserTransaction over plain-text fixtures read with LoadTextFile. Before the run it
 * broadcasts the host, IP and phone dictionaries and the base-station region table. It then checks
 * which CDR and Jarus transactions survive for a given day, comparing their string forms as sets.
 */
package ru.rentelix.bigdata.staging

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.scalatest.funsuite.AnyFunSuite
import ru.rentelix.bigdata.{Parameters, SparkSuite}
import ru.rentelix.bigdata.system.entity.Broadcaster
import ru.rentelix.bigdata.system.fstools.loader.LoadTextFile

class StgUserTransactionTest extends AnyFunSuite with SparkSuite {
  private val res = "src/test/resources/"
  /**
   * Only the three input paths are supplied; the CDR and Jarus paths name single files, not
   * folders.
   */
  private val params = Parameters.instance(Array(s"CDR=${res}input/cdr.csv", s"JARUS_PATH_HTTP=${res}input/jarus_http.csv",
    s"JARUS_PATH_SSL=${res}input/jarus_ssl.csv"), null)

  private def transactions(day: String) = {
    // The dictionaries are reloaded for each call, so each day's run gets fresh broadcasts.
    val bCast = Broadcaster.loadDimBroadcast(sc, LoadTextFile, s"${res}dim/dim_host_jarus.csv", s"${res}dim/ips.tsv", s"${res}dim/phones.tsv")
    val jCast = Broadcaster.loadJoinerBroadcast(sc, LoadTextFile, s"${res}dim/region_bs.csv")
    val date = DateTime.parse(day, DateTimeFormat.forPattern(Parameters.date_yyyyMMdd))
    // The date picks the day; the expected rows show subscriber, time, service, directory city,
    // base-station city and type, with -99 as the directory city for online rows.
    StgUserTransaction(sc, params, bCast, jCast, LoadTextFile, date).map(_.toString).collect().toSet
  }

  test("CDR and Jarus rows are filtered and joined with the dictionaries") {
    // dropped: call_action_code 3, 5 seconds, service type S, unknown number, next day's start;
    // MSISDN 89..., unknown host, unknown cell
    assert(transactions("20160102") == Set(
      "79160000001\t2016-01-02 10:00:00\tyandex_taxi\tMoscow\tMoscow\t0",
      "79160000001\t2016-01-02 10:30:00\tyandex_taxi\tMoscow\tMoscow\t0",
      "79160000001\t2016-01-02 13:00:00\tyandex_taxi\tMoscow\tMoscow\t0",
      "79160000002\t2016-01-02 11:00:00\tyandex_taxi\tMoscow\tMoscow\t0",
      "79260000001\t2016-01-02 10:00:00\tyandex_taxi\t-99\tMoscow\t1",
      "79260000002\t2016-01-02 11:00:00\tyandex_taxi\t-99\tMoscow\t1",
      "79260000006\t2016-01-02 09:00:00\tuber\t-99\tMoscow\t1"))
  }

  // Rows stamped exactly 00:00:00 on 2016-01-03 belong to that day, not to the day before.
  test("a day keeps the transactions at its start") {
    assert(transactions("20160103") == Set(
      "79160000003\t2016-01-03 00:00:00\ttaxi_6\tTver\tTver\t0",
      "79260000001\t2016-01-03 00:00:00\tgett\t-99\tTver\t1"))
  }
}
