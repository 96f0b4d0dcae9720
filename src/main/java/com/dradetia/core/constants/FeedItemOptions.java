/*
 * Options for feed items as bit flags. Each value is a distinct power of two, so options combine
 * by OR and FlagChecks.hasFlag tests each one.
 */
package com.dradetia.core.constants;

public enum FeedItemOptions implements FlagValue {
  None(0), IsTwitter(1), IsGeneric(2), ShowImage(4), ShowTitle(8), ShowDate(16), ShowContent(32);

  private static final FeedItemOptions[] allValues = values();

  private int value;

  FeedItemOptions(final int value) {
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
