package com.dradetia.core.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradetia.core.R;
import com.dradetia.core.activities.callbacks.StatusCallback;
import com.dradetia.core.constants.ListOptions;
import com.dradetia.core.constants.RatingOptions;
import com.dradetia.core.drawables.AddRemoveDrawable;
import com.dradetia.core.drawables.ButtonWithColorDrawable;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.ColorUtils;
import com.dradetia.core.helpers.FileUtils;
import com.dradetia.core.helpers.ImageLoader;
import com.dradetia.core.helpers.StringUtils;
import com.dradetia.core.holders.CardHolder;
import com.dradetia.core.holders.ListItemData;

/**
 * Cursor-backed list of events. It supports optional group headers, a favorite toggle per row, a
 * rating summary and alternating cell colors.
 */
public class EventListAdapter extends CursorAdapter {

    /** Total # favorites */
    private int totalFavorites = 0;
    
    /** Total # likes */
    private int totalLikes = 0;
    
    /** The average rating */
    private double averageRating = 0;
    
    /** The type of list */
    int listType; 
    
    /** The application's package name */
    private String packageName;
    
    /** The settings key to use */
    private String settingsKey;
    
    /** Flag for favorites */
    private boolean favoritesEnabled;
    
    /** The array of highlight states */
    int[] favoriteStates;

    /** Indicates whether to sort and group items */
    private boolean filtering = false;

    /** The text to use for filter */
    private String filterText = null;

    /** The array of header states */
    private int[] headerStates;

    /** The path to the image to use */
    private String skinPath;
    
    /** The skin image loader to use */
    private ImageLoader imageLoader;
    
    /** The list callback to use */
    StatusCallback listCallback;

    /** The current settings */
    AppPreferences settings;
    
    /** The cell format to use */
    private int cellFormat;
    
    /** The cell background color */
    private int cellColor;
    
    /** The alternate cell background color */
    private int altCellColor;
    
    /** The cell transparency */
    private int cellBackgroundAlpha;
    
    /**
     * Define constructor
     * @param context Context to use
     * @param cursor The cursor to use
     * @param listType The type of list to use
     * @param settingsKey The list options
     * @param settings The settings to use
     * @param skinName The skin name to use
     * @param listCallback The list callback to use
     */
    public EventListAdapter(Context context, Cursor cursor, int listType, String settingsKey, AppPreferences settings, String skinName, StatusCallback listCallback) {
        super(context, cursor, 0);
        this.packageName = context.getPackageName();
        this.listType = listType;
        this.settingsKey = settingsKey;
        this.settings = settings;
        this.favoritesEnabled = AppPreferences.isEnabled(settingsKey, RatingOptions.FavoritesEnabled);
        // Per-row caches indexed by cursor position: 0 means not yet worked out, 1 means yes and 2
        // means no. swapCursor reallocates them to match the new cursor's size.
        this.favoriteStates = cursor == null ? null : new int[cursor.getCount()];
        this.headerStates = cursor == null ? null : new int[cursor.getCount()];
        imageLoader = new ImageLoader(context, skinName, false);
        this.listCallback = listCallback;
        
        // Keeps a trailing %1$s placeholder for a skin file name inside the skin's folder.
        skinPath = FileUtils.getDirectory(context, "skins", false, true).getPath() + "/" + skinName + "/%1$s";
        // The setting key is built from settingsKey; for example "Events" reads
        // "EventsCellFormat". The value defaults to 1, which selects cell_type_1.
        cellFormat = getSettings().getInt(String.format("%1$sCellFormat", this.settingsKey), 1);
        
        cellColor = ColorUtils.parseColor(getSettings().getString("CellColor", "00000000"));
        altCellColor = ColorUtils.parseColor(getSettings().getString("AltCellColor", "00000000"));
        // The alpha comes from "CellColor" only, and it applies to both the normal and the
        // alternate row color.
        cellBackgroundAlpha = ColorUtils.parseAlpha(getSettings().getString("CellColor", "00000000"));
    }

