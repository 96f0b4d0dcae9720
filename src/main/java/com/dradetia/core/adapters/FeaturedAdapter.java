package com.dradetia.core.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradetia.core.R;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.ColorUtils;
import com.dradetia.core.helpers.FileUtils;
import com.dradetia.core.helpers.ImageLoader;
import com.dradetia.core.helpers.StringUtils;
import com.dradetia.core.holders.RowHolder;

/**
 * Cursor-backed list of featured items. Each row has a title, a description, an optional image, a
 * type icon and an overlay from the skin folder.
 */
public class FeaturedAdapter extends CursorAdapter {
    
    /** The current settings */
    private AppPreferences settings;
    
    /** The path to the image to use */
    private String skinPathFormat;

    /** The skin image loader to use */
    private ImageLoader imageLoader;

    /**
     * Define constructor
     * @param context The context to use
     * @param settings The settings to use
     * @param skinName The skin name to use
     * @param cursor The cursor to use
     */
    public FeaturedAdapter(Context context, AppPreferences settings, String skinName, Cursor cursor) {
        super(context, cursor, 0);
        this.settings = settings;
        imageLoader = new ImageLoader(context, skinName, true);
        
        // Keeps a trailing %1$s placeholder for a skin file name. bindView fills it with the icon
        // or overlay file name.
        this.skinPathFormat = FileUtils.getDirectory(context, "skins", false, true).getPath() + "/" + skinName + "/%1$s";    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        RowHolder holder = (RowHolder) view.getTag();

        // The name is trimmed, then its HTML is reduced to plain text; for example, "Tom &amp;
        // Jerry " becomes "Tom & Jerry".
        String name = Html.fromHtml(cursor.getString(cursor.getColumnIndex("Name")).trim()).toString();
        String description = cursor.getString(cursor.getColumnIndex("Description"));
        // The description is trimmed only when it is non-empty. Null is passed to setText as it
        // is.
        if (!StringUtils.isEmpty(description)) {
            description = description.trim();
        }
        holder.titleView.setVisibility(View.VISIBLE);
        holder.titleView.setText(name);
        holder.subtitleView.setVisibility(View.VISIBLE);
        holder.subtitleView.setText(description);
        // The holder carries ParentID, ParentType and Custom for whoever handles the row, and
        // count also picks the type icon below.
        holder.timestamp = cursor.getLong(cursor.getColumnIndex("ParentID"));
        holder.count = cursor.getInt(cursor.getColumnIndex("ParentType"));
        holder.label = cursor.getString(cursor.getColumnIndex("Custom"));
        
        if (holder.iconView != null) {
            String imagePath = cursor.getString(cursor.getColumnIndex("Image"));
            if (StringUtils.isEmpty(imagePath)) {
                holder.iconView.setVisibility(View.GONE);
            } else {
                holder.iconView.setVisibility(View.VISIBLE);
                imageLoader.loadImage(imagePath, holder.iconView, "Medium", null, 320, 200);
            }
        }
        
        // Unknown parent types give "", so the path becomes the skin folder with no file name.
        // Both drawables are loaded from disk on every bind.
        holder.thumbView.setBackgroundDrawable(new BitmapDrawable(context.getResources(), String.format(this.skinPathFormat, iconForParentType(holder.count))));
        holder.arrowView.setBackgroundDrawable(new BitmapDrawable(context.getResources(), String.format(this.skinPathFormat, "featured_cellback.png")));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The context must be an Activity, or this cast throws ClassCastException.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View view = inflater.inflate(R.layout.featured_list_item, null);
        RowHolder holder = new RowHolder();
        
        /* text color */
        int textColor = ColorUtils.parseColor(this.settings.getString("FeaturedItemTextColor", "FF40FF00"));
        
        holder.titleView = (TextView) view.findViewById(R.id.feature_title);
        holder.titleView.setTextColor(textColor);
        holder.subtitleView = (TextView) view.findViewById(R.id.feature_description);
        holder.subtitleView.setTextColor(textColor);
        holder.iconView = (ImageView) view.findViewById(R.id.feature_image);
        holder.thumbView = (ImageView) view.findViewById(R.id.feature_icon);
        holder.arrowView = (ImageView) view.findViewById(R.id.feature_overlay);
        view.setTag(holder);
        return view;
    }

    /**
     * Gets the view type count
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }

    /**
     * Gets the Image loader for this list
     * @return The image loader for this list
     */
    public ImageLoader getImageLoader() {
        return imageLoader;
    }
    
    /**
     * Sets the Image loader for this list
     * @param imageLoader The new image loader to use
     */
    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * Gets the file name of the featured icon image
     * @param parentType The parent type to use
     * @return The file name of the featured icon image
     */
    public String iconForParentType(int parentType) {
        // Several codes share one icon: 2 and 127, 3 and 128, 8 to 11, 20 and 130, 6 and 129. Only
        // 80 maps to the custom icon. Every other value returns "".
        if (parentType == 2 || parentType == 127) {
            return "icon_featured_event.png";
        } else  if (parentType == 3 || parentType == 128) {
            return "icon_featured_item.png";
        } else if (parentType == 8 || parentType == 9 || parentType == 10 || parentType == 11) {
            return "icon_featured_social.png";
        } else if (parentType == 20 || parentType == 130) {
            return "icon_featured_sponsor.png";
        } else if (parentType == 6 || parentType == 129) {
            return "icon_featured_vendor.png";
        } else if (parentType == 80) {
            return "icon_featured_custom.png";
        }
        return "";        
    }

}
