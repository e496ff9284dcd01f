/*
 * Models one taxi transaction for a subscriber, and toString writes it as
 * Parameters.Delimiter-joined text in constructor order, which the companion's column indexes
 * follow.
 */
package ru.rentelix.bigdata.entity

import ru.rentelix.bigdata.Parameters

case class TaxiTransactionEntity(subsNum:String, dateTime:String, service:String, cityDim:String, cityBs:String, serviceType:Int){
  override def toString() = {
    s"$subsNum${Parameters.Delimiter}$dateTime${Parameters.Delimiter}$service${Parameters.Delimiter}$cityDim${Parameters.Delimiter}$cityBs${Parameters.Delimiter}$serviceType"
  }
}

// Column positions of the fields in a delimited row
object TaxiTransactionEntity{
  val subsNum = 0
  val dateTime = 1
  val service = 2
  val cityDim = 3
  val cityBs = 4
  /**
   * Here serviceType is the last column, whereas it sits at index 2 in TaxiServiceEntity rows.
   */
  val serviceType = 5
}
