package ru.rentelix.bigdata.staging

import org.scalatest.funsuite.AnyFunSuite
import ru.rentelix.bigdata.SparkSuite
import ru.rentelix.bigdata.entity.TaxiTransactionEntity
import ru.rentelix.bigdata.system.entity.TaxiUserActivityEntity

class StgUserTaxiActivityTest extends AnyFunSuite with SparkSuite {
  private def activity(serviceType: Int, times: (String, Seq[String])*) = StgUserTaxiActivity(sc, null, sc.parallelize(
    for ((subs, list) <- times; time <- list) yield TaxiTransactionEntity(subs, "2016-01-02 " + time, "taxi", "Moscow", "Tver", serviceType)
  )).collect()

  test("offline sessions split only on gaps of two whole hours or more") {
    assert(activity(0, "1" -> Seq("10:00:00", "11:59:00", "13:59:00")).toSeq ==
      Seq(TaxiUserActivityEntity("1", "20160102", "taxi", "Moscow", "Tver", 0, isDriver = false, 2)))
  }

  test("an online user is a driver after a session of 120 minutes that ends in a gap of two hours") {
    val drivers = activity(1,
      "driver" -> Seq("10:00:00", "11:00:00", "12:00:00", "14:00:00"),
      "rider" -> Seq("10:00:00", "11:00:00", "13:00:00", "14:00:00"))
    assert(drivers.map(user => user.subsNum -> user.isDriver).toMap == Map("driver" -> true, "rider" -> false))
  }
}
