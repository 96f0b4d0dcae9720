/*
 * Kinds of rating. Each number equals the constant's position in declaration order.
 */
package com.dradetia.core.constants;

public enum RatingType {
  NONE(0), FAVORITES(1), VOTES(2), LIKES(3), AVERAGERATING(4);

  private static final RatingType[] allValues = values();

  private int value;

  RatingType(final int value) {
    this.value = value;
  }

  /**
   * Indexes by position, so 2 gives VOTES, and a value outside 0 to 4 throws
   * ArrayIndexOutOfBoundsException.
   */
  public static RatingType fromValue(final int value) {
    return allValues[value];
  }

}
