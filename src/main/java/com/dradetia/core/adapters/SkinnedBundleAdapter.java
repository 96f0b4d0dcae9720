package com.dradetia.core.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dradetia.core.R;
import com.dradetia.core.drawables.ButtonWithColorDrawable;
import com.dradetia.core.helpers.FileUtils;
import com.dradetia.core.helpers.ImageLoader;
import com.dradetia.core.helpers.StringUtils;
import com.dradetia.core.holders.IconHolder;

/**
 * Cursor-backed list adapter that shows each row's "Image" in an icon and gives every cell the
 * skin's cell background.
 */
public class SkinnedBundleAdapter extends CursorAdapter {
    
    /** The name of the skin to use */
    private String skinName;
    
    /** The skin path format */
    private String skinPathFormat;
    
    /** ImageLoader for loading images */
    private ImageLoader imageLoader;
    
    /** First int value passed to the cell background drawable */
    private int cellWidth;

    /** Second int value passed to the cell background drawable */
    private int cellHeight;

    /**
     * Define constructor
     * @param context The context to use
     * @param cursor The cursor to use
     * @param skinName The skin name to use
     * @param cellWidth First int value for the cell background drawable
     * @param cellHeight Second int value for the cell background drawable
     */
    public SkinnedBundleAdapter(Context context, Cursor cursor, String skinName, int cellWidth, int cellHeight) {
        super(context, cursor, 0);
        
        this.skinName = skinName;
        // Keeps a trailing %1$s placeholder for a skin file name. For skin "blue" this is "<skins
        // dir>/blue/%1$s".
        this.skinPathFormat = FileUtils.getDirectory(context, "skins", false).getPath() + "/" + this.skinName + "/%1$s";
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.imageLoader = new ImageLoader(context, skinName, false);
        
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The tag is always an IconHolder, because newView sets it on every view it creates.
        IconHolder holder = (IconHolder) view.getTag();
        if (holder.icon != null) {
            String imagePath = cursor.getString(cursor.getColumnIndex("Image"));
            // An empty path hides the icon with GONE so it takes no space. The else branch must
            // set VISIBLE again because a recycled view may have been hidden for an earlier row.
            if (StringUtils.isEmpty(imagePath)) {
                holder.icon.setVisibility(View.GONE);
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                imageLoader.loadImage(imagePath, holder.icon, "", null, 304, 101);
            }
        }
        // A new background drawable is built on every bind, using the sizes given to the
        // constructor.
        view.setBackgroundDrawable(new ButtonWithColorDrawable(context, skinPathFormat, "list_cellback.png", "list_cellback_pressed.png", this.cellWidth, this.cellHeight));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The context must be an Activity, or this cast throws ClassCastException.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View view = inflater.inflate(R.layout.cell_bundle_list, null);
        IconHolder holder = new IconHolder();
        holder.icon = (ImageView) view.findViewById(R.id.bundle_image);
        view.setTag(holder);
        return view;
    }

}
