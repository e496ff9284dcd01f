/*
 * Defines a lac/cell, host, timestamp and source record whose text form joins the four fields with
 * the shared delimiter; the companion holds numeric field positions and source codes.
 */
package ru.rentelix.bigdata.system.entity

import ru.rentelix.bigdata.Parameters.Delimiter

object JarusEntity {
  val Timestamp = 0
  val MSISDN = 2
  val Lac = 6
  val Cell = 7
  val Host = 9
  val URL = 10
  val Length = 10
  val Delimetr = "\t"
  /**
   * Values for the source field.
   */
  val SSL = 0
  val HTTP = 1
}

case class JarusEntity(lacCell: String, host: String, timestamp: Long , source : Int) {
  override def toString: String = lacCell + Delimiter + host + Delimiter + timestamp + Delimiter + source
}
