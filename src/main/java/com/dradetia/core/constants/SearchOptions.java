/*
 * Search and navigation options as bit flags. For example, 5 means NewsSearchEnabled plus
 * VideoSearchEnabled, and each is read back with FlagChecks.hasFlag.
 */
package com.dradetia.core.constants;

public enum SearchOptions implements FlagValue {
  None(0), NewsSearchEnabled(1), SocialNewsSearchEnabled(2), VideoSearchEnabled(4), PhotosSearchEnabled(8), ShareStatus(
      16), ShowNavigationButtons(32), SwipeTo(64);

  private static final SearchOptions[] allValues = values();

  private int value;

  SearchOptions(final int value) {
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
