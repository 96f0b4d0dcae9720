/*
 * Actions an item offers, as bit flags combined by OR. For example, ShareStatus and DialPhone
 * together are 17, and FlagChecks.hasFlag finds each of them in that int.
 */
package com.dradetia.core.constants;

public enum ItemActions implements FlagValue {
  None(0), ShareStatus(1), SharePhoto(2), GoToTickets(4), GoToSite(8), DialPhone(16), UseNotes(32), GetDirections(
      64), UseFourSquare(128), ShowNavigation(256), SwipeToNavigate(512), ShowOnMap(2048);

  private static final ItemActions[] allValues = values();

  private int value;

  ItemActions(final int value) {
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
