/*
 * Tests the session logic of StgUserTaxiActivity. It builds transactions for one day from
 * subscriber-to-times pairs and checks the trip count for offline rows and the driver flag for
 * online ones.
 */
package ru.rentelix.bigdata.staging

import org.scalatest.funsuite.AnyFunSuite
import ru.rentelix.bigdata.SparkSuite
import ru.rentelix.bigdata.entity.TaxiTransactionEntity
import ru.rentelix.bigdata.system.entity.TaxiUserActivityEntity

class StgUserTaxiActivityTest extends AnyFunSuite with SparkSuite {
  /**
   * Each pair expands into one transaction per listed time on 2016-01-02, all with the same
   * service and cities.
   */
  private def activity(serviceType: Int, times: (String, Seq[String])*) = StgUserTaxiActivity(sc, null, sc.parallelize(
    for ((subs, list) <- times; time <- list) yield TaxiTransactionEntity(subs, "2016-01-02 " + time, "taxi", "Moscow", "Tver", serviceType)
  )).collect()

  // 10:00 to 11:00 is exactly one hour, so they stay together; 12:30 comes 90 minutes later and
  // starts a second session, giving 2.
  test("offline sessions split only on gaps of more than one hour") {
    assert(activity(0, "1" -> Seq("10:00:00", "11:00:00", "12:30:00")).toSeq ==
      Seq(TaxiUserActivityEntity("1", "20160102", "taxi", "Moscow", "Tver", 0, isDriver = false, 2)))
  }

  test("an online user is a driver after a session of 120 minutes; a gap of more than one hour ends a session") {
    // The driver and last subscribers each span 10:00–12:00 (120 minutes), and frequent reaches
    // the same span in 40-minute steps. The rider's sessions last 60 minutes on each side of a
    // 90-minute gap, so he never reaches 120.
    val drivers = activity(1,
      "driver" -> Seq("10:00:00", "11:00:00", "12:00:00", "14:00:00"),
      "frequent" -> Seq("10:00:00", "10:40:00", "11:20:00", "12:00:00", "15:00:00"),
      "last" -> Seq("10:00:00", "11:00:00", "12:00:00"),
      "rider" -> Seq("10:00:00", "11:00:00", "12:30:00", "13:30:00"))
    assert(drivers.map(user => user.subsNum -> user.isDriver).toMap ==
      Map("driver" -> true, "frequent" -> true, "last" -> true, "rider" -> false))
  }
}
