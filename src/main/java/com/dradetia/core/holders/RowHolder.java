/*
 * Plain view holder for a row: its text and image views plus a label, timestamp and count.
 */
package com.dradetia.core.holders;

import android.widget.ImageView;
import android.widget.TextView;

public class RowHolder {
  public TextView titleView, subtitleView;
  public ImageView iconView, arrowView, thumbView;
  public String label;
  public long timestamp;
  public int count;
}
