package ru.rentelix.bigdata.system.fstools.loader

import org.apache.spark.SparkContext
import org.apache.spark.rdd.RDD

/**
  * The trait is loading data from distributed storage, such as HDFS
  */
trait Loader {

  /**
    *
    * @param sc        - SparkContext for runs current application
    * @param path      - path to input files
    * @param delimiter - delimiter for split text to columns
    * @param valueType - type of value in sequence file
    * @tparam V - type of value in sequence file
    * @return - RDD with splited on columns data
    */
  def loadDataSource[V](sc: SparkContext, path: String, delimiter: String, valueType: Class[V]): RDD[Array[String]]

  /**
    *
    * @param sc        - SparkContext for runs current application
    * @param path      - path to input files
    * @param valueType - type of value in sequence file
    * @tparam V - type of value in sequence file
    * @return - RDD with of types String
    */
  def loadDataSource[V](sc: SparkContext, path: String, valueType: Class[V]): RDD[String]
}
