/*
 * Shows an event's info rows. newView inflates one layout and keeps its two text views in a
 * CardHolder. bindView fills in the name, shows the description only when it is non-empty, and
 * stores the image URL and ParentID on the holder.
 */
package com.dradetia.core.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradetia.core.R;
import com.dradetia.core.helpers.StringUtils;
import com.dradetia.core.holders.CardHolder;

public class EventInfoAdapter extends CursorAdapter {

    /**
     * Define constructor
     * @param context Context to use
     * @param cursor The cursor to use
     */
    public EventInfoAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        CardHolder holder = (CardHolder) view.getTag();
        holder.nameView.setText(cursor.getString(cursor.getColumnIndex("Name")));
        // Description must not be null, since replace runs before the empty check; "a\r\nb"
        // becomes "a\nb".
        String description = cursor.getString(cursor.getColumnIndex("Description")).replace("\r", "");
        if (!StringUtils.isEmpty(description)) {
            holder.dateView.setText(cursor.getString(cursor.getColumnIndex("Description")).replace("\r", ""));
            // Visibility is set on both branches because recycled views keep the state of the row
            // bound before them.
            holder.dateView.setVisibility(View.VISIBLE);
        } else {
            holder.dateView.setVisibility(View.GONE);
        }                
        String imageUrl = cursor.getString(cursor.getColumnIndex("Url"));
        // When StringUtils.isEmpty reports the URL empty, the holder gets "" instead of the
        // cursor's value.
        if (StringUtils.isEmpty(imageUrl)) {
            holder.imageUrl = "";
        } else {
            holder.imageUrl = imageUrl;
        }
        // The ParentID value is stored in lastUpdated for later use by holder readers.
        holder.lastUpdated = cursor.getLong(cursor.getColumnIndex("ParentID"));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        // The layout must contain list_item_row1 and list_item_row2, as bindView uses both without
        // null checks.
        View view =  inflater.inflate(R.layout.event_info_cell, null);
        CardHolder holder = new CardHolder();
        holder.nameView = (TextView) view.findViewById(R.id.list_item_row1);
        holder.dateView = (TextView) view.findViewById(R.id.list_item_row2);
        view.setTag(holder);
        return view;
    }

}
