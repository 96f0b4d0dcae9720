/*
 * Shows one record's details in a swipeable pager, configured from the launching intent's extras.
 * onCreate styles the screen, seeds a FragmentCursorAdapter with a one-row cursor holding the
 * requested id, and starts a loader when a list URI is supplied. updateCursor then swaps in the
 * loaded list and moves the pager to the requested record. Button handlers forward to the
 * DataDetailFragment on the current page. onEventLogged and startDetail open linked records in a
 * new instance of this activity, passing the current itemId as the parent id.
 */
package com.dradetia.core.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.dradetia.core.R;
import com.dradetia.core.activities.callbacks.EventCallback;
import com.dradetia.core.adapters.FragmentCursorAdapter;
import com.dradetia.core.constants.ItemActions;
import com.dradetia.core.constants.RatingOptions;
import com.dradetia.core.constants.WidgetOptions;
import com.dradetia.core.fragments.DataDetailFragment;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.ArrayUtils;
import com.dradetia.core.helpers.ColorUtils;
import com.dradetia.core.helpers.StringUtils;
import com.dradetia.core.views.ViewPager;

public class DataDetailActivity extends BaseFragmentActivity implements LoaderManager.LoaderCallbacks, EventCallback {

	/**
	 * Owns the page fragments and the cursor behind them; onLoaderReset closes the cursor it
	 * returns.
	 */
	FragmentCursorAdapter pagerAdapter;
	private ViewPager pager;
	/**
	 * Instance id read from preferences, -1 when none is stored; it fills the list URI only when
	 * parentId is 0.
	 */
	private long selectedId;
	/**
	 * Record being shown: starts from the intent, is replaced by the current page's record in
	 * showOnMap, and is sent as the parent id to child details.
	 */
	long itemId;
	private long parentId;
	int detailType;
	private int listNumber;
	/**
	 * Never reassigned, so the adapter always starts on tab 0; setPage's parameter shadows it and
	 * leaves it untouched.
	 */
	private int startTab = 0;

