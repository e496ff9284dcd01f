/*
 * Loads three reference tables through Loader, swaps their columns into key-value pairs, collects
 * them on the driver into a Broadcaster and broadcasts it to executors. A second loader builds a
 * broadcast map keyed by the first two comma-separated columns joined with Parameters.Delimiter.
 * Broadcaster also exposes the key columns of the host and SSL tables as separate arrays.
 */
package ru.rentelix.bigdata.system.entity

import org.apache.spark.SparkContext
import org.apache.spark.broadcast.Broadcast
import ru.rentelix.bigdata.Parameters
import org.apache.hadoop.io.Text
import ru.rentelix.bigdata.system.fstools.loader.Loader
/**
  * Справочник БС
  */
object Broadcaster {

  /**Загрузчик справочников*/
  def loadDimBroadcast(sc : SparkContext, loader : Loader, dimHostPath : String, dimSslPath : String, dimOfflinePath : String) : Broadcast[Broadcaster] = {
    val dimSsl = loader.loadDataSource(sc, dimSslPath, Parameters.Delimiter, classOf[Text])
    // The host table is split with Parameters.DimDelimetr, unlike the other two tables.
    val dimHost = loader.loadDataSource(sc, dimHostPath, Parameters.DimDelimetr, classOf[Text])
    val dimServOff = loader.loadDataSource(sc, dimOfflinePath, Parameters.Delimiter, classOf[Text])

    // Host and SSL pairs put column 1 first and column 0 second. Offline rows map column 2 to
    // (column 1, column 0), and toMap keeps the last row for a duplicate key. collect() brings
    // every row to the driver, so the tables must fit in driver memory.
    val bcastObj = Broadcaster(
      dimHost.map { row => (row(1), row(0)) }.collect(),
      dimSsl.map { row => (row(1), row(0)) }.collect(),
      dimServOff.map { row => (row(2), (row(1), row(0)))}.collect().toMap)
    sc.broadcast(bcastObj)
  }

  /**Загрузчик джоинера*/
  def loadJoinerBroadcast(sc : SparkContext, loader : Loader, path : String) = sc.broadcast(loader
    .loadDataSource(sc, path, Parameters.Comma, classOf[Text])
    .map { row => (row(0) + Parameters.Delimiter + row(1), row(2)) }
    .collect()
    .toMap)
}

/**
  * Справочник БС
  *
  * @param dimHost - справочник БС
  * @param dimSSL - справочник SSL сервисов
  */
case class Broadcaster(dimHost: Array[(String, String)],
                       dimSSL: Array[(String, String)],
                       dimOfflineServ : Map[String, (String, String)]) extends Serializable {
  /**Ключи справочника БС*/
  val dimFilterHost =  dimHost.map { _._1 }
  /**Ключи справочника SSL*/
  val dimFilterSSL =  dimSSL.map { _._1 }

}
