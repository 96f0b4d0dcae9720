/*
 * Plain view holder for a card. Its public fields keep the text views, the image, the action
 * button, and the URLs and update time bound to it.
 */
package com.dradetia.core.holders;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class CardHolder {
  public TextView nameView, dateView, ratingView, priceView, countView, descriptionView;
  public ImageView imageView;
  public ImageButton actionButton;
  public String imageUrl, linkUrl;
  public long lastUpdated;
}
