/*
 * Models one row of unique user counts per date, service and city, and toString writes it as
 * Parameters.Delimiter-joined text whose column positions the companion gives.
 */
package ru.rentelix.bigdata.entity

import ru.rentelix.bigdata.Parameters

case class TaxiServiceEntity(date:String, service:String, serviceType:Int, cityDim:String, cityBs:String, uniqUsers: Long){
  override def toString() = {
    s"$date${Parameters.Delimiter}$service${Parameters.Delimiter}$serviceType${Parameters.Delimiter}$cityDim${Parameters.Delimiter}$cityBs${Parameters.Delimiter}$uniqUsers"
  }
}

// Column positions of the fields in a delimited row
object TaxiServiceEntity{
  val date = 0
  val service = 1
  val cityDim = 3
  val cityBs = 4
  val uniqUsers = 5
  /**
   * Listed last, yet serviceType is the third value in toString's output, so its index is 2.
   */
  val serviceType = 2
}
