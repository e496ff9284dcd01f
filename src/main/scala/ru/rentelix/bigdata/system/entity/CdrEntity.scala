package ru.rentelix.bigdata.system.entity

/**
  * Инвертаризационный номер параметра - его номер в списке параметров
  */
object CdrEntity {
  /**
   * Zero-based field positions in a record split by Delimetr.
   */
  val channel_seizure_date_time = 2
  val call_action_code = 6
  val at_call_dur_sec = 8
  val call_to_tn_sgsn = 9
  val calling_no_ggsn = 10
  val basic_service_type = 32
  val Lac = 26
  val Cell = 23
  val date_cdr : String = "yyyyMMddHHmmss"
  /**
   * The pipe is escaped because, as a regex, a bare | matches the empty string and splits between
   * every character.
   */
  val Delimetr : String = "\\|"
}


/**
  * Детализация вызовов абонента
  *
  * @param subsNum - MSISDN абонента
  * @param lacCell - сота абонента в момент сессии
  * @param callNum - тип сессии
  * @param time    - время сессии
  */

case class CdrEntity(subsNum : String,
                     lacCell : String,
                     callNum : String,
                     time : String)
