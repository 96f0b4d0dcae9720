package com.dradetia.core.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradetia.core.AppResources;
import com.dradetia.core.holders.LayoutHolder;

/**
 * Rows of the main menu list (MenuListFragment): the skin icon named in the Image column and the
 * Name. It uses the sliding menu's row layout, whose item part is the one shown by default: unlike
 * SlidingMenuAdapter every row is an item, because the main menu holds only top-level entries.
 */
public class MenuAdapter extends CursorAdapter {
	private String imagePathPattern;
	private int textColor;
	private int backgroundColor;

	/**
	 * flags are the CursorAdapter flags. imagePathPattern is the skin path pattern with %1$s for
	 * the file name.
	 */
	public MenuAdapter(Context context, Cursor cursor, int flags, int textColor, int backgroundColor, String imagePathPattern) {
		super(context, cursor, flags);
		
		this.textColor = textColor;
		this.backgroundColor = backgroundColor;
		this.imagePathPattern = imagePathPattern;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		LayoutHolder viewHolder = (LayoutHolder) view.getTag();
		
		String image = cursor.getString(cursor.getColumnIndex("Image"));
		StateListDrawable iconDrawable = new StateListDrawable();
		// "home.png" is shown pressed as "home_pressed.png", as in the menu grid.
		iconDrawable.addState(new int[] {android.R.attr.state_pressed}, 
				new BitmapDrawable(context.getResources(), 
						String.format(this.imagePathPattern, image.replace(".png", "_pressed.png"))));
		iconDrawable.addState(new int[] {-android.R.attr.state_pressed}, 
				new BitmapDrawable(context.getResources(), 
						String.format(this.imagePathPattern, image)));
		viewHolder.iconView.setImageDrawable(iconDrawable);
		
		viewHolder.titleView.setText(cursor.getString(cursor.getColumnIndex("Name")));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The cast requires the context to be an Activity.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		LayoutHolder viewHolder = new LayoutHolder();
		
		View view = inflater.inflate(AppResources.LayoutRes.sliding_menu_list_item, null);
		viewHolder.iconView = (ImageView) view.findViewById(AppResources.IdRes.sliding_menu_image);
		viewHolder.titleView = (TextView) view.findViewById(AppResources.IdRes.sliding_menu_name);
		viewHolder.titleView.setTextColor(this.textColor);
		
		StateListDrawable cellDrawable = new StateListDrawable();
		cellDrawable.addState(new int[] {-android.R.attr.state_pressed}, 
				new BitmapDrawable(context.getResources(), 
						String.format(this.imagePathPattern, "menu_cellback.png")));
		cellDrawable.addState(new int[] {android.R.attr.state_pressed}, 
				new BitmapDrawable(context.getResources(), 
						String.format(this.imagePathPattern, "menu_cellback_pressed.png")));
		view.setBackgroundDrawable(cellDrawable);
		
		// A non-zero cell colour (MenuCellColor) replaces the skin cell images.
		if (this.backgroundColor != 0) {
			view.setBackgroundColor(this.backgroundColor);
		}
		
		view.setTag(viewHolder);
		
		return view;
	}
}
