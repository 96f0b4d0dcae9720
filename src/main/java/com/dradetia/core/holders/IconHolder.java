package com.dradetia.core.holders;

import android.widget.ImageView;

/**
 * Generic image holder.
 * 
 */
public class IconHolder {
  /**
   * Public field with no constructor; it stays null until the caller assigns it.
   */
  public ImageView icon;
}
