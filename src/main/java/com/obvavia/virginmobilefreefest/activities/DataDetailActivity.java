/*
 * Shows one record in a swipeable detail pager and, when a list URI is supplied, lets the user
 * page through the records around it. onCreate reads the launching intent's extras, skins the
 * layout and action bar, and builds a DetailPagerAdapter over a one-row cursor holding just the
 * requested id, so a page can show before any list arrives. If a list URI was passed, a loader
 * queries it, and showLoadedCursor swaps in the full cursor and moves the pager to the row whose
 * id matches the starting item. The view handlers forward to whichever DataDetailFragment is
 * current. onEventLogged builds intents that start a DataDetailActivity for linked child records,
 * passing the current item as their parent.
 */
package com.obvavia.virginmobilefreefest.activities;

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
import com.obvavia.virginmobilefreefest.R;
import com.obvavia.virginmobilefreefest.adapters.DetailPagerAdapter;
import com.obvavia.virginmobilefreefest.fragments.DataDetailFragment;
import com.dradetia.core.activities.BaseFragmentActivity;
import com.dradetia.core.activities.callbacks.EventCallback;
import com.dradetia.core.constants.ItemActions;
import com.dradetia.core.constants.RatingOptions;
import com.dradetia.core.constants.WidgetOptions;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.ArrayUtils;
import com.dradetia.core.helpers.ColorUtils;
import com.dradetia.core.helpers.StringUtils;
import com.dradetia.core.views.ViewPager;

public class DataDetailActivity extends BaseFragmentActivity implements LoaderManager.LoaderCallbacks, EventCallback {

	private ViewPager pager;
	DetailPagerAdapter pagerAdapter;
	private String[] dataListProjection;
	/**
	 * Format pattern for the sibling list query. onCreateLoader fills it with the package name,
	 * then the parent id or the selected instance id, and for detail type 80 also the list number.
	 */
	private String dataListUri;
	private String sort;
	private String where;
	private String classPrefix;
	/**
	 * Id of the record on screen. It is matched against list rows to find the start page,
	 * refreshed by showOnMap, and passed as the parent id to child detail screens.
	 */
	long itemId;
	/**
	 * Read from the Selected_InstanceID preference, -1 when unset; it fills the list URI only when
	 * no parent id was passed.
	 */
	private long selectedInstanceId;
	/**
	 * Non-zero only when this screen was opened for a child of another record. Bundle.getLong
	 * gives 0 when the extra is missing, and 0 switches onCreateLoader to the instance-id URI.
	 */
	private long parentId;
	int detailType;
	/**
	 * -1 when the extra is absent; it picks the TermList title and fills the extra URI placeholder
	 * used by detail type 80.
	 */
	private int genericListNumber;

	// Page the pager starts on
	private int initialPosition = 0;

	@Override
	public void onLoadFinished(Loader arg0, Object arg1) {

		// The raw LoaderCallbacks types are cast back here; the data is a Cursor because
		// onCreateLoader builds a CursorLoader in both of its branches.
		showLoadedCursor((Loader<Cursor>) arg0, (Cursor) arg1);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Get the intent's extras
		Bundle extras = getIntent().getExtras();
		super.onCreate(savedInstanceState);

		// The layout comes from the intent and must contain views with the ids layout_root and
		// pager, which are looked up below.
		this.setContentView(extras.getInt("com.dradetia.activity_layout"));
		parentId = extras.getLong("com.dradetia.parent_id");

		Resources resources = getResources();
		View rootView = findViewById(R.id.layout_root);
		// Backgrounds are loaded from the skin folder by filling the skin path pattern with a file
		// name: back_detail.png for the page and back_title.png for the action bar.
		rootView.setBackgroundDrawable(new BitmapDrawable(resources, String.format(getSkinPathPattern(), "back_detail.png")));
		setRootView(rootView);
		getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(resources, String.format(getSkinPathPattern(), "back_title.png")));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		detailType = extras.getInt("com.dradetia.detail_type");

		genericListNumber = extras.getInt("com.dradetia.generic_list_number", -1);

		String titleName = null;
		classPrefix = AppPreferences.getKeyPrefix(detailType, genericListNumber);

