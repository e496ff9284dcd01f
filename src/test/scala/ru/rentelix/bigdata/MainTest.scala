/*
 * An end-to-end check of Main. Each test writes the CSV fixtures into a fresh temporary directory
 * as SequenceFiles of text, using a short-lived SparkContext. It then calls Main.main with
 * KEY=value arguments that point at those inputs and at the dictionary files. Finally it compares
 * each day's output .tsv with the expected rows. The two tests differ only in input layout: with
 * TEST=true each source sits in one flat folder, and with TEST=false the rows are split into dated
 * subfolders.
 */
package ru.rentelix.bigdata

import java.io.File
import java.nio.file.Files

import org.apache.spark.{SparkConf, SparkContext}
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.scalatest.funsuite.AnyFunSuite
import ru.rentelix.bigdata.Parameters._
import ru.rentelix.bigdata.system.fstools.Writer

import scala.io.Source

class MainTest extends AnyFunSuite {
  // These are set before any SparkContext exists, so a SparkConf built with no settings picks up
  // the local master and the app name from system properties.
  System.setProperty("spark.master", "local[2]")
  System.setProperty("spark.app.name", "MainTest")

  private val res = "src/test/resources/"
  private val jarus = Seq("http" -> "input/jarus_http.csv", "ssl" -> "input/jarus_ssl.csv")
  // DATE_1W is a Saturday, so the run covers Saturday and Sunday
  private val expected = Map(
    "20160102" -> Set("20160102\tyandex_taxi\t0\tMoscow\tMoscow\t3", "20160102\tyandex_taxi\t1\t-99\tMoscow\t2", "20160102\tuber\t1\t-99\tMoscow\t1"),
    "20160103" -> Set("20160103\ttaxi_6\t0\tTver\tTver\t1", "20160103\tgett\t1\t-99\tTver\t1"))

  private def lines(name: String) = Source.fromFile(res + name).getLines.toList

  // Writes the fixtures as SequenceFiles of Text, runs Main as the start does and checks each day's .tsv
  private def run(test: Boolean)(write: (SparkContext, String) => Unit): Unit = {
    val dir = Files.createTempDirectory("taxi").toString
    val sc = new SparkContext(new SparkConf())
    // The fixture context is stopped before Main runs, because Spark allows one active context per
    // JVM; finally stops it even if writing fails.
    try write(sc, dir) finally sc.stop()
    // DATE_1W=20160102 must agree with the keys of expected, since each of those days is read back
    // from OUTPUT_DIR/day/day.tsv.
    Main.main(Array(s"TEST=$test", "DATE_1W=20160102", s"CDR=$dir/cdr", s"JARUS_PATH_HTTP=$dir/http", s"JARUS_PATH_SSL=$dir/ssl",
      s"DIM_BS_REGIONS=${res}dim/region_bs.csv", s"DIM_SERV_ONLINE_HOST=${res}dim/dim_host_jarus.csv",
      s"DIM_SERV_ONLINE_SSL=${res}dim/ips.tsv", s"DIM_SERV_OFFLINE=${res}dim/phones.tsv", s"OUTPUT_DIR=$dir/out/"))
    expected.foreach { case (day, rows) =>
      // Rows are compared as sets, so their order and any duplicates in the file do not affect the
      // result.
      assert(Source.fromFile(s"$dir/out/$day/$day.tsv").getLines.toSet == rows)
    }
    // After the run, the staging folder named by STG_USER_ACTIVITY must not exist under the output
    // directory.
    assert(!new File(s"$dir/out/$STG_USER_ACTIVITY").exists)
  }

  test("the weekly run in the test layout aggregates each day of the week") {
    run(test = true) { (sc, dir) =>
      (("cdr" -> "input/cdr.csv") +: jarus).foreach { case (to, from) => Writer.sequenceFile(sc.parallelize(lines(from)), s"$dir/$to") }
    }
  }

  test("the weekly run outside the test layout reads the dated folders") {
    run(test = false) { (sc, dir) =>
      expected.keys.foreach { day =>
        // The day is parsed once so the Jarus folders can be named in the date_jarus format, while
        // the CDR folders keep the yyyyMMdd name.
        val date = DateTime.parse(day, DateTimeFormat.forPattern(date_yyyyMMdd))
        // CDR rows are pipe-separated, and their third field starts with the yyyyMMdd day, so a
        // prefix match assigns each row to its day.
        Writer.sequenceFile(sc.parallelize(lines("input/cdr.csv").filter(_.split("\\|")(2).startsWith(day))), s"$dir/cdr/$day")
        jarus.foreach { case (to, from) =>
          // Jarus rows start with epoch seconds; multiplying by 1000 gives milliseconds, and the
          // day is formatted in the JVM's default time zone.
          val rows = lines(from).filter(row => new DateTime(row.split("\t")(0).toLong * 1000).toString(date_yyyyMMdd) == day)
          Writer.sequenceFile(sc.parallelize(rows), s"$dir/$to/${date.toString(date_jarus)}")
        }
      }
    }
  }
}
