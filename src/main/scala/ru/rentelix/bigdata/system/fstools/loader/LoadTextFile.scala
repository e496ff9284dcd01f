package ru.rentelix.bigdata.system.fstools.loader

import org.apache.spark.SparkContext
import org.apache.spark.rdd.RDD

/**
  * The object is loading data from plain text files
  */
object LoadTextFile extends Loader {

  /**
    *
    * @param sc        - SparkContext for runs current application
    * @param path      - path to input files
    * @param delimiter - delimiter for split text to columns
    * @param valueType - type of value in sequence file
    * @tparam T - type of value in sequence file
    * @return - RDD with splited on columns data
    */
  override def loadDataSource[T](sc: SparkContext, path: String, delimiter: String, valueType: Class[T]): RDD[Array[String]]
  = sc.textFile(path).map(x => x.split(delimiter, -1))

  /**
    *
    * @param sc        - SparkContext for runs current application
    * @param path      - path to input files
    * @param valueType - type of value in sequence file
    * @tparam T - type of value in sequence file
    * @return - RDD with of types String
    */
  override def loadDataSource[T](sc: SparkContext, path: String, valueType: Class[T]): RDD[String]
  = sc.textFile(path)
}
