/*
 * Contract for enums whose constants carry an int bit value that FlagChecks reads.
 */
package com.dradetia.core.constants;

public interface FlagValue {
  public int getValue();
}
