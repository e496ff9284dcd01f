/*
 * Tests AggYandexTaxi on hand-built activity rows, comparing the string form of each output row as
 * a set. Online rows (type 1) count users per date, service and base-station city. Offline rows
 * (type 0) sum trips per date, service and directory city.
 */
package ru.rentelix.bigdata.staging

import org.scalatest.funsuite.AnyFunSuite
import ru.rentelix.bigdata.SparkSuite
import ru.rentelix.bigdata.system.entity.TaxiUserActivityEntity

class AggYandexTaxiTest extends AnyFunSuite with SparkSuite {
  /**
   * The expected strings show the tab-separated order: date, service, type, directory city,
   * base-station city, then the count or sum.
   */
  private def aggregate(rows: TaxiUserActivityEntity*) = AggYandexTaxi(sc, null, sc.parallelize(rows)).map(_.toString).collect().toSet

  // User 1 appears on the same date in both Moscow and Tver, and each of those cities counts him
  // once, so Moscow on 20160102 gets 2 (users 1 and 2) and Tver gets 1.
  test("online rows count users per service, base-station city and date") {
    assert(aggregate(
      TaxiUserActivityEntity("1", "20160102", "taxi", "-99", "Moscow", 1, isDriver = false, 1),
      TaxiUserActivityEntity("2", "20160102", "taxi", "-99", "Moscow", 1, isDriver = true, 1),
      TaxiUserActivityEntity("1", "20160102", "taxi", "-99", "Tver", 1, isDriver = false, 1),
      TaxiUserActivityEntity("1", "20160103", "taxi", "-99", "Moscow", 1, isDriver = false, 1)) == Set(
      "20160102\ttaxi\t1\t-99\tMoscow\t2", "20160102\ttaxi\t1\t-99\tTver\t1", "20160103\ttaxi\t1\t-99\tMoscow\t1"))
  }

  // All three Moscow rows merge, giving 2+1+3=6 trips. The output keeps Khimki because the rows
  // with "-99" and an empty city do not replace it.
  test("offline rows sum trips per service, directory city and date; an unknown base-station city replaces none") {
    assert(aggregate(
      TaxiUserActivityEntity("1", "20160102", "taxi", "Moscow", "Khimki", 0, isDriver = false, 2),
      TaxiUserActivityEntity("2", "20160102", "taxi", "Moscow", "-99", 0, isDriver = false, 1),
      TaxiUserActivityEntity("3", "20160102", "taxi", "Moscow", "", 0, isDriver = false, 3),
      TaxiUserActivityEntity("4", "20160102", "taxi", "Tver", "Tver", 0, isDriver = false, 1)) == Set(
      "20160102\ttaxi\t0\tMoscow\tKhimki\t6", "20160102\ttaxi\t0\tTver\tTver\t1"))
  }
}
