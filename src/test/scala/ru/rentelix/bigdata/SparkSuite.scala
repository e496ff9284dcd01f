package ru.rentelix.bigdata

import org.apache.spark.{SparkConf, SparkContext}
import org.scalatest.{BeforeAndAfterAll, Suite}

/**
  * One local SparkContext for the whole suite
  */
trait SparkSuite extends BeforeAndAfterAll { this: Suite =>
  lazy val sc = new SparkContext(new SparkConf().setMaster("local[2]").setAppName(suiteName))

  override def afterAll(): Unit = sc.stop()
}
