/*
 * Binds scavenger list rows from a cursor into list items whose colours and images come from the
 * preferences and a skin folder. The constructor reads the cell colours once and builds a skin
 * file path pattern. newView inflates a row, applies the text colour and the completed-stamp
 * image, and keeps the row's views in a ThreeLineHolder tag. bindView then fills that holder from
 * the Name, Description, PointValue and ParentID columns and alternates the row backgrounds.
 */
package com.dradetia.core.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradetia.core.AppResources;
import com.dradetia.core.drawables.ButtonWithColorDrawable;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.ColorUtils;
import com.dradetia.core.helpers.FileUtils;
import com.dradetia.core.helpers.ImageLoader;
import com.dradetia.core.holders.ThreeLineHolder;

public class ScavengerListAdapter extends CursorAdapter {
	private ImageLoader style;
	private String skinPathPattern;
	private String userKey;
	private AppPreferences preferences;
	private Resources resources;
	private int cellColor;
	private int altCellColor;
	private int cellAlpha;
	
	public ScavengerListAdapter(Context context, Cursor cursor, AppPreferences preferences, Resources resources, String skinPathPattern) {
		super(context, cursor, 0);
		
		this.userKey  = AppPreferences.getSkinName(context);
		this.preferences = preferences;
		this.resources = resources;
		this.style = new ImageLoader(context, this.userKey);
		
		// The skinPathPattern argument is used as the folder name under the skins directory, so
		// "Blue" gives "<skins dir>/Blue/%1$s".
		this.skinPathPattern = new StringBuilder(FileUtils.getDirectory(context, "skins", false, true).getPath())
		.append("/").append(skinPathPattern)
		.append("/%1$s")
		.toString();
		
		this.cellColor = ColorUtils.parseColor(this.preferences.getString("CellColor", "00000000"));
		this.altCellColor = ColorUtils.parseColor(this.preferences.getString("AltCellColor", "00000000"));
		// Both row colours share the alpha parsed from CellColor.
		this.cellAlpha = ColorUtils.parseAlpha(this.preferences.getString("CellColor", "00000000"));
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ThreeLineHolder viewHolder;
		
		// The holder is the tag set in newView, so every view passed here must have been created
		// by newView.
		viewHolder = (ThreeLineHolder) view.getTag();
		
        viewHolder.titleView.setText(cursor.getString(cursor.getColumnIndex("Name")));
        // Carriage returns are stripped, so "\r\n" line ends show as single breaks. Description
        // must not be null.
        viewHolder.detailView.setText(cursor.getString(cursor.getColumnIndex("Description")).replace("\r", ""));
        
        // The value is compared as text: "1" gives "1 point", while "5", or even "1.0", gives "5
        // points" or "1.0 points".
        if ("1".equals(cursor.getString(cursor.getColumnIndex("PointValue")))) {
        	viewHolder.footerView.setText(new StringBuilder(String.valueOf(cursor.getString(cursor.getColumnIndex("PointValue")))).append(" point").toString());
        }
        else {
        	viewHolder.footerView.setText(new StringBuilder(String.valueOf(cursor.getString(cursor.getColumnIndex("PointValue")))).append(" points").toString());
        }

		// Odd positions (1, 3, ...) use AltCellColor and even positions use CellColor. A new
		// drawable is built on every bind, so a recycled view always gets the colour of its new
		// position.
		if(cursor.getPosition() % 2 != 0)
		{
	        // set alternate row background color
			view.setBackgroundDrawable(new ButtonWithColorDrawable(context, 
																   this.skinPathPattern, 
																   "list_cellback.png", 
																   "list_cellback_pressed.png", 
																   this.altCellColor,
																   this.cellAlpha));
		}
		else
		{
			view.setBackgroundDrawable(new ButtonWithColorDrawable(context, 
									   							   this.skinPathPattern, 
									   							   "list_cellback.png", 
									   							   "list_cellback_pressed.png", 
									   							   this.cellColor,
									   							   this.cellAlpha));
		}
        
        // A nonzero ParentID shows the completed stamp. Zero hides it with GONE, so it takes no
        // space in the row.
        if (cursor.getInt(cursor.getColumnIndex("ParentID")) != 0) {
            viewHolder.logoView.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.logoView.setVisibility(View.GONE);
        }
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view;
		LayoutInflater inflater;		
		int textColor;
		ThreeLineHolder viewHolder;
		
		// The context must be an Activity for this cast to work.
		inflater = ((Activity) context).getLayoutInflater();
		textColor = ColorUtils.parseColor(this.preferences.getString("CellTextColor", "FF40FF00"));
		viewHolder = new ThreeLineHolder();
		
		view = inflater.inflate(AppResources.LayoutRes.scavenger_list_list_item, null);
		viewHolder.titleView = (TextView) view.findViewById(AppResources.IdRes.scavenger_list_name);
		viewHolder.titleView.setTextColor(textColor);
		viewHolder.detailView = (TextView) view.findViewById(AppResources.IdRes.scavenger_list_description);
		viewHolder.detailView.setTextColor(textColor);
		viewHolder.footerView = (TextView) view.findViewById(AppResources.IdRes.scavenger_list_points);
		viewHolder.footerView.setTextColor(textColor);
		viewHolder.logoView = (ImageView) view.findViewById(AppResources.IdRes.scavenger_list_completed);
		viewHolder.logoView.setImageDrawable(new BitmapDrawable(this.resources, String.format(skinPathPattern, "completed_stamp.png")));
		view.setTag(viewHolder);
		
		return view;
	}

	public ImageLoader getStyle() {
		return style;
	}

	public void setStyle(ImageLoader style) {
		this.style = style;
	}
	
	@Override
	public Cursor swapCursor(Cursor cursor) {
		// Delegates unchanged and returns the previous cursor, without closing it.
		return super.swapCursor(cursor);
	}
}