		// The title is the configured term for the detail type: 2 uses TermEvent, 3 TermItem, 20
		// TermSponsor, 6 TermVendor, and 80 uses TermList plus the list number, so list 2 reads
		// TermList2. Any other type leaves titleName null.
		switch (detailType) {
		case 2:
			titleName = getPrefs().getString("TermEvent", "");
			break;

		case 3:
			titleName = getPrefs().getString("TermItem", "");
			break;

		case 20:
			titleName = getPrefs().getString("TermSponsor", "");
			break;

		case 6:
			titleName = getPrefs().getString("TermVendor", "");
			break;

		case 80:
			titleName = getPrefs().getString("TermList" + genericListNumber, "");
			break;

		}

		if (!AppPreferences.isEnabled(WidgetOptions.HideTitles)) {
			getSupportActionBar().setTitle(titleName);
			setTitleTextColor(getSupportActionBar(), ColorUtils.parseColor(getPrefs().getString("TitleColor", "FF40FF00")));
		} else {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		// -1 when no instance has been selected.
		selectedInstanceId = getPrefs().getLong("Selected_InstanceID", -1);
		itemId = extras.getLong("com.dradetia.id");

		// This one-row cursor holds only the starting id, which lets the pager build the first
		// page immediately; the loaded list replaces it in showLoadedCursor.
		final MatrixCursor mc = new MatrixCursor(new String[] { BaseColumns._ID });
		mc.addRow(new Object[] { itemId });

		// initialPosition is 0 here, matching the single row of mc. Tab URIs and sorts that are
		// absent from the extras arrive as null.
		pagerAdapter = new DetailPagerAdapter(getSupportFragmentManager(), initialPosition, mc, detailType,
				extras.getString("com.dradetia.data_uri"), extras.getStringArray("com.dradetia.projection"),
				extras.getString("com.dradetia.tab1_data_uri"), extras.getString("com.dradetia.tab2_data_uri"),
				extras.getString("com.dradetia.tab3_data_uri"), extras.getString("com.dradetia.tab1_data_sort"),
				extras.getString("com.dradetia.tab2_data_sort"), extras.getString("com.dradetia.tab3_data_sort"),
				extras.getInt("com.dradetia.detail_fragment_layout", R.layout.data_detail_fragment), genericListNumber);

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new DetailPageListener(this));

		if (AppPreferences.isEnabled(detailType, genericListNumber, ItemActions.ShowNavigation)
				|| AppPreferences.isEnabled(detailType, genericListNumber, ItemActions.SwipeToNavigate)) {
			pager.setPagingEnabled(true);
		} else {
			pager.setPagingEnabled(false);
		}

		// Grab remaining details passed in as extras.
		where = extras.getString("com.dradetia.where");
		sort = extras.getString("com.dradetia.sort");
		// These fields have to be set before initLoader below, because initLoader calls
		// onCreateLoader, which reads them.
		dataListUri = extras.getString("com.dradetia.data_list_uri");
		dataListProjection = extras.getStringArray("com.dradetia.data_list_projection");

		AppUtils.checkNetworkOrWarn(this);

