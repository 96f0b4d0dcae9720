/*
 * Shows a list of records from a content provider, with up to three filter bars above it (button
 * bar, slider, dropdown) and a detail view shown either in a side pane or in a separate activity.
 * configure must run before onActivityCreated, because that step reads typeName, listType and the
 * term tokens that configure sets, then builds the empty-state texts, sets up the filter view and
 * starts the loaders. Loader 0 feeds the main list and loaders 1 to 3 feed the bars, and each
 * result is routed through applyCursor by its loader id. Search input, the favorites and likes
 * toggles, sorts and bar selections change shared fields (searchQuery, favoritesOnly, likesOnly,
 * the extraWhere fields, sortOrder). Each change then calls reload, which restarts loader 0 with a
 * selection rebuilt by buildWhereClause.
 */
package com.dradetia.core.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetia.core.AppResources;
import com.dradetia.core.activities.callbacks.IndexCallback;
import com.dradetia.core.activities.callbacks.MessageCallback;
import com.dradetia.core.activities.callbacks.ToggleChangeListener;
import com.dradetia.core.activities.callbacks.ToggleStateListener;
import com.dradetia.core.adapters.EventListAdapter;
import com.dradetia.core.adapters.TabBarAdapter;
import com.dradetia.core.constants.ListOptions;
import com.dradetia.core.constants.RatingOptions;
import com.dradetia.core.constants.RatingType;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.ColorUtils;
import com.dradetia.core.helpers.FileUtils;
import com.dradetia.core.helpers.ImageLoader;
import com.dradetia.core.helpers.StringUtils;
import com.dradetia.core.holders.CardHolder;
import com.dradetia.core.views.ListFilterView;

import java.util.Date;
import java.util.HashMap;

/**
 * Acts as its own loader callback for all four loader ids, as the list's scroll listener, and as
 * receiver of search messages and of the favorites and likes toggles.
 */
