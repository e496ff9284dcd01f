/*
 * Tests the file tools against one shared temporary directory. Writer's SequenceFile and text
 * output is read back by the matching loader, both as split fields and as whole lines.
 * Writer.merge concatenates a folder into one file, and PathGenerator lists a week's CDR folders.
 * Each test uses its own subfolder names so they do not collide.
 */
package ru.rentelix.bigdata.system.fstools

import java.io.File
import java.nio.file.Files

import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.fs.FileSystem
import org.apache.hadoop.io.Text
import org.apache.spark.rdd.RDD
import org.scalatest.funsuite.AnyFunSuite
import ru.rentelix.bigdata.SparkSuite
import ru.rentelix.bigdata.system.fstools.loader.{LoadSequenceFile, LoadTextFile, Loader}

import scala.io.Source

class FsToolsTest extends AnyFunSuite with SparkSuite {
  private val dir = Files.createTempDirectory("fstools").toString
  // the order of the part files is kept by merge only; the loaders read them in any order
  private val rows = Seq("a|1", "b|2", "c|3", "d|4")

  /**
   * Spark names each output partition part-NNNNN, so counting those names gives the number of
   * partitions written.
   */
  private def parts(path: String) = new File(path).list().count(_.startsWith("part-"))

  // Writes the rows whole and coalesced to 2 partitions, then reads them back as split rows and as lines
  private def roundTrip(name: String, loader: Loader)(whole: (RDD[String], String) => Unit, coalesced: (RDD[String], String, Int) => Unit): Unit = {
    whole(sc.parallelize(rows, 4), s"$dir/$name")
    // Passing a separator regex makes the loader split each line into fields; with four
    // partitions, each row arrives in its own part file.
    assert(loader.loadDataSource(sc, s"$dir/$name", "\\|", classOf[Text]).collect().map(_.toSeq).toSet == rows.map(_.split("\\|").toSeq).toSet)
    coalesced(sc.parallelize(rows, 4), s"$dir/${name}2", 2)
    // Writing with a partition count of 2 must leave exactly two part files.
    assert(parts(s"$dir/${name}2") == 2)
    // Without a separator, the loader returns each line whole.
    assert(loader.loadDataSource(sc, s"$dir/${name}2", classOf[Text]).collect().toSet == rows.toSet)
  }

  test("Writer.sequenceFile is read back by LoadSequenceFile as split rows and as lines") {
    // The placeholder arity selects Writer's two-argument overload for the whole write and the
    // three-argument one for the coalesced write.
    roundTrip("seq", LoadSequenceFile)(Writer.sequenceFile[String](_, _), Writer.sequenceFile[String](_, _, _))
  }

  test("Writer.textFile is read back by LoadTextFile as split rows and as lines") {
    roundTrip("text", LoadTextFile)(Writer.textFile[String](_, _), Writer.textFile[String](_, _, _))
  }

  test("Writer.merge joins a folder's files into one file") {
    Writer.textFile(sc.parallelize(rows, 3), s"$dir/merge")
    // merge returns true on success, and the test requires it.
    assert(Writer.merge(FileSystem.get(new Configuration()), new Configuration(), s"$dir/merge", s"$dir/merged.tsv"))
    // With three part files written, the four rows must come back in their written order.
    assert(Source.fromFile(s"$dir/merged.tsv").getLines.toSeq == rows)
  }

  test("PathGenerator.loadCdrPaths lists the week's existing CDR days through Sunday, newest first") {
    // 20160104 is a Monday and 20160110 the following Sunday; 20160105 and 20160107–20160109 are
    // never created, so they are skipped.
    Seq("20160104", "20160106", "20160110").foreach(day => new File(s"$dir/cdr/$day").mkdirs())
    val fs = FileSystem.get(new Configuration())
    // The existing folders are joined by commas, newest first. Starting from the Sunday yields
    // just that one folder.
    assert(PathGenerator.loadCdrPaths(fs, "20160104", s"$dir/cdr") == s"$dir/cdr/20160110,$dir/cdr/20160106,$dir/cdr/20160104")
    assert(PathGenerator.loadCdrPaths(fs, "20160110", s"$dir/cdr") == s"$dir/cdr/20160110")
  }
}
