/*
 * Shows a list of stories of one feed type, narrowed by up to three optional filter bars (tab bar,
 * slider and dropdown) whose options come from their own loaders. configure must run before the
 * fragment's activity is created, because onActivityCreated reads the key prefix, messages and
 * flags that configure sets. Loaders 1 to 3 fetch filter options. Each result stores an SQL
 * condition in buttonBarFilter, sliderFilter or dropBarFilter and restarts loader 0, which queries
 * stories through buildWhereClause with the fixed sort order. Tapping a story replaces the detail
 * pane in a two-pane layout, starts another activity, or opens the link.
 */
package com.obvavia.virginmobilefreefest.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.virginmobilefreefest.R;
import com.dradetia.core.activities.callbacks.StatusCallback;
import com.dradetia.core.adapters.FeedListAdapter;
import com.dradetia.core.adapters.TabBarAdapter;
import com.dradetia.core.fragments.AnalyticsListFragment;
import com.dradetia.core.fragments.StoryFragment;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.ColorUtils;
import com.dradetia.core.helpers.FileUtils;
import com.dradetia.core.helpers.ImageLoader;
import com.dradetia.core.helpers.StringUtils;
import com.dradetia.core.holders.CardHolder;
import com.dradetia.core.views.ListFilterView;

import java.util.HashMap;

/**
 * Also serves as the LoaderManager callback for all four loader ids (0 for stories, 1 to 3 for
 * filter options) and as a StatusCallback whose two methods do nothing.
 */
public class FeedsFragment extends AnalyticsListFragment implements LoaderManager.LoaderCallbacks<Cursor>, StatusCallback {

	private ListFilterView filterView;
	private FeedListAdapter adapter;
	private WebView webView;
	private FrameLayout webContainer;
	private String emptyMessage;
	private String emptySearchMessage;
	private String actionText;
	private String uri;
	private String pageTitle;
	private String sortOrder;
	private String keyPrefix;
	/**
	 * Each bar filter holds an SQL condition such as "Feeds._id = 7". It is empty when the bar's
	 * first row has id -1 and null until that bar loads; null or empty filters are left out of the
	 * story query.
	 */
	String sliderFilter;
	String buttonBarFilter;
	String dropBarFilter;
	private String searchQuery;
	private Long feedTypeId;
	private long instanceId;
	/**
	 * -1 means no story is selected. The value is saved as "curID" so a two-pane layout can reopen
	 * the same story after recreation.
	 */
	private long selectedId = -1;
	protected long sliderSelectedId = 0;
	protected int buttonSelectedId = 0;
	private int selectedChoice = 0;
	private int feedType;
	private int sourceType;
	private int cellFormat;

	private boolean twoPane;
	private boolean hideWebView;
	private boolean openStoryActivity;
	private boolean showDate;
	private boolean showImage;

