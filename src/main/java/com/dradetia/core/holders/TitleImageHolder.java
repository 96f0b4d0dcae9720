/*
 * Plain holder pairing one title view with one image view.
 */
package com.dradetia.core.holders;

import android.widget.ImageView;
import android.widget.TextView;

public class TitleImageHolder {
  public TextView titleView;
  public ImageView imageView;
}
