package com.dradetia.core.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradetia.core.R;
import com.dradetia.core.drawables.ButtonWithColorDrawable;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.ColorUtils;
import com.dradetia.core.helpers.DateParser;
import com.dradetia.core.helpers.FileUtils;
import com.dradetia.core.helpers.ImageLoader;
import com.dradetia.core.holders.CardHolder;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * List of the entries of a Feedinator feed file (feed.json): a JSON array of objects, one a row.
 * A row shows the entry's Title, its Content, its date (PublishDate, seconds since the epoch,
 * unless ShowPostDate is false) and the first image of its ImageList, in a cell_type_5 cell. The
 * rows alternate between the cell color and the alternate cell color. The entries are handed out
 * as they are by getNode, for the screen to act on (ActionType, FeedID, LinkList...).
 */
public class FeedAdapter extends BaseAdapter {

    private final Context context;

    /** The current settings */
    private final AppPreferences settings;

    /** The path to the skin images, with a %1$s for the file name */
    private final String skinPath;

    /** The image loader to use */
    private final ImageLoader imageLoader;

    /** The cell background color */
    private final int cellColor;

    /** The alternate cell background color */
    private final int altCellColor;

    /** The entries shown */
    private final ArrayList<JsonNode> nodes = new ArrayList<JsonNode>();

    /**
     * Define constructor
     * @param context The context to use, an Activity
     * @param settings The settings to use
     * @param skinName The skin name to use
     * @param cellColor The cell background color
     * @param altCellColor The alternate cell background color
     */
    public FeedAdapter(Context context, AppPreferences settings, String skinName, int cellColor, int altCellColor) {
        this.context = context;
        this.settings = settings;
        this.cellColor = cellColor;
        this.altCellColor = altCellColor;
        this.skinPath = FileUtils.getDirectory(context, "skins", false, true).getPath() + "/" + skinName + "/%1$s";
        this.imageLoader = new ImageLoader(context, skinName, false);
    }

    /**
     * Replaces the rows with the entries of a feed file. A file that cannot be read, or that is
     * not a JSON array, leaves the list empty. Call notifyDataSetChanged afterwards.
     * @param json The feed file
     */
    public void loadFile(File json) {
        nodes.clear();
        try {
            JsonNode root = new ObjectMapper().readTree(json);
            if (root != null && root.isArray()) {
                for (JsonNode node : root) {
                    nodes.add(node);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the entry of a row
     * @param position The row
     * @return The entry, or null when there is no such row
     */
    public JsonNode getNode(int position) {
        if (position < 0 || position >= nodes.size()) {
            return null;
        }
        return nodes.get(position);
    }

    @Override
    public int getCount() {
        return nodes.size();
    }

    @Override
    public Object getItem(int position) {
        return getNode(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        CardHolder holder;
        if (view == null) {
            // The context must be an Activity, or this cast throws ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(R.layout.cell_type_5, null);
            int textColor = ColorUtils.parseColor(settings.getString("CellTextColor", "FF40FF00"));
            holder = new CardHolder();
            holder.nameView = (TextView) view.findViewById(R.id.list_item_row1);
            holder.nameView.setTextColor(textColor);
            holder.descriptionView = (TextView) view.findViewById(R.id.list_item_row2);
            holder.descriptionView.setTextColor(textColor);
            holder.dateView = (TextView) view.findViewById(R.id.list_item_row3);
            holder.dateView.setTextColor(textColor);
            holder.imageView = (ImageView) view.findViewById(R.id.list_item_image);
            view.setTag(holder);
        } else {
            holder = (CardHolder) view.getTag();
        }

        JsonNode node = nodes.get(position);
        setLine(holder.nameView, textOf(node, "Title"));
        setLine(holder.descriptionView, textOf(node, "Content"));

        long published = node.path("PublishDate").getValueAsLong();
        JsonNode showDate = node.get("ShowPostDate");
        boolean dated = published > 0 && (showDate == null || showDate.getValueAsBoolean(true));
        holder.lastUpdated = published;
        setLine(holder.dateView, dated ? DateParser.format(new Date(published * 1000)) : "");

        JsonNode images = node.get("ImageList");
        holder.imageUrl = images != null && images.has(0) ? images.get(0).getValueAsText() : null;
        if (holder.imageUrl != null && holder.imageUrl.length() > 0) {
            holder.imageView.setVisibility(View.VISIBLE);
            imageLoader.loadImage(holder.imageUrl, holder.imageView, "Thumbnail", null);
        } else {
            holder.imageView.setVisibility(View.GONE);
        }

        // Odd rows take the alternate color; the pressed row shows the other one.
        if (position % 2 == 1) {
            view.setBackgroundDrawable(new ButtonWithColorDrawable(context, skinPath, "list_cellback.png", "list_cellback_pressed.png", altCellColor, cellColor));
        } else {
            view.setBackgroundDrawable(new ButtonWithColorDrawable(context, skinPath, "list_cellback.png", "list_cellback_pressed.png", cellColor, altCellColor));
        }
        return view;
    }

    /**
     * The text of a field, "" when it is missing or null
     */
    private static String textOf(JsonNode node, String field) {
        JsonNode value = node.get(field);
        return value == null || value.isNull() ? "" : value.getValueAsText().trim();
    }

    /**
     * Shows a line, or hides it when it is empty
     */
    private static void setLine(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
