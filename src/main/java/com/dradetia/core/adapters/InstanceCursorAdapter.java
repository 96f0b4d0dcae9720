package com.dradetia.core.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One single-choice row per instance, showing its Name. The instance picker puts it into the list
 * of its AlertDialog, which checks the row of the selected instance.
 */
public class InstanceCursorAdapter extends CursorAdapter {

	public InstanceCursorAdapter(Context context, Cursor cursor) {
		// No flags: the picker's loader owns the cursor and delivers fresh ones.
		super(context, cursor, 0);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(
				android.R.layout.simple_list_item_single_choice, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView nameView = (TextView) view.findViewById(android.R.id.text1);
		nameView.setText(cursor.getString(cursor.getColumnIndex("Name")));
	}
}
