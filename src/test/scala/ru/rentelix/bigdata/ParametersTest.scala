/*
 * Checks Parameters.instance parsing: KEY= yields an empty string, TEST=FALSE is accepted in upper
 * case, a bare key throws ArrayIndexOutOfBounds, and TEST=yes throws.
 */
package ru.rentelix.bigdata

import org.scalatest.funsuite.AnyFunSuite

class ParametersTest extends AnyFunSuite {
  test("KEY= gives an empty value; an argument without = or a TEST other than true/false throws") {
    assert(Parameters.instance(Array("CDR=", "TEST=FALSE"), null).CDR == "")
    assertThrows[ArrayIndexOutOfBoundsException](Parameters.instance(Array("CDR"), null))
    assertThrows[IllegalArgumentException](Parameters.instance(Array("TEST=yes"), null))
  }
}
