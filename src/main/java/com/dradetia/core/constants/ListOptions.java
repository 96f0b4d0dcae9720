/*
 * List options as bit flags. Values are powers of two, so a combined int such as 6 holds both
 * SearchEnabled and UseItemInfo.
 */
package com.dradetia.core.constants;

public enum ListOptions implements FlagValue {
  None(0), SearchEnabled(2), UseItemInfo(4), ShowGridHorizontal(8), ShowGridVertical(16), RemindersEnabled(
      32), CalendarItemsEnabled(64);

  private static final ListOptions[] allValues = values();

  private int value;

  ListOptions(final int value) {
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
