package com.dradetia.core.holders;

import android.content.Context;

/**
 * Generic container for a list item.
 *
 */
public class ListItemData {
  /**
   * Plain public fields; startTime and endTime are boxed Long, so they may be null.
   */
  public Context appContext;
  public String title, subtitle, link;
  public boolean highlighted;
  public int position, count;
  public Long startTime, endTime;
}
