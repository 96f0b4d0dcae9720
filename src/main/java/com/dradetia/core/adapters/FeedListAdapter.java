package com.dradetia.core.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradetia.core.R;
import com.dradetia.core.drawables.ButtonWithColorDrawable;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.ColorUtils;
import com.dradetia.core.helpers.DateParser;
import com.dradetia.core.helpers.FileUtils;
import com.dradetia.core.helpers.ImageLoader;
import com.dradetia.core.helpers.StringUtils;
import com.dradetia.core.holders.CardHolder;

import java.util.Date;

/**
 * Cursor-backed list of feed stories (rows of StoryCache: Title, Description, Link, PubDate,
 * Image). The cell format picks the row layout as in the event lists, cell_type_1 to cell_type_5;
 * the layout type picks how a story fills it:
 * <ul>
 * <li>3, a generic story: the title, the description and the date, one a line</li>
 * <li>4, a tweet: its text (the description, or the title when there is none) and the date</li>
 * </ul>
 * Lines the cell has no room for are left out. The story's image goes into the cell's image,
 * when it has one and images are not hidden. Rows alternate between the cell color and the
 * alternate cell color.
 *
 * Each row's tag is a CardHolder whose imageUrl holds the story's link, which the list opens
 * when the row is tapped.
 */
public class FeedListAdapter extends CursorAdapter {

    /** Layout type of a generic story */
    private static final int LAYOUT_GENERIC = 3;

    /** Layout type of a tweet */
    private static final int LAYOUT_TWITTER = 4;

    /** The current settings */
    private AppPreferences settings;

    /** The skin name to use */
    private String skinName;

    /** The path to the skin images, with a %1$s for the file name */
    private String skinPath;

    /** The image loader to use; made by init */
    private ImageLoader imageLoader;

    /** The cell format to use */
    private int cellFormat;

    /** The layout type to use */
    private int layoutType = LAYOUT_GENERIC;

    /** The cell background color */
    private int cellColor;

    /** The alternate cell background color */
    private int altCellColor;

    /** The text color; read by init */
    private int textColor;

    /** Whether the stories' images are shown */
    private boolean showImages = true;

    /**
     * Define constructor; call init before the list is shown
     * @param context The context to use, an Activity
     * @param settings The settings to use
     * @param skinName The skin name to use
     * @param cursor The cursor to use, may be null
     * @param cellFormat The cell format: 1 to 5 for cell_type_1 to cell_type_5
     * @param cellColor The cell background color
     * @param altCellColor The alternate cell background color
     */
    public FeedListAdapter(Context context, AppPreferences settings, String skinName, Cursor cursor, int cellFormat,
            int cellColor, int altCellColor) {
        super(context, cursor, 0);
        this.settings = settings;
        this.skinName = skinName;
        this.cellFormat = cellFormat;
        this.cellColor = cellColor;
        this.altCellColor = altCellColor;
        this.skinPath = FileUtils.getDirectory(context, "skins", false, true).getPath() + "/" + skinName + "/%1$s";
    }

    /**
     * Gets the adapter ready: makes its image loader and reads the text color of the skin.
     */
    public void init() {
        imageLoader = new ImageLoader(mContext, skinName, false);
        textColor = ColorUtils.parseColor(settings.getString("CellTextColor", "FF40FF00"));
    }

    /**
     * Leaves the stories' images out of the rows
     */
    public void hideImages() {
        showImages = false;
    }

    /**
     * Sets how a story fills its row
     * @param layoutType 3 for a generic story, 4 for a tweet
     */
    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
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

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        CardHolder holder = (CardHolder) view.getTag();

        String title = cursor.getString(cursor.getColumnIndex("Title"));
        String description = cursor.getString(cursor.getColumnIndex("Description"));
        long pubDate = cursor.getLong(cursor.getColumnIndex("PubDate"));
        String date = pubDate > 0 ? DateParser.format(new Date(pubDate * 1000)) : "";

        String[] lines;
        if (layoutType == LAYOUT_TWITTER) {
            lines = new String[] { StringUtils.isEmpty(description) ? title : description, date };
        } else {
            lines = new String[] { title, description, date };
        }
        TextView[] views = { holder.nameView, holder.descriptionView, holder.dateView };
        for (int i = 0; i < views.length; i++) {
            if (views[i] != null) {
                String line = i < lines.length && lines[i] != null ? lines[i].trim() : "";
                views[i].setText(line);
                views[i].setVisibility(line.length() > 0 ? View.VISIBLE : View.GONE);
            }
        }

        holder.imageUrl = cursor.getString(cursor.getColumnIndex("Link"));
        if (holder.imageUrl == null) {
            holder.imageUrl = "";
        }
        holder.lastUpdated = pubDate;

        if (holder.imageView != null) {
            String image = cursor.getString(cursor.getColumnIndex("Image"));
            if (showImages && imageLoader != null && !StringUtils.isEmpty(image)) {
                holder.imageView.setVisibility(View.VISIBLE);
                imageLoader.loadImage(image, holder.imageView, "Thumbnail", null);
            } else {
                holder.imageView.setVisibility(View.GONE);
            }
        }

        // Odd rows take the alternate color; the pressed row shows the other one.
        if (cursor.getPosition() % 2 == 1) {
            view.setBackgroundDrawable(new ButtonWithColorDrawable(context, skinPath, "list_cellback.png", "list_cellback_pressed.png", altCellColor, cellColor));
        } else {
            view.setBackgroundDrawable(new ButtonWithColorDrawable(context, skinPath, "list_cellback.png", "list_cellback_pressed.png", cellColor, altCellColor));
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The context must be an Activity, or this cast throws ClassCastException.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();

        View view;
        // Values other than 2 to 5 fall back to cell_type_1.
        switch (cellFormat) {
        case 2:
            view = inflater.inflate(R.layout.cell_type_2, null);
            break;
        case 3:
            view = inflater.inflate(R.layout.cell_type_3, null);
            break;
        case 4:
            view = inflater.inflate(R.layout.cell_type_4, null);
            break;
        case 5:
            view = inflater.inflate(R.layout.cell_type_5, null);
            break;
        default:
            view = inflater.inflate(R.layout.cell_type_1, null);
            break;
        }

        // The lines in order: name, description, date; a cell with fewer lines gets fewer views.
        CardHolder holder = new CardHolder();
        TextView[] lines = { (TextView) view.findViewById(R.id.list_item_row1),
                (TextView) view.findViewById(R.id.list_item_row2), (TextView) view.findViewById(R.id.list_item_row3) };
        int next = 0;
        for (TextView line : lines) {
            if (line == null) {
                continue;
            }
            line.setTextColor(textColor);
            if (next == 0) {
                holder.nameView = line;
            } else if (next == 1) {
                holder.descriptionView = line;
            } else {
                holder.dateView = line;
            }
            next++;
        }
        holder.imageView = (ImageView) view.findViewById(R.id.list_item_image);
        view.setTag(holder);
        return view;
    }
}
