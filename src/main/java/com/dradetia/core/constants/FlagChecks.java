/*
 * Tests whether an int of combined bit flags contains a given flag.
 */
package com.dradetia.core.constants;

public class FlagChecks {
  public static boolean hasFlag(final int source, final FlagValue flag) {
    final int flagData = flag.getValue();
    // True only when every bit of the flag is set in source: 6 holds 4, since 6 & 4 is 4; a flag
    // of 0 matches any source.
    return (source & flagData) == flagData;
  }
}