		// Load the list to page through.
		if (!StringUtils.isEmpty(dataListUri))
			getSupportLoaderManager().initLoader(0, null, this);

	}

	@Override
	protected void onDestroy() {

		// The root view is released and the adapter detached before the base class is torn down.
		// releaseMemory afterwards asks SQLite to free memory it holds but does not need.
		AppUtils.releaseView(this.getRootView());
		setRootView(null);

		pager.setAdapter(null);
		pager = null;

		super.onDestroy();
		SQLiteDatabase.releaseMemory();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 reloads the current page's data when that screen returns; the result code
		// is not checked.
		if (requestCode == 1) {
			((DataDetailFragment) pagerAdapter.getCurrentFragment()).reloadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {

		CursorLoader loader = null;

		// There is only one loader, so arg0 and arg1 go unused. With a parent id, the list is
		// scoped to that parent. selectionArgs is null, so where must be complete SQL on its own.
		if (parentId != 0) {
			String uri = String.format(dataListUri, getPackageName(), parentId);
			loader = new CursorLoader(this, Uri.parse(uri), dataListProjection, where, null, sort);
		} else {
			String uri;

			// Detail type 80 fills a third placeholder with the list number. Other types pass two
			// arguments; String.format ignores any arguments beyond those the pattern uses.
			if (detailType == 80) {
				uri = String.format(dataListUri, getPackageName(), selectedInstanceId, genericListNumber);
			} else {
				uri = String.format(dataListUri, getPackageName(), selectedInstanceId);
			}

			loader = new CursorLoader(this, Uri.parse(uri), dataListProjection, where, null, sort);
		}

		return loader;
	}

	public void showLoadedCursor(Loader<Cursor> loader, Cursor data) {

		// A null cursor leaves the pager on its one-row starting cursor.
		if (data != null) {
			int position = 0;
			// Scans for the row whose _id equals itemId, with position counting the rows passed.
			// For example, if itemId sits in the third row, the loop breaks with position 2.
			if (data.moveToFirst()) {
				do {
					// Check to see if this item is the one we're coming from.
					if (itemId == data.getLong(data.getColumnIndex(BaseColumns._ID))) {
						break;
					} else {
						position++;
					}
				} while (data.moveToNext());
			}

			// The adapter gets the start position together with the cursor, and the pager then
			// moves there, so the same record stays on screen after the swap.
			pagerAdapter.setCursor(data, position);
			pagerAdapter.notifyDataSetChanged();
			pager.setCurrentItem(position);
		}

	}

	@Override
	public void onLoaderReset(Loader arg0) {
		// The cursor handed back by setCursor is closed here, not by the loader.
		pagerAdapter.setCursor(null, 0).close();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// The Up button finishes this screen. Other items return false, leaving them for other
		// handlers.
		case android.R.id.home:
			finish();
			return true;

		default:
			return false;
		}
	}

	/**
	 * Each handler from here to voteTouch forwards its view to the matching method of the fragment
	 * on screen, so the same buttons act on whichever record is paged in. Some target methods
	 * carry different names: photoShareTouch, socialShareTouch and websiteTouch.
	 */
	public void imageTouch(View v) {
		((DataDetailFragment) pagerAdapter.getCurrentFragment()).imageTouch(v);
	}

	public void favoriteTouch(View v) {
		((DataDetailFragment) pagerAdapter.getCurrentFragment()).favoriteTouch(v);
	}

	public void photoTouch(View v) {
		((DataDetailFragment) pagerAdapter.getCurrentFragment()).photoShareTouch(v);
	}

	public void socialTouch(View v) {
		((DataDetailFragment) pagerAdapter.getCurrentFragment()).socialShareTouch(v);
	}

	public void ticketTouch(View v) {
		((DataDetailFragment) pagerAdapter.getCurrentFragment()).ticketTouch(v);
	}

	public void webTouch(View v) {
		((DataDetailFragment) pagerAdapter.getCurrentFragment()).websiteTouch(v);
	}

	public void phoneTouch(View v) {
		((DataDetailFragment) pagerAdapter.getCurrentFragment()).phoneTouch(v);
	}

	public void notesTouch(View v) {
		((DataDetailFragment) pagerAdapter.getCurrentFragment()).notesTouch(v);
	}

	public void directionsTouch(View v) {
		((DataDetailFragment) pagerAdapter.getCurrentFragment()).directionsTouch(v);
	}

	public void foursquareTouch(View v) {
		((DataDetailFragment) pagerAdapter.getCurrentFragment()).foursquareTouch(v);
	}

	public void ratingTouch(View v) {
		((DataDetailFragment) pagerAdapter.getCurrentFragment()).ratingTouch(v);
	}

	public void likeTouch(View v) {
		((DataDetailFragment) pagerAdapter.getCurrentFragment()).likeTouch(v);
	}

	public void voteTouch(View v) {
		((DataDetailFragment) pagerAdapter.getCurrentFragment()).voteTouch(v);
	}

	public void showOnMap(View v) {
		// Unlike the other handlers, this one does nothing when there is no current fragment.
		DataDetailFragment fragment = (DataDetailFragment) pagerAdapter.getCurrentFragment();

		if (fragment != null) {
			// itemId follows the page on screen, so any child screen opened afterwards gets this
			// record as its parent.
			itemId = fragment.getItemId();

			fragment.selectTab(pagerAdapter.getPosition());

			// getMapInfo returns the map to load at index 0 and the name to pan to at index 1;
			// both go to the map screen as extras.
			String[] info = fragment.getMapInfo();

			String mapToLoad = info[0];
			String panToName = info[1];

			Intent intent = new Intent();
			// The activity class name is built by filling the class pattern with MapActivity.
			intent.setClassName(getPackageName(), String.format(getActivityClassPattern(), "MapActivity"));

			intent.putExtra("com.dradetia.map", mapToLoad);
			intent.putExtra("com.dradetia.panToName", panToName);

			startActivity(intent);
		}
	}

	@Override
	public void onEventLogged(int eventType, long childItemId, String url) {

		Resources resources = getResources();
		String dataClassPrefix = null;
		Boolean startDetail = false;

		int detailType = 0;
		String[] dataProjection = null;
		String dataUri = null;

		String dataListUri = null;
		String[] childProjection = null;
		String sort = "";

		if (eventType == 5) {
			detailType = 3;
			dataClassPrefix = AppPreferences.getKeyPrefix(3, 0);
			dataProjection = resources.getStringArray(R.array.item_projection);
			dataUri = resources.getString(R.string.item_uri);
			dataListUri = resources.getString(R.string.detail_items_uri);
			childProjection = resources.getStringArray(R.array.detail_items_projection);
			sort = resources.getString(R.string.items_sort);

			startDetail = true;

		} else if (eventType == 6) {
			AppUtils.openUrl(DataDetailActivity.this, url);

		} else if (eventType == 7) {
			detailType = 6;
			dataClassPrefix = AppPreferences.getKeyPrefix(6, 0);
			dataProjection = resources.getStringArray(R.array.vendor_projection);
			dataUri = resources.getString(R.string.vendor_uri);
			dataListUri = resources.getString(R.string.detail_vendors_uri);
			childProjection = resources.getStringArray(R.array.detail_vendors_projection);
			sort = resources.getString(R.string.vendors_sort);

			startDetail = true;

		} else if (eventType == 11) {
			detailType = 20;
			dataClassPrefix = AppPreferences.getKeyPrefix(20, 0);
			dataProjection = resources.getStringArray(R.array.sponsor_projection);
			dataUri = resources.getString(R.string.sponsor_uri);
			dataListUri = resources.getString(R.string.detail_sponsors_uri);
			childProjection = resources.getStringArray(R.array.detail_sponsors_projection);
			sort = resources.getString(R.string.sponsors_sort);

			startDetail = true;

		} else if (eventType == 8) {
			// Nothing to open for these events.

		} else if (eventType == 9) {

		} else if (eventType == 12) {

		} else if (eventType == 10) {
			detailType = 2;
			dataClassPrefix = AppPreferences.getKeyPrefix(2, 0);
			dataProjection = resources.getStringArray(R.array.event_projection);
			dataUri = resources.getString(R.string.event_uri);
			dataListUri = resources.getString(R.string.detail_events_uri);
			childProjection = resources.getStringArray(R.array.detail_events_projection);
			sort = resources.getString(R.string.events_sort);

			startDetail = true;
		}

		if (startDetail) {
			Boolean ratingEnabled = AppPreferences.isEnabled(detailType, RatingOptions.RatingsEnabled);
			Boolean likesEnabled = AppPreferences.isEnabled(detailType, RatingOptions.LikesEnabled);
			Boolean totalFavEnabled = AppPreferences.isEnabled(detailType, RatingOptions.TotalFavoritesEnabled);
			Boolean totalAvgRating = AppPreferences.isEnabled(detailType, RatingOptions.AvgRatingEnabled);
			Boolean totalLikes = AppPreferences.isEnabled(detailType, RatingOptions.TotalLikesEnabled);
			Boolean totalVotes = AppPreferences.isEnabled(detailType, RatingOptions.TotalVotesEnabled);
			Boolean votesEnabled = AppPreferences.isEnabled(detailType, RatingOptions.VotesEnabled);

			// Each enabled option appends a column taken from UserData, and IFNULL turns a missing
			// row into 0. With only ratings and votes on, the result is the base projection plus
			// Rating and Vote.
			if (ratingEnabled)
				dataProjection = ArrayUtils.concat(
						dataProjection,
						new String[] { "IFNULL(UserData.Rating, 0) AS Rating" });

			if (likesEnabled) {
				String[] likeProjection = new String[] { "IFNULL(UserData.Like > 0, 0) AS Like" };
				if (dataProjection == null) {
					dataProjection = likeProjection;
				} else {
					dataProjection = ArrayUtils.concat(dataProjection, likeProjection);
				}
			}

			if (votesEnabled)
				dataProjection = ArrayUtils.concat(dataProjection, new String[] { "IFNULL(UserData.Vote > 0, 0) AS Vote" });

			// All six totals columns are added together when any one total is enabled.
			if (totalFavEnabled || totalLikes || totalAvgRating || totalVotes) {

				dataProjection = ArrayUtils.concat(
						dataProjection,
						new String[] {
								"UserDataTotals.ParentID AS ParentID",
								"UserDataTotals.ParentType AS ParentType",
								"UserDataTotals.TotalFavorites AS TotalFavorites",
								"UserDataTotals.TotalLikes AS TotalLikes",
								"UserDataTotals.TotalVotes AS TotalVotes",
								"UserDataTotals.AverageRating AS AverageRating"});

			}
			// childItemId becomes the new screen's id, and startDetailActivity passes the current
			// itemId as its parent.
			startDetailActivity(childItemId, detailType, dataClassPrefix, dataUri, dataProjection, dataListUri,
					childProjection, sort);

		}

	}

	/**
	 * Builds the intent for a child detail screen. The empty where string gives the child's loader
	 * no filter. The parent id makes the child load the list scoped to this item.
	 */
	protected void startDetailActivity(long selectedId, int detailType, String classPrefix, String detailUri,
			String[] projection, String dataListUri, String[] dataListProjection, String sort) {

		Intent intent = new Intent();
		intent.setClassName(getPackageName(), String.format(getActivityClassPattern(), "DataDetailActivity"));
		intent.putExtra("com.dradetia.id", selectedId);
		intent.putExtra("com.dradetia.parent_id", itemId);
		intent.putExtra("com.dradetia.where", "");
		intent.putExtra("com.dradetia.sort", sort);
		intent.putExtra("com.dradetia.activity_layout", R.layout.data_detail);
		intent.putExtra("com.dradetia.detail_type", detailType);
		intent.putExtra("com.dradetia.data_uri", detailUri);
		intent.putExtra("com.dradetia.data_list_uri", dataListUri);
		intent.putExtra("com.dradetia.data_list_projection", dataListProjection);

		// Favorites add a Favorite column, plus the note text when notes are in use for this
		// detail type.
		if (AppPreferences.isEnabled(detailType, RatingOptions.FavoritesEnabled)) {
			String[] favoritesProjection;
			if (AppPreferences.isEnabled(detailType, ItemActions.UseNotes)) {
				favoritesProjection = new String[] {
						"IFNULL(UserData.Favorite > 0, 0) AS Favorite",
						"Notes.Note AS Notes"};

			} else {
				favoritesProjection = new String[] {
						"IFNULL(UserData.Favorite > 0, 0) AS Favorite",};

			}

			intent.putExtra("com.dradetia.projection", ArrayUtils.concat(projection, favoritesProjection));
		} else {
			intent.putExtra("com.dradetia.projection", projection);
		}

		// The tab preference keys are the class prefix followed by FirstTabContent,
		// SecondTabContent and ThirdTabContent; a prefix P gives PFirstTabContent.
		String tab1Pref = String.format("%1$sFirstTabContent", classPrefix);
		String tab2Pref = String.format("%1$sSecondTabContent", classPrefix);
		String tab3Pref = String.format("%1$sThirdTabContent", classPrefix);

		// Only tab contents above 4 get a URI and sort of their own. Values 0 to 4, including the
		// default of 0 when unset, leave those extras out, so the child's adapter receives null
		// for that tab.
		if (getPrefs().getInt(tab1Pref, 0) > 4) {
			intent.putExtra("com.dradetia.tab1_data_uri", AppUtils.getDetailUri(detailType, getPrefs().getInt(tab1Pref, 0)));
			intent.putExtra("com.dradetia.tab1_data_sort", AppUtils.getDetailSort(detailType, getPrefs().getInt(tab1Pref, 0)));
		}

		if (getPrefs().getInt(tab2Pref, 0) > 4) {
			intent.putExtra("com.dradetia.tab2_data_uri", AppUtils.getDetailUri(detailType, getPrefs().getInt(tab2Pref, 0)));
			intent.putExtra("com.dradetia.tab2_data_sort", AppUtils.getDetailSort(detailType, getPrefs().getInt(tab2Pref, 0)));
		}

		if (getPrefs().getInt(tab3Pref, 0) > 4) {
			intent.putExtra("com.dradetia.tab3_data_uri", AppUtils.getDetailUri(detailType, getPrefs().getInt(tab3Pref, 0)));
			intent.putExtra("com.dradetia.tab3_data_sort", AppUtils.getDetailSort(detailType, getPrefs().getInt(tab3Pref, 0)));
		}

		intent.putExtra("com.dradetia.detail_fragment_layout", R.layout.data_detail_fragment);
		// A failure to start is printed and swallowed, leaving the user on this screen.
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setCurrentPage(int pageNum) {
		pager.setExcludedViewId(pageNum);
	}

}
