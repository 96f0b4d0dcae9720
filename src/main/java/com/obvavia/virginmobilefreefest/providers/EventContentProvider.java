/*
 * Serves the app's SQLite event database to the rest of the app as an Android ContentProvider.
 * Each incoming URI is matched to an integer code loaded from resources, and each code becomes a
 * table expression (often a chain of joins) plus a WHERE fragment built from numbered path
 * segments. query reads, while insert, delete and update write a small fixed set of tables, and
 * applyBatch runs several operations in one transaction through those same methods. Before
 * touching the database, each of these five methods compares the helper's file name with the name
 * stored in preferences and reopens the shared dbHelper when they differ. Which optional joins
 * appear depends on per-type rating and action flags read from preferences at call time.
 */
package com.obvavia.virginmobilefreefest.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.obvavia.virginmobilefreefest.R;
import com.dradetia.core.constants.ItemActions;
import com.dradetia.core.constants.ListOptions;
import com.dradetia.core.constants.RatingOptions;
import com.dradetia.core.database.DatabaseHelper;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.Logger;
import com.dradetia.core.helpers.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * The platform creates the provider and calls onCreate before the other methods, so uriMatcher and
 * dbHelper are set there and read by every later call. query, insert, delete, update and
 * applyBatch are synchronized on the provider, so a helper reopen in one of them cannot overlap
 * another of these calls.
 */
public class EventContentProvider extends ContentProvider {
	// Used for debugging and logging
	private static final String TAG = Logger.tagFor(EventContentProvider.class);

	/**
	 * Shared by all data methods and replaced whenever the database name in preferences changes.
	 * Code must read it only after the name check at the top of each method, or it may reach a
	 * closed helper or the previous database file.
	 */
	private DatabaseHelper dbHelper;

	/**
	 * Build and return a {@link UriMatcher} that catches all {@link Uri} variations supported by this {@link ContentProvider}.
	 */
	private UriMatcher buildUriMatcher(Resources res) {
		// URIs that fit no registered pattern return NO_MATCH, which no branch below compares
		// against, so they end in the IllegalArgumentException of whichever method received them.
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Only URIs that carry this authority can match; a URI with any other authority yields
		// NO_MATCH even if its path fits a pattern.
		final String authority = "com.obvavia.virginmobilefreefest";

		// Each path pattern and its code come as a pair of resources. Adding a URI needs both
		// resources here plus a branch in every method that should accept it, because those
		// methods compare the matched code against res.getInteger of the same resource. The
		// positions of the path segments read later (1 and 3) are set by these patterns.
		matcher.addURI(authority, res.getString(R.string.tiled_map_search_path), res.getInteger(R.integer.tiled_map_search));
		matcher.addURI(authority, res.getString(R.string.settings_path), res.getInteger(R.integer.settings));
		matcher.addURI(authority, res.getString(R.string.sql_path), res.getInteger(R.integer.sql));
		matcher.addURI(authority, res.getString(R.string.ads_path), res.getInteger(R.integer.ads));
		matcher.addURI(authority, res.getString(R.string.instances_path), res.getInteger(R.integer.instances));
		matcher.addURI(authority, res.getString(R.string.instance_path), res.getInteger(R.integer.instance));
		matcher.addURI(authority, res.getString(R.string.menuitems_path), res.getInteger(R.integer.menuitems));
		matcher.addURI(authority, res.getString(R.string.sliding_menuitems_path), res.getInteger(R.integer.sliding_menuitems));
		matcher.addURI(authority, res.getString(R.string.submenuitems_path), res.getInteger(R.integer.submenuitems));
		matcher.addURI(authority, res.getString(R.string.image_path), res.getInteger(R.integer.image));
		matcher.addURI(authority, res.getString(R.string.weather_path), res.getInteger(R.integer.weather));
		matcher.addURI(authority, res.getString(R.string.locations_path), res.getInteger(R.integer.locations));
		matcher.addURI(authority, res.getString(R.string.note_path), res.getInteger(R.integer.note));
		matcher.addURI(authority, res.getString(R.string.tiled_map_path), res.getInteger(R.integer.tiled_map));
		matcher.addURI(authority, res.getString(R.string.tiled_map_layers_path), res.getInteger(R.integer.tiled_map_layers));
		matcher.addURI(authority, res.getString(R.string.tiled_map_layer_path), res.getInteger(R.integer.tiled_map_layer));
		matcher.addURI(authority, res.getString(R.string.tiled_map_annotations_path), res.getInteger(R.integer.tiled_map_annotations));
		matcher.addURI(authority, res.getString(R.string.tiled_map_flags_path), res.getInteger(R.integer.tiled_map_flags));
		matcher.addURI(authority, res.getString(R.string.tiled_map_flag_path), res.getInteger(R.integer.tiled_map_flag));
		matcher.addURI(authority, res.getString(R.string.assets_path), res.getInteger(R.integer.assets));
		matcher.addURI(authority, res.getString(R.string.asset_path), res.getInteger(R.integer.asset));
		matcher.addURI(authority, res.getString(R.string.feed_type_path), res.getInteger(R.integer.feed_type));
		matcher.addURI(authority, res.getString(R.string.feeds_path), res.getInteger(R.integer.feeds));
		matcher.addURI(authority, res.getString(R.string.story_path), res.getInteger(R.integer.story));
		matcher.addURI(authority, res.getString(R.string.stories_path), res.getInteger(R.integer.stories));
		matcher.addURI(authority, res.getString(R.string.userdata_path), res.getInteger(R.integer.userdata));
		matcher.addURI(authority, res.getString(R.string.event_info_path), res.getInteger(R.integer.event_info));
		matcher.addURI(authority, res.getString(R.string.events_path), res.getInteger(R.integer.events));
		matcher.addURI(authority, res.getString(R.string.detail_events_path), res.getInteger(R.integer.detail_events));
		matcher.addURI(authority, res.getString(R.string.events_w_item_path), res.getInteger(R.integer.events_w_item));
		matcher.addURI(authority, res.getString(R.string.detail_events_w_item_path), res.getInteger(R.integer.detail_events_w_item));
		matcher.addURI(authority, res.getString(R.string.event_path), res.getInteger(R.integer.event));
		matcher.addURI(authority, res.getString(R.string.event_w_item_path), res.getInteger(R.integer.event_w_item));
		matcher.addURI(authority, res.getString(R.string.items_path), res.getInteger(R.integer.items));
		matcher.addURI(authority, res.getString(R.string.item_path), res.getInteger(R.integer.item));
		matcher.addURI(authority, res.getString(R.string.detail_items_path), res.getInteger(R.integer.detail_items));
		matcher.addURI(authority, res.getString(R.string.subitems_path), res.getInteger(R.integer.subitems));
		matcher.addURI(authority, res.getString(R.string.detail_subitems_path), res.getInteger(R.integer.detail_subitems));
		matcher.addURI(authority, res.getString(R.string.vendors_path), res.getInteger(R.integer.vendors));
		matcher.addURI(authority, res.getString(R.string.detail_vendors_path), res.getInteger(R.integer.detail_vendors));
		matcher.addURI(authority, res.getString(R.string.vendor_path), res.getInteger(R.integer.vendor));
		matcher.addURI(authority, res.getString(R.string.vendor_items_path), res.getInteger(R.integer.vendor_items));
		matcher.addURI(authority, res.getString(R.string.detail_vendor_items_path), res.getInteger(R.integer.detail_vendor_items));
		matcher.addURI(authority, res.getString(R.string.sponsors_path), res.getInteger(R.integer.sponsors));
		matcher.addURI(authority, res.getString(R.string.detail_sponsors_path), res.getInteger(R.integer.detail_sponsors));
		matcher.addURI(authority, res.getString(R.string.sponsor_path), res.getInteger(R.integer.sponsor));
		matcher.addURI(authority, res.getString(R.string.sponsor_items_path), res.getInteger(R.integer.sponsor_items));
		matcher.addURI(authority, res.getString(R.string.detail_sponsor_items_path), res.getInteger(R.integer.detail_sponsor_items));
		matcher.addURI(authority, res.getString(R.string.links_path), res.getInteger(R.integer.links));
		matcher.addURI(authority, res.getString(R.string.ticker_path), res.getInteger(R.integer.ticker));
		matcher.addURI(authority, res.getString(R.string.time_intervals_path), res.getInteger(R.integer.time_intervals));
		matcher.addURI(authority, res.getString(R.string.timespan_path), res.getInteger(R.integer.timespan));
		matcher.addURI(authority, res.getString(R.string.generic_list_path), res.getInteger(R.integer.generic_list));
		matcher.addURI(authority, res.getString(R.string.generic_list_item_path), res.getInteger(R.integer.generic_list_item));
		matcher.addURI(authority, res.getString(R.string.vendor_item_path), res.getInteger(R.integer.vendor_item));
		matcher.addURI(authority, res.getString(R.string.sponsor_item_path), res.getInteger(R.integer.sponsor_item));
		matcher.addURI(authority, res.getString(R.string.scavenger_list_path), res.getInteger(R.integer.scavenger_list));
		matcher.addURI(authority, res.getString(R.string.scavenger_item_path), res.getInteger(R.integer.scavenger_item));
		matcher.addURI(authority, res.getString(R.string.featured_path), res.getInteger(R.integer.featured));
		matcher.addURI(authority, res.getString(R.string.userdata_totals_path), res.getInteger(R.integer.userdata_totals));
		matcher.addURI(authority, res.getString(R.string.feedinator_path), res.getInteger(R.integer.feedinator_items));
		matcher.addURI(authority, res.getString(R.string.sync_reset_path), res.getInteger(R.integer.sync_reset));
		matcher.addURI(authority, res.getString(R.string.sync_update_path), res.getInteger(R.integer.sync_update));

		return matcher;
	}

