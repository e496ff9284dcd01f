/*
 * Builds a comma-separated list of the daily directories under pathToCdr that exist, covering
 * timeKey's day through the end of its week.
 */
package ru.rentelix.bigdata.system.fstools

import java.io.File

import org.apache.hadoop.fs.{FileSystem, Path}
import org.joda.time.{DateTime, Days}
import org.joda.time.format.DateTimeFormat
import ru.rentelix.bigdata.Parameters

@Deprecated
object PathGenerator {

  def loadCdrPaths(fs: FileSystem, timeKey: String, pathToCdr: String): String = {
    var answerList = List.empty[String]

    // timeKey must match Parameters.date_yyyyMMdd, or parsing throws.
    val start = DateTime.parse(timeKey, DateTimeFormat.forPattern(Parameters.date_yyyyMMdd))
    val end = start.dayOfWeek().withMaximumValue()
    val dayCount = Days.daysBetween(start, end).getDays

    // The end day is included: a Monday start yields Monday to Sunday, and a Sunday start yields
    // Sunday alone.
    val allDays = (0 to dayCount).map(start.plusDays).toArray

    for (day <- allDays) {
      val path = new Path(pathToCdr + File.separator + day.toString(Parameters.date_yyyyMMdd))

      println("Load directory:\t" + path.toString + "\n")

      if (fs.exists(path)) {
        // Prepending reverses the order, so a Friday start yields Sunday, Saturday, Friday;
        // missing days are skipped, and an empty string results if none exist.
        answerList = path.toString :: answerList
      } else {
        println("Not find input path:\t" + path.toString)
      }

    }
    answerList.mkString(",")
  }

}