public class DataListFragment extends AnalyticsListFragment implements LoaderManager.LoaderCallbacks,
		AbsListView.OnScrollListener, ToggleChangeListener, ToggleStateListener,
		MessageCallback, IndexCallback {
	/**
	 * Adapter for the main list; it is created in onActivityCreated, so methods that use it assume
	 * that step has run.
	 */
	private EventListAdapter adapter;

	private ListFilterView filterView;
	private TextView headerView;

	/**
	 * Sort clause passed to the main CursorLoader and to the detail activity; configure,
	 * setSortOrder and applySort replace it.
	 */
	private String sortOrder;
	/**
	 * Package-private and only read here, by buildWhereClause, which ANDs each non-empty one into
	 * the list's selection.
	 */
	String extraWhereOne;
	String extraWhereTwo;
	String extraWhereThree;
	String typeName;
	/**
	 * List kind from configure: 2 events, 3 items, 6 vendors, 20 sponsors, 80 generic numbered
	 * list; it also becomes the TagAssociations ParentType in tag filter queries.
	 */
	int listType;
	/**
	 * Bar types read from preferences; 0 means the bar is absent, 1 locations, 2 time intervals, 3
	 * tags, matching the query branches in onCreateLoader.
	 */
	int sliderBarType;
	int dropBarType;
	int buttonBarType;
	int comingPreDuration;
	int comingPostDuration;
	/**
	 * Current selection of each bar, handed to the filter view when its cursor arrives; -1 is the
	 * id of the "All" row that the queries and applyCursor prepend.
	 */
	long sliderSelectedId = -1;
	long dropSelectedId = -1;
	int buttonSelectedId = 1;
	/**
	 * Id passed to configure; when non-zero it seeds the first bar of type 1, checked in the order
	 * button, slider, dropdown.
	 */
	private int initialSelection = 0;
	private long selectedInstanceId;
	/**
	 * Id and position of the shown detail row, saved as "curID" and "curChoice" so a two-pane
	 * layout can restore the selection after recreation.
	 */
	private long selectedId = -1;
	private int selectedPosition = 0;
	/**
	 * Chosen by the empty-text logic over favoritesOnly; this class reads it but does not assign
	 * it.
	 */
	boolean comingUp;

	/**
	 * True only when the activity has a visible detail_fragment frame; decides between in-place
	 * fragments and launching an activity.
	 */
	private boolean twoPane;
	/**
	 * Lets the first onResume skip reload, since onActivityCreated has just started loader 0.
	 */
	private boolean firstResume = true;
	private boolean favoritesOnly;
	private boolean likesOnly;
	private boolean categoryMode;
	private int detailFragmentLayout;
	private int genericListNumber;

	private String emptyGeneralText;
	private String emptyFavoritesText;
	private String emptyComingUpText;
	private String emptySearchText;

	private String dataListUri;
	private String dataUri;
	private String[] listProjection;
	private String[] projection;
	/**
	 * Placeholders such as "EVENTTERM" inside the "NoRecords…" preference texts, replaced by the
	 * configured singular and plural terms.
	 */
	private String singularTermToken;
	private String pluralTermToken;
	private String tab1DataUri;
	private String tab2DataUri;
	private String tab3DataUri;
	private String tab1DataSort;
	private String tab2DataSort;
	private String tab3DataSort;
	private String searchQuery;

	public DataListFragment() {
		super();
		// The layout inflated here must contain list_filters and list_header, since onCreateView
		// and onActivityCreated look them up by id.
		setLayoutId(AppResources.LayoutRes.data_list_fragment);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// Unchecked casts: every loader this fragment creates is a CursorLoader, so the data is
		// always a Cursor.
		applyCursor((Loader<Cursor>) loader,
				(Cursor) data);
	}

	@Override
	public void onScroll(AbsListView listm, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only while the adapter groups rows does the header follow scrolling; the first child is
		// the topmost visible row, and its CardHolder tag supplies the header text.
		if (visibleItemCount > 0 && adapter != null && adapter.isFiltering()) {
			final View topItem = listm.getChildAt(0);
			final CardHolder topItemHolder = (CardHolder) topItem.getTag();

			setHeaderText(topItemHolder.linkUrl);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Reloads when the list depends on favorite state; for example, with listType 6 and
	 * FavoritesCountVendorsEnabled = 1 a favorite change reloads the list, but with the flag at 0
	 * and favoritesOnly false nothing happens.
	 */
	public void reloadIfFavorites() {
		// only reload if we're showing favorites only, or if we're showing
		// favorite counts for the current list
		if (favoritesOnly
				|| (listType == 2 && getPrefs().getInt(
						"FavoritesCountEventsEnabled", 0) == 1)
				|| (listType == 3 && getPrefs().getInt(
						"FavoritesCountItemsEnabled", 0) == 1)
				|| (listType == 6 && getPrefs().getInt(
						"FavoritesCountVendorsEnabled", 0) == 1)
				|| (listType == 20 && getPrefs().getInt(
						"FavoritesCountSponsorsEnabled", 0) == 1)) {
			reload();
		}
	}

	public void setHeaderText(String newText) {
		// Outside grouped mode the header is hidden, so updates are dropped.
		if (adapter != null && adapter.isFiltering()) {
			headerView.setText(newText);
		}
	}

	@Override
	public void onMessage(String input) {
		// The message is stored as-is and later becomes the leading term of buildWhereClause.
		searchQuery = input;
		updateEmptyText();
		reload();
	}

	@Override
	public void onToggled(boolean isOn, boolean shouldReloadData) {
		// The flag is stored even when shouldReloadData is false, so the next reload or onResume
		// applies it.
		favoritesOnly = isOn;
		updateEmptyText();
		if (shouldReloadData) {
			reload();
		}
	}

	@Override
	public void onStateChanged(boolean isOn, boolean shouldReloadData) {
		likesOnly = isOn;
		updateEmptyText();
		if (shouldReloadData) {
			reload();
		}
	}

	@Override
	public void onIndexChanged(int index) {

	}

	/**
	 * Must be called before the fragment's activity is created. It stores the query setup and
	 * picks analytics names and term tokens by list type, and returns the preference key prefix
	 * that onActivityCreated and the bars use. Unknown types leave the tokens null.
	 */
	public String configure(int listTypeValue, String uri, String sort,
			String[] projection, String eventUri, String[] eventProjection,
			String vendorUri, String itemUri, String sponsorUri,
			String eventSort, String vendorSort, String itemSort,
			int detailFragmentLayout, int initialSelectionId,
			int genericListNum) {
		this.dataListUri = uri;
		this.dataUri = eventUri;
		this.sortOrder = sort;
		this.listProjection = projection;
		this.projection = eventProjection;
		this.listType = listTypeValue;
		this.tab1DataUri = vendorUri;
		this.tab2DataUri = itemUri;
		this.tab3DataUri = sponsorUri;
		this.tab1DataSort = eventSort;
		this.tab2DataSort = vendorSort;
		this.tab3DataSort = itemSort;
		this.detailFragmentLayout = detailFragmentLayout;
		this.initialSelection = initialSelectionId;
		this.typeName = AppPreferences.getKeyPrefix(listTypeValue, genericListNum);
		this.genericListNumber = genericListNum;
		switch (listTypeValue) {
		case 2: // events
			setFlurryEventName("Event List");
			singularTermToken = "EVENTTERM";
			pluralTermToken = "EVENTSTERM";
			break;
		case 6: // vendors
			setFlurryEventName("Vendor List");
			singularTermToken = "VENDORTERM";
			pluralTermToken = "VENDORSTERM";
			break;
		case 3: // items
			setFlurryEventName("Item List");
			singularTermToken = "ITEMTERM";
			pluralTermToken = "ITEMSTERM";
			break;
		case 20: // sponsors
			setFlurryEventName("Sponsor List");
			singularTermToken = "SPONSORTERM";
			pluralTermToken = "SPONSORSTERM";
			break;
		case 80: // generic numbered list
			// For generic lists the number goes into the tokens, e.g. genericListNum 4 gives
			// "LIST4TERM" and "LIST4STERM".
			setFlurryEventName(String.format("List %1$s",
					this.genericListNumber));
			singularTermToken = String.format("LIST%1$sTERM", genericListNumber);
			pluralTermToken = String.format("LIST%1$sSTERM", genericListNumber);
			break;
		}

		return this.typeName;
	}

	// Place the list content below the filter bars
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container the method returns null and the inherited list view is not created.
		RelativeLayout root = null;
		if (container != null) {
			// The inherited list content is wrapped inside this fragment's own layout.
			View appDataList = super.onCreateView(inflater, container,
					savedInstanceState);
			root = (RelativeLayout) inflater.inflate(getLayoutId(), container,
					false);
			RelativeLayout.LayoutParams layout_app_data_list = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layout_app_data_list
					.addRule(RelativeLayout.BELOW, AppResources.IdRes.list_filters);
			// Index 1 with a BELOW rule keeps the list under the filter bars, whatever else the
			// layout holds.
			root.addView(appDataList, 1, layout_app_data_list);
		}
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Resources
		Resources resources = getResources();

		// Term
		String term = getPrefs().getString(
				String.format("Term%1$s", this.typeName), "");
		String termPlural = getPrefs().getString(
				String.format("Term%1$sPlural", this.typeName), "");

		// Setup no records data
		final String noRecordsGeneralToken = String.format(
				"NoRecords%1$sGeneral", this.typeName);
		final String noRecordsFavoritesToken = String.format(
				"NoRecords%1$sFavorite", this.typeName);
		final String noRecordsComingUpToken = String.format(
				"NoRecords%1$sComingUp", this.typeName);
		final String noRecordsSearchToken = String.format("NoRecords%1$sSearch",
				this.typeName);
		// All four empty-state texts are fetched in one call; each chain below then replaces the
		// singular token first and then the plural one. For example, "No EVENTSTERM yet" with
		// plural "Sessions" becomes "No Sessions yet".
		HashMap<String, String> noRecordsMap = AppPreferences.getValues(
				noRecordsGeneralToken, noRecordsFavoritesToken,
				noRecordsComingUpToken, noRecordsSearchToken);

		this.emptyGeneralText = noRecordsMap.get(noRecordsGeneralToken)
				.replace(singularTermToken, term)
				.replace(pluralTermToken, termPlural);
		this.emptyFavoritesText = noRecordsMap.get(noRecordsFavoritesToken)
				.replace(singularTermToken, term)
				.replace(pluralTermToken, termPlural);
		this.emptyComingUpText = noRecordsMap.get(noRecordsComingUpToken)
				.replace(singularTermToken, term)
				.replace(pluralTermToken, termPlural);
		this.emptySearchText = noRecordsMap.get(noRecordsSearchToken)
				.replace(singularTermToken, term)
				.replace(pluralTermToken, termPlural);
		ListView list = getListView();

		// Colors come from preferences as hex strings; the divider default is "00000000" and the
		// text default is "000000".
		list.setDivider(new ColorDrawable(ColorUtils.parseColor(getPrefs().getString(
				"DividerColor", "00000000"))));
		list.setDividerHeight(resources
				.getDimensionPixelSize(AppResources.DimenRes.data_list_divider));
		list.setSelector(android.R.color.transparent);
		list.setCacheColorHint(resources.getColor(android.R.color.transparent));
		list.setClickable(true);
		list.setFocusable(true);
		list.setItemsCanFocus(true);
		list.setFastScrollEnabled(true);
		list.setOnScrollListener(this);

		// Clearing the empty text first makes the list create its empty TextView, which the next
		// lines then style.
		setEmptyText("");

		TextView empty = (TextView) list.getEmptyView();
		empty.setTextAppearance(getActivity(),
				AppResources.StyleRes.data_list_empty_text);
		empty.setTextColor(ColorUtils.parseColor(getPrefs().getString("TextColor",
				"000000")));
		empty.setBackgroundResource(android.R.color.transparent);
		empty.setPadding(25, 25, 25, 25);
		empty.setGravity(Gravity.CENTER);

		// Instance id goes into the list URI and into every bar query's InstanceID filter; -1 if
		// never stored.
		selectedInstanceId = getPrefs().getLong("Selected_InstanceID", -1);

		headerView = (TextView) getView().findViewById(AppResources.IdRes.list_header);
		headerView.setBackgroundColor(ColorUtils.parseColor(getPrefs().getString(
				"CellHeaderColor", "00000000")));
		headerView.setTextColor(ColorUtils.parseColor(getPrefs().getString(
				"HeaderTextColor", "FF40FF00")));

		StringBuilder basePath = new StringBuilder(FileUtils.getDirectory(
				getActivity(), "skins", false, true).getPath()).append("/")
				.append(getSkinName()).append("/%1$s");
		BitmapDrawable back_filter = new BitmapDrawable(getResources(),
				String.format(basePath.toString(), "back_filter.png"));

		filterView = (ListFilterView) getView().findViewById(AppResources.IdRes.list_filters);
		filterView.setBackgrounds(back_filter, back_filter, back_filter);
		filterView.setScrollBackgrounds(
				new BitmapDrawable(getActivity().getResources(),
						String.format(basePath.toString(),
								"ind_slider_right.png")),
				new BitmapDrawable(getActivity().getResources(), String.format(
						basePath.toString(), "ind_slider_left.png")));

		filterView.setOnSliderBarChangeListener(filterListener);
		filterView.setOnTabBarChangeListener(filterListener);
		filterView.setOnDropBarChangeListener(filterListener);

		// Bar types must be read after the filter bars are set up and before initLoaders, which
		// starts loaders only for bars with a non-zero type.
		filterView.setupFilterBars(getPrefs(), this.typeName, getSkinName());
		buttonBarType = getPrefs().getInt(
				String.format("%1$sButtonBarType", this.typeName), 0);
		sliderBarType = getPrefs().getInt(
				String.format("%1$sSliderBarType", this.typeName), 0);
		dropBarType = getPrefs().getInt(
				String.format("%1$sDropBarType", this.typeName), 0);
		// Grouping by the Category column is only attempted for sponsor lists (20).
		setCategoryMode(listType == 20);

		comingPreDuration = getPrefs().getInt("EventComingPreDuration", 0);
		comingPostDuration = getPrefs().getInt("EventComingPostDuration", 0);

		if (initialSelection != 0) {
			if (buttonBarType == 1) {
				buttonSelectedId = initialSelection;
			} else if (sliderBarType == 1) {
				sliderSelectedId = initialSelection;
			} else if (dropBarType == 1) {
				dropSelectedId = initialSelection;
			}
		}

		// Runs before the list adapter exists; bar loaders only touch filterView, and the main
		// list loader starts later in this method.
		initLoaders();

		adapter = createAdapter();
		setListAdapter(adapter);

		// Hidden until applyCursor receives the first list cursor.
		setListShown(false);
		headerView.setVisibility(View.INVISIBLE);

		// determine of we are in dual pane mode by seeing if the appropriate
		// framelayout is available
		twoPane = getActivity().findViewById(AppResources.IdRes.detail_fragment) != null
				&& getActivity().findViewById(AppResources.IdRes.detail_fragment)
						.getVisibility() == View.VISIBLE;

		// On recreation the saved choice takes over; in two-pane mode that row's detail is
		// reopened.
		if (savedInstanceState != null) {
			// restore last state for checked position
			this.selectedPosition = savedInstanceState.getInt("curChoice", 0);
			this.selectedId = savedInstanceState.getLong("curID", -1);
		}

		if (twoPane) {
			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			if (this.selectedId != -1) {
				showDetail(this.selectedId, this.selectedPosition);
			}
		}
		// Read in the custom sort order (if any)
		readCustomSort();

		getLoaderManager().initLoader(0, null, this);

	}

	@Override
	public void onResume() {
		super.onResume();
		updateEmptyText();
		// The first resume follows onActivityCreated, which already started loading; later resumes
		// reload to pick up changes made elsewhere.
		if (firstResume) {
			firstResume = false;
		} else {
			reload();
		}
	}

	@Override
	public void onDestroy() {
		// Releases the adapter's image loader before detaching it; this assumes onActivityCreated
		// created the adapter.
		adapter.getImageLoader().release();
		adapter.setImageLoader((ImageLoader) null);
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys must match the ones read back in onActivityCreated.
		outState.putInt("curChoice", selectedPosition);
		outState.putLong("curID", selectedId);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long itemId) {
		// Check for core open URL
		String whichSetting = String.format("Open%1$sUrlFromList",
				this.getTypeName());
		// When the per-type "Open<type>UrlFromList" preference is 1, a tap opens the row holder's
		// imageUrl instead of a detail view, and does nothing if that field is empty.
		if (getPrefs().getInt(whichSetting, 0) == 1) {
			CardHolder holder = (CardHolder) v.getTag();
			if (!TextUtils.isEmpty(holder.imageUrl)) {
				AppUtils.openUrl(getActivity(), holder.imageUrl);
			}
		} else {
			showDetail(itemId, position);
		}
	}

	/**
	 * Records the selection for state saving, then shows the detail in the side pane or starts a
	 * detail activity.
	 */
	private void showDetail(long eventId, int position) {
		this.selectedPosition = position;
		this.selectedId = eventId;
		if (twoPane) {
			// We can display everything in-place with fragments, so update the
			// list to highlight the selected item and show the data
			getListView().setItemChecked(position, true);

			DataDetailFragment frag = (DataDetailFragment) getFragmentManager()
					.findFragmentById(AppResources.IdRes.detail_fragment);

			// The fragment is replaced only when it is missing or shows another id, so tapping the
			// shown row again does not reload it.
			if (frag == null || frag.getItemId() != eventId) {
				// Make new fragment to show this selection.
				frag = DataDetailFragment.newInstance(eventId,
						buttonSelectedId, this.detailFragmentLayout);

				// Execute a transaction, replacing any existing fragment
				// with this one inside the frame.
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				ft.replace(AppResources.IdRes.detail_fragment, frag);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.commit();
			}
		} else {
			// Otherwise we need to launch a new activity to display
			// the selected item's details.
			Intent intent = new Intent();
			// The activity class name is built from the activity pattern with "DataDetailActivity"
			// filled in.
			intent.setClassName(getActivity().getPackageName(), String.format(
					getActivityPattern(), "DataDetailActivity"));
			intent.putExtra("com.dradetia.id", eventId);
			// The current filter and sort are passed along, together with every URI, projection
			// and layout from configure.
			intent.putExtra("com.dradetia.where", this.buildWhereClause());
			intent.putExtra("com.dradetia.sort", sortOrder);
			intent.putExtra("com.dradetia.activity_layout",
					AppResources.LayoutRes.data_detail);
			intent.putExtra("com.dradetia.detail_type", this.listType);
			intent.putExtra("com.dradetia.data_uri", this.dataUri);
			intent.putExtra("com.dradetia.projection", this.projection);
			intent.putExtra("com.dradetia.data_list_uri", this.dataListUri);
			intent.putExtra("com.dradetia.data_list_projection", this.listProjection);
			intent.putExtra("com.dradetia.tab1_data_uri", this.tab1DataUri);
			intent.putExtra("com.dradetia.tab2_data_uri", this.tab2DataUri);
			intent.putExtra("com.dradetia.tab3_data_uri", this.tab3DataUri);
			intent.putExtra("com.dradetia.tab1_data_sort", this.tab1DataSort);
			intent.putExtra("com.dradetia.tab2_data_sort", this.tab2DataSort);
			intent.putExtra("com.dradetia.tab3_data_sort", this.tab3DataSort);
			intent.putExtra("com.dradetia.detail_fragment_layout",
					this.detailFragmentLayout);
			intent.putExtra("com.dradetia.generic_list_number", this.genericListNumber);
			startActivity(intent);
		}
	}

	/**
	 * Initialize the tab bar and the drop down list
	 */
	public void initLoaders() {
		// Initialize the loaders for non-data items (0 = no bar)
		if (buttonBarType != 0)
			getLoaderManager().initLoader(1, null, this);

		if (sliderBarType != 0) {
			filterView.setSliderLazyLoad(true);
			getLoaderManager().initLoader(2, null, this);
		}

		// Until loader 3 finishes, the dropdown shows one placeholder row (_id -1, "loading...");
		// the local adapter shadows the list adapter field.
		if (dropBarType != 0) {
			String[] from = { "Name" };
			int[] to = { android.R.id.button1 };
			MatrixCursor defaultCursor = new MatrixCursor(new String[] { "_id",
					"Name" });
			defaultCursor.addRow(new Object[] { -1, "loading..." });
			SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(),
					android.R.layout.simple_spinner_item,
					defaultCursor, from, to, 0);
			getLoaderManager().initLoader(3, null, this);
			filterView.setDropdownAdapter(adapter);
		} else {
			// Without a dropdown bar the filter view is cleared.
			filterView.clear();
		}

	}

	final void reload() {
		// Skipped when the fragment is not attached, where getLoaderManager and list views cannot
		// be used.
		if (isAdded()) {
			// Show progress and start over with a new data loader.
			setListShown(false);
			// restartLoader discards the previous loader 0, so onCreateLoader runs again with the
			// current where clause and sort.
			getLoaderManager().restartLoader(0, null, this);
		}
	}

	/**
	 * Joins each non-empty part with " AND " in a fixed order: search, the three extra clauses,
	 * favorites, likes. For example, search "Name LIKE '%a%'" with favoritesOnly gives "Name LIKE
	 * '%a%' AND Favorite = 1"; with nothing set the result is an empty string.
	 */
	private String buildWhereClause() {
		StringBuilder tmpWhereClause = new StringBuilder();

		if (!StringUtils.isEmpty(searchQuery)) {
			tmpWhereClause.append(searchQuery);
		}
		if (!StringUtils.isEmpty(extraWhereOne)) {
			if (tmpWhereClause.length() > 0) {
				tmpWhereClause.append(" AND ");
			}
			tmpWhereClause.append(extraWhereOne);
		}
		if (!StringUtils.isEmpty(extraWhereTwo)) {
			if (tmpWhereClause.length() > 0) {
				tmpWhereClause.append(" AND ");
			}
			tmpWhereClause.append(extraWhereTwo);
		}
		if (!StringUtils.isEmpty(extraWhereThree)) {
			if (tmpWhereClause.length() > 0) {
				tmpWhereClause.append(" AND ");
			}
			tmpWhereClause.append(extraWhereThree);
		}

		if (favoritesOnly) {
			if (tmpWhereClause.length() > 0) {
				tmpWhereClause.append(" AND ");
			}
			tmpWhereClause.append("Favorite = 1");
		}
		if (likesOnly) {
			if (tmpWhereClause.length() > 0) {
				tmpWhereClause.append(" AND ");
			}
			tmpWhereClause.append("Like = 1");
		}
		return tmpWhereClause.toString();
	}

	/**
	 * One listener receives slider, tab bar and dropdown changes, holding a reference back to this
	 * fragment.
	 */
	private ListFilterView.FilterListener filterListener = new ListFilterSelectionListener(
			this);

	@Override
	public Loader<Cursor> onCreateLoader(int id,
			Bundle args) {
		// Bar types: 1 = locations, 2 = time intervals, 3 = tags
		final Boolean useItemInfo = AppPreferences.isEnabled(2,
				ListOptions.UseItemInfo);
		if (id == 0) {
			String startUri = "";
			// dataListUri is a format pattern filled with the package name and instance id, plus
			// the list number for generic lists.
			if (listType == 80) {
				startUri = String.format(dataListUri, getActivity()
						.getPackageName(), selectedInstanceId, genericListNumber);
			} else {
				startUri = String.format(dataListUri, getActivity()
						.getPackageName(), selectedInstanceId);
			}
			// Now create and return a CursorLoader that will take care of
			// creating a Cursor for the data being displayed.
			return new CursorLoader(getActivity(),
					Uri.parse(startUri), listProjection, buildWhereClause(),
					null, sortOrder);
		} else if (id == 1) {// Button Bar
			StringBuilder query = new StringBuilder();
			if (buttonBarType == 1) {
				// Prepends an "All" row (_id -1, SortID -1) so it sorts before the real locations;
				// single quotes in the plural term are doubled so it stays inside the SQL string
				// literal, e.g. "Rooms" gives 'All Rooms'.
				query.append("SELECT -1 AS _id, ")
						.append("'All ")
						.append(getPrefs().getString("TermLocationPlural", "").replace("'", "''"))
						.append("' AS Name, -1 AS SortID ")
						.append("UNION SELECT L._id as _id, L.Name AS Name, L.SortID AS SortID FROM Locations L");
				// Joining to Vendors or Events limits locations to those referenced by that list
				// type, for the "Vendor" and "Event" prefixes.
				if (typeName.equals("Vendor")) {
					query.append(" JOIN Vendors V ON L._id == V.LocationID");
				} else if (typeName.equals("Event")) {
					query.append(" JOIN Events E ON L._id == E.LocationID");
				}
				query.append(" WHERE L.InstanceID = ")
						.append(selectedInstanceId)
						.append(" ORDER BY SortID, Name");
			} else if (buttonBarType == 2) {
				// Time intervals use StartDate as both _id and sort key; applyCursor adds the
				// "All" and "Coming Up" rows for this type.
				query.append("SELECT DISTINCT TI.StartDate AS _id, ")
						.append("TI.Name AS Name, TI.StartDate AS SortID FROM TimeIntervals TI ")
						.append("WHERE TI.InstanceID = ")
						.append(selectedInstanceId);

				// Hides intervals that ended before now minus the interval in seconds (default
				// 86400, one day). For example, at now = 1,000,000 s this gives "TI.EndDate >=
				// 913600".
				if (getPrefs().getInt("HidePastEvents", -1) == 1) {
					Date now = new Date();
					query.append(" AND TI.EndDate >= ").append(
							Integer.toString((int) (now.getTime() / 1000L
									- getPrefs().getInt(
											"HidePastEventsInterval", 86400))));
				}
				query.append(" ORDER BY SortID");
			} else if (buttonBarType == 3) {
				query.append(
						"SELECT -1 AS _id, 'All' AS Name, -1 AS SortID UNION ")
						.append("SELECT DISTINCT T._id as _id, T.Name AS Name, TA.SortId AS SortID FROM Tags T ")
						.append("JOIN TagAssociations TA ON T._id = TA.TagId ")
						.append("WHERE TA.ParentType = ");
				if (listType == 2 && useItemInfo) {
					query.append(3);
				} else {
					query.append(listType);
				}
				query.append(" ORDER BY SortID, Name");
			}
			// Bar queries are raw SQL sent as the selection to the app's SQL URI, with null
			// projection and sort.
			Resources resources = getActivity().getResources();
			Uri baseUri = Uri.parse(String.format(
					resources.getString(AppResources.StringRes.sql_uri),
					getActivity().getPackageName()));

			return new CursorLoader(getActivity(), baseUri, null,
					query.toString(), null, null);
		} else if (id == 2) {// Slider Bar
			// Same three query shapes as the button bar, keyed on sliderBarType.
			StringBuilder query = new StringBuilder();
			if (sliderBarType == 1) {
				query.append("SELECT -1 AS _id, ")
						.append("'All ")
						.append(getPrefs().getString("TermLocationPlural", "").replace("'", "''"))
						.append("' AS Name, -1 AS SortID ")
						.append("UNION SELECT L._id as _id, L.Name AS Name, L.SortID AS SortID FROM Locations L");
				if (typeName.equals("Vendor")) {
					query.append(" JOIN Vendors V ON L._id == V.LocationID");
				} else if (typeName.equals("Event")) {
					query.append(" JOIN Events E ON L._id == E.LocationID");
				}
				query.append(" WHERE L.InstanceID = ")
						.append(selectedInstanceId)
						.append(" ORDER BY SortID, Name");
			} else if (sliderBarType == 2) {
				query.append("SELECT DISTINCT TI.StartDate AS _id, ")
						.append("TI.Name AS Name, TI.StartDate AS SortID FROM TimeIntervals TI ")
						.append("WHERE TI.InstanceID = ")
						.append(selectedInstanceId);

				if (getPrefs().getInt("HidePastEvents", -1) == 1) {
					Date now = new Date();
					query.append(" AND TI.EndDate >= ").append(
							Integer.toString((int) (now.getTime() / 1000L
									- getPrefs().getInt(
											"HidePastEventsInterval", 86400))));
				}
				query.append(" ORDER BY SortID");
			} else if (sliderBarType == 3) {
				query.append(
						"SELECT -1 AS _id, 'All' AS Name, -1 AS SortID UNION ")
						.append("SELECT DISTINCT T._id as _id, T.Name AS Name, TA.SortId AS SortID FROM Tags T ")
						.append("JOIN TagAssociations TA ON T._id = TA.TagId ")
						.append("WHERE TA.ParentType = ");
				if (listType == 2 && useItemInfo) {
					query.append(3);
				} else {
					query.append(listType);
				}
				query.append(" ORDER BY SortID, Name");
			}
			Resources resources = getActivity().getResources();
			Uri baseUri = Uri.parse(String.format(
					resources.getString(AppResources.StringRes.sql_uri),
					getActivity().getPackageName()));

			return new CursorLoader(getActivity(), baseUri, null,
					query.toString(), null, null);
		} else if (id == 3) {// Drop Down Bar
			// Same three query shapes again, keyed on dropBarType.
			StringBuilder query = new StringBuilder();
			if (dropBarType == 1) {
				query.append("SELECT -1 AS _id, ")
						.append("'All ")
						.append(getPrefs().getString("TermLocationPlural", "").replace("'", "''"))
						.append("' AS Name, -1 AS SortID ")
						.append("UNION SELECT L._id as _id, L.Name AS Name, L.SortID AS SortID FROM Locations L");
				if (typeName.equals("Vendor")) {
					query.append(" JOIN Vendors V ON L._id == V.LocationID");
				} else if (typeName.equals("Event")) {
					query.append(" JOIN Events E ON L._id == E.LocationID");
				}
				query.append(" WHERE L.InstanceID = ")
						.append(selectedInstanceId)
						.append(" ORDER BY SortID, Name");
			} else if (dropBarType == 2) {
				query.append("SELECT DISTINCT TI.StartDate AS _id, ")
					 .append("TI.Name AS Name, TI.StartDate AS SortID FROM TimeIntervals TI ")
					 .append("WHERE TI.InstanceID = ")
					 .append(selectedInstanceId);

				if (getPrefs().getInt("HidePastEvents", -1) == 1) {
					Date now = new Date();
					query.append(" AND TI.EndDate >= ").append(
						Integer.toString((int) (now.getTime() / 1000L
							- getPrefs().getInt("HidePastEventsInterval",
								86400))));
				}
				query.append(" ORDER BY SortID");
			} else if (dropBarType == 3) {
				query.append(
						"SELECT -1 AS _id, 'All' AS Name, -1 AS SortID UNION ")
						.append("SELECT DISTINCT T._id as _id, T.Name AS Name, TA.SortId AS SortID FROM Tags T ")
						.append("JOIN TagAssociations TA ON T._id = TA.TagId ")
						.append("WHERE TA.ParentType = ");
				if (listType == 2 && useItemInfo) {
					query.append(3);
				} else {
					query.append(listType);
				}
				query.append(" ORDER BY SortID, Name");
			}
			Resources resources = getActivity().getResources();
			Uri baseUri = Uri.parse(String.format(
					resources.getString(AppResources.StringRes.sql_uri),
					getActivity().getPackageName()));

			return new CursorLoader(getActivity(), baseUri, null,
					query.toString(), null, null);
		}
		// Only ids 0 to 3 are created here.
		return null;// Something went horribly wrong
	}

	/**
	 * Applies a finished loader's cursor to the list or to the matching
	 * filter bar.
	 */
	public void applyCursor(Loader<Cursor> loader,
			Cursor data) {
		switch (loader.getId()) {
		// Apply it to the adapter
		case 0:
			if (data.moveToFirst()) {
				// Each list load also selects the first row's _id.
				long tempCursorId = data.getLong(data.getColumnIndex("_id"));
				selectedId = tempCursorId;
				// Scans rows until one has a non-empty Category; if none has one the adapter
				// filter is cleared, otherwise it groups on "Category". The cursor is rewound so
				// the adapter starts at the first row.
				if (isCategoryMode()) {// determine if all the fields are
										// categorized
					boolean hasCategories = true;
					do {
						int categoryIndex = data
								.getColumnIndex("Category");
						String currentCategory = data
								.getString(categoryIndex);
						if (!TextUtils.isEmpty(currentCategory)) {
							hasCategories = false;
						}
					} while (data.moveToNext() && hasCategories);
					if (hasCategories) {
						adapter.clearFilter();
					} else {
						adapter.applyFilter("Category");
					}
					data.moveToFirst();
				}
			}
			// swapCursor, unlike changeCursor, does not close the old cursor; the loader owns it.
			adapter.swapCursor(data);
			// Animates the list in only when resumed; during setup it is shown without animation.
			if (isResumed()) {
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
			}
			if (adapter.isFiltering() && adapter.getCount() > 0) {
				headerView.setVisibility(View.VISIBLE);
			} else {
				headerView.setVisibility(View.INVISIBLE);
			}
			break;
		case 1:// Button bar
			final StringBuilder basePath = new StringBuilder(FileUtils.getDirectory(
					getActivity(), "skins", false, true).getPath()).append("/")
					.append(getSkinName()).append("/%1$s");
			// For time intervals, synthetic rows go in front: "Coming Up" (-2) only when
			// comingPreDuration > 0, then "All" (-1). If the query returned one row or none, only
			// the synthetic rows are shown; for example, three intervals with pre-roll give five
			// tabs.
			Cursor mergeCursor = data;
			// Poke "Coming Up" (if there is pre-roll) and "All" items in
			// front of the time intervals
			if (buttonBarType == 2) {
				MatrixCursor mc = new MatrixCursor(new String[] { "_id", "Name", "SortID" });
				if (comingPreDuration > 0) {// Add the Coming Up if necessary
					mc.addRow(new Object[] { -2, "Coming Up", -2 });
				}
				mc.addRow(new Object[] { -1, "All", -1 });
				if (data.getCount() > 1) {
					mergeCursor = new MergeCursor(new Cursor[] { mc, data });
				} else {
					mergeCursor = mc;
				}
			}
			TabBarAdapter cAdapter = new TabBarAdapter(getActivity(),
					mergeCursor, basePath.toString());
			// The tab bar is rebuilt on every load and told which button id to mark selected.
			filterView.populateTabBar(cAdapter, buttonSelectedId, getPrefs()
					.getString("ButtonTextColor", "FF40FF00"));
			break;
		case 2:// The slider bar
			// Poke "Coming Up" (if there is pre-roll) and "All" items in
			// front of the time intervals
			if (sliderBarType == 2) {
				Cursor sliderMergeCursor = data;
				MatrixCursor mc = new MatrixCursor(new String[] { "_id", "Name", "SortID" });
				if (comingPreDuration > 0) {// Add the Coming Up if necessary
					mc.addRow(new Object[] { -2, "Coming Up", -2 });
				}
				mc.addRow(new Object[] { -1, "All", -1 });
				if (data.getCount() > 1) {
					sliderMergeCursor = new MergeCursor(new Cursor[] { mc,
							data });
				} else {
					sliderMergeCursor = mc;
				}
				filterView.populateSlider(sliderMergeCursor, sliderSelectedId,
						getPrefs().getString("ButtonTextColor", "FF40FF00"));
			} else {
				filterView.populateSlider(data, sliderSelectedId, getPrefs()
						.getString("ButtonTextColor", "FF40FF00"));
			}
			break;
		case 3:
			String[] tempFrom = { "Name" };
			// Placeholder text: "Select" by default, "Select a <TermLocation>" for locations; only
			// time intervals get the extra rows.
			String defaultText = "Select";
			int[] tempTo = { android.R.id.text1 };
			Cursor mergedDropdownCursor = data;
			switch (dropBarType) {
			case 1:
				defaultText += " a "
						+ getPrefs().getString("TermLocation", "");
				break;
			case 2:
				MatrixCursor mc = new MatrixCursor(new String[] { "_id", "Name",
						"SortID" });
				if (comingPreDuration > 0) {// Add the Coming Up if necessary
					mc.addRow(new Object[] { -2, "Coming Up", -2 });
				}
				mc.addRow(new Object[] { -1, "All", -1 });
				if (data.getCount() > 1) {
					mergedDropdownCursor = new MergeCursor(new Cursor[] { mc,
							data });
				} else {
					mergedDropdownCursor = mc;
				}
			}
			SimpleCursorAdapter cursorAdapter = new SimpleCursorAdapter(
					getActivity(),
					android.R.layout.simple_spinner_item,
					mergedDropdownCursor, tempFrom, tempTo, 0);
			cursorAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// The filter view receives the adapter, placeholder text and remembered selection id.
			filterView.setDropdownSelection(cursorAdapter, defaultText,
					dropSelectedId);
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// This is called when the last Cursor provided to onLoadFinished()
		// above is about to be closed. We need to make sure we are no
		// longer using it.

		adapter.swapCursor(null);
	}

	protected String getTypeName() {
		return this.typeName;
	}

	protected int getListType() {
		return this.listType;
	}

	protected boolean isCategoryMode() {
		return this.categoryMode;
	}

	/**
	 * Set from listType in onActivityCreated; true only for sponsor lists.
	 */
	protected void setCategoryMode(boolean categoryMode) {
		this.categoryMode = categoryMode;
	}

	/**
	 * Creates the list adapter; it starts with no cursor and receives data through swapCursor in
	 * applyCursor.
	 */
	protected EventListAdapter createAdapter() {
		return new EventListAdapter(getActivity(), null, getListType(),
				getTypeName(), getPrefs(), getSkinName(),
				new SearchCallbackListener(this));
	}

	final void updateEmptyText() {
		// Only applied while resumed, which onResume guarantees by calling this. Priority: search
		// text, then coming up, then favorites, then general.
		if (isResumed()) {
			if (!TextUtils.isEmpty(searchQuery)) {
				this.setEmptyText(this.emptySearchText);
			} else if (comingUp) {
				this.setEmptyText(this.emptyComingUpText);
			} else if (favoritesOnly) {
				this.setEmptyText(this.emptyFavoritesText);
			} else {
				this.setEmptyText(this.emptyGeneralText);
			}
		}
	}

	public void setSortOrder(String sortColumn) {
		// Replaces the sort and reloads at once; reload does nothing if the fragment is not added.
		this.sortOrder = sortColumn;
		reload();
	}

	public void applySort(RatingType sortType) {
		Resources r = getResources();
		// Each sort applies only when that rating option is enabled for this list type; otherwise
		// sortOrder stays as it was, yet the list still reloads.
		switch (sortType) {
		case FAVORITES:
			if (AppPreferences.isEnabled(this.listType,
					RatingOptions.TotalFavoritesEnabled)) {
				this.sortOrder = r
						.getString(AppResources.StringRes.total_favorites_desc_sort);
			}
			break;
		case VOTES:
			if (AppPreferences.isEnabled(this.listType,
					RatingOptions.TotalVotesEnabled)) {
				this.sortOrder = r
						.getString(AppResources.StringRes.total_votes_desc_sort);
			}
			break;
		case LIKES:
			if (AppPreferences.isEnabled(this.listType,
					RatingOptions.TotalLikesEnabled)) {
				this.sortOrder = r
						.getString(AppResources.StringRes.total_likes_desc_sort);
			}
			break;
		case AVERAGERATING:
			if (AppPreferences.isEnabled(this.listType,
					RatingOptions.AvgRatingEnabled)) {
				this.sortOrder = r
						.getString(AppResources.StringRes.avg_rating_desc_sort);
			}
			break;
		}
		reload();
	}

	public String getSortOrder() {
		return sortOrder;
	}

	/**
	 * Parse off the custom sort field if it exists, and apply the sort to the
	 * list
	 */
	protected void readCustomSort() {
		// A "com.dradetia.customSort" extra other than -1 is turned into a RatingType and applied
		// through applySort.
		Intent intent = getActivity().getIntent();
		if (intent.getExtras() != null) {
			int customSort = intent.getExtras().getInt(
					"com.dradetia.customSort", -1);
			if (customSort != -1) {
				applySort(RatingType.fromValue(customSort));
			}
		}
	}
}
