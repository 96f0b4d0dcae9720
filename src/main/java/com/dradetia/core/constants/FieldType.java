/*
 * Kinds of field. Each number equals the constant's position in declaration order.
 */
package com.dradetia.core.constants;

public enum FieldType {
  NONE(0), STRING(1), NUMBER(2), FLOAT(3), DATETIME(4), LONGSTRING(5);

  private static final FieldType[] allValues = values();

  private int value;

  FieldType(final int value) {
    this.value = value;
  }

  public static FieldType fromValue(final int value) {
    // Indexes the array of constants, so this works only because numbers match positions; for
    // example 3 gives FLOAT, and a value outside 0 to 5 throws ArrayIndexOutOfBoundsException.
    return allValues[value];
  }
}
