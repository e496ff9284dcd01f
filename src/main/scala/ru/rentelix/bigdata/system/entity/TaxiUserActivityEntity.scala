/*
 * Defines a taxi-activity record per subscriber; the companion holds field positions 0 to 7
 * matching constructor order.
 */
package ru.rentelix.bigdata.system.entity

import ru.rentelix.bigdata.Parameters

object TaxiUserActivityEntity {
	val subsNum = 0
	val date = 1
	val service = 2
	val cityDim = 3
	val cityBs = 4
	val serviceType = 5
	val isDriver = 6
	val tripsCount = 7
}

case class TaxiUserActivityEntity(subsNum: String, date: String, service: String, cityDim: String, cityBs: String,
								  serviceType: Int, isDriver: Boolean, tripsCount: Long
								 ) {

	/**
	 * Emits date first and subsNum second, so output order differs from the companion positions;
	 * isDriver is written as "1" or "0" rather than true/false.
	 */
	override def toString: String = date + Parameters.Delimiter +
		subsNum + Parameters.Delimiter +
		service + Parameters.Delimiter +
		cityDim + Parameters.Delimiter +
		cityBs + Parameters.Delimiter +
		serviceType + Parameters.Delimiter +
		(if (isDriver) "1" else "0") + Parameters.Delimiter +
		tripsCount

}
