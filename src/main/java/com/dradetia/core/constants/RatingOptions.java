/*
 * Rating features as bit flags. Each value is a distinct power of two, so an int of 65 means
 * FavoritesEnabled plus RatingsEnabled, tested through FlagChecks.hasFlag.
 */
package com.dradetia.core.constants;

public enum RatingOptions implements FlagValue {
  None(0), FavoritesEnabled(1), TotalFavoritesEnabled(2), LikesEnabled(4), TotalLikesEnabled(8), VotesEnabled(
      16), TotalVotesEnabled(32), RatingsEnabled(64), AvgRatingEnabled(128);

  private static final RatingOptions[] allValues = values();

  private int value;

  RatingOptions(final int value) {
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
