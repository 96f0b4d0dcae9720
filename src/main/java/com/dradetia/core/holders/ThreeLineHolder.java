/*
 * Plain holder keeping the three text views of a row and its logo image.
 */
package com.dradetia.core.holders;

import android.widget.ImageView;
import android.widget.TextView;

public class ThreeLineHolder {
  public TextView titleView, detailView, footerView;
  public ImageView logoView;
}
