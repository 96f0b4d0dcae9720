/*
 * Builds sliding-menu rows from a cursor in one of three shapes: a header, a top-level item with
 * an icon, or a child item. A single layout holds all three sections, and only the matching one is
 * shown. newView inflates that layout, applies the text colour and a pressed-state background, and
 * stores the parts in a LayoutHolder. bindView then picks the section from the Type and
 * ParentMenuItemID columns and fills in its text or icon, loading the images from files through
 * the image path pattern.
 */
package com.dradetia.core.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetia.core.AppResources;
import com.dradetia.core.holders.LayoutHolder;

public class SlidingMenuAdapter extends CursorAdapter {
	/**
	 * Must contain one %1$s slot, which is filled with an image file name.
	 */
	private String imagePathPattern;
	private int textColor;
	private int backgroundColor;
	
	public SlidingMenuAdapter(Context context, Cursor cursor, int textColor, int backgroundColor, String imagePathPattern) {
		super(context, cursor, 0);
		
		this.textColor = textColor;
		this.backgroundColor = backgroundColor;
		this.imagePathPattern = imagePathPattern;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		LayoutHolder viewHolder;
		
		viewHolder = (LayoutHolder) view.getTag();
		
		// Type -1 is checked first, so a header row wins whatever its ParentMenuItemID is.
		if(cursor.getInt(cursor.getColumnIndex("Type")) == -1) {
			// Each branch shows one section and hides the other two. This is needed because
			// recycled views move between row types.
			viewHolder.topLayout.setVisibility(View.VISIBLE);
			viewHolder.bottomLayout.setVisibility(View.GONE);
			viewHolder.middleLayout.setVisibility(View.GONE);
			
			viewHolder.topLayout.setBackgroundColor(Color.parseColor("#555555"));
            String temp = cursor.getString(cursor.getColumnIndex("Name"));
            // The header text is upper-cased, and Name must not be null here.
            viewHolder.timeView.setText(temp.toUpperCase());
		}
		else {
			// ParentMenuItemID 0 marks a top-level item. Any other value gives a child row that
			// shows only the subtitle, with no icon.
			if (cursor.getInt(cursor.getColumnIndex("ParentMenuItemID")) == 0) {
				viewHolder.middleLayout.setVisibility(View.VISIBLE);
				viewHolder.topLayout.setVisibility(View.GONE);
				viewHolder.bottomLayout.setVisibility(View.GONE);
				
				StateListDrawable iconDrawable = new StateListDrawable();
				// The Image column names the normal icon, and the pressed icon replaces ".png"
				// with "_pressed.png", so "home.png" becomes "home_pressed.png". Both bitmaps are
				// loaded again on every bind.
				iconDrawable.addState( new int[] {android.R.attr.state_pressed}, 
				    new BitmapDrawable(context.getResources(), 
				    				   String.format(this.imagePathPattern, 
				    						   		 cursor.getString(cursor.getColumnIndex("Image")).replace(".png", "_pressed.png"))));
				iconDrawable.addState( new int[] {-android.R.attr.state_pressed}, 
				    new BitmapDrawable(context.getResources(), 
				    				   String.format(this.imagePathPattern, 
				    						   		 cursor.getString(cursor.getColumnIndex("Image")))));
				viewHolder.iconView.setImageDrawable(iconDrawable);
            
				if (viewHolder.titleView != null) {
					String temp = cursor.getString(cursor.getColumnIndex("Name"));
					viewHolder.titleView.setText(temp);
				}
			}
			else {
				viewHolder.bottomLayout.setVisibility(View.VISIBLE);
				viewHolder.middleLayout.setVisibility(View.GONE);
				viewHolder.topLayout.setVisibility(View.GONE);
				
				if (viewHolder.subtitleView != null) {
					String temp = cursor.getString(cursor.getColumnIndex("Name"));
					viewHolder.subtitleView.setText(temp);
				}
			}
		}
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater;
		LayoutHolder viewHolder;
		View view;
		StateListDrawable cellDrawable;
		
		inflater = ((Activity) context).getLayoutInflater();
		viewHolder = new LayoutHolder();
		
		view = inflater.inflate(AppResources.LayoutRes.sliding_menu_list_item, null);
		viewHolder.titleView = (TextView) view.findViewById(AppResources.IdRes.sliding_menu_name);
		viewHolder.titleView.setTextColor(this.textColor);
		viewHolder.subtitleView = (TextView) view.findViewById(AppResources.IdRes.sliding_menu_child_name);
		viewHolder.subtitleView.setTextColor(this.textColor);
		viewHolder.timeView = (TextView) view.findViewById(AppResources.IdRes.sliding_menu_header_name);
		viewHolder.timeView.setTextColor(this.textColor);
		viewHolder.topLayout = (RelativeLayout) view.findViewById(AppResources.IdRes.sliding_menu_item_header);
		viewHolder.middleLayout = (RelativeLayout) view.findViewById(AppResources.IdRes.sliding_menu_item);
		viewHolder.bottomLayout = (RelativeLayout) view.findViewById(AppResources.IdRes.sliding_menu_child_item);
		cellDrawable = new StateListDrawable();
		// The pressed and not-pressed states exclude each other, so a pressed row shows
		// menu_cellback_pressed.png and any other row shows menu_cellback.png.
		cellDrawable.addState( new int[] {-android.R.attr.state_pressed}, 
		    new BitmapDrawable(context.getResources(), 
		    		           String.format(this.imagePathPattern, "menu_cellback.png")));
		cellDrawable.addState( new int[] {android.R.attr.state_pressed}, 
		    new BitmapDrawable(context.getResources(), 
				               String.format(this.imagePathPattern, "menu_cellback_pressed.png")));
		view.setBackgroundDrawable(cellDrawable);
		
		// A nonzero backgroundColor replaces the skin drawable with a flat colour, which drops the
		// pressed look. Zero keeps the images.
		if (this.backgroundColor != 0) {
			view.setBackgroundColor(this.backgroundColor);
		}
		
		viewHolder.iconView = (ImageView) view.findViewById(AppResources.IdRes.sliding_menu_image);
		view.setTag(viewHolder);
		
		return view;
	}
}