	/**
	 * Format pattern whose first slot takes the package name, followed by one id, plus the list
	 * number for detail type 80.
	 */
	private String dataListUri;
	private String[] listProjection;
	private String where;
	private String sort;
	private String activityPattern;

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// Only loader id 0 is created, so the raw types can be cast straight to a Cursor loader.
		updateCursor((Loader<Cursor>) loader, (Cursor) data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The intent must carry extras: getExtras returns null otherwise, and the getInt below
		// then throws a NullPointerException.
		Bundle extras = getIntent().getExtras();
		super.onCreate(savedInstanceState);

		setContentView(extras.getInt("com.dradetia.activity_layout"));

		// Parent record id; when set, the item list is loaded for this parent
		parentId = extras.getLong("com.dradetia.parent_id");

		Resources res = getResources();
		View v = findViewById(R.id.layout_root);
		// The skin path pattern is a format string with one slot for the file name; each bitmap is
		// decoded from that file path.
		v.setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPathPattern(), "back_detail.png")));
		setRootView(v);
		getSupportActionBar().setBackgroundDrawable(
				new BitmapDrawable(res, String.format(getSkinPathPattern(), "back_title.png")));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		detailType = extras.getInt("com.dradetia.detail_type");
		listNumber = extras.getInt("com.dradetia.generic_list_number", -1);
		activityPattern = AppPreferences.getKeyPrefix(detailType, listNumber);

		String title = null;
		// Detail types other than 2, 3, 6, 20 and 80 leave title null, so the bar shows no title
		// text.
		switch (detailType) {
		case 2:
			title = getPrefs().getString("TermEvent", "");
			break;
		case 3:
			title = getPrefs().getString("TermItem", "");
			break;
		case 6:
			title = getPrefs().getString("TermVendor", "");
			break;
		case 20:
			title = getPrefs().getString("TermSponsor", "");
			break;
		case 80:
			// Generic lists keep one term per list, e.g. list number 4 reads "TermList4"; a
			// missing list extra gives "TermList-1".
			title = getPrefs().getString("TermList" + listNumber, "");
			break;
		}
		if (!AppPreferences.isEnabled(WidgetOptions.HideTitles)) {
			getSupportActionBar().setTitle(title);
			setTitleTextColor(getSupportActionBar(), ColorUtils.parseColor(getPrefs().getString("TitleColor", "FF40FF00")));
		} else
			getSupportActionBar().setDisplayShowTitleEnabled(false);

		// Read once here; a change to the selection while this screen is open is not picked up.
		selectedId = getPrefs().getLong("Selected_InstanceID", -1);
		itemId = extras.getLong("com.dradetia.id");

		// Giving the adapter one row containing just the requested id lets its page render before
		// the list loads. Without a list URI it stays a single page.
		MatrixCursor values = new MatrixCursor(new String[] { "_id" });
		values.addRow(new Object[] { itemId });
		pagerAdapter = new FragmentCursorAdapter(getSupportFragmentManager(), startTab, values, detailType,
				extras.getString("com.dradetia.data_uri"), extras.getStringArray("com.dradetia.projection"),
				extras.getString("com.dradetia.tab1_data_uri"), extras.getString("com.dradetia.tab2_data_uri"),
				extras.getString("com.dradetia.tab3_data_uri"), extras.getString("com.dradetia.tab1_data_sort"),
				extras.getString("com.dradetia.tab2_data_sort"), extras.getString("com.dradetia.tab3_data_sort"),
				extras.getInt("com.dradetia.detail_fragment_layout", R.layout.data_detail_fragment), listNumber);

		pager = ((ViewPager) findViewById(R.id.pager));
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new PageChangeListener(this));
		// Swiping is allowed when either navigation option is on for this type and list; otherwise
		// the pager is locked to the current page.
		if (AppPreferences.isEnabled(detailType, listNumber, ItemActions.ShowNavigation)
				|| AppPreferences.isEnabled(detailType, listNumber, ItemActions.SwipeToNavigate))
			pager.setPagingEnabled(true);
		else
			pager.setPagingEnabled(false);

		where = extras.getString("com.dradetia.where");
		sort = extras.getString("com.dradetia.sort");
		dataListUri = extras.getString("com.dradetia.data_list_uri");
		listProjection = extras.getStringArray("com.dradetia.data_list_projection");

		AppUtils.checkNetworkOrWarn(this);

		// With no list URI no loader starts, and the pager keeps the single seeded row.
		if (!StringUtils.isEmpty(dataListUri)) {
			// Prepare the loader to paginate the list of items. Either a new
			// one
			// will be created or the old one
			// will be reconnected to
			getSupportLoaderManager().initLoader(0, null, this);
		}
	}

	@Override
	protected void onDestroy() {
		// Drops the view and adapter references before the superclass teardown. releaseMemory
		// afterwards asks SQLite to free memory it does not need.
		AppUtils.releaseView(getRootView());
		setRootView(null);
		pager.setAdapter(null);
		pager = null;

		super.onDestroy();
		SQLiteDatabase.releaseMemory();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from request code 1 reload the current page, whatever the result code; the
		// current fragment must be a DataDetailFragment.
		if (requestCode == 1) {
			((DataDetailFragment) pagerAdapter.getCurrentFragment()).reloadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
		Loader<Cursor> cursorLoader;

		// A non-zero parentId means this screen was opened from another record, so the list is
		// that parent's children. Otherwise it is scoped by the selected instance. For example,
		// type 80 with selectedId 5 and list 2 formats the pattern with (package, 5, 2).
		if (parentId != 0) {
			// Creates a new cursor loader to query the content provider
			cursorLoader = new CursorLoader(this, Uri.parse(String.format(dataListUri, getPackageName(), parentId)), listProjection,
					where, null, sort);
		} else {
			// Creates a new cursor loader to query the content provider
			String uriString;
			if (detailType == 80)
				uriString = String.format(dataListUri, getPackageName(), selectedId, listNumber);
			else
				uriString = String.format(dataListUri, getPackageName(), selectedId);
			cursorLoader = new CursorLoader(this, Uri.parse(uriString),
					listProjection, where, null, sort);
		}

		return cursorLoader;
	}

	/**
	 * Linear scan for the row whose _id equals itemId. For ids 10, 20, 30 and itemId 20, position
	 * ends at 1. An empty cursor gives 0, and no match leaves position equal to the row count.
	 */
	public void updateCursor(Loader<Cursor> loader, Cursor data) {
		// Update the adapter to reflect the new set of items
		if (data != null) {
			int position = 0;
			// A null result changes nothing, so the previously set cursor stays on screen.
			if (data.moveToFirst()) {
				do {
					if (itemId == data.getLong(data.getColumnIndex(BaseColumns._ID)))
						break;
					position++;
				} while (data.moveToNext());
			}

			// Passing the position with the cursor lets the adapter keep the requested record's
			// page current; notifyDataSetChanged then rebuilds the page count.
			pagerAdapter.setCursor(data, position);
			pagerAdapter.notifyDataSetChanged();

			pager.setCurrentItem(position);
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Clears the adapter's cursor and closes the Cursor that setCursor hands back, so no page
		// reads a stale result.
		pagerAdapter.setCursor(null, 0).close();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home/up item is handled, by closing this screen; every other item returns
		// false.
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home Icon
			finish();
			result = true;
			break;
		}

		return result;
	}

	/**
	 * Each touch handler forwards the clicked view to the fragment on the current page;
	 * getCurrentFragment must return a DataDetailFragment.
	 */
	public void imageTouch(View view) {
		((DataDetailFragment) pagerAdapter.getCurrentFragment()).imageTouch(view);
	}

	public void favoriteTouch(View view) {
		((DataDetailFragment) pagerAdapter.getCurrentFragment()).toggleFavorite(view);
	}
	
	public void photoTouch(View view) {
		((DataDetailFragment) pagerAdapter.getCurrentFragment()).sharePhoto(view);
	}
	
	public void socialTouch(View view) {
		((DataDetailFragment) pagerAdapter.getCurrentFragment()).shareSocial(view);
	}

	public void ticketTouch(View view) {
		((DataDetailFragment) pagerAdapter.getCurrentFragment()).openTickets(view);
	}

	public void webTouch(View view) {
		((DataDetailFragment) pagerAdapter.getCurrentFragment()).openWebsite(view);
	}

	public void phoneTouch(View view) {
		((DataDetailFragment) pagerAdapter.getCurrentFragment()).dialPhone(view);
	}

	public void notesTouch(View view) {
		((DataDetailFragment) pagerAdapter.getCurrentFragment()).openNotes(view);
	}

	public void directionsTouch(View view) {
		((DataDetailFragment) pagerAdapter.getCurrentFragment()).openDirections(view);
	}

	/**
	 * This button's view goes to ignoreClick on the fragment.
	 */
	public void foursquareTouch(View view) {
		((DataDetailFragment) pagerAdapter.getCurrentFragment()).ignoreClick(view);
	}

	public void ratingTouch(View view) {
		((DataDetailFragment) pagerAdapter.getCurrentFragment()).ratingTouch(view);
	}
	
	public void likeTouch(View view) {
		((DataDetailFragment) pagerAdapter.getCurrentFragment()).likeTouch(view);
	}
	
	public void voteTouch(View view) {
		((DataDetailFragment) pagerAdapter.getCurrentFragment()).voteTouch(view);
	}

	/**
	 * Does nothing when no page fragment is available.
	 */
	public void showOnMap(View view) {
		DataDetailFragment df = (DataDetailFragment) pagerAdapter.getCurrentFragment();
		if (df != null) {
			// Syncing itemId to the visible page means a later startDetail passes this record, not
			// the launch record, as the parent.
			itemId = df.getItemId();
			df.setSlideshowPosition(pagerAdapter.getPosition());
			// Element 0 is the map to open and element 1 the name to pan to; both go to
			// MapActivity, whose class name is built from the activity class pattern.
			String[] mapInfo = df.getMapInfo();
			String map = mapInfo[0];
			String panToName = mapInfo[1];
			Intent i = new Intent();
			i.setClassName(getPackageName(), String.format(getActivityClassPattern(), "MapActivity"));
			i.putExtra("com.dradetia.map", map);
			i.putExtra("com.dradetia.panToName", panToName);
			startActivity(i);
		}
	}

	/**
	 * Maps the event type to the linked record's type and resources: 5 gives items (type 3), 7
	 * vendors (6), 11 sponsors (20) and 10 events (2). Type 6 opens the command as a URL, and the
	 * rest do nothing. Only mapped types reach startDetail.
	 */
	@Override
	public void onEventLogged(int eventType, long recordId, String command) {
		Resources res = this.getResources();
		int parentType = 0;
		String tabPrefix = null;
		Boolean handled = false;
		String[] projection = null;
		String uri = null;
		String tabUri = null;
		String[] tabProjection = null;
		String sort = "";

		if (eventType == 5) {
			parentType = 3;
			tabPrefix = AppPreferences.getKeyPrefix(3, 0);
			projection = res.getStringArray(R.array.item_projection);
			uri = res.getString(R.string.item_uri);
			tabUri = res.getString(R.string.detail_items_uri);
			tabProjection = res.getStringArray(R.array.detail_items_projection);
			sort = res.getString(R.string.items_sort);
			handled = true;
		} else if (eventType == 6) {
			AppUtils.openUrl(this, command);
		} else if (eventType == 7) {
			parentType = 6;
			tabPrefix = AppPreferences.getKeyPrefix(6, 0);
			projection = res.getStringArray(R.array.vendor_projection);
			uri = res.getString(R.string.vendor_uri);
			tabUri = res.getString(R.string.detail_vendors_uri);
			tabProjection = res.getStringArray(R.array.detail_vendors_projection);
			sort = res.getString(R.string.vendors_sort);
			handled = true;
		} else if (eventType == 11) {
			parentType = 20;
			tabPrefix = AppPreferences.getKeyPrefix(20, 0);
			projection = res.getStringArray(R.array.sponsor_projection);
			uri = res.getString(R.string.sponsor_uri);
			tabUri = res.getString(R.string.detail_sponsors_uri);
			tabProjection = res.getStringArray(R.array.detail_sponsors_projection);
			sort = res.getString(R.string.sponsors_sort);
			handled = true;
		} else if (eventType == 8) {
			// not handled here
		} else if (eventType == 9) {
			// not handled here
		} else if (eventType == 12) {
			// not handled here
		} else if (eventType == 10) {
			parentType = 2;
			tabPrefix = AppPreferences.getKeyPrefix(2, 0);
			projection = res.getStringArray(R.array.event_projection);
			uri = res.getString(R.string.event_uri);
			tabUri = res.getString(R.string.detail_events_uri);
			tabProjection = res.getStringArray(R.array.detail_events_projection);
			sort = res.getString(R.string.events_sort);
			handled = true;
		}

		if (handled) {
			Boolean hasRatings = AppPreferences.isEnabled(parentType, RatingOptions.RatingsEnabled);
			Boolean hasLikes = AppPreferences.isEnabled(parentType, RatingOptions.LikesEnabled);
			Boolean showFavorites = AppPreferences.isEnabled(parentType, RatingOptions.TotalFavoritesEnabled);
			Boolean showRating = AppPreferences.isEnabled(parentType, RatingOptions.AvgRatingEnabled);
			Boolean showLikes = AppPreferences.isEnabled(parentType, RatingOptions.TotalLikesEnabled);
			Boolean showVotes = AppPreferences.isEnabled(parentType, RatingOptions.TotalVotesEnabled);

			// Extra computed columns are appended per the linked type's rating options. For
			// example, an item with ratings and likes on gets item_projection plus Rating and
			// Like.
			if (hasRatings)
				projection = ArrayUtils.concat(projection, new String[] { "IFNULL(UserData.Rating, 0) AS Rating" });
			
			if (hasLikes) {
				String[] likeColumn = new String[] { "IFNULL(UserData.Like > 0, 0) AS Like" };
				// The like column becomes the whole projection when projection is null.
				if (projection == null)
					projection = likeColumn;
				else
					projection = ArrayUtils.concat(projection, likeColumn);
			}

			// Any totals display option adds all five UserDataTotals columns together.
			if (showFavorites || showLikes || showRating || showVotes)
				projection = ArrayUtils.concat(projection, new String[] { "UserDataTotals.ParentID AS ParentID", "UserDataTotals.ParentType AS ParentType",
						"UserDataTotals.TotalFavorites AS TotalFavorites", "UserDataTotals.TotalLikes AS TotalLikes",
						"UserDataTotals.AverageRating AS AverageRating" });

			startDetail(recordId, parentType, tabPrefix, uri, projection, tabUri, tabProjection, sort);
		}
	}

	/**
	 * Launches this same activity, resolved through the class pattern, for recordId. The current
	 * itemId becomes its parent id, so its loader formats tabUri with this record's id. The where
	 * clause is empty and the layouts are fixed.
	 */
	protected void startDetail(long recordId, int parentType, String tabPrefix, String dataUri, String[] projection,
			String tabUri, String[] tabProjection, String sort) {
		Intent detail = new Intent();
		detail.setClassName(getPackageName(), String.format(getActivityClassPattern(), "DataDetailActivity"));
		detail.putExtra("com.dradetia.id", recordId);
		detail.putExtra("com.dradetia.parent_id", itemId);
		detail.putExtra("com.dradetia.where", "");
		detail.putExtra("com.dradetia.sort", sort);
		detail.putExtra("com.dradetia.activity_layout", R.layout.data_detail);
		detail.putExtra("com.dradetia.detail_type", parentType);
		detail.putExtra("com.dradetia.data_uri", dataUri);
		detail.putExtra("com.dradetia.data_list_uri", tabUri);
		detail.putExtra("com.dradetia.data_list_projection", tabProjection);

		// Favorite and note columns are added here instead of in onEventLogged; notes are added
		// only when favorites are also enabled.
		if (AppPreferences.isEnabled(parentType, RatingOptions.FavoritesEnabled)) {
			if (AppPreferences.isEnabled(parentType, ItemActions.UseNotes))
				projection = (String[]) ArrayUtils.concat(projection, new String[] { "IFNULL(UserData.Favorite > 0, 0) AS Favorite",
						"Notes.Note AS Notes" });
			else
				projection = (String[]) ArrayUtils.concat(projection, new String[] { "IFNULL(UserData.Favorite > 0, 0) AS Favorite" });
		}

		detail.putExtra("com.dradetia.projection", projection);

		// check tabbing, pass them to activity if applicable
		String firstTabKey = String.format("%1$sFirstTabContent", tabPrefix);
		String secondTabKey = String.format("%1$sSecondTabContent", tabPrefix);
		String thirdTabKey = String.format("%1$sThirdTabContent", tabPrefix);
		// Only tab content codes above 4 get a data URI and sort. Codes 0 to 4, or a missing key,
		// add no extras, so the new adapter receives null for that tab.
		if (getPrefs().getInt(firstTabKey, 0) > 4) {
			detail.putExtra("com.dradetia.tab1_data_uri", AppUtils.getDetailUri(parentType, getPrefs().getInt(firstTabKey, 0)));
			detail.putExtra("com.dradetia.tab1_data_sort", AppUtils.getDetailSort(parentType, getPrefs().getInt(firstTabKey, 0)));
		}
		if (getPrefs().getInt(secondTabKey, 0) > 4) {
			detail.putExtra("com.dradetia.tab2_data_uri", AppUtils.getDetailUri(parentType, getPrefs().getInt(secondTabKey, 0)));
			detail.putExtra("com.dradetia.tab2_data_sort", AppUtils.getDetailSort(parentType, getPrefs().getInt(secondTabKey, 0)));
		}
		if (getPrefs().getInt(thirdTabKey, 0) > 4) {
			detail.putExtra("com.dradetia.tab3_data_uri", AppUtils.getDetailUri(parentType, getPrefs().getInt(thirdTabKey, 0)));
			detail.putExtra("com.dradetia.tab3_data_sort", AppUtils.getDetailSort(parentType, getPrefs().getInt(thirdTabKey, 0)));
		}

		detail.putExtra("com.dradetia.detail_fragment_layout", R.layout.data_detail_fragment);
		// Any failure to start the activity, such as an undeclared class, is printed and
		// swallowed, leaving the user on this page.
		try {
			startActivity(detail);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes the value to the pager's excluded view id; it neither changes the page nor updates
	 * the startTab field.
	 */
	public void setPage(int startTab) {
		pager.setExcludedViewId(startTab);
	}
}
