/*
 * Plain view holder keeping an icon, three stacked layouts and three text views.
 */
package com.dradetia.core.holders;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LayoutHolder {
  public ImageView iconView;
  public RelativeLayout topLayout, middleLayout, bottomLayout;
  public TextView titleView, subtitleView, timeView;
}