	/**
	 * Read from preferences in onActivityCreated. 0 turns a bar off, 1 lists groups from
	 * FeedTypes, and 2 lists the Feeds of this feed type; the dropdown query treats any value
	 * other than 1 like 2.
	 */
	int buttonBarType;
	int sliderBarType;
	int dropBarType;

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Forwards to handleLoadResult, which branches on the loader id.
		handleLoadResult(loader, cursor);
	}

	public FeedsFragment() {
		setLayoutId(R.layout.feeds_fragment);
	}

	/**
	 * Must be called before onActivityCreated. With a key prefix P, the empty-list messages come
	 * from the keys NoRecordsPFeed and NoRecordsPFeedSearch, and the cell format comes from
	 * PFeedCellFormat with a default of 5. The defaults set here (newest first, date and image
	 * shown, StoryActivity used) are then narrowed per feed type. Types other than 8 to 11 leave
	 * actionText and pageTitle null.
	 */
	public void configure(int feedType, int sourceType) {
		this.feedType = feedType;
		this.sourceType = sourceType;
		this.keyPrefix = AppPreferences.getKeyPrefix(feedType, 0);

		String noRecordsKey = String.format("NoRecords%1$sFeed", keyPrefix);
		String noRecordsSearchKey = String.format("NoRecords%1$sFeedSearch", keyPrefix);
		HashMap<String, String> messages = AppPreferences.getValues(new String[] { noRecordsKey, noRecordsSearchKey });
		emptyMessage = messages.get(noRecordsKey);
		emptySearchMessage = messages.get(noRecordsSearchKey);

		hideWebView = true;
		openStoryActivity = true;
		showDate = true;
		showImage = true;
		sortOrder = "PubDate DESC";
		cellFormat = getPrefs().getInt(String.format("%1$sFeedCellFormat", keyPrefix), 5);

		// Types 10 and 11 hide the date and skip StoryActivity. A type 11 tap opens
		// SlideshowActivity, and a type 10 tap opens the link through AppUtils.openUrl.
		switch (feedType) {
		case 8:
			actionText = "Full Article";
			pageTitle = "News";
			break;
		case 9:
			actionText = "Full Article";
			pageTitle = "";
			break;
		case 10:
			actionText = "Watch Video";
			pageTitle = "";
			showDate = false;
			openStoryActivity = false;
			break;
		case 11:
			actionText = "";
			pageTitle = "";
			showDate = false;
			openStoryActivity = false;
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The superclass view holds the list. It is re-parented into the inflated layout at child
		// index 1, and the BELOW rule keeps it under the filter bars.
		View view = super.onCreateView(inflater, container, savedInstanceState);

		RelativeLayout layout = (RelativeLayout) inflater.inflate(getLayoutId(), container, false);

		RelativeLayout.LayoutParams fullParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		fullParams.addRule(RelativeLayout.BELOW, R.id.list_filters);
		layout.addView(view, 1, fullParams);

		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Resources resources = getResources();

		ListView listView = getListView();

		listView.setDividerHeight(resources.getDimensionPixelSize(R.dimen.feed_list_divider));
		listView.setSelector(android.R.color.transparent);
		listView.setCacheColorHint(resources.getColor(android.R.color.transparent));

		// Enable interaction with cell elements.
		listView.setClickable(true);
		listView.setFocusable(true);
		listView.setItemsCanFocus(true);
		listView.setFastScrollEnabled(true);

		// The empty view takes its color from the TextColor preference, defaulting to "FF40FF00",
		// and is centered with padding so the message stands clear of the filter bars.
		setEmptyText(emptyMessage);
		TextView emptyTextView = (TextView) listView.getEmptyView();
		emptyTextView.setTextAppearance(getActivity(), R.style.feeds_empty_text);
		emptyTextView.setTextColor(ColorUtils.parseColor(getPrefs().getString("TextColor", "FF40FF00")));
		emptyTextView.setBackgroundResource(android.R.color.transparent);
		emptyTextView.setPadding(25, 25, 25, 25);
		emptyTextView.setGravity(Gravity.CENTER);

		// instanceId goes into the stories URI and into every filter query; it is -1 when no
		// instance has been stored.
		instanceId = getPrefs().getLong("Selected_InstanceID", -1);

		// Builds the pattern "<skins dir>/<skin name>/%1$s", into which each asset name such as
		// "back_filter.png" is formatted to give a file path. One background drawable is shared by
		// all three bars.
		StringBuilder pathBuilder = new StringBuilder(FileUtils.getDirectory(getActivity(), "skins", false, true).getPath());
		pathBuilder.append("/");
		pathBuilder.append(getSkinName());
		pathBuilder.append("/%1$s");
		BitmapDrawable background = new BitmapDrawable(getActivity().getResources(),
				String.format(pathBuilder.toString(), "back_filter.png"));

		filterView = (ListFilterView) getView().findViewById(R.id.list_filters);
		filterView.setScrollBackgrounds(new BitmapDrawable(getActivity().getResources(), String.format(pathBuilder.toString(), "ind_slider_right.png")),
				new BitmapDrawable(getActivity().getResources(), String.format(pathBuilder.toString(), "ind_slider_left.png")));
		filterView.setBackgrounds(background, background, background);
		filterView.setOnSliderBarChangeListener(filterListener);
		filterView.setOnTabBarChangeListener(filterListener);
		filterView.setOnDropBarChangeListener(filterListener);
		filterView.setupFilterBars(getPrefs(), keyPrefix + "Feed", getSkinName());

		// These must be read before setupLoaders below, because that method decides from them
		// which filter loaders to start.
		buttonBarType = getPrefs().getInt(String.format("%1$sFeedButtonBarType", keyPrefix), 0);
		sliderBarType = getPrefs().getInt(String.format("%1$sFeedSliderBarType", keyPrefix), 0);
		dropBarType = getPrefs().getInt(String.format("%1$sFeedDropBarType", keyPrefix), 0);

		webContainer = (FrameLayout) getView().findViewById(R.id.feeds_web);

		// configure sets hideWebView to true, so the web container is hidden here. The other
		// branch builds a WebView that loads the FacebookURL preference.
		if (hideWebView) {
			webContainer.setVisibility(View.GONE);
		} else {
			webView = new WebView(getActivity());
			webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(getPrefs().getString("FacebookURL", ""));
			webContainer.addView(webView);
			webContainer.setVisibility(View.VISIBLE);
		}

		setupLoaders();
		adapter = createAdapter();
		adapter.init();
		if (!showImage) {
			adapter.hideImages();
		}

		setListAdapter(adapter);

		// The list stays hidden until loader 0 delivers a result to handleLoadResult.
		setListShown(false);

		// Two-pane mode is detected from the hosting activity: a visible detail_fragment view
		// means the selected story is shown beside the list.
		View detailView = getActivity().findViewById(R.id.detail_fragment);
		twoPane = detailView != null && detailView.getVisibility() == View.VISIBLE;

		if (savedInstanceState != null) {
			selectedChoice = savedInstanceState.getInt("curChoice", 0);
			selectedId = savedInstanceState.getLong("curID", -1);
		}

		// In two-pane mode the list keeps one checked row. A restored selection is reopened at
		// once with an empty link; the link is only read by the single-pane branch of openItem.
		if (twoPane) {
			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			if (selectedId != -1) {
				openItem(selectedId, selectedChoice, "");
			}
		}
	}

	@Override
	public void onLowMemory() {
		// webView stays null while the web container is hidden, so in that case there is nothing
		// to free.
		if (webView != null) {
			webView.clearCache(false);
			webView.freeMemory();
		}
	}

	@Override
	public void onDestroy() {
		// The WebView is detached from its container before it is destroyed, and the field is
		// cleared afterwards.
		if (webContainer != null) {
			webContainer.removeAllViews();
			if (webView != null) {
				webView.destroy();
				webView = null;
			}
		}

		// The adapter is created in onActivityCreated, which must have run. Its image loader is
		// released and detached before the superclass teardown.
		adapter.getImageLoader().release();
		adapter.setImageLoader((ImageLoader) null);

		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("curChoice", selectedChoice);
		outState.putLong("curID", selectedId);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The row's tag is cast to CardHolder. Its imageUrl is passed as the link, which openItem
		// uses to choose a branch in single-pane mode.
		CardHolder holder = (CardHolder) v.getTag();
		openItem(id, position, holder.imageUrl);
	}

	/**
	 * Records the choice and id first so onSaveInstanceState can keep them. In two-pane mode the
	 * detail fragment is replaced only when none is shown or it shows another story, so opening
	 * the same id twice does not rebuild it. In single-pane mode, StoryActivity is started when
	 * openStoryActivity is set and the link lacks "facebook". Otherwise feed type 11 opens
	 * SlideshowActivity, and every other case opens the link with AppUtils.openUrl.
	 */
	private void openItem(long id, int choice, String link) {
		selectedChoice = choice;
		selectedId = id;
		if (twoPane) {
			// Update the UI
			getListView().setItemChecked(choice, true);

			// Check what fragment is currently shown, replace if needed.
			StoryFragment details = (StoryFragment) getFragmentManager().findFragmentById(R.id.detail_fragment);
			if (details == null || details.getStoryId() != id) {
				// Make new fragment to show this selection.
				StoryFragment frag = StoryFragment.newInstance(id, feedType, showDate, showImage, false, false, actionText, sourceType);

				// Execute a transaction, replacing any existing fragment
				// with this one inside the frame.
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.detail_fragment, frag);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.commit();
			}
		} else {
			if (openStoryActivity && link.indexOf("facebook") == -1) {
				Intent intent = new Intent();
				// The target class name is formatted into getActivityPattern within this app's
				// package. The extras carry the id, type, query uri, sort order and display flags
				// that the story screen receives.
				intent.setClassName(getActivity().getPackageName(), String.format(getActivityPattern(), "StoryActivity"));
				intent.putExtra("com.dradetia.id", id);
				intent.putExtra("com.dradetia.type", feedType);
				intent.putExtra("com.dradetia.actiontext", actionText);
				intent.putExtra("com.dradetia.uri", uri);
				intent.putExtra("com.dradetia.sort", sortOrder);
				intent.putExtra("com.dradetia.pagetitle", pageTitle);
				intent.putExtra("com.dradetia.showDate", showDate);
				intent.putExtra("com.dradetia.showImage", showImage);
				startActivity(intent);
			} else if (feedType == 11) {
				Intent intent = new Intent();
				intent.setClassName(getActivity().getPackageName(), String.format(getActivityPattern(), "SlideshowActivity"));
				intent.putExtra("com.dradetia.link", link);
				startActivity(intent);
			} else {
				AppUtils.openUrl(getActivity(), link);
			}
		}
	}

	/**
	 * Starts loader 1 or 2 only when the matching bar type is non-zero. When the dropdown is off,
	 * it calls filterView.clear() and returns. Otherwise the dropdown shows a one-row placeholder
	 * (id -1, "loading...") until loader 3 supplies the real rows.
	 */
	public void setupLoaders() {
		if (buttonBarType != 0) {
			getLoaderManager().initLoader(1, null, this);
		}

		if (sliderBarType != 0) {
			filterView.setSliderLazyLoad(true);
			getLoaderManager().initLoader(2, null, this);
		}

		if (dropBarType == 0) {
			filterView.clear();
			return;
		}

		String[] dropFrom = new String[] { "Name" };
		int[] dropTo = new int[] { android.R.id.button1 };

		// SimpleCursorAdapter needs an _id column, so the placeholder cursor declares one next to
		// Name.
		String[] nullColumns = new String[] { BaseColumns._ID, "Name" };
		MatrixCursor matrixCursor = new MatrixCursor(nullColumns);
		matrixCursor.addRow(new Object[] { -1, "loading..." });

		SimpleCursorAdapter dropdownCursorAdapter = new SimpleCursorAdapter(getActivity(),
				android.R.layout.simple_spinner_item, matrixCursor, dropFrom, dropTo, 0);

		getLoaderManager().initLoader(3, null, this);
		filterView.setDropdownAdapter(dropdownCursorAdapter);
	}

	/**
	 * Joins the feed-type condition with each non-empty filter using AND. For example, feedType 8
	 * with no search and sliderFilter "Feeds._id = 3" gives "FeedTypes.Type = 8 AND Feeds._id =
	 * 3". searchQuery is inserted as raw SQL text, so it must already be a condition.
	 */
	private String buildWhereClause() {
		StringBuilder where = new StringBuilder();
		where.append("FeedTypes.Type");
		where.append(" = ");
		where.append(feedType);

		if (!StringUtils.isEmpty(searchQuery)) {
			if (where.length() > 0) {
				where.append(" AND ");
			}
			where.append(searchQuery);
		}

		if (!StringUtils.isEmpty(sliderFilter)) {
			if (where.length() > 0) {
				where.append(" AND ");
			}
			where.append(sliderFilter);
		}

		if (!StringUtils.isEmpty(buttonBarFilter)) {
			if (where.length() > 0) {
				where.append(" AND ");
			}
			where.append(buttonBarFilter);
		}

		if (!StringUtils.isEmpty(dropBarFilter)) {
			if (where.length() > 0) {
				where.append(" AND ");
			}
			where.append(dropBarFilter);
		}

		return where.toString();
	}

	/**
	 * Does nothing when the fragment is not attached. It re-reads the empty label for types 8 to
	 * 11 and shows the search message when a query is set. It then restarts loader 0 so the story
	 * query uses the current filters.
	 */
	public void restartLoading() {
		if (isAdded()) {
			switch (feedType) {
			case 8:
				emptyMessage = AppPreferences.getLabel("NoRecordsNewsFeed");
				break;
			case 9:
				emptyMessage = AppPreferences.getLabel("NoRecordsSocialFeed");
				break;
			case 10:
				emptyMessage = AppPreferences.getLabel("NoRecordsVideoFeed");
				break;
			case 11:
				emptyMessage = AppPreferences.getLabel("NoRecordsPhotoFeed");
				break;
			}
			setEmptyText(StringUtils.isEmpty(searchQuery) ? emptyMessage : emptySearchMessage);

			Bundle bundle = new Bundle();
			bundle.putLong("Selected_InstanceID", instanceId);

			getLoaderManager().restartLoader(0, bundle, this);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		Resources resources = getActivity().getResources();

		if (id == 0) {
			loader = new CursorLoader(getActivity(), Uri.parse(String.format(resources.getString(
					R.string.stories_uri), getActivity().getPackageName(), instanceId)), resources
					.getStringArray(R.array.stories_projection), buildWhereClause(), null, sortOrder);
		} else {
			StringBuilder where = null;
			if (id == 1) {
				where = new StringBuilder();
				// Type 1 lists the distinct FeedTypes of this type that have a feed belonging to
				// instance 0 or the current instance. Type 2 lists those feeds under the FeedTypes
				// row found by loadFeedTypeId. Both sort by SortID, then Name. For example,
				// feedType 8 with instanceId 4 ends in "FeedTypes.Type = 8 AND (Feeds.InstanceID =
				// 0 OR Feeds.InstanceID = 4) ORDER BY SortID, Name".
				if (buttonBarType == 1) {
					// Filtered by group
					where.append("SELECT DISTINCT FeedTypes._id AS _id, FeedTypes.Name AS Name, FeedTypes.SortID AS SortID FROM FeedTypes");
					where.append(" JOIN Feeds ON FeedTypes._id = Feeds.FeedTypeID");
					where.append(" WHERE FeedTypes.Type = ");
					where.append(feedType);
					where.append(" AND (Feeds.InstanceID = 0 OR Feeds.InstanceID = ");
					where.append(instanceId);
					where.append(") ORDER BY SortID, Name");
				} else if (buttonBarType == 2) {
					// Filtered by feed type
					loadFeedTypeId();
					where.append("SELECT Feeds._id AS _id, Feeds.Name AS Name, Feeds.SortID AS SortID FROM Feeds WHERE FeedTypeID = ");
					where.append(feedTypeId);
					where.append(" AND (InstanceID = 0 OR InstanceID = ");
					where.append(instanceId);
					where.append(") ORDER BY SortID, Name");
				}
				loader = new CursorLoader(getActivity(), Uri.parse(String.format(resources.getString(
						R.string.sql_uri), getActivity().getPackageName())), resources
						.getStringArray(R.array.filter_projection), where.toString(), null, null);
			} else if (id == 2) {
				where = new StringBuilder();
				// The slider uses the same two query shapes as the tab bar, chosen by
				// sliderBarType.
				if (sliderBarType == 1) {
					// Filtered by group
					where.append("SELECT DISTINCT FeedTypes._id AS _id, FeedTypes.Name AS Name, FeedTypes.SortID AS SortID FROM FeedTypes");
					where.append(" JOIN Feeds ON FeedTypes._id = Feeds.FeedTypeID");
					where.append(" WHERE FeedTypes.Type = ");
					where.append(feedType);
					where.append(" AND (Feeds.InstanceID = 0 OR Feeds.InstanceID = ");
					where.append(instanceId);
					where.append(") ORDER BY SortID, Name");
				} else if (sliderBarType == 2) {
					// Filtered by feed type
					loadFeedTypeId();
					where.append("SELECT Feeds._id AS _id, Feeds.Name AS Name, Feeds.SortID AS SortID FROM Feeds WHERE FeedTypeID = ");
					where.append(feedTypeId);
					where.append(" AND (InstanceID = 0 OR InstanceID = ");
					where.append(instanceId);
					where.append(") ORDER BY SortID, Name");
				}
				loader = new CursorLoader(getActivity(), Uri.parse(String.format(resources.getString(
						R.string.sql_uri), getActivity().getPackageName())), resources
						.getStringArray(R.array.filter_projection), where.toString(), null, null);
			} else if (id == 3) {
				where = new StringBuilder();
				// Unlike the other two bars, the dropdown takes the feeds branch for any
				// dropBarType other than 1.
				if (dropBarType == 1) {
					// Filtered by group
					where.append("SELECT DISTINCT FeedTypes._id AS _id, FeedTypes.Name AS Name, FeedTypes.SortID AS SortID FROM FeedTypes");
					where.append(" JOIN Feeds ON FeedTypes._id = Feeds.FeedTypeID");
					where.append(" WHERE FeedTypes.Type = ");
					where.append(feedType);
					where.append(" AND (Feeds.InstanceID = 0 OR Feeds.InstanceID = ");
					where.append(instanceId);
					where.append(") ORDER BY SortID, Name");
				} else {
					// Filtered by feed type
					loadFeedTypeId();
					where.append("SELECT Feeds._id AS _id, Feeds.Name AS Name, Feeds.SortID AS SortID FROM Feeds WHERE FeedTypeID = ");
					where.append(feedTypeId);
					where.append(" AND (InstanceID = 0 OR InstanceID = ");
					where.append(instanceId);
					where.append(") ORDER BY SortID, Name");
				}
				loader = new CursorLoader(getActivity(), Uri.parse(String.format(resources.getString(
						R.string.sql_uri), getActivity().getPackageName())), resources
						.getStringArray(R.array.filter_projection), where.toString(), null, null);
			}
		}

		return loader;
	}

	/**
	 * Loader 0 fills the list. Loaders 1 to 3 fill their bar, store a filter built from the bar's
	 * first row, and restart loader 0 so the stories reflect the new filter.
	 */
	public void handleLoadResult(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
		case 0: // Master feed loader
			// The first row's id becomes selectedId. The lowercased Name, URL and Type columns
			// choose layout 4 when any of them contains "twitter", and layout 3 otherwise. An
			// empty cursor keeps the previous layout and selection.
			if (cursor != null && cursor.moveToFirst()) {
				selectedId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));

				// Determine type by name, url or type
				String name = cursor.getString(cursor.getColumnIndex("Name")).toLowerCase();
				String url = cursor.getString(cursor.getColumnIndex("URL")).toLowerCase();
				String type = cursor.getString(cursor.getColumnIndex("Type")).toLowerCase();

				if (name.indexOf("twitter") != -1 || url.indexOf("twitter") != -1 || type.indexOf("twitter") != -1) {
					adapter.setLayoutType(4);
				} else {
					adapter.setLayoutType(3);
				}
			}

			adapter.swapCursor(cursor);

			// In two-pane mode the first row is opened with its Link column, so after each reload
			// the detail pane follows the top story while selectedChoice keeps its previous value.
			if (twoPane && cursor != null && cursor.moveToFirst()) {
				openItem(selectedId, selectedChoice, cursor.getString(cursor.getColumnIndex("Link")));
			}

			// The list should now be shown.
			if (isResumed()) {
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
			}
			break;
		case 1: // Button bar loader
			// The tab bar gets a TabBarAdapter over the whole cursor plus the skin path pattern,
			// with buttonSelectedId as the selected tab. For example, with buttonBarType 2 and a
			// first _id of 7 the filter becomes "Feeds._id = 7", and an _id of -1 leaves it empty.
			// Loader 0 is restarted even when the cursor has no rows.
			if (cursor.moveToFirst()) {
				int value = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
				// Set the tab selection.
				StringBuilder pathBuilder = new StringBuilder(FileUtils.getDirectory(getActivity(), "skins", false, true).getPath());
				pathBuilder.append("/");
				pathBuilder.append(getSkinName());
				pathBuilder.append("/%1$s");
				TabBarAdapter groupAdapter = new TabBarAdapter(getActivity(), cursor, pathBuilder.toString());
				filterView.populateTabBar(groupAdapter, buttonSelectedId, getPrefs().getString("ButtonTextColor", "FF40FF00"));

				StringBuilder where = new StringBuilder();
				if (value != -1) {
					if (buttonBarType == 1) {
						where.append("FeedTypes._id");
						where.append(" = ");
					} else if (buttonBarType == 2) {
						where.append("Feeds._id");
						where.append(" = ");
					}
					where.append(value);
				}
				buttonBarFilter = where.toString();
			}

			getLoaderManager().restartLoader(0, null, this);
			break;
		case 2: // Slider bar loader
			// The first row's id becomes sliderSelectedId. That id is passed to the slider as its
			// selection and turned into the slider filter in the same way as the tab bar.
			if (cursor.moveToFirst()) {
				sliderSelectedId = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
				filterView.populateSlider(cursor, sliderSelectedId, getPrefs().getString("ButtonTextColor", "FF40FF00"));

				StringBuilder where = new StringBuilder();
				if (sliderSelectedId != -1) {
					if (sliderBarType == 1) {
						where.append("FeedTypes._id");
						where.append(" = ");
					} else if (sliderBarType == 2) {
						where.append("Feeds._id");
						where.append(" = ");
					}
					where.append(sliderSelectedId);
				}
				sliderFilter = where.toString();
			}

			getLoaderManager().restartLoader(0, null, this);
			break;
		case 3: // Dropdown loader
			// Replaces the placeholder dropdown adapter with one over the loaded cursor, labelled
			// by the "Select" header, and selects the first row's id. The filter is built as for
			// the other bars.
			if (cursor != null && cursor.moveToFirst()) {
				int value = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));

				String[] dropFrom = new String[] { "Name" };
				int[] dropTo = new int[] { android.R.id.text1 };

				SimpleCursorAdapter dropdownCursorAdapter = new SimpleCursorAdapter(getActivity(),
						android.R.layout.simple_spinner_item, cursor, dropFrom, dropTo, 0);
				dropdownCursorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				String headerText = "Select";
				filterView.setDropdownSelection(dropdownCursorAdapter, headerText, value);

				StringBuilder where = new StringBuilder();
				if (value != -1) {
					if (dropBarType == 1) {
						where.append("FeedTypes._id");
						where.append(" = ");
					} else if (dropBarType == 2) {
						where.append("Feeds._id");
						where.append(" = ");
					}
					where.append(value);
				}
				dropBarFilter = where.toString();
			}

			getLoaderManager().restartLoader(0, null, this);
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Only loader 0's cursor belongs to the list adapter, so only that one is detached on
		// reset.
		if (loader.getId() == 0) {
			adapter.swapCursor(null);
		}
	}

	/**
	 * One FeedFilterListener instance is registered for all three bars in onActivityCreated.
	 */
	private ListFilterView.FilterListener filterListener = new FeedFilterListener(this);

	@Override
	public void onFinished() {
		/* No special handling */
	}

	@Override
	public void onStatus(String message) {
		/* No special handling */
	}

	/**
	 * Switches the empty text at once, stores the query, and then requeries through
	 * restartLoading, which again does nothing when the fragment is not attached. The query is
	 * appended as a raw SQL condition by buildWhereClause.
	 */
	public void setSearchQuery(String query) {
		if (!StringUtils.isEmpty(query))
			setEmptyText(emptySearchMessage);
		else
			setEmptyText(emptyMessage);
		searchQuery = query;
		restartLoading();
	}

	/**
	 * Runs a synchronous query on feed_type_uri for feedType and takes the first row's _id as
	 * feedTypeId. With no rows it keeps the previous value, which is null at first. The cursor is
	 * closed whenever the query returned one.
	 */
	public void loadFeedTypeId() {
		Resources resources = getActivity().getResources();
		Cursor cursor = getActivity().getContentResolver().query(
				Uri.parse(String.format(resources.getString(R.string.feed_type_uri), getActivity().getPackageName(), feedType)),
				resources.getStringArray(R.array.feed_type_projection), null, null, null);

		if ((cursor != null) && (cursor.moveToFirst())) {
			feedTypeId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Subclasses may override this to supply another adapter. The CellColor preference, defaulting
	 * to "00000000", is parsed twice: once as the primary color and once as the secondary color.
	 */
	protected FeedListAdapter createAdapter() {
		return new FeedListAdapter(getActivity(), getPrefs(), getSkinName(), null, cellFormat,
				ColorUtils.parseColor(getPrefs().getString("CellColor", "00000000")), ColorUtils.parseSecondaryColor(getPrefs().getString(
						"CellColor", "00000000")));
	}

}
