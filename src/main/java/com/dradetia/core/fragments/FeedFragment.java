/*
 * Shows the stories of one feed type in a list that up to three filter bars and a search query can
 * narrow, and opens a chosen story in a detail pane or another screen. configure sets the
 * type-dependent settings and the preference prefix that onActivityCreated later reads, so it runs
 * first. onActivityCreated reads the bar types, wires one FeedFilterListener to the filter view
 * and starts loaders 1 to 3, which fetch each bar's choices through a raw SQL URI. When a bar's
 * data arrives, or the user picks a value, the matching filter string is set and loader 0 is
 * restarted. Loader 0 then queries stories with the WHERE clause that buildWhereClause joins from
 * the type, search and filters.
 */
package com.dradetia.core.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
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

import com.dradetia.core.AppResources.ArrayRes;
import com.dradetia.core.AppResources.DimenRes;
import com.dradetia.core.AppResources.IdRes;
import com.dradetia.core.AppResources.LayoutRes;
import com.dradetia.core.AppResources.StringRes;
import com.dradetia.core.AppResources.StyleRes;
import com.dradetia.core.activities.callbacks.StatusCallback;
import com.dradetia.core.adapters.FeedListAdapter;
import com.dradetia.core.adapters.TabBarAdapter;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.ColorUtils;
import com.dradetia.core.helpers.FileUtils;
import com.dradetia.core.helpers.ImageLoader;
import com.dradetia.core.helpers.StringUtils;
import com.dradetia.core.holders.CardHolder;
import com.dradetia.core.views.ListFilterView;

import java.io.File;
import java.util.HashMap;

public class FeedFragment extends AnalyticsListFragment implements LoaderManager.LoaderCallbacks<Cursor>, StatusCallback {

	/**
	 * Filter bar kinds, read from preferences in onActivityCreated. 0 starts no loader for the
	 * bar, 1 lists FeedTypes rows and 2 lists Feeds rows. Package access lets FeedFilterListener
	 * read them.
	 */
	int buttonBarType;
	int sliderBarType;
	int dropBarType;

	// Feed type for filtering (i.e. 8 = News)
	private int feedType;
	/**
	 * Read from the "<prefix>FeedCellFormat" preference, default 5, and passed to the list
	 * adapter.
	 */
	private int cellFormat;
	private int layoutId;

	private boolean twoPane;
	private boolean showImage;
	private boolean hideWebView;
	private boolean openInApp;
	private boolean showDate;

	private String emptyText;
	private String emptySearchText;
	private String actionText;
	private String pageTitle;

	private String itemUri;
	private String sortOrder;

	private String searchQuery;
	/**
	 * Each holds either an empty string or a condition such as "Feeds._id = 7". typeFilter belongs
	 * to the slider, buttonFilter to the tab bar and dropFilter to the dropdown.
	 * FeedFilterListener and onLoadFinished write them, and buildWhereClause joins them.
	 */
	String typeFilter;
	String buttonFilter;
	String dropFilter;

	private String prefixKey;

	private long instanceId;
	/**
	 * Set by loadFeedTypeId for the Feeds-based bar queries. It stays null until a lookup finds a
	 * row.
	 */
	private Long feedTypeId;
	/**
	 * Id of the story last shown, -1 when none. It is saved and restored together with
	 * selectedChoice.
	 */
	private long selectedId = -1;

	private FrameLayout webContainer;
	private WebView webView;

	private ListFilterView filterView;
	private FeedListAdapter adapter;

	/**
	 * tabIndex is passed back when the tab bar is repopulated. sliderValue is overwritten with the
	 * first row's id each time the slider data loads.
	 */
	protected long sliderValue = 0;
	protected int tabIndex = 0;

	public FeedFragment() {
		setLayoutId(LayoutRes.feeds_fragment);
	}

