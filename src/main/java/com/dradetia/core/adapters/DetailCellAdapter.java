/*
 * Fills list cells from cursor rows. newView inflates one of four layouts chosen by a stored cell
 * type and keeps the name view in a CardHolder tag. bindView reads that tag back to show the row's
 * Name and to store its Url.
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
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.holders.CardHolder;

public class DetailCellAdapter extends CursorAdapter {
    
    /** The cell type to use */
    private int cellType;
    
    /** The text color to use */
    private int textColor;
    
    /** The current settings */
    private AppPreferences settings;
    
    /**
     * Define constructor
     * @param context Context to use
     * @param cursor Cursor to use
     * @param textColor The text color to use
     * @param settingsKey The settings key to use
     */
    public DetailCellAdapter(Context context, Cursor cursor, int textColor, String settingsKey) {
        super(context, cursor, 0);
        this.settings = AppPreferences.getInstance(context, settingsKey);
        this.textColor = textColor;
        // The type is read once, so a later change to the setting needs a new adapter; a missing
        // value gives 2.
        this.cellType = this.settings.getInt("DetailCellType", 2);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The holder was attached by newView, so every view passed here must come from newView.
        CardHolder holder = (CardHolder) view.getTag();
        holder.nameView.setText(cursor.getString(cursor.getColumnIndex("Name")));
        
        /* get the Url */
        int urlPos = cursor.getColumnIndex("Url");
        // getColumnIndex returns -1 when the cursor has no Url column, and the holder's value is
        // then left untouched.
        if (urlPos != -1) {
            holder.imageUrl = cursor.getString(urlPos);
        }
        
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The context must be an Activity, or this cast throws ClassCastException.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View view = null;
        // A type of 1, 3 or 4 picks its own layout, and any other value falls to cell_type_2; for
        // example, a stored 7 inflates cell_type_2.
        switch (this.cellType) {
            case 1:
                view = inflater.inflate(R.layout.cell_type_1, null);
                break;
            case 3:
                view = inflater.inflate(R.layout.cell_type_3, null);
                break;
            case 4:
                view = inflater.inflate(R.layout.cell_type_4, null);
                break;
            default:
                view = inflater.inflate(R.layout.cell_type_2, null);
        }
        CardHolder holder = new CardHolder();
        // Every layout must contain list_item_row1, or the next line throws on a null view.
        holder.nameView = (TextView) view.findViewById(R.id.list_item_row1);
        holder.nameView.setTextColor(this.textColor);
        view.setTag(holder);
        return view;
    }
    
}
