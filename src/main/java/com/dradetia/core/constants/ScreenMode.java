/*
 * Screen modes as flag values. Main and ListPages use separate bits, so an int of 3 holds both,
 * and None (0) matches any int.
 */
package com.dradetia.core.constants;

public enum ScreenMode implements FlagValue {
  None(0), Main(1), ListPages(2);

  private static final ScreenMode[] allValues = values();

  private int value;

  ScreenMode(final int value) {
    this.value = value;
  }

  /*
   * Must implement
   */
  @Override
  public int getValue() {
    return this.value;
  }
}