	/**
	 * Built once in onCreate from resources and never rebuilt, unlike dbHelper.
	 */
	private UriMatcher uriMatcher;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onCreate() {
		// The matcher is built before the helper is created; neither step opens the database,
		// which happens lazily in the data methods.
		uriMatcher = buildUriMatcher(getContext().getResources());
		// The database name comes from preferences, and the helper is keyed to that name; later
		// calls detect a changed name by comparing it with the helper's file name.
		String dbName = AppPreferences.getDatabaseName(getContext());
		dbHelper = new DatabaseHelper(getContext(), dbName);

		// Returning true tells the platform the provider loaded; a failure to open the database
		// shows up only on the first data call.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Log query args to help with debugging
		Log.v(TAG, "query(uri=" + uri + ", proj=" + Arrays.toString(projection) + ")");
		// These two strings only hold intermediate text for some branches; the query itself is
		// driven entirely by what is set on qBuilder.
		String tablesToQueryFrom = null;
		String condition = null;
		// Use the UriMatcher to see what kind of query we have and format the db query accordingly
		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
		// The code is compared against resource integers in a long if-else chain, so the first
		// matching branch wins; the sql code is tested first and bypasses the builder.
		int code = uriMatcher.match(uri);
		String groupBy = null;

		// prefs is the per-database preference store used for the hide-past-events and tab-content
		// settings, while the static AppPreferences.isEnabled calls below supply the rating and
		// action flags.
		Resources res = getContext().getResources();
		String dbName = AppPreferences.getDatabaseName(getContext());
		AppPreferences prefs = AppPreferences.getInstance(getContext(), dbName);

		// The helper's file is expected to be the preference name plus ".sqlite", compared
		// case-insensitively; for a stored name "fest2" a helper on "FEST2.sqlite" is kept, while
		// one on "fest1.sqlite" is closed and replaced before any database access.
		if (!dbHelper.getDatabaseFileName().equalsIgnoreCase(String.format("%1$s.sqlite", dbName))) {
			dbHelper.close();
			dbHelper = new DatabaseHelper(getContext(), dbName);
		}

		// The read handle is taken only after the check above, so it belongs to the current
		// database.
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// One builder serves whichever single branch runs, so it starts empty in each branch; the
		// links branch replaces it midway because its first contents have already been used as the
		// table string.
		StringBuilder sb = new StringBuilder();
		Cursor cursor = null;

		// In the raw SQL branch the caller's selection is the whole statement and selectionArgs
		// are bound to its placeholders; projection and sortOrder are ignored. A failing statement
		// is logged and the method returns null instead of throwing.
		if (code == res.getInteger(R.integer.sql)) {
			try {
				cursor = db.rawQuery(selection, selectionArgs);
			} catch (Exception e) {
				Logger.error(TAG, e.getMessage());
			}
		} else {
			// Branches that set only a table and no WHERE fragment (settings, ads, assets,
			// stories, scavenger items) return every row unless the caller's selection narrows
			// them.
			if (code == res.getInteger(R.integer.settings)) {
				qBuilder.setTables("Settings");
			} else if (code == res.getInteger(R.integer.menuitems) || code == res.getInteger(R.integer.submenuitems) || code == res.getInteger(R.integer.sliding_menuitems)) {
				qBuilder.setTables("MenuItems");
				// Path segment 1 is the instance id; rows with InstanceID 0 are included for every
				// instance. Segment "4" gives "Active = 1 AND (InstanceID = 0 OR InstanceID = 4)".
				sb.append("Active = 1 AND (InstanceID = 0 OR InstanceID = ");
				sb.append(uri.getPathSegments().get(1));
				sb.append(")");

				// Submenu URIs filter on the parent id in segment 3, top-level menu URIs keep rows
				// whose parent is 0 or an empty string, and sliding menu URIs get no parent filter
				// at all.
				if (code == res.getInteger(R.integer.submenuitems)) {
					sb.append(" AND ParentMenuItemID = ");
					sb.append(uri.getPathSegments().get(3));
				} else if (code == res.getInteger(R.integer.menuitems)) {
					sb.append(" AND (ParentMenuItemID = 0 OR ParentMenuItemID = '')");
				}

				qBuilder.appendWhere(sb.toString());
			} else if (code == res.getInteger(R.integer.ads)) {
				qBuilder.setTables("Ads");
			} else if (code == res.getInteger(R.integer.instances)) {
				qBuilder.setTables("Instances");
				// Only instances flagged active are listed.
				qBuilder.appendWhere("Active=1");
			} else if (code == res.getInteger(R.integer.instance)) {
				qBuilder.setTables("Instances");
				// The single instance must also be active; an inactive one yields an empty cursor
				// rather than an error.
				qBuilder.appendWhere(sb.append("Active=1 AND _id=").append(uri.getPathSegments().get(1)).toString());
			} else if (code == res.getInteger(R.integer.weather)) {
				qBuilder.setTables("WeatherItems");
				qBuilder.appendWhere(sb.append("WeatherItems.InstanceID = ").append(uri.getPathSegments().get(1)).toString());
			} else if (code == res.getInteger(R.integer.locations)) {
				// The inner join plus the Active test means locations of an inactive or missing
				// instance are never returned.
				qBuilder.setTables("Locations JOIN Instances ON Locations.InstanceID = Instances._id");
				qBuilder.appendWhere(sb.append("Instances.Active = 1 AND Instances._id = ").append(uri.getPathSegments().get(1)).toString());
			} else if (code == res.getInteger(R.integer.note)) {
				qBuilder.setTables("Notes");
				// Segment 1 is parsed as an integer, so a non-numeric parent type throws
				// NumberFormatException before any query runs; segment 3, the parent id, is
				// inserted as written.
				qBuilder.appendWhere(sb.append("ParentType = ").append(Integer.parseInt(uri.getPathSegments().get(1))).append(" AND ParentID = ").append(uri.getPathSegments().get(3)).toString());
			} else if (code == res.getInteger(R.integer.assets)) {
				qBuilder.setTables("Assets");
			} else if (code == res.getInteger(R.integer.tiled_map)) {
				qBuilder.setTables("Maps");
				// The map is chosen by its file name from segment 1, placed inside a quoted SQL
				// string literal.
				qBuilder.appendWhere(sb.append("FileName = '").append(uri.getPathSegments().get(1)).append("'").toString());
			} else if (code == res.getInteger(R.integer.tiled_map_layers)) {
				qBuilder.setTables("MapLayers");
				// In the three map branches below segment 1 is the parent id: the map id for
				// layers and pins, the layer id for annotations.
				qBuilder.appendWhere(sb.append("MapID = ").append(uri.getPathSegments().get(1)).toString());
			} else if (code == res.getInteger(R.integer.tiled_map_annotations)) {
				qBuilder.setTables("MapAnnotations");
				qBuilder.appendWhere(sb.append("LayerID = ").append(uri.getPathSegments().get(1)).toString());
			} else if (code == res.getInteger(R.integer.tiled_map_flags)) {
				qBuilder.setTables("MapPins");
				qBuilder.appendWhere(sb.append("MapID = ").append(uri.getPathSegments().get(1)).toString());
			} else if (code == res.getInteger(R.integer.tiled_map_search)) {
				// Annotations are joined to their layer and the layer to its map so that a search
				// can be limited to one map id while matching on annotation names.
				tablesToQueryFrom = sb.append("MapAnnotations").append(" JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id").append(" JOIN Maps ON MapLayers.MapID = Maps._id").toString();
				qBuilder.setTables(tablesToQueryFrom);
				// sqlEscapeString wraps the trimmed term in single quotes and doubles any quote
				// inside it, so "Joe's" becomes 'Joe''s'; after the outer quotes are stripped on
				// the next line, Joe''s can sit inside the LIKE literal below.
				String searchValue = DatabaseUtils.sqlEscapeString((uri.getPathSegments().get(3).trim()));
				// Strip the surrounding quotes added by the escaping
				searchValue = (String) searchValue.subSequence(1, searchValue.length() - 1);
				// Segment 1 is the map id and segment 3 the search term; the surrounding % signs
				// make the LIKE match the term anywhere in the name, so "stage" finds "Main
				// Stage".
				qBuilder.appendWhere("Maps._id = " + uri.getPathSegments().get(1) + " AND MapAnnotations.Name LIKE '%" + searchValue + "%'");
			} else if (code == res.getInteger(R.integer.feed_type)) {
				qBuilder.setTables("FeedTypes");
				// The feed type is taken from segment 1 here but from segment 3 in the feeds
				// branch below, following the different path patterns.
				qBuilder.appendWhere(sb.append("Type = ").append(uri.getPathSegments().get(1)).toString());
			} else if (code == res.getInteger(R.integer.feeds)) {
				qBuilder.setTables("Feeds JOIN FeedTypes ON Feeds.FeedTypeID = FeedTypes._id");
				qBuilder.appendWhere(sb.append("FeedTypes.Type = ").append(uri.getPathSegments().get(3)).toString());
			} else if (code == res.getInteger(R.integer.stories)) {
				// Every cached story is returned together with its feed and feed type columns;
				// narrowing is left to the caller's selection.
				qBuilder.setTables("StoryCache JOIN Feeds ON StoryCache.FeedID = Feeds._id JOIN FeedTypes ON Feeds.FeedTypeID = FeedTypes._id");
			} else if (code == res.getInteger(R.integer.story)) {
				qBuilder.setTables("StoryCache JOIN Feeds ON StoryCache.FeedID = Feeds._id JOIN FeedTypes ON Feeds.FeedTypeID = FeedTypes._id");
				// Same joins as the story list, restricted to the story id in segment 1.
				qBuilder.appendWhere(sb.append("StoryCache._id=").append(uri.getPathSegments().get(1)).toString());
			} else if (code == res.getInteger(R.integer.event_info)) {
				qBuilder.setTables("EventInfo");
				// Instance 0 rows are shared by all instances, as with menu items; segment 1 is
				// the instance id.
				sb.append("(EventInfo.InstanceID=0 OR EventInfo.InstanceID=");
				sb.append(uri.getPathSegments().get(1));
				sb.append(") AND ");
				sb.append("EventInfo.ParentEventInfoID");

				String parentId = uri.getPathSegments().get(3);
				// Segment 3 is parsed, so a non-numeric parent id throws. Any value below 1
				// selects top-level entries: "0" gives "ParentEventInfoID<1", while "7" gives
				// "ParentEventInfoID=7".
				if (Integer.valueOf(parentId) < 1) {
					sb.append("<1");
				} else {
					sb.append("=" + parentId);
				}

				qBuilder.appendWhere(sb.toString());
			} else if (code == res.getInteger(R.integer.events) || code == res.getInteger(R.integer.detail_events)) {
				String createTimeConditional = null;

				// The image join is a LEFT JOIN restricted to associations flagged IsDefault, so
				// events without a default image still appear, with null image columns. The value
				// 2 is the parent type this provider uses for events in every event join.
				sb.append("Events LEFT JOIN ImageAssociations ON Events._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
				sb.append(2);
				sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				// The flags are read for type 2 at call time, so the shape of the FROM clause can
				// differ between calls if settings change.
				Boolean favoritesEnabled = AppPreferences.isEnabled(2, RatingOptions.FavoritesEnabled);
				Boolean ratingsEnabled = AppPreferences.isEnabled(2, RatingOptions.RatingsEnabled);
				Boolean thumbsEnabled = AppPreferences.isEnabled(2, RatingOptions.LikesEnabled);
				Boolean votesEnabled = AppPreferences.isEnabled(2, RatingOptions.VotesEnabled);
				Boolean totalFavoritesEnabled = AppPreferences.isEnabled(2, RatingOptions.TotalFavoritesEnabled);
				Boolean averageRatingEnabled = AppPreferences.isEnabled(2, RatingOptions.AvgRatingEnabled);
				Boolean totalLikesEnabled = AppPreferences.isEnabled(2, RatingOptions.TotalLikesEnabled);
				Boolean totalVotesEnabled = AppPreferences.isEnabled(2, RatingOptions.TotalVotesEnabled);
				// UserData is joined only when a per-user option is on. A projection that names
				// UserData columns therefore works only while one of these four flags is enabled,
				// because otherwise that table is absent from the FROM clause.
				if (favoritesEnabled || thumbsEnabled || ratingsEnabled || votesEnabled) {
					sb.append(" LEFT JOIN UserData ON Events._id = UserData.ParentId AND UserData.ParentType = ");
					sb.append(2);
				}

				// These are inner joins, so events whose location or instance row is missing drop
				// out of the result.
				sb.append(" JOIN Locations ON Events.LocationID = Locations._id JOIN Instances on Locations.InstanceID = Instances._id");

				// The detail variant adds the participant link so events can be filtered by the
				// item that takes part in them.
				if (code == res.getInteger(R.integer.detail_events)) {
					sb.append(" JOIN Participants ON Events._id = Participants.EventID");
				}

				// Totals follow the same rule as UserData: their columns exist in the result only
				// while one of the four total flags is on.
				if (totalFavoritesEnabled || averageRatingEnabled || totalLikesEnabled || totalVotesEnabled) {
					sb.append(" LEFT JOIN UserDataTotals ON Events._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
					sb.append(2);
				}

				qBuilder.setTables(sb.toString());

				if (code == res.getInteger(R.integer.detail_events)) {
					// For the detail variant segment 1 is an item id and the result is the events
					// that item participates in, with no instance or Active check.
					createTimeConditional = "Participants.ItemID = " + uri.getPathSegments().get(1);
				} else {
					// For the plain list segment 1 is an instance id, and only events of an active
					// instance pass.
					createTimeConditional = "Instances.Active=1 AND Instances._id = " + uri.getPathSegments().get(1);
				}

				// A stored value of 1 turns on hiding; the -1 default means an absent setting
				// leaves all events visible.
				if (prefs.getInt("HidePastEvents", -1) == 1) {
					Date date = new Date();

					// The cutoff is the current Unix time in seconds minus the interval (default
					// 86400). At 1,000,000,000 s with the default it is 999,913,600, so events
					// that started more than a day ago are dropped.
					int datePreference = (int) (date.getTime() / 1000 - prefs.getInt("HidePastEventsInterval", 86400));

					// The conditional was assigned just above, so it is never empty here and the "
					// AND " is always added before the date test.
					if (!StringUtils.isEmpty(createTimeConditional)) {
						createTimeConditional += " AND ";
					}

					createTimeConditional += "Events.StartDate > " + Integer.toString(datePreference);
				}
				qBuilder.appendWhere(createTimeConditional);
			} else if (code == res.getInteger(R.integer.detail_events_w_item) || code == res.getInteger(R.integer.events_w_item)) {
				String createTimeConditional = null;

				// Here each row is an event paired with a participating item, and the image joined
				// is the item's default image (parent type 3) rather than the event's.
				sb.append("Events JOIN Participants ON Events._id = Participants.EventID JOIN Items ON Participants.ItemID = Items._id LEFT JOIN ImageAssociations ON Items._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
				sb.append(3);
				sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				// User data and totals still use the event flags and join on the event id, so
				// favourites and ratings in these rows belong to the event, not to the item.
				Boolean favoritesEnabled = AppPreferences.isEnabled(2, RatingOptions.FavoritesEnabled);
				Boolean ratingsEnabled = AppPreferences.isEnabled(2, RatingOptions.RatingsEnabled);
				Boolean thumbsEnabled = AppPreferences.isEnabled(2, RatingOptions.LikesEnabled);
				Boolean votesEnabled = AppPreferences.isEnabled(2, RatingOptions.VotesEnabled);
				Boolean totalFavoritesEnabled = AppPreferences.isEnabled(2, RatingOptions.TotalFavoritesEnabled);
				Boolean averageRatingEnabled = AppPreferences.isEnabled(2, RatingOptions.AvgRatingEnabled);
				Boolean totalLikesEnabled = AppPreferences.isEnabled(2, RatingOptions.TotalLikesEnabled);
				Boolean totalVotesEnabled = AppPreferences.isEnabled(2, RatingOptions.TotalVotesEnabled);
				if (favoritesEnabled || thumbsEnabled || ratingsEnabled || votesEnabled) {
					sb.append(" LEFT JOIN UserData ON Events._id = UserData.ParentId AND UserData.ParentType = ");
					sb.append(2);
				}

				if (totalFavoritesEnabled || averageRatingEnabled || totalLikesEnabled || totalVotesEnabled) {
					sb.append(" LEFT JOIN UserDataTotals ON Events._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
					sb.append(2);
				}

				// Inner joins to Locations and Instances again drop events whose location or
				// instance row is missing.
				sb.append(" JOIN Locations ON Locations._id = Events.LocationID JOIN Instances ON Locations.InstanceID = Instances._id");
				qBuilder.setTables(sb.toString());

				// Only the instance id in segment 1 filters here; unlike the plain event list,
				// Instances.Active is not tested.
				createTimeConditional = "Instances._id = " + uri.getPathSegments().get(1);

				// Same past-event cutoff as the event list branch above.
				if (prefs.getInt("HidePastEvents", -1) == 1) {
					Date date = new Date();

					int datePreference = (int) (date.getTime() / 1000 - prefs.getInt("HidePastEventsInterval", 86400));

					if (!StringUtils.isEmpty(createTimeConditional)) {
						createTimeConditional += " AND ";
					}

					createTimeConditional += "Events.StartDate > " + Integer.toString(datePreference);
				}
				qBuilder.appendWhere(createTimeConditional);
			} else if (code == res.getInteger(R.integer.event) || code == res.getInteger(R.integer.event_w_item)) {
				// ratingType is the parent type for the image join only: 2 takes the event's
				// default image, while 3, set below for the with-item variant, takes the
				// participating item's image.
				int ratingType = 2;
				String table = "Events";

				if (code == res.getInteger(R.integer.event_w_item)) {
					ratingType = 3;
					table = "Items";
					// In the with-item variant an event with several participants yields one row
					// per item, all sharing the event id in segment 1.
					sb.append("Events JOIN Participants ON Events._id = Participants.EventID JOIN Items ON Participants.ItemID = Items._id");
				} else {
					sb.append("Events");
				}

				sb.append(" LEFT JOIN ImageAssociations ON ");
				sb.append(table);
				sb.append("._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
				sb.append(ratingType);
				sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				// eventType holds 2 for every join up to the map block, where it is switched to 5.
				int eventType = 2;

				Boolean favoritesEnabled = AppPreferences.isEnabled(eventType, RatingOptions.FavoritesEnabled);
				Boolean ratingsEnabled = AppPreferences.isEnabled(eventType, RatingOptions.RatingsEnabled);
				Boolean thumbsEnabled = AppPreferences.isEnabled(eventType, RatingOptions.LikesEnabled);
				Boolean votesEnabled = AppPreferences.isEnabled(eventType, RatingOptions.VotesEnabled);
				if (favoritesEnabled || thumbsEnabled || ratingsEnabled || votesEnabled) {
					sb.append(" LEFT JOIN UserData ON Events._id = UserData.ParentId AND UserData.ParentType = ");
					sb.append(eventType);
				}

				Boolean totalFavoritesEnabled = AppPreferences.isEnabled(eventType, RatingOptions.TotalFavoritesEnabled);
				Boolean averageRatingEnabled = AppPreferences.isEnabled(eventType, RatingOptions.AvgRatingEnabled);
				Boolean totalLikesEnabled = AppPreferences.isEnabled(eventType, RatingOptions.TotalLikesEnabled);
				Boolean totalVotesEnabled = AppPreferences.isEnabled(eventType, RatingOptions.TotalVotesEnabled);

				// Notes are joined on the event id only when the UseNotes action is enabled for
				// events, so note columns are absent otherwise.
				Boolean detailEnabled = AppPreferences.isEnabled(eventType, ItemActions.UseNotes);
				if (detailEnabled) {
					sb.append(" LEFT JOIN Notes ON Events._id = Notes.ParentID AND Notes.ParentType = ");
					sb.append(eventType);
				}

				// Ratings are joined unconditionally, so rating columns are always available in a
				// single-event result.
				sb.append(" LEFT JOIN Ratings ON Events._id = Ratings.ParentID AND Ratings.ParentType = ");
				sb.append(eventType);

				sb.append(" JOIN Locations ON Locations._id = Events.LocationID JOIN Instances ON Locations.InstanceID = Instances._id");

				if (totalFavoritesEnabled || averageRatingEnabled || totalLikesEnabled || totalVotesEnabled) {
					sb.append(" LEFT JOIN UserDataTotals ON Events._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
					sb.append(eventType);
				}

				// The map joins are needed when ShowOnMap is enabled or when any of the three
				// event tab content settings equals 4; detailEnabled is reused here for that
				// combined test.
				detailEnabled = AppPreferences.isEnabled(eventType, ItemActions.ShowOnMap)
						|| prefs.getInt("EventFirstTabContent", 0) == 4
						|| prefs.getInt("EventSecondTabContent", 0) == 4
						|| prefs.getInt("EventThirdTabContent", 0) == 4;
				if (detailEnabled) {
					// Map annotations are attached to the event's location
					eventType = 5;

					// The switch of eventType to 5 must stay after every other join that uses it,
					// since moving it earlier would change their ParentType filters from 2 to 5.
					// Annotations are matched on the location id, not the event id.
					sb.append(" LEFT JOIN MapAnnotations ON Locations._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ");
					sb.append(eventType);
					sb.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id LEFT JOIN Maps ON MapLayers.MapID = Maps._id");
				}

				tablesToQueryFrom = sb.toString();
				// Segment 1 is the event id.
				condition = "Events._id=" + uri.getPathSegments().get(1);
				qBuilder.setTables(tablesToQueryFrom);
				qBuilder.appendWhere(condition);
			} else if (code == res.getInteger(R.integer.time_intervals)) {
				qBuilder.setTables("TimeIntervals");
				// Segment 1 is the instance id whose time intervals are listed.
				qBuilder.appendWhere(sb.append("TimeIntervals.InstanceId = ").append(uri.getPathSegments().get(1)).toString());
			} else if (code == res.getInteger(R.integer.timespan)) {
				// An event joins an interval only if it starts and ends inside it; grouping by
				// interval name below collapses the joined events to one row per name.
				qBuilder.setTables("TimeIntervals JOIN Events ON Events.StartDate >= TimeIntervals.StartDate AND Events.EndDate <= TimeIntervals.EndDate");
				qBuilder.appendWhere(sb.append("TimeIntervals._id = ").append(uri.getPathSegments().get(1)).toString());
				groupBy = "TimeIntervals.Name";
			} else if (code == res.getInteger(R.integer.detail_items) || code == res.getInteger(R.integer.items)) {
				int itemType = 3;

				// DISTINCT drops identical rows that the one-to-many joins (participants, user
				// data) can produce for the same item.
				qBuilder.setDistinct(true);

				// The value 3 is the parent type this provider uses for items in all item joins.
				sb.append("Items LEFT JOIN ImageAssociations ON Items._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
				sb.append(itemType);
				sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				Boolean favoritesEnabled = AppPreferences.isEnabled(itemType, RatingOptions.FavoritesEnabled);
				Boolean ratingsEnabled = AppPreferences.isEnabled(itemType, RatingOptions.RatingsEnabled);
				Boolean thumbsEnabled = AppPreferences.isEnabled(itemType, RatingOptions.LikesEnabled);
				Boolean votesEnabled = AppPreferences.isEnabled(itemType, RatingOptions.VotesEnabled);
				if (favoritesEnabled || thumbsEnabled || ratingsEnabled || votesEnabled) {
					sb.append(" LEFT JOIN UserData ON Items._id = UserData.ParentId AND UserData.ParentType = ");
					sb.append(itemType);
				}

				Boolean totalFavoritesEnabled = AppPreferences.isEnabled(itemType, RatingOptions.TotalFavoritesEnabled);
				Boolean averageRatingEnabled = AppPreferences.isEnabled(itemType, RatingOptions.AvgRatingEnabled);
				Boolean totalLikesEnabled = AppPreferences.isEnabled(itemType, RatingOptions.TotalLikesEnabled);
				Boolean totalVotesEnabled = AppPreferences.isEnabled(itemType, RatingOptions.TotalVotesEnabled);
				if (totalFavoritesEnabled || averageRatingEnabled || totalLikesEnabled || totalVotesEnabled) {
					sb.append(" LEFT JOIN UserDataTotals ON Items._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
					sb.append(itemType);
				}

				// The plain items URI has no WHERE fragment and lists every item; the detail URI
				// joins participants to filter by event.
				if (code == res.getInteger(R.integer.detail_items)) {
					sb.append(" JOIN Participants ON Items._id = Participants.ItemID");
				}

				qBuilder.setTables(sb.toString());

				// Retrieve the items participating in the current event
				if (code == res.getInteger(R.integer.detail_items)) {
					// Segment 1 is the event id; items that take part in no event never appear in
					// the detail list.
					qBuilder.appendWhere("Participants.EventID = " + uri.getPathSegments().get(1));
				}
			} else if (code == res.getInteger(R.integer.item)) {
				// Unlike the item list, the single-item query has no DISTINCT, so several notes or
				// ratings rows for the item give several result rows.
				int itemType = 3;

				sb.append("Items LEFT JOIN ImageAssociations ON Items._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
				sb.append(itemType);
				sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				Boolean favoritesEnabled = AppPreferences.isEnabled(itemType, RatingOptions.FavoritesEnabled);
				Boolean ratingsEnabled = AppPreferences.isEnabled(itemType, RatingOptions.RatingsEnabled);
				Boolean thumbsEnabled = AppPreferences.isEnabled(itemType, RatingOptions.LikesEnabled);
				Boolean votesEnabled = AppPreferences.isEnabled(itemType, RatingOptions.VotesEnabled);
				if (favoritesEnabled || thumbsEnabled || ratingsEnabled || votesEnabled) {
					sb.append(" LEFT JOIN UserData ON Items._id = UserData.ParentId AND UserData.ParentType = ");
					sb.append(itemType);
				}

				Boolean totalFavoritesEnabled = AppPreferences.isEnabled(itemType, RatingOptions.TotalFavoritesEnabled);
				Boolean averageRatingEnabled = AppPreferences.isEnabled(itemType, RatingOptions.AvgRatingEnabled);
				Boolean totalLikesEnabled = AppPreferences.isEnabled(itemType, RatingOptions.TotalLikesEnabled);
				Boolean totalVotesEnabled = AppPreferences.isEnabled(itemType, RatingOptions.TotalVotesEnabled);

				// Notes and totals are joined only when their item-level flags are on, so their
				// columns are optional in the result.
				Boolean useNotesEnabled = AppPreferences.isEnabled(itemType, ItemActions.UseNotes);
				if (useNotesEnabled) {
					sb.append(" LEFT JOIN Notes ON Items._id = Notes.ParentID AND Notes.ParentType = ");
					sb.append(itemType);
				}

				if (totalFavoritesEnabled || averageRatingEnabled || totalLikesEnabled || totalVotesEnabled) {
					sb.append(" LEFT JOIN UserDataTotals ON Items._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
					sb.append(itemType);
				}

				// Ratings are always joined for a single item.
				sb.append(" LEFT JOIN Ratings ON Items._id = Ratings.ParentID AND Ratings.ParentType = ");
				sb.append(itemType);

				// Items use their own three tab content settings; any one equal to 4, or ShowOnMap
				// enabled, adds the map joins. Item annotations match the item id directly with
				// parent type 3, unlike events, which go through their location.
				Boolean mapTabEnabled = AppPreferences.isEnabled(itemType, ItemActions.ShowOnMap)
						|| prefs.getInt("ItemFirstTabContent", 0) == 4
						|| prefs.getInt("ItemSecondTabContent", 0) == 4
						|| prefs.getInt("ItemThirdTabContent", 0) == 4;
				if (mapTabEnabled) {
					sb.append(" LEFT JOIN MapAnnotations ON Items._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ");
					sb.append(itemType);
					sb.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id LEFT JOIN Maps ON MapLayers.MapID = Maps._id");
				}

				tablesToQueryFrom = sb.toString();
				// Segment 1 is the item id.
				condition = "Items._id = " + uri.getPathSegments().get(1);
				qBuilder.setTables(tablesToQueryFrom);
				qBuilder.appendWhere(condition);
			} else if (code == res.getInteger(R.integer.detail_subitems) || code == res.getInteger(R.integer.subitems)) {
				int subitemType = 4;

				// Only ImageAssociations is joined here, with no IsDefault condition and no Images
				// join, so image file columns are not available for subitems.
				qBuilder.setTables(sb.append("SubItems LEFT JOIN ImageAssociations ON SubItems._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ").append(subitemType).toString());

				// Retrieve the subitems of the current item
				if (code == res.getInteger(R.integer.detail_subitems)) {
					// Segment 1 is the parent item id; the plain subitems URI lists all subitems.
					condition = "SubItems.ItemID = " + uri.getPathSegments().get(1);
					qBuilder.appendWhere(condition);
				}
			} else if (code == res.getInteger(R.integer.links)) {
				// Both segments are parsed, so non-numeric values throw NumberFormatException
				// before any query.
				int parentId = Integer.valueOf(uri.getPathSegments().get(1));
				int parentType = Integer.valueOf(uri.getPathSegments().get(3));
				// Parent type 2 marks event links; with the UseItemInfo list option on, the links
				// are taken from the items participating in that event instead.
				boolean bIsSpeakerParticipant = parentType == 2;
				boolean bUseItemInfo = AppPreferences.isEnabled(2, ListOptions.UseItemInfo);

				sb.append("Links");
				if (bIsSpeakerParticipant && bUseItemInfo) {
					sb.append(" JOIN Items ON Links.ParentID = Items._id");
					sb.append(" JOIN Participants ON Items._id = Participants.ItemID");
					sb.append(" JOIN Events ON Participants.EventID = Events._id");

					// The item path stores links under item parent type 3, so the type used in the
					// filter switches from 2 to 3.
					parentType = 3;
				}

				qBuilder.setTables(sb.toString());

				// The first builder's text is already the table string, so a fresh one is needed
				// for the WHERE fragment.
				sb = new StringBuilder();
				if (bIsSpeakerParticipant && bUseItemInfo) {
					sb.append("Events._id = ");
				} else {
					sb.append("ParentID = ");
				}

				// With parent 15 and type 2 and the option on, this gives "Events._id = 15 AND
				// ParentType = 3"; with the option off it gives "ParentID = 15 AND ParentType =
				// 2".
				qBuilder.appendWhere(sb.append(parentId)
						.append(" AND ParentType = ")
						.append(parentType)
						.toString());
			} else if (code == res.getInteger(R.integer.generic_list)) {
				// Segment 3 is the list number; the value 80 is the parent type used for list rows
				// in the joins and in the flag lookups.
				int listId = Integer.parseInt(uri.getPathSegments().get(3));
				int parentType = 80;

				sb.append("Lists LEFT JOIN ImageAssociations ON Lists._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
				sb.append(parentType);
				sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				// The three-argument isEnabled reads the favourites flag for this particular list,
				// so lists can differ in whether UserData columns exist.
				Boolean favoritesEnabled = AppPreferences.isEnabled(80, listId, RatingOptions.FavoritesEnabled);
				if (favoritesEnabled) {
					sb.append(" LEFT JOIN UserData ON Lists._id = UserData.ParentId AND UserData.ParentType = ");
					sb.append(parentType);
				}

				qBuilder.setTables(sb.toString());
				// Every row whose ListNumber equals segment 3 is returned.
				condition = "ListNumber = " + listId;
				qBuilder.appendWhere(condition);
			} else if (code == res.getInteger(R.integer.generic_list_item)) {
				// Segment 1 is the list number, used only to look up that list's options; the row
				// itself is chosen by segment 3 below.
				int listId = Integer.parseInt(uri.getPathSegments().get(1));
				int itemType = 80;

				sb.append("Lists LEFT JOIN ImageAssociations ON Lists._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
				sb.append(itemType);
				sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				Boolean favoritesEnabled = AppPreferences.isEnabled(itemType, listId, RatingOptions.FavoritesEnabled);
				if (favoritesEnabled) {
					sb.append(" LEFT JOIN UserData ON Lists._id = UserData.ParentId AND UserData.ParentType = ");
					sb.append(itemType);
				}

				boolean useNotesEnabled = AppPreferences.isEnabled(itemType, listId, ItemActions.UseNotes);
				if (useNotesEnabled) {
					sb.append(" LEFT JOIN Notes ON Lists._id = Notes.ParentID AND Notes.ParentType = ");
					sb.append(itemType);
				}

				sb.append(" LEFT JOIN Ratings ON Lists._id = Ratings.ParentID AND Ratings.ParentType = ");
				sb.append(itemType);

				boolean mapTabEnabled = AppPreferences.isEnabled(itemType, listId, ItemActions.ShowOnMap);
				if (mapTabEnabled) {
					sb.append(" LEFT JOIN MapAnnotations ON Lists._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ");
					sb.append(itemType);
					sb.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id LEFT JOIN Maps ON MapLayers.MapID = Maps._id");
				}

				qBuilder.setTables(sb.toString());
				// Segment 3 is the row id, compared with Lists._id, unlike the list branch, which
				// compares ListNumber.
				condition = "Lists._id = " + uri.getPathSegments().get(3);
				qBuilder.appendWhere(condition);
			} else if (code == res.getInteger(R.integer.detail_vendors) || code == res.getInteger(R.integer.vendors)) {
				// The value 6 is the parent type this provider uses for vendors in their joins and
				// flag lookups.
				sb.append("Vendors LEFT JOIN ImageAssociations ON Vendors._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
				sb.append(6);
				sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				Boolean favoritesEnabled = AppPreferences.isEnabled(6, RatingOptions.FavoritesEnabled);
				Boolean ratingsEnabled = AppPreferences.isEnabled(6, RatingOptions.RatingsEnabled);
				Boolean thumbsEnabled = AppPreferences.isEnabled(6, RatingOptions.LikesEnabled);
				Boolean votesEnabled = AppPreferences.isEnabled(6, RatingOptions.VotesEnabled);
				if (favoritesEnabled || thumbsEnabled || ratingsEnabled || votesEnabled) {
					sb.append(" LEFT JOIN UserData ON Vendors._id = UserData.ParentId AND UserData.ParentType = ");
					sb.append(6);
				}

				Boolean totalFavoritesEnabled = AppPreferences.isEnabled(6, RatingOptions.TotalFavoritesEnabled);
				Boolean averageRatingEnabled = AppPreferences.isEnabled(6, RatingOptions.AvgRatingEnabled);
				Boolean totalLikesEnabled = AppPreferences.isEnabled(6, RatingOptions.TotalLikesEnabled);
				Boolean totalVotesEnabled = AppPreferences.isEnabled(6, RatingOptions.TotalVotesEnabled);
				if (totalFavoritesEnabled || averageRatingEnabled || totalLikesEnabled || totalVotesEnabled) {
					sb.append(" LEFT JOIN UserDataTotals ON Vendors._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
					sb.append(6);
				}

				// The detail variant joins vendor participation so vendors can be filtered by
				// event.
				if (code == res.getInteger(R.integer.detail_vendors)) {
					sb.append(" JOIN VendorParticipants ON Vendors._id = VendorParticipants.VendorID");
				}
				// Inner joins to Locations and Instances drop vendors without a valid location.
				sb.append(" JOIN Locations ON Vendors.LocationID = Locations._id JOIN Instances on Locations.InstanceID = Instances._id");

				tablesToQueryFrom = sb.toString();

				qBuilder.setTables(tablesToQueryFrom);

				// Retrieve the vendors attending the current event
				if (code == res.getInteger(R.integer.detail_vendors)) {
					// Segment 1 is an event id for the detail variant.
					condition = "VendorParticipants.EventID = " + uri.getPathSegments().get(1);
				}
				// Else only retrieve vendors at the current instance
				else {
					// Segment 1 is an instance id for the plain vendor list.
					condition = "Instances._id = " + uri.getPathSegments().get(1);
				}

				qBuilder.appendWhere(condition);
			} else if (code == res.getInteger(R.integer.vendor)) {
				// A single vendor gets the same optional joins as the list plus notes, ratings and
				// map joins driven by vendor flags.
				int vendorType = 6;

				sb.append("Vendors LEFT JOIN ImageAssociations ON Vendors._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
				sb.append(vendorType);
				sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				Boolean favoritesEnabled = AppPreferences.isEnabled(vendorType, RatingOptions.FavoritesEnabled);
				Boolean ratingsEnabled = AppPreferences.isEnabled(vendorType, RatingOptions.RatingsEnabled);
				Boolean thumbsEnabled = AppPreferences.isEnabled(vendorType, RatingOptions.LikesEnabled);
				Boolean votesEnabled = AppPreferences.isEnabled(vendorType, RatingOptions.VotesEnabled);
				if (favoritesEnabled || thumbsEnabled || ratingsEnabled || votesEnabled) {
					sb.append(" LEFT JOIN UserData ON Vendors._id = UserData.ParentId AND UserData.ParentType = ");
					sb.append(vendorType);
				}

				Boolean totalFavoritesEnabled = AppPreferences.isEnabled(vendorType, RatingOptions.TotalFavoritesEnabled);
				Boolean averageRatingEnabled = AppPreferences.isEnabled(vendorType, RatingOptions.AvgRatingEnabled);
				Boolean totalLikesEnabled = AppPreferences.isEnabled(vendorType, RatingOptions.TotalLikesEnabled);
				Boolean totalVotesEnabled = AppPreferences.isEnabled(vendorType, RatingOptions.TotalVotesEnabled);

				Boolean useNotesEnabled = AppPreferences.isEnabled(vendorType, ItemActions.UseNotes);
				if (useNotesEnabled) {
					sb.append(" LEFT JOIN Notes ON Vendors._id = Notes.ParentID AND Notes.ParentType = ");
					sb.append(vendorType);
				}

				if (totalFavoritesEnabled || averageRatingEnabled || totalLikesEnabled || totalVotesEnabled) {
					sb.append(" LEFT JOIN UserDataTotals ON Vendors._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
					sb.append(vendorType);
				}

				// The location join is inner, so a vendor without a location row yields an empty
				// cursor.
				sb.append(" JOIN Locations ON Vendors.LocationID = Locations._id JOIN Instances on Locations.InstanceID = Instances._id");

				sb.append(" LEFT JOIN Ratings ON Vendors._id = Ratings.ParentID AND Ratings.ParentType = ");
				sb.append(vendorType);

				Boolean mapTabEnabled = AppPreferences.isEnabled(vendorType, ItemActions.ShowOnMap);
				if (mapTabEnabled) {
					sb.append(" LEFT JOIN MapAnnotations ON Vendors._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ");
					sb.append(vendorType);
					sb.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id LEFT JOIN Maps ON MapLayers.MapID = Maps._id");
				}

				tablesToQueryFrom = sb.toString();
				// Segment 1 is the vendor id.
				condition = "Vendors._id = " + uri.getPathSegments().get(1);
				qBuilder.setTables(tablesToQueryFrom);
				qBuilder.appendWhere(condition);
			} else if (code == res.getInteger(R.integer.vendor_items) || code == res.getInteger(R.integer.detail_vendor_items)) {
				// The value 7 is the parent type used for vendor items in the image join.
				sb.append("VendorItems LEFT JOIN ImageAssociations ON VendorItems._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
				sb.append(7);
				sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				tablesToQueryFrom = sb.toString();

				qBuilder.setTables(tablesToQueryFrom);

				// The detail variant lists the items of the vendor in segment 1; the plain URI
				// lists all vendor items.
				if (code == res.getInteger(R.integer.detail_vendor_items)) {
					condition = "VendorItems.VendorID = " + uri.getPathSegments().get(1);
					qBuilder.appendWhere(condition);
				}
			} else if (code == res.getInteger(R.integer.vendor_item)) {
				int vendorType = 7;

				// Only ImageAssociations is joined for a single vendor item, with no IsDefault
				// condition or Images join.
				sb.append("VendorItems LEFT JOIN ImageAssociations ON VendorItems._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
				sb.append(vendorType);

				tablesToQueryFrom = sb.toString();
				condition = "VendorItems._id = " + uri.getPathSegments().get(1);
				qBuilder.setTables(tablesToQueryFrom);
				qBuilder.appendWhere(condition);
			} else if (code == res.getInteger(R.integer.detail_sponsors) || code == res.getInteger(R.integer.sponsors)) {
				// The value 20 is the parent type used for sponsors in all sponsor joins and flag
				// lookups.
				int sponsorType = 20;

				sb.append("Sponsors LEFT JOIN ImageAssociations ON Sponsors._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
				sb.append(sponsorType);
				sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				Boolean favoritesEnabled = AppPreferences.isEnabled(sponsorType, RatingOptions.FavoritesEnabled);
				Boolean ratingsEnabled = AppPreferences.isEnabled(sponsorType, RatingOptions.RatingsEnabled);
				Boolean thumbsEnabled = AppPreferences.isEnabled(sponsorType, RatingOptions.LikesEnabled);
				Boolean votesEnabled = AppPreferences.isEnabled(sponsorType, RatingOptions.VotesEnabled);
				if (favoritesEnabled || thumbsEnabled || ratingsEnabled || votesEnabled) {
					sb.append(" LEFT JOIN UserData ON Sponsors._id = UserData.ParentId AND UserData.ParentType = ");
					sb.append(sponsorType);
				}

				// Tags are always joined with LEFT JOINs, so a sponsor appears once per tag, or
				// once with null tag columns when it has none.
				sb.append(" LEFT JOIN TagAssociations ON Sponsors._id = TagAssociations.ParentID AND TagAssociations.ParentType = ");
				sb.append(sponsorType);
				sb.append(" LEFT JOIN Tags ON TagAssociations.TagID = Tags._id");

				Boolean totalFavoritesEnabled = AppPreferences.isEnabled(sponsorType, RatingOptions.TotalFavoritesEnabled);
				Boolean averageRatingEnabled = AppPreferences.isEnabled(sponsorType, RatingOptions.AvgRatingEnabled);
				Boolean totalLikesEnabled = AppPreferences.isEnabled(sponsorType, RatingOptions.TotalLikesEnabled);
				Boolean totalVotesEnabled = AppPreferences.isEnabled(sponsorType, RatingOptions.TotalVotesEnabled);
				if (totalFavoritesEnabled || averageRatingEnabled || totalLikesEnabled || totalVotesEnabled) {
					sb.append(" LEFT JOIN UserDataTotals ON Sponsors._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
					sb.append(sponsorType);
				}

				// Only the detail variant joins sponsor participation, and only it gets a WHERE
				// fragment; the plain list returns every sponsor.
				if (code == res.getInteger(R.integer.detail_sponsors)) {
					sb.append(" JOIN SponsorParticipants ON Sponsors._id = SponsorParticipants.SponsorID");
				}

				tablesToQueryFrom = sb.toString();

				qBuilder.setTables(tablesToQueryFrom);

				if (code == res.getInteger(R.integer.detail_sponsors)) {
					// Segment 1 is the event id.
					condition = "SponsorParticipants.EventID = " + uri.getPathSegments().get(1);
					qBuilder.appendWhere(condition);
				}
			} else if (code == res.getInteger(R.integer.sponsor)) {
				// A single sponsor omits the tag joins used by the list but adds notes, ratings
				// and map joins driven by sponsor flags.
				int sponsorType = 20;

				sb.append("Sponsors LEFT JOIN ImageAssociations ON Sponsors._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
				sb.append(sponsorType);
				sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				Boolean favoritesEnabled = AppPreferences.isEnabled(sponsorType, RatingOptions.FavoritesEnabled);
				Boolean ratingsEnabled = AppPreferences.isEnabled(sponsorType, RatingOptions.RatingsEnabled);
				Boolean thumbsEnabled = AppPreferences.isEnabled(sponsorType, RatingOptions.LikesEnabled);
				Boolean votesEnabled = AppPreferences.isEnabled(sponsorType, RatingOptions.VotesEnabled);
				if (favoritesEnabled || thumbsEnabled || ratingsEnabled || votesEnabled) {
					sb.append(" LEFT JOIN UserData ON Sponsors._id = UserData.ParentId AND UserData.ParentType = ");
					sb.append(sponsorType);
				}

				Boolean totalFavoritesEnabled = AppPreferences.isEnabled(sponsorType, RatingOptions.TotalFavoritesEnabled);
				Boolean totalLikesEnabled = AppPreferences.isEnabled(sponsorType, RatingOptions.TotalLikesEnabled);
				Boolean averageRatingEnabled = AppPreferences.isEnabled(sponsorType, RatingOptions.AvgRatingEnabled);
				Boolean totalVotesEnabled = AppPreferences.isEnabled(sponsorType, RatingOptions.TotalVotesEnabled);

				Boolean useNotesEnabled = AppPreferences.isEnabled(sponsorType, ItemActions.UseNotes);
				if (useNotesEnabled) {
					sb.append(" LEFT JOIN Notes ON Sponsors._id = Notes.ParentID AND Notes.ParentType = ");
					sb.append(sponsorType);
				}

				if (totalFavoritesEnabled || averageRatingEnabled || totalLikesEnabled || totalVotesEnabled) {
					sb.append(" LEFT JOIN UserDataTotals ON Sponsors._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
					sb.append(sponsorType);
				}

				// Ratings are always joined for a single sponsor.
				sb.append(" LEFT JOIN Ratings ON Sponsors._id = Ratings.ParentID AND Ratings.ParentType = ");
				sb.append(sponsorType);

				Boolean mapTabEnabled = AppPreferences.isEnabled(sponsorType, ItemActions.ShowOnMap);
				if (mapTabEnabled) {
					sb.append(" LEFT JOIN MapAnnotations ON Sponsors._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ");
					sb.append(sponsorType);
					sb.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id LEFT JOIN Maps ON MapLayers.MapID = Maps._id");
				}

				tablesToQueryFrom = sb.toString();
				// Segment 1 is the sponsor id.
				condition = "Sponsors._id = " + uri.getPathSegments().get(1);
				qBuilder.setTables(tablesToQueryFrom);
				qBuilder.appendWhere(condition);
			} else if (code == res.getInteger(R.integer.sponsor_items) || code == res.getInteger(R.integer.detail_sponsor_items)) {
				// The value 21 is the parent type used for sponsor items in the image join.
				sb.append("SponsorItems LEFT JOIN ImageAssociations ON SponsorItems._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
				sb.append(21);
				sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				tablesToQueryFrom = sb.toString();

				qBuilder.setTables(tablesToQueryFrom);

				// The detail variant lists the items of the sponsor in segment 1; the plain URI
				// lists all sponsor items.
				if (code == res.getInteger(R.integer.detail_sponsor_items)) {
					condition = "SponsorItems.SponsorID = " + uri.getPathSegments().get(1);
					qBuilder.appendWhere(condition);
				}
			} else if (code == res.getInteger(R.integer.sponsor_item)) {
				// As with vendor items, a single sponsor item joins only ImageAssociations,
				// without an IsDefault condition.
				int sponsorType = 21;

				sb.append("SponsorItems LEFT JOIN ImageAssociations ON SponsorItems._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
				sb.append(sponsorType);

				tablesToQueryFrom = sb.toString();
				condition = "SponsorItems._id = " + uri.getPathSegments().get(1);
				qBuilder.setTables(tablesToQueryFrom);
				qBuilder.appendWhere(condition);
			} else if (code == res.getInteger(R.integer.scavenger_list)) {
				// Every scavenger item is returned with its completion rows, or nulls when it has
				// none; the caller's selection narrows it.
				tablesToQueryFrom = "ScavengerItems LEFT JOIN ScavCompletes ON ScavengerItems._id = ScavCompletes.ParentID";

				qBuilder.setTables(tablesToQueryFrom);
			} else if (code == res.getInteger(R.integer.scavenger_item)) {
				// Same tables as the list, with no WHERE fragment, so selecting a single item is
				// left entirely to the caller's selection.
				tablesToQueryFrom = "ScavengerItems LEFT JOIN ScavCompletes ON ScavengerItems._id = ScavCompletes.ParentID";

				qBuilder.setTables(tablesToQueryFrom);
			} else if (code == res.getInteger(R.integer.ticker)) {
				// The ticker reads one feed whose id is fixed in code rather than taken from the
				// URI.
				int tickerType = 25261;
				tablesToQueryFrom = "StoryCache";
				condition = sb.append("StoryCache.FeedID = ").append(tickerType).toString();
				qBuilder.setTables(tablesToQueryFrom);
				qBuilder.appendWhere(condition);
			} else if (code == res.getInteger(R.integer.featured)) {
				// The value 124 is the parent type used for featured rows in the image join.
				sb.append("Featured LEFT JOIN ImageAssociations ON Featured._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
				sb.append(124);
				sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				tablesToQueryFrom = sb.toString();
				// Segment 1 is the instance id.
				condition = "Featured.InstanceID = " + uri.getPathSegments().get(1);
				qBuilder.setTables(tablesToQueryFrom);
				qBuilder.appendWhere(condition);
			} else if (code == res.getInteger(R.integer.feedinator_items)) {
				tablesToQueryFrom = "FeedinatorFeeds";
				// Segment 1 is the instance id.
				condition = sb.append("FeedinatorFeeds.InstanceID = ").append(uri.getPathSegments().get(1)).toString();
				qBuilder.setTables(tablesToQueryFrom);
				qBuilder.appendWhere(condition);
			} else {
				// Any code not handled above, including known codes such as the sync ones that
				// only update supports, ends here before any query is run.
				throw new IllegalArgumentException("Unknown URI " + uri);
			}

			// SQLiteQueryBuilder joins the appended WHERE fragment and the caller's selection with
			// AND, each in parentheses, so the caller can only narrow what the branch selected.
			cursor = qBuilder.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder);
		}

		// The cursor watches the requested URI, so a notifyChange on the same URI from insert,
		// delete or update makes it report new content; a failed raw query leaves cursor null and
		// skips this.
		if (cursor != null)
			cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getType(Uri uri) {
		// The MIME type is looked up without touching the database, so this method runs no name
		// check and is not synchronized.
		String mimeType;
		Resources res = getContext().getResources();
		// Only the codes listed here have a MIME type; any other URI throws, even one that query
		// accepts, such as settings or map URIs.
		if (uriMatcher.match(uri) == res.getInteger(R.integer.menuitems)
				|| uriMatcher.match(uri) == res.getInteger(R.integer.submenuitems)) {
			mimeType = "vnd.android.cursor.dir/vnd.dradetia.menuitem";
		} else if (uriMatcher.match(uri) == res.getInteger(R.integer.ads)) {
			mimeType = "vnd.android.cursor.dir/vnd.dradetia.ad";
		} else if (uriMatcher.match(uri) == res.getInteger(R.integer.instances)) {
			mimeType = "vnd.android.cursor.dir/vnd.dradetia.instance";
		} else if (uriMatcher.match(uri) == res.getInteger(R.integer.events)) {
			mimeType = "vnd.android.cursor.dir/vnd.dradetia.event";
		} else if (uriMatcher.match(uri) == res.getInteger(R.integer.generic_list)) {
			mimeType = "vnd.android.cursor.dir/vnd.dradetia.list";
		} else if (uriMatcher.match(uri) == res.getInteger(R.integer.stories)) {
			mimeType = "vnd.android.cursor.dir/vnd.dradetia.story";
		} else if (uriMatcher.match(uri) == res.getInteger(R.integer.feeds)) {
			mimeType = "vnd.android.cursor.dir/vnd.dradetia.feed";
		} else if (uriMatcher.match(uri) == res.getInteger(R.integer.vendors)) {
			mimeType = "vnd.android.cursor.dir/vnd.dradetia.vendor";
		} else if (uriMatcher.match(uri) == res.getInteger(R.integer.sponsors)) {
			mimeType = "vnd.android.cursor.dir/vnd.dradetia.sponsor";
		} else if (uriMatcher.match(uri) == res.getInteger(R.integer.items)) {
			mimeType = "vnd.android.cursor.dir/vnd.dradetia.item";
		} else if (uriMatcher.match(uri) == res.getInteger(R.integer.locations)) {
			mimeType = "vnd.android.cursor.dir/vnd.dradetia.location";
		} else if (uriMatcher.match(uri) == res.getInteger(R.integer.event)) {
			mimeType = "vnd.android.cursor.item/vnd.dradetia.event";
		} else if (uriMatcher.match(uri) == res.getInteger(R.integer.item)) {
			mimeType = "vnd.android.cursor.item/vnd.dradetia.item";
		} else if (uriMatcher.match(uri) == res.getInteger(R.integer.story)) {
			mimeType = "vnd.android.cursor.item/vnd.dradetia.story";
		} else if (uriMatcher.match(uri) == res.getInteger(R.integer.scavenger_list)) {
			mimeType = "vnd.android.cursor.item/vnd.dradetia.scavenger";
		} else {
			// A caller asking the type of an unlisted URI gets this exception rather than null.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return mimeType;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		// values.toString() is called for the log line, so values must not be null.
		Logger.debug(TAG, "insert(uri=" + uri + ", values=" + values.toString() + ")");
		int code = uriMatcher.match(uri);

		String dbName = AppPreferences.getDatabaseName(getContext());

		// Same database-name check as in query, so the insert lands in the database currently
		// named in preferences.
		if (!dbHelper.getDatabaseFileName().equalsIgnoreCase(String.format("%1$s.sqlite", dbName))) {
			dbHelper.close();
			dbHelper = new DatabaseHelper(getContext(), dbName);
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// -1 is what SQLiteDatabase.insert returns on failure, so the value stays meaningful if no
		// branch changes it.
		long rowId = -1;// initialize to an invalid row id
		Uri rowUri = null;
		Resources res = getContext().getResources();

		// Each accepted code maps to exactly one table; the caller's values are inserted as given,
		// with no columns filled in from the URI.
		if (code == res.getInteger(R.integer.weather)) {
			rowId = db.insert("WeatherItems", null, values);
		} else if (code == res.getInteger(R.integer.tiled_map_flags)) {
			rowId = db.insert("MapPins", null, values);
		} else if (code == res.getInteger(R.integer.story)) {
			rowId = db.insert("StoryCache", null, values);
		} else if (code == res.getInteger(R.integer.note)) {
			rowId = db.insert("Notes", null, values);
		} else if (code == res.getInteger(R.integer.userdata)) {
			rowId = db.insert("UserData", null, values);
		} else if (code == res.getInteger(R.integer.userdata_totals)) {
			rowId = db.insert("UserDataTotals", null, values);
		} else if (code == res.getInteger(R.integer.scavenger_list)) {
			rowId = db.insert("ScavengerItems", null, values);
		} else if (code == res.getInteger(R.integer.scavenger_item)) {
			rowId = db.insert("ScavCompletes", null, values);
		} else {
			// URIs outside this list, including read-only ones such as events, are rejected before
			// any write.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Only a positive row id counts as success; the new row's URI is the request URI with the
		// id appended, so row 42 gives the request URI plus "/42", and observers of that URI are
		// told.
		if (rowId > 0) {
			rowUri = ContentUris.withAppendedId(uri, rowId);
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		} else {
			// A failed insert throws instead of returning null, so callers inside applyBatch abort
			// and roll back the whole batch.
			throw new SQLException("Failed to insert row into " + uri);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		// Only the caller's selection decides which rows go; the URI picks the table and its path
		// segments are not used.
		Logger.debug(TAG, "delete(uri=" + uri + ")");
		int code = uriMatcher.match(uri);

		String dbName = AppPreferences.getDatabaseName(getContext());

		if (!dbHelper.getDatabaseFileName().equalsIgnoreCase(String.format("%1$s.sqlite", dbName))) {
			dbHelper.close();
			dbHelper = new DatabaseHelper(getContext(), dbName);
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int deleteCount = 0;
		Resources res = getContext().getResources();

		// A null selection makes SQLiteDatabase.delete remove every row of the chosen table.
		if (code == res.getInteger(R.integer.weather)) {
			deleteCount = db.delete("WeatherItems", selection, selectionArgs);
		} else if (code == res.getInteger(R.integer.tiled_map_flags)) {
			deleteCount = db.delete("MapPins", selection, selectionArgs);
		} else if (code == res.getInteger(R.integer.story)) {
			deleteCount = db.delete("StoryCache", selection, selectionArgs);
		} else if (code == res.getInteger(R.integer.note)) {
			deleteCount = db.delete("Notes", selection, selectionArgs);
		} else if (code == res.getInteger(R.integer.userdata)) {
			deleteCount = db.delete("UserData", selection, selectionArgs);
		} else if (code == res.getInteger(R.integer.userdata_totals)) {
			deleteCount = db.delete("UserDataTotals", selection, selectionArgs);
		} else if (code == res.getInteger(R.integer.scavenger_list)) {
			deleteCount = db.delete("ScavengerItems", selection, selectionArgs);
		} else {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Observers are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return deleteCount;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// updateCount starts at 1 and is overwritten by every accepted branch, so the initial
		// value is never returned.
		Logger.debug(TAG, "update(uri=" + uri + ", values=" + values + ")");
		int code = uriMatcher.match(uri);
		// A raw SQL statement reports the rows it changed
		int updateCount = 1;

		String dbName = AppPreferences.getDatabaseName(getContext());

		// Same database-name check as the other data methods.
		if (!dbHelper.getDatabaseFileName().equalsIgnoreCase(String.format("%1$s.sqlite", dbName))) {
			dbHelper.close();
			dbHelper = new DatabaseHelper(getContext(), dbName);
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		boolean shouldNotifyChanges = true;
		Resources res = getContext().getResources();

		// The raw SQL branch takes its statement from values under "sql" and runs it as a write.
		if (code == res.getInteger(R.integer.sql)) {
			try {
				String query = values.getAsString("sql");
				// selectionArgs, when given, are bound to the statement's ? placeholders
				db.execSQL(query, selectionArgs != null ? selectionArgs : new String[0]);
				// SQLite's changes() reports rows affected by the most recent INSERT, UPDATE or
				// DELETE on this connection, so it is read immediately after the statement runs.
				updateCount = (int) DatabaseUtils.longForQuery(db, "SELECT changes()", null);
				// Raw statements do not notify observers, so cursors watching other URIs are not
				// refreshed by them.
				shouldNotifyChanges = false;
			} catch (Exception e) {
				// A failing statement is logged and reported as zero rows changed instead of
				// throwing.
				updateCount = 0;
				shouldNotifyChanges = false;
				Log.w("Database", e);
			}
		} else if (code == res.getInteger(R.integer.note)) {
			updateCount = db.update("Notes", values, selection, selectionArgs);
		} else if (code == res.getInteger(R.integer.asset)) {
			// The row id from segment 1 always constrains the update, and a caller selection can
			// only narrow it further: id 12 with selection "X = ?" becomes "_id = 12 AND (X = ?)".
			StringBuilder whereClause = new StringBuilder();
			whereClause.append("_id = ").append(uri.getPathSegments().get(1));
			if (!StringUtils.isEmpty(selection)) {
				whereClause.append(" AND (").append(selection).append(")");
			}
			updateCount = db.update("Assets", values, whereClause.toString(), selectionArgs);
		} else if (code == res.getInteger(R.integer.userdata)) {
			updateCount = db.update("UserData", values, selection, selectionArgs);
		} else if (code == res.getInteger(R.integer.userdata_totals)) {
			updateCount = db.update("UserDataTotals", values, selection, selectionArgs);
		} else if (code == res.getInteger(R.integer.tiled_map_layer)) {
			// Map layers use the same id-plus-optional-selection pattern as assets, with the layer
			// id in segment 1.
			StringBuilder whereClause = new StringBuilder();
			whereClause.append("_id = ").append(uri.getPathSegments().get(1));
			if (!StringUtils.isEmpty(selection)) {
				whereClause.append(" AND (").append(selection).append(")");
			}
			updateCount = db.update("MapLayers", values, whereClause.toString(), selectionArgs);
		} else if (code == res.getInteger(R.integer.tiled_map_flags)) {
			// Map pins, like notes and user data, are updated purely by the caller's selection.
			updateCount = db.update("MapPins", values, selection, selectionArgs);
		} else if (code == res.getInteger(R.integer.sync_reset)) {
			// The favourite events of the instance in segment 1 are cleared; values are not used.
			ContentValues reset = new ContentValues();
			reset.put("Favorite", 0);
			// The event id set comes from a subquery over events whose location belongs to the
			// instance; only existing UserData rows are reset, and the count is the number of rows
			// changed.
			updateCount = db.update("UserData", reset, "ParentType = 2 AND ParentID IN (SELECT Events._id FROM Events"
					+ " JOIN Locations ON Locations._id = Events.LocationID WHERE Locations.InstanceID = ?)",
					new String[] { uri.getPathSegments().get(1) });
		} else if (code == res.getInteger(R.integer.sync_update)) {
			// values go to the UserData row of the event in segment 1, which is made when missing.
			updateCount = db.update("UserData", values, "ParentType = 2 AND ParentID = ?", new String[] { uri.getPathSegments().get(1) });
			// No existing row for the event means the values are inserted as a new UserData row
			// instead.
			if (updateCount == 0) {
				// Copying keeps the caller's ContentValues free of the two key columns added here.
				ContentValues row = new ContentValues(values);
				// Segment 1 is parsed as a long, so a non-numeric id throws NumberFormatException
				// at this point.
				row.put("ParentID", Long.parseLong(uri.getPathSegments().get(1)));
				row.put("ParentType", 2);
				// The count becomes 1 for a successful insert and 0 when insert reports failure,
				// matching what an update of one row would return.
				updateCount = db.insert("UserData", null, row) > 0 ? 1 : 0;
			}
		} else {
			// Codes not handled above are rejected before any write.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Every accepted branch except raw SQL notifies observers of the request URI, even when
		// zero rows changed.
		if (shouldNotifyChanges)
			getContext().getContentResolver().notifyChange(uri, null);

		return updateCount;
	}

	/**
	 * Runs the operations in order inside one SQLite transaction; each operation calls back into
	 * insert, update or delete on this provider, which re-enter the monitor already held here.
	 */
	@Override
	public synchronized ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> ops) {

		// The name check runs before the transaction starts, so the transaction opens on the
		// database currently named in preferences.
		String dbName = AppPreferences.getDatabaseName(getContext());

		if (!dbHelper.getDatabaseFileName().equalsIgnoreCase(String.format("%1$s.sqlite", dbName))) {
			dbHelper.close();
			dbHelper = new DatabaseHelper(getContext(), dbName);
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// As long as the helper hands back the same database object to the nested calls, their
		// writes join this transaction.
		db.beginTransaction();
		try {
			final int numOperations = ops.size();
			final ContentProviderResult[] results = new ContentProviderResult[numOperations];
			for (int i = 0; i < numOperations; i++) {
				try {
					// Passing the results array lets an operation refer back to results of earlier
					// operations in the same batch.
					results[i] = ops.get(i).apply(this, results, i);
				} catch (Exception ex) {
					// Any failure is rethrown unchecked, which skips setTransactionSuccessful so
					// the finally block rolls back every earlier operation in the batch.
					throw new RuntimeException(ex);
				}
			}
			// Reached only when every operation succeeded; the writes are committed when
			// endTransaction runs.
			db.setTransactionSuccessful();
			return results;
		} finally {
			// Runs on both success and failure, committing if the transaction was marked
			// successful and rolling back otherwise.
			db.endTransaction();
		}
	}

}