	/**
	 * Must run before onActivityCreated, because it sets the prefix that later preference keys are
	 * built from. Only types 8 to 11 get an action text and page title; other types leave them
	 * null. Type 10, for example, gets "Watch Video", opens stories outside the app and hides the
	 * date.
	 */
	public void configure(int type, int layoutId) {
		feedType = type;
		this.layoutId = layoutId;

		prefixKey = AppPreferences.getKeyPrefix(feedType, 0);
		// The empty-list texts come from keys built on the prefix, such as "NoRecords" + prefix +
		// "Feed".
		String emptyKey = String.format("NoRecords%1$sFeed", prefixKey);
		String emptySearchKey = String.format("NoRecords%1$sFeedSearch", prefixKey);

		HashMap<String, String> array = AppPreferences.getValues(new String[] { emptyKey, emptySearchKey });
		emptyText = array.get(emptyKey);
		emptySearchText = array.get(emptySearchKey);

		// Default values
		showImage = true;
		hideWebView = true;
		openInApp = true;
		showDate = true;
		sortOrder = "PubDate DESC";
		cellFormat = getPrefs().getInt(String.format("%1$sFeedCellFormat", prefixKey), 5);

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
			openInApp = false;
			showDate = false;
			break;
		case 11:
			actionText = "";
			pageTitle = "";
			openInApp = false;
			showDate = false;
			break;
		}
	}

	/**
	 * Protected so a subclass can supply its own adapter. The same CellColor preference, default
	 * "00000000", is parsed once for a primary and once for a secondary color. The adapter starts
	 * with a null cursor until loader 0 delivers one.
	 */
	protected FeedListAdapter createAdapter() {
		return new FeedListAdapter(getActivity(), getPrefs(), getSkinName(), null, cellFormat, ColorUtils.parseColor(getPrefs().getString("CellColor", "00000000")), ColorUtils.parseSecondaryColor(getPrefs().getString("CellColor", "00000000")));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// The list fragment's own view is nested in this layout so that it sits below the filter
		// bar.
		RelativeLayout rl = (RelativeLayout) inflater.inflate(getLayoutId(), container, false);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, IdRes.list_filters);
		// Because the view is added at child index 1, the inflated layout must already hold at
		// least one child.
		rl.addView(view, 1, params);
		return rl;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Resources res = getResources();

		ListView list = getListView();
		list.setDividerHeight(res.getDimensionPixelSize(DimenRes.feed_list_divider));
		list.setSelector(android.R.color.transparent);
		list.setCacheColorHint(res.getColor(android.R.color.transparent));

		list.setClickable(true);
		list.setFocusable(true);
		list.setItemsCanFocus(true);
		list.setFastScrollEnabled(true);

		setEmptyText(emptyText);

		// The cast requires the list's empty view to be a TextView.
		TextView empty = (TextView) list.getEmptyView();
		empty.setTextAppearance(getActivity(), StyleRes.feeds_empty_text);
		empty.setTextColor(ColorUtils.parseColor(getPrefs().getString("TextColor", "FF40FF00")));
		empty.setBackgroundResource(android.R.color.transparent);
		empty.setPadding(25, 25, 25, 25);
		empty.setGravity(Gravity.CENTER);

		// -1 when no instance is stored. The value goes into the stories URI and into the
		// InstanceID conditions of the bar queries.
		instanceId = getPrefs().getLong("Selected_InstanceID", -1);

		File appDir = FileUtils.getDirectory(getActivity(), "skins", false, true);
		// Pattern for files of the current skin. With a skin named X, formatting it with
		// "back_filter.png" gives "<skins dir>/X/back_filter.png".
		StringBuilder sb = new StringBuilder(appDir.getPath()).append("/").append(getSkinName()).append("/%1$s");

		Drawable normalBg = new BitmapDrawable(getActivity().getResources(), String.format(sb.toString(), "back_filter.png"));

		Drawable leftDrawable = new BitmapDrawable(getActivity().getResources(), String.format(sb.toString(), "ind_slider_right.png"));
		Drawable rightDrawable = new BitmapDrawable(getActivity().getResources(), String.format(sb.toString(), "ind_slider_left.png"));

		filterView = (ListFilterView) getView().findViewById(IdRes.list_filters);
		filterView.setScrollBackgrounds(leftDrawable, rightDrawable);
		filterView.setBackgrounds(normalBg, normalBg, normalBg);
		// A single listener object serves all three bars.
		filterView.setOnSliderBarChangeListener(filterListener);
		filterView.setOnTabBarChangeListener(filterListener);
		filterView.setOnDropBarChangeListener(filterListener);
		filterView.setupFilterBars(getPrefs(), prefixKey + "Feed", getSkinName());

		// Read before initLoaders, which starts a bar's loader only when its type is nonzero.
		buttonBarType = getPrefs().getInt(String.format("%1$sFeedButtonBarType", prefixKey), 0);
		sliderBarType = getPrefs().getInt(String.format("%1$sFeedSliderBarType", prefixKey), 0);
		dropBarType = getPrefs().getInt(String.format("%1$sFeedDropBarType", prefixKey), 0);

		webContainer = (FrameLayout) this.getView().findViewById(IdRes.feeds_web);
		if (hideWebView) {
			webContainer.setVisibility(View.GONE);
		} else {
			// When the container is shown, it gets a full-size WebView that loads a URL stored in
			// a preference.
			this.webView = new WebView(getActivity());
			this.webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			this.webView.setWebViewClient(new WebViewClient());
			this.webView.loadUrl(getPrefs().getString("FacebookURL", ""));
			webContainer.addView(this.webView);

			webContainer.setVisibility(View.VISIBLE);
		}

		initLoaders();

		adapter = createAdapter();
		adapter.init();
		if (!showImage) {
			adapter.hideImages();
		}
		setListAdapter(adapter);
		// The list shows its progress state until loader 0 finishes.
		setListShown(false);

		View storyFrame = getActivity().findViewById(IdRes.detail_fragment);
		// Two-pane mode means the activity holds a visible detail_fragment container.
		twoPane = (storyFrame != null) && (storyFrame.getVisibility() == View.VISIBLE);

		if (savedInstanceState != null) {
			// Restores the row and story saved in onSaveInstanceState.
			selectedChoice = savedInstanceState.getInt("curChoice", 0);
			selectedId = savedInstanceState.getLong("curID", -1);
		}

		if (twoPane) {
			list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			if (selectedId != -1) {
				// No link is known at this point, so an empty string is passed. The two-pane
				// branch of showItem does not read it.
				showItem(selectedId, selectedChoice, "");
			}
		}
	}

	@Override
	public void onLowMemory() {
		if (webView != null) {
			webView.clearCache(false);
			webView.freeMemory();
		}
	}

	@Override
	public void onDestroy() {
		if (webContainer != null) {
			webContainer.removeAllViews();
			if (webView != null) {
				webView.destroy();
				webView = null;
			}
		}

		// The adapter's image loader is released and detached before the superclass teardown.
		adapter.getImageLoader().release();
		adapter.setImageLoader((ImageLoader) null);

		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys match the restore in onActivityCreated.
		outState.putInt("curChoice", selectedChoice);
		outState.putLong("curID", selectedId);
	}

	/**
	 * Position of the last shown row, used to check that row in two-pane mode.
	 */
	private int selectedChoice = 0;

	@Override
	public void onListItemClick(ListView list, View view, int index, long id) {
		// Each row view carries a CardHolder tag. Its imageUrl decides in showItem whether the
		// item opens in the app, in a slideshow or through AppUtils.openUrl.
		CardHolder holder = (CardHolder) view.getTag();
		showItem(id, index, holder.imageUrl);
	}

	private ListFilterView.FilterListener filterListener = new FeedFilterListener(this);

	/**
	 * Records the selection, then either fills the detail pane or starts another screen.
	 */
	private void showItem(long id, int index, String imageUrl) {
		selectedChoice = index;
		selectedId = id;

		if (twoPane) {
			getListView().setItemChecked(index, true);

			StoryFragment fragment = (StoryFragment) getFragmentManager().findFragmentById(IdRes.detail_fragment);
			// The detail fragment is replaced only when it is missing or shows a different story,
			// so picking the same row again does not rebuild it.
			if (fragment == null || fragment.getStoryId() != id) {
				fragment = StoryFragment.newInstance(id, feedType, showDate, showImage, false, false, actionText, layoutId);

				// Execute the transaction.
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.replace(IdRes.detail_fragment, fragment);
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				transaction.commit();
			}
		} else {
			// A story opens in StoryActivity only when openInApp is set and the link lacks the
			// keyword checked here. Otherwise type 11 starts the slideshow with the link, and
			// every other type goes to AppUtils.openUrl. Type 10, whose openInApp is false, always
			// takes the openUrl path.
			if (openInApp && (imageUrl.indexOf("facebook") == -1)) {
				Intent intent = new Intent();
				// The activity class name comes from formatting getActivityPattern() with the
				// simple class name.
				intent.setClassName(getActivity().getPackageName(), String.format(getActivityPattern(), "StoryActivity"));
				intent.putExtra("com.dradetia.id", id);
				intent.putExtra("com.dradetia.type", feedType);
				intent.putExtra("com.dradetia.actiontext", actionText);
				intent.putExtra("com.dradetia.uri", itemUri);
				intent.putExtra("com.dradetia.sort", sortOrder);
				intent.putExtra("com.dradetia.pagetitle", pageTitle);
				intent.putExtra("com.dradetia.showDate", showDate);
				intent.putExtra("com.dradetia.showImage", showImage);

				startActivity(intent);
			} else {
				if (feedType == 11) {
					Intent intent = new Intent();
					intent.setClassName(getActivity().getPackageName(), String.format(getActivityPattern(), "SlideshowActivity"));
					intent.putExtra("com.dradetia.link", imageUrl);
					startActivity(intent);
				} else {
					AppUtils.openUrl(getActivity(), imageUrl);
				}
			}
		}
	}

	@Override
	public void onFinished() {
	}

	@Override
	public void onStatus(String message) {
	}

	/**
	 * The query is appended as-is to the WHERE clause by buildWhereClause, so it must already be
	 * an SQL condition. An empty or null query clears the search.
	 */
	public void applySearch(String query) {
		if (!StringUtils.isEmpty(query)) {
			setEmptyText(emptySearchText);
		} else {
			setEmptyText(emptyText);
		}
		searchQuery = query;
		reloadData();
	}

	/**
	 * Loader ids are 0 for stories, 1 for the tab bar, 2 for the slider and 3 for the dropdown. It
	 * needs filterView and the bar types already set, which onActivityCreated does before calling
	 * it.
	 */
	public void initLoaders() {
		if (buttonBarType != 0) {
			getLoaderManager().initLoader(1, null, this);
		}

		if (sliderBarType != 0) {
			filterView.setSliderLazyLoad(true);
			getLoaderManager().initLoader(2, null, this);
		}

		if (dropBarType != 0) {
			String[] from = new String[] { "Name" };
			int[] to = new int[] { android.R.id.button1 };
			String[] cols = new String[] { "_id", "Name" };
			// Until loader 3 finishes, the dropdown shows one placeholder row whose id is -1, the
			// value the filter code treats as no filter.
			MatrixCursor cursor = new MatrixCursor(cols);
			cursor.addRow(new Object[] { -1, "loading..." });
			SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_spinner_item, cursor, from, to, 0);
			getLoaderManager().initLoader(3, null, this);
			filterView.setDropdownAdapter(adapter);
		} else {
			filterView.clear();
		}
	}

	/**
	 * Joins all active conditions with AND. The builder starts with the type condition and is
	 * never empty, so every later part gets " AND ". Example: feedType 8, an empty search,
	 * typeFilter "Feeds._id = 3" and empty other filters give "FeedTypes.Type = 8 AND Feeds._id =
	 * 3".
	 */
	private String buildWhereClause() {
		StringBuilder whereBuilder = new StringBuilder();
		whereBuilder.append("FeedTypes.Type = ");
		whereBuilder.append(feedType);
		if (!StringUtils.isEmpty(searchQuery)) {
			if (whereBuilder.length() > 0) {
				whereBuilder.append(" AND ");
			}
			whereBuilder.append(searchQuery);
		}
		if (!StringUtils.isEmpty(typeFilter)) {
			if (whereBuilder.length() > 0) {
				whereBuilder.append(" AND ");
			}
			whereBuilder.append(typeFilter);
		}
		if (!StringUtils.isEmpty(buttonFilter)) {
			if (whereBuilder.length() > 0) {
				whereBuilder.append(" AND ");
			}
			whereBuilder.append(buttonFilter);
		}
		if (!StringUtils.isEmpty(dropFilter)) {
			if (whereBuilder.length() > 0) {
				whereBuilder.append(" AND ");
			}
			whereBuilder.append(dropFilter);
		}
		return whereBuilder.toString();
	}

	public void reloadData() {
		// Nothing is reloaded while the fragment is not added to an activity.
		if (!isAdded()) {
			return;
		}

		// Refreshes the empty text from per-type labels, replacing the value set in configure.
		// Types outside 8 to 11 keep the earlier text.
		switch (feedType) {
		case 8:
			emptyText = AppPreferences.getLabel("NoRecordsNewsFeed");
			break;
		case 9:
			emptyText = AppPreferences.getLabel("NoRecordsSocialFeed");
			break;
		case 10:
			emptyText = AppPreferences.getLabel("NoRecordsVideoFeed");
			break;
		case 11:
			emptyText = AppPreferences.getLabel("NoRecordsPhotoFeed");
			break;
		}
		setEmptyText(StringUtils.isEmpty(searchQuery) ? emptyText : emptySearchText);

		Bundle args = new Bundle();
		args.putLong("Selected_InstanceID", instanceId);
		// Restarting rather than initializing makes onCreateLoader run again, so the current WHERE
		// clause is used. onCreateLoader reads the instanceId field, not this bundle.
		getLoaderManager().restartLoader(0, args, this);
	}

	/**
	 * Runs a synchronous content query for the current feed type and keeps the first row's _id.
	 * When no row matches, feedTypeId keeps its earlier value. It is called from onCreateLoader
	 * before the Feeds queries that use the id.
	 */
	public void loadFeedTypeId() {
		Resources resources = getActivity().getResources();

		StringBuilder url = new StringBuilder(resources.getString(StringRes.feed_type_uri));
		Cursor ftCursor = getActivity().getContentResolver().query(Uri.parse(String.format(url.toString(), getActivity().getPackageName(), feedType)), resources.getStringArray(ArrayRes.feed_type_projection), null, null, null);
		if ((ftCursor != null) && ftCursor.moveToFirst()) {
			feedTypeId = ftCursor.getLong(ftCursor.getColumnIndex("_id"));
		}
		ftCursor.close();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Resources resources = getActivity().getResources();
		Loader<Cursor> loader = null;
		StringBuilder builder;
		switch (id) {
		case 0:
			loader = new CursorLoader(getActivity(), Uri.parse(String.format(resources.getString(StringRes.stories_uri), getActivity().getPackageName(), instanceId)), resources.getStringArray(ArrayRes.stories_projection), buildWhereClause(), null, sortOrder);
			break;
		case 1:
			builder = new StringBuilder();
			if (buttonBarType == 1) {
				builder.append("SELECT DISTINCT FeedTypes._id AS _id, ");
				builder.append("FeedTypes.Name AS Name, ");
				builder.append("FeedTypes.SortID AS SortID ");
				builder.append("FROM FeedTypes");
				builder.append(" JOIN Feeds ON FeedTypes._id = Feeds.FeedTypeID");
				builder.append(" WHERE FeedTypes.Type = ");
				builder.append(feedType);
				builder.append(" AND (Feeds.InstanceID = 0");
				builder.append(" OR Feeds.InstanceID = ");
				builder.append(instanceId);
				builder.append(") ORDER BY SortID, Name");
			} else if (buttonBarType == 2) {
				loadFeedTypeId();
				builder.append("SELECT Feeds._id AS _id, ");
				builder.append("Feeds.Name AS Name, ");
				builder.append("Feeds.SortID AS SortID ");
				builder.append("FROM Feeds WHERE FeedTypeID = ");
				builder.append(feedTypeId);
				builder.append(" AND (InstanceID = 0");
				builder.append(" OR InstanceID = ");
				builder.append(instanceId);
				builder.append(") ORDER BY SortID, Name");
			}
			// With a bar type other than 1 or 2, the selection passed here stays empty.
			loader = new CursorLoader(getActivity(), Uri.parse(String.format(resources.getString(StringRes.sql_uri), getActivity().getPackageName())), resources.getStringArray(ArrayRes.filter_projection), builder.toString(), null, null);
			break;
		case 2:
			builder = new StringBuilder();
			if (sliderBarType == 1) {
				builder.append("SELECT DISTINCT FeedTypes._id AS _id, ");
				builder.append("FeedTypes.Name AS Name, ");
				builder.append("FeedTypes.SortID AS SortID ");
				builder.append("FROM FeedTypes");
				builder.append(" JOIN Feeds ON FeedTypes._id = Feeds.FeedTypeID");
				builder.append(" WHERE FeedTypes.Type = ");
				builder.append(feedType);
				builder.append(" AND (Feeds.InstanceID = 0");
				builder.append(" OR Feeds.InstanceID = ");
				builder.append(instanceId);
				builder.append(") ORDER BY SortID, Name");
			} else if (sliderBarType == 2) {
				loadFeedTypeId();
				builder.append("SELECT Feeds._id AS _id, ");
				builder.append("Feeds.Name AS Name, ");
				builder.append("Feeds.SortID AS SortID ");
				builder.append("FROM Feeds WHERE FeedTypeID = ");
				builder.append(feedTypeId);
				builder.append(" AND (InstanceID = 0");
				builder.append(" OR InstanceID = ");
				builder.append(instanceId);
				builder.append(") ORDER BY SortID, Name");
			}
			loader = new CursorLoader(getActivity(), Uri.parse(String.format(resources.getString(StringRes.sql_uri), getActivity().getPackageName())), resources.getStringArray(ArrayRes.filter_projection), builder.toString(), null, null);
			break;
		case 3:
			builder = new StringBuilder();
			if (dropBarType == 1) {
				builder.append("SELECT DISTINCT FeedTypes._id AS _id, ");
				builder.append("FeedTypes.Name AS Name, ");
				builder.append("FeedTypes.SortID AS SortID ");
				builder.append("FROM FeedTypes");
				builder.append(" JOIN Feeds ON FeedTypes._id = Feeds.FeedTypeID");
				builder.append(" WHERE FeedTypes.Type = ");
				builder.append(feedType);
				builder.append(" AND (Feeds.InstanceID = 0");
				builder.append(" OR Feeds.InstanceID = ");
				builder.append(instanceId);
				builder.append(") ORDER BY SortID, Name");
			} else {
				loadFeedTypeId();
				builder.append("SELECT Feeds._id AS _id, ");
				builder.append("Feeds.Name AS Name, ");
				builder.append("Feeds.SortID AS SortID ");
				builder.append("FROM Feeds WHERE FeedTypeID = ");
				builder.append(feedTypeId);
				builder.append(" AND (InstanceID = 0");
				builder.append(" OR InstanceID = ");
				builder.append(instanceId);
				builder.append(") ORDER BY SortID, Name");
			}
			loader = new CursorLoader(getActivity(), Uri.parse(String.format(resources.getString(StringRes.sql_uri), getActivity().getPackageName())), resources.getStringArray(ArrayRes.filter_projection), builder.toString(), null, null);
			break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		int id = -1;
		StringBuilder sb;
		switch (loader.getId()) {
		case 0:
			// The first story decides the layout: layout type 4 if its name, URL or type contains
			// the keyword checked below, otherwise 3. selectedId is also reset to this first story
			// on every load.
			if ((cursor != null) && cursor.moveToFirst()) {
				int idx = cursor.getColumnIndex("Name");
				selectedId = cursor.getLong(cursor.getColumnIndex("_id"));

				String name = cursor.getString(idx).toLowerCase();
				idx = cursor.getColumnIndex("URL");
				String url = cursor.getString(idx).toLowerCase();
				idx = cursor.getColumnIndex("Type");
				String type = cursor.getString(idx).toLowerCase();

				if (name.indexOf("twitter") != -1 || url.indexOf("twitter") != -1 || type.indexOf("twitter") != -1) {
					adapter.setLayoutType(4);
				} else {
					adapter.setLayoutType(3);
				}
			}

			adapter.swapCursor(cursor);

			// In two-pane mode the Link of the cursor's current row, the first after moveToFirst,
			// is shown in the detail pane at the saved position.
			if (twoPane) {
				int idx = cursor.getColumnIndex("Link");
				String imageUrl = cursor.getString(idx);
				showItem(selectedId, selectedChoice, imageUrl);
			}

			// The list is animated in only while the fragment is resumed.
			if (isResumed()) {
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
			}
			break;
		case 1:
			// The first row becomes the default tab, and its filter is built the same way as in
			// FeedFilterListener. Loader 0 is then restarted so the stories reflect it, even when
			// the cursor is empty.
			if (cursor.moveToFirst()) {
				id = cursor.getInt(cursor.getColumnIndex("_id"));

				File appDir = FileUtils.getDirectory(getActivity(), "skins", false, true);
				StringBuilder sb2 = new StringBuilder(appDir.getPath()).append("/").append(getSkinName()).append("/%1$s");

				TabBarAdapter buttonAdapter = new TabBarAdapter(getActivity(), cursor, sb2.toString());
				filterView.populateTabBar(buttonAdapter, tabIndex, getPrefs().getString("ButtonTextColor", "FF40FF00"));

				sb = new StringBuilder();
				if (id != -1) {
					if (buttonBarType == 1) {
						sb.append("FeedTypes._id = ");
					} else if (buttonBarType == 2) {
						sb.append("Feeds._id = ");
					}
					sb.append(id);
				}
				buttonFilter = sb.toString();
			}
			getLoaderManager().restartLoader(0, null, this);
			break;
		case 2:
			if (cursor.moveToFirst()) {
				// The slider's earlier choice is not kept, because its value is reset to the first
				// row's id before the slider is filled.
				sliderValue = cursor.getInt(cursor.getColumnIndex("_id"));

				filterView.populateSlider(cursor, sliderValue, getPrefs().getString("ButtonTextColor", "FF40FF00"));

				sb = new StringBuilder();
				if (sliderValue != -1) {
					if (sliderBarType == 1) {
						sb.append("FeedTypes._id = ");
					} else if (sliderBarType == 2) {
						sb.append("Feeds._id = ");
					}
					sb.append(sliderValue);
				}
				typeFilter = sb.toString();
			}
			getLoaderManager().restartLoader(0, null, this);
			break;
		case 3:
			// The loaded rows replace the placeholder adapter set in initLoaders. The first row's
			// id serves both as the dropdown selection and as the initial dropFilter.
			if ((cursor != null) && cursor.moveToFirst()) {
				id = cursor.getInt(cursor.getColumnIndex("_id"));

				String[] from = new String[] { "Name" };
				int[] to = new int[] { android.R.id.text1 };
				SimpleCursorAdapter dropdownAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_spinner_item, cursor, from, to, 0);
				dropdownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				filterView.setDropdownSelection(dropdownAdapter, "Select", id);

				sb = new StringBuilder();
				if (id != -1) {
					if (dropBarType == 1) {
						sb.append("FeedTypes._id = ");
					} else if (dropBarType == 2) {
						sb.append("Feeds._id = ");
					}
					sb.append(id);
				}
				dropFilter = sb.toString();
			}
			getLoaderManager().restartLoader(0, null, this);
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Only the story cursor is held by the list adapter, so only loader 0 needs its cursor
		// dropped.
		if (loader.getId() == 0) {
			adapter.swapCursor(null);
		}
	}
}
