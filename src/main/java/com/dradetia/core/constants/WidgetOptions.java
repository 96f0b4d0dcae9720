/*
 * Widget features as bit flags, each a distinct power of two up to 4096, so one int carries any
 * mix of them. For example, 10 sets WeatherEnabled and TickerEnabled, and FlagChecks.hasFlag reads
 * each one back.
 */
package com.dradetia.core.constants;

public enum WidgetOptions implements FlagValue {
  None(0), SettingsEnabled(1), WeatherEnabled(2), HideTitles(4), TickerEnabled(8), CountDownEnabled(16), StatusEnabled(
      32), PhotoEnabled(64), SyncEnabled(128), MenuFeatureEnabled(256), FeaturedHideShadow(512), DontCacheHtml(1024), OverlayRequiresBorder(
      2048), AutoHideSeedwebNavBar(4096);

  private static final WidgetOptions[] allValues = values();

  private int value;

  WidgetOptions(final int value) {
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