    /* (non-Javadoc)
     * @see android.support.v4.widget.CursorAdapter#bindView(android.view.View, android.content.Context, android.database.Cursor)
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        CardHolder holder = (CardHolder) view.getTag();
        // Saved because the header check moves the cursor to the previous row and must return to
        // this one.
        int cursorPos = cursor.getPosition();
        int recordId = cursor.getInt(cursor.getColumnIndex("_id"));
        String timezone = null;
        if (cursor.getColumnIndex("TimeZone") != -1) {
            timezone = cursor.getString(cursor.getColumnIndex("TimeZone"));
        }
        
        if (isFiltering()) {
            // holder.linkUrl carries the group value for this row, and it is also the header text.
            holder.linkUrl = getHeaderValue(cursor);
            if (holder.descriptionView == null) {
                holder.descriptionView = (TextView) view.findViewById(R.id.list_item_separator);
                holder.descriptionView.setTextColor(ColorUtils.parseColor(getSettings().getString("HeaderTextColor", "FF40FF00")));
                holder.descriptionView.setBackgroundColor(ColorUtils.parseColor(getSettings().getString("CellHeaderColor", "00000000")));
            }
            boolean showHeader;
            // headerStates must be at least as long as the cursor, because it is indexed by row
            // position.
            switch (this.headerStates[cursorPos]) {
            case 1:
                showHeader = true;
                break;
            case 2:
                showHeader = false;
                break;
            default:
                // Row 0 always starts a group. Any other row starts one when its value differs
                // from the row above, ignoring case. For the values "A", "a", "B", headers appear
                // on rows 0 and 2.
                if (cursorPos == 0) {
                    showHeader = true;
                } else {
                    cursor.moveToPosition(cursorPos - 1);
                    showHeader = getHeaderValue(cursor).equalsIgnoreCase(holder.linkUrl) ? false : true;
                    // Moves back so that every later read in this bind sees the current row.
                    cursor.moveToPosition(cursorPos);
                }
                // Caches the decision, so later binds of this row skip the look-back.
                this.headerStates[cursorPos] = showHeader ? 1 : 2;
                break;
            }
            if (showHeader) {
                // The listener only hears the first group's value, and only when row 0 is bound.
                if (cursorPos == 0) {
                    /* notify listener */
                    this.listCallback.onStatus(holder.linkUrl);
                }
                holder.descriptionView.setText(holder.linkUrl);
                holder.descriptionView.setVisibility(View.VISIBLE);
            } else {
                holder.descriptionView.setVisibility(View.GONE);
            }
        }
        
        // These flags are read again on every bind, not cached.
        Boolean allowsTotalFavorites = AppPreferences.isEnabled(this.settingsKey, RatingOptions.TotalFavoritesEnabled);
        Boolean allowsTotalLikes = AppPreferences.isEnabled(this.settingsKey, RatingOptions.TotalLikesEnabled);
        Boolean allowsAvgRating = AppPreferences.isEnabled(this.settingsKey, RatingOptions.AvgRatingEnabled);
        
        /* read the rating counts */
        if (allowsTotalFavorites) {
            // A row without totals reads 0, so it never shows the count of the row bound before it.
            this.totalFavorites = cursor.getInt(cursor.getColumnIndex("TotalFavorites"));
        }
        if (allowsTotalLikes) {
            this.totalLikes = cursor.getInt(cursor.getColumnIndex("TotalLikes"));
        }
        if (allowsAvgRating) {
            this.averageRating = cursor.getDouble(cursor.getColumnIndex("AverageRating"));
        }

        /* set up the favorite button */
        if (this.favoritesEnabled) {
            int isFavorite = cursor.getInt(cursor.getColumnIndex("Favorite"));
            ListItemData data = new ListItemData();
            // count holds the cursor position, which FavoriteClickListener uses as the index into
            // favoriteStates. position holds the record id.
            data.count = cursorPos;
            // The skin drawable is rebuilt on every bind.
            holder.actionButton.setImageDrawable(new AddRemoveDrawable(context, this.skinPath));
            // A cached state takes precedence over the "Favorite" column, so a toggle shows at
            // once, before the cursor reloads.
            switch (this.favoriteStates[cursorPos]) {
            case 1:
                data.highlighted = true;
                break;
            case 2:
                data.highlighted = false;
                break;
            default:
                if (isFavorite == 1) {
                     this.favoriteStates[cursorPos] = 1;
                     data.highlighted = true;
                } else {
                    this.favoriteStates[cursorPos] = 2;
                    data.highlighted = false;
                }
                break;
            }
            holder.actionButton.setSelected(data.highlighted);
            data.position = recordId;
            // Only list type 2 carries alert data. Reminders take precedence over calendar items,
            // and only one of the two is filled in.
            if (this.listType == 2) {
                if (AppPreferences.isEnabled(this.settingsKey, ListOptions.RemindersEnabled) && getSettings().getBoolean("alerts_reminders", true)) {
                    // StartDate is stored in seconds and multiplied to milliseconds; for example,
                    // 90 becomes 90000.
                    data.startTime = cursor.getLong(cursor.getColumnIndex("StartDate")) * 1000;
                } else if (AppPreferences.isEnabled(this.settingsKey, ListOptions.CalendarItemsEnabled) && getSettings().getBoolean("alerts_calendar", true)) {
                    data.startTime = cursor.getLong(cursor.getColumnIndex("StartDate")) * 1000;
                    data.endTime = cursor.getLong(cursor.getColumnIndex("EndDate")) * 1000;
                    data.title = cursor.getString(cursor.getColumnIndex("Name"));
                    data.subtitle = cursor.getString(cursor.getColumnIndex("Description"));
                    data.link = cursor.getString(cursor.getColumnIndex("Location"));
                }
            }
            holder.actionButton.setTag(data);
        }

        // Each line's content type is read from "<settingsKey>CellLine1Type" (and Line2, Line3),
        // defaulting to 0.
        holder.nameView.setText(StringUtils.formatField(getSettings().getInt(String.format("%1$sCellLine1Type", this.settingsKey), 0), timezone, cursor));
        if (holder.dateView != null) {
            holder.dateView.setText(StringUtils.formatField(getSettings().getInt(String.format("%1$sCellLine2Type", this.settingsKey), 0), timezone, cursor));
        }
        if (holder.countView != null) {
            holder.countView.setText(StringUtils.formatField(getSettings().getInt(String.format("%1$sCellLine3Type", this.settingsKey), 0), timezone, cursor));
        }
        // The Likes and Rating parts start with a space. When favorites are not shown, the text
        // itself starts with a space, as in " Likes: 3".
        StringBuilder sbRating = new StringBuilder();
        if (holder.ratingView != null) {
            if (allowsTotalFavorites && this.totalFavorites > 0) {
                sbRating.append("Favorites: ");
                sbRating.append(Integer.toString(this.totalFavorites));
            }
            if (allowsTotalLikes && this.totalLikes > 0) {
                sbRating.append(" Likes: ");
                sbRating.append(Integer.toString(this.totalLikes));
            }
            if (allowsAvgRating && this.averageRating > 0) {
                sbRating.append(" Rating: ");
                // The average is shown with one decimal place; for example, 4.26 becomes "4.3".
                sbRating.append(String.format("%1$.1f", this.averageRating));
            }
            if (!StringUtils.isEmpty(sbRating.toString())) {
                holder.ratingView.setVisibility(View.VISIBLE);
                holder.ratingView.setText(sbRating.toString());
            } else {
                holder.ratingView.setVisibility(View.GONE);
            }
        }
        if (holder.imageView != null) {
            String imagePath = cursor.getString(cursor.getColumnIndex("Image"));
            // The else branch must restore VISIBLE, because a recycled view may have been hidden
            // for an earlier row.
            if (StringUtils.isEmpty(imagePath)) {
                holder.imageView.setVisibility(View.GONE);
            } else {
                holder.imageView.setVisibility(View.VISIBLE);
                imageLoader.loadImage(imagePath, holder.imageView, "Thumbnail", null);
            }
        }
        
        /* get the Url */
        int urlPos = cursor.getColumnIndex("URL");
        // A row without a URL clears the value a recycled holder may still carry.
        holder.imageUrl = null;
        if (urlPos != -1) {
            String imageUrl = cursor.getString(urlPos);
            if (!TextUtils.isEmpty(imageUrl)) {
                holder.imageUrl = imageUrl;
            }
        }
        // Rows at odd positions use the alternate color, so the colors alternate starting with
        // cellColor on row 0.
        if ((cursor.getPosition() % 2) != 0) {
            view.setBackgroundDrawable(new ButtonWithColorDrawable(context, this.skinPath, "list_cellback.png", "list_cellback_pressed.png", altCellColor, cellBackgroundAlpha));
        } else {
            view.setBackgroundDrawable(new ButtonWithColorDrawable(context, this.skinPath, "list_cellback.png", "list_cellback_pressed.png", cellColor, cellBackgroundAlpha));
        }

    }

    /* (non-Javadoc)
     * @see android.support.v4.widget.CursorAdapter#newView(android.content.Context, android.database.Cursor, android.view.ViewGroup)
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        
        View view = null;
        // The format is fixed at construction. Values other than 2 to 5 fall back to cell_type_1.
        switch (this.cellFormat) {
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
        CardHolder holder = new CardHolder();

        // The separator is looked up here when filtering is on at the time the view is created,
        // and otherwise in bindView once filtering is turned on.
        // When filtering, the layout must contain list_item_separator.
        if (isFiltering()) {
            holder.descriptionView = (TextView) view.findViewById(R.id.list_item_separator);
            holder.descriptionView.setTextColor(ColorUtils.parseColor(getSettings().getString("HeaderTextColor", "FF40FF00")));
            holder.descriptionView.setBackgroundColor(ColorUtils.parseColor(getSettings().getString("CellHeaderColor", "00000000")));
        }
        
        /* text color */
        int textColor = ColorUtils.parseColor(getSettings().getString("CellTextColor", "FF40FF00"));
        
        holder.nameView = (TextView) view.findViewById(R.id.list_item_row1);
        holder.nameView.setTextColor(textColor);
        holder.dateView = (TextView) view.findViewById(R.id.list_item_row2);
        if (holder.dateView != null) {
            holder.dateView.setTextColor(textColor);
        }
        holder.countView = (TextView) view.findViewById(R.id.list_item_row3);
        if (holder.countView != null) {
            holder.countView.setTextColor(textColor);
        }
        holder.ratingView = (TextView) view.findViewById(R.id.list_item_counts);
        if (holder.ratingView != null) {
            holder.ratingView.setTextColor(textColor);
        }
        holder.imageView = (ImageView) view.findViewById(R.id.list_item_image);
        // The button is looked up and wired only when favorites are enabled. The layout must then
        // contain list_item_favorite.
        if (this.favoritesEnabled) {
            holder.actionButton = (ImageButton) view.findViewById(R.id.list_item_favorite);
            holder.actionButton.setVisibility(View.VISIBLE);
            // A focusable child in a list row stops the row from receiving item clicks, so the
            // button is made non-focusable.
            holder.actionButton.setFocusable(false);
            holder.actionButton.setOnClickListener(new FavoriteClickListener(this));
        }

        view.setTag(holder);
        return view;
    }

    /* (non-Javadoc)
     * @see android.support.v4.widget.CursorAdapter#swapCursor(android.database.Cursor)
     */
    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // The caches are reset before delegating, so the first binds of the new cursor start from
        // all-zero states. A null cursor leaves them null.
        if (this.favoritesEnabled) {
            this.favoriteStates = newCursor == null ? null : new int[newCursor.getCount()];
        }
        if (isFiltering()) {
            this.headerStates = newCursor == null ? null : new int[newCursor.getCount()];
        }
        return super.swapCursor(newCursor);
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
    
    protected AppPreferences getSettings() {
        return settings;
    }

    /**
     * Groups the list by the passed field, or clears the filter when it is empty.
     * @param fieldName The name of the field to group by
     */
    public void applyFilter(String fieldName) {
        // A null or empty field name turns grouping off and does not set filtering.
        if (TextUtils.isEmpty(fieldName)) {
            clearFilter();
        } else {
            setFiltering(true);
            setFilterText(fieldName);
            
        }
    }

    /**
     * Removes any filter/sorting currently applied to the adapter
     */
    public void clearFilter() {
        setFiltering(false);
        setFilterText((String) null);
    }
    
    /**
     * Gets the field name of the current filter
     * @return The field name of the current filter, or null
     */
    public String getFilterText() {
        return this.filterText;
    }
    
    /**
     * Sets the field name of the current filter
     * @param filterText The field name to use
     */
    protected void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    /**
     * Indicates whether or not the adapter has a filter and/or a sort currently applied.
     * @return Boolean indicating whether or not the adapter has a filter and/or a sort
     * currently applied
     */
    public boolean isFiltering() {
        return this.filtering;
    }

    /**
     * Set whether or not the adapter has a filter and/or a sort currently applied.
     * @param filtering Whether a filter is applied
     */
    protected void setFiltering(boolean filtering) {
        this.filtering = filtering;
    }

    /**
     * Gets the appropriate header value based on the value of the filter
     * field.
     * @param cursor The database cursor
     * @return The header value
     */
    protected String getHeaderValue(Cursor cursor) {
        // A missing column, or a null or empty value, gives "". This keeps the equalsIgnoreCase
        // comparison in bindView from ever seeing null.
        int columnIndex = cursor.getColumnIndex(getFilterText());
        
        if (columnIndex < 0) {
            return "";
        }
        
        String header = cursor.getString(columnIndex);
        
        if (TextUtils.isEmpty(header)) {
            return "";
        }
        
        return header;
    }

}
