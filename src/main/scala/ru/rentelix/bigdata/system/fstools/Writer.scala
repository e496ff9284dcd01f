package ru.rentelix.bigdata.system.fstools

import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.fs._
import org.apache.spark.rdd.RDD
import ru.rentelix.bigdata.Parameters

import scala.reflect.ClassTag

/**
  * Object collecting convenient methods to write RDD to file system
  */
object Writer {
  /**
    * Save RDD to file system as SequenceFile
    *
    * @param rdd  - input rdd to save
    * @param path - directory for save rdd
    */
  def sequenceFile[T: ClassTag](rdd: RDD[T], path: String): Unit = rdd.map(row => (Parameters.Empty, row.toString)).saveAsSequenceFile(path)

  /**
    * Save RDD to file system as SequenceFile
    *
    * @param rdd       - input rdd to save
    * @param path      - directory for save rdd
    * @param partition - partition count for rdd, used coalesce() method to repartition
    */
  def sequenceFile[T: ClassTag](rdd: RDD[T], path: String, partition: Int): Unit = rdd.coalesce(partition).map(row => (Parameters.Empty, row.toString)).saveAsSequenceFile(path)

  /**
    * Save RDD to file system as TextFile
    *
    * @param rdd  - input rdd to save
    * @param path - directory for save rdd
    */
  def textFile[T: ClassTag](rdd: RDD[T], path: String): Unit = rdd.saveAsTextFile(path)

  /**
    * Save RDD to file system as TextFile
    *
    * @param rdd       - input rdd to save
    * @param path      - directory for save rdd
    * @param partition - partition count for rdd, used coalesce() method to repartition
    */
  def textFile[T: ClassTag](rdd: RDD[T], path: String, partition: Int): Unit = rdd.coalesce(partition).saveAsTextFile(path)

  /**
    * Merge HDFS folder to single file
    *
    * @param fs              - file system
    * @param config          - configuration
    * @param sourcePath      - source path to folder with many files
    * @param destinationPath - destinationPath for save single merged file
    */
  def merge(fs: FileSystem, config: Configuration, sourcePath: String, destinationPath: String): Boolean =
    // Concatenates the files of sourcePath into one file at destinationPath on the same file
    // system. Passing false keeps the source files in place. With a null separator nothing is
    // written between files, so a file whose last line lacks a newline runs into the first line of
    // the next. Returns copyMerge's result.
    FileUtil.copyMerge(fs, new Path(sourcePath), fs, new Path(destinationPath), false, config, null)
}
