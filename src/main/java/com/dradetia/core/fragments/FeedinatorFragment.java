/*
 * Shows one group of feeds as a list with a pull-to-refresh header and an optional web view above
 * it. Loader 1 queries FeedinatorFeeds plus a synthetic "All" row, and applyCursor turns the rows
 * into FeedEntry records: in mode 0 they are kept by id and picked through a slider or dropdown
 * filter, and in other modes they go into a list written to feed_list.json. Feed content comes
 * from cached JSON files under feeds/Feedinator/<group>/, loaded into FeedAdapter, while
 * FeedDownloadTask fetches fresh copies and reports back through onStatus and onLoadResult.
 * setFeedSource must run before onActivityCreated, because a null group id skips all view setup.
 */
package com.dradetia.core.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetia.core.EventApplication;
import com.dradetia.core.R;
import com.dradetia.core.activities.callbacks.TaskCallback;
import com.dradetia.core.adapters.FeedAdapter;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.ColorUtils;
import com.dradetia.core.helpers.FileUtils;
import com.dradetia.core.helpers.IntentLauncher;
import com.dradetia.core.tasks.FeedDownloadTask;
import com.dradetia.core.views.GenericImageViewButton;
import com.dradetia.core.views.ListFilterView;
import com.dradetia.core.views.RefreshPullDownView;
import com.dradetia.core.views.SeedWebView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Serves as its own callback for loader 1, as the list's click listener and as the TaskCallback of
 * every download it starts with itself as callback.
 */
public class FeedinatorFragment extends AnalyticsListFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, TaskCallback {

	/**
	 * One row of FeedinatorFeeds. -101 is the ActionType of the synthetic "All" row and the value
	 * loadFeed and onItemClick treat as a plain feed; url starts empty so loadWebUrl hides the web
	 * view for an entry with no URL. The annotated fields go into feed_list.json under the names
	 * of a feed entry, which FeedAdapter and onItemClick read.
	 */
	private class FeedEntry{

		@JsonProperty("FeedID")
		int feedId;
		int groupId;
		@JsonProperty("Title")
		String name;
		@JsonProperty("Content")
		String description;
		String url = "", extra = "";
		int defaultActionType = -101;
		@JsonProperty("ActionType")
		int actionType = -101;
		int scrollPosition;

	}

	private ListFilterView filterView;
	/**
	 * Read from the "Selected_InstanceID" preference (default -1); the query keeps rows whose
	 * InstanceID is 0 or this value.
	 */
	private long instanceId;
	protected long initialPosition = 0;
	/**
	 * -1 stands for the group's "All" feed. onLoadResult reacts only to results whose feedId
	 * equals this value. In modes other than 0, loadFeed stores a list position here rather than a
	 * database id.
	 */
	long selectedFeedId = -1;
	private int feedSourceType;
	private String feedPrefix;
	/**
	 * 0 selects feeds through the filter bar and feedsById; any other value uses feedList and
	 * feed_list.json, and resetToList reloads only when it is 1.
	 */
	int feedMode;
	private String feedGroupId;
	/**
	 * Keyed by the database _id, including -1 for the "All" row.
	 */
	private Map<Long, FeedEntry> feedsById = new HashMap<Long, FeedEntry>();
	/**
	 * Holds the rows in cursor order without the "All" row, so its indexes match the rows of the
	 * feed_list.json written from it.
	 */
	private List<FeedEntry> feedList = new ArrayList<FeedEntry>();
	private FeedAdapter feedAdapter;

	ListView feedListView;

	/**
	 * updatePullOffset writes margins into both of these, so they must be set before it runs.
	 */
	FrameLayout.LayoutParams listLayoutParams;
	FrameLayout.LayoutParams pullDownLayoutParams;

	RefreshPullDownView pullDownView;
	ImageView refreshArrow;
	TextView refreshText;
	ProgressBar refreshProgress;
	/**
	 * True only while the pull is past 90dp; animateRefresh then starts a forced load, and
	 * onStatus or onLoadResult clear it.
	 */
	Boolean readyToRefresh;

	private GenericImageViewButton newContentButton;
	private TextView newContentLabel;

	/**
	 * Static, so it is shared by every instance of this fragment. A false value makes onLoadResult
	 * reload the feed instead of showing the new-content notice.
	 */
	private static Boolean contentLoaded;

	float pullDistance;

	private SeedWebView detailWebView;

	private String emptyText;

	private ListFilterView.FilterListener filterListener = new FeedinatorFilterListener(this);

	public FeedinatorFragment(){
		super();
		setLayoutId(R.layout.feedinator_fragment);
	}

	/**
	 * Builds the empty-list label key from the source prefix: with prefix P the keys are
	 * NoRecordsPFeed and NoRecordsPFeedSearch. Both are fetched, but only the first is kept.
	 */
	public void setFeedSource(int sourceType, int mode, String groupId){
		this.feedSourceType = sourceType;
		this.feedMode = mode;
		this.feedGroupId = groupId;

		this.feedPrefix = AppPreferences.getKeyPrefix(this.feedSourceType, 0);

		StringBuilder key = new StringBuilder();
		key.append("NoRecords%1$sFeed");
		StringBuilder defaultKey = new StringBuilder();
		defaultKey.append("NoRecords%1$sFeedSearch");
		Map<String,String> labels = AppPreferences.getValues(new String[]{String.format(key.toString(), this.feedPrefix),String.format(defaultKey.toString(), this.feedPrefix)});

		emptyText = labels.get(String.format(key.toString(), this.feedPrefix));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The list wrapper is inserted at child index 1 and laid out below R.id.list_filters, so
		// the filter bar stays above the list.
		View wrapperView = super.onCreateView(inflater, container, savedInstanceState);
		RelativeLayout contentView = (RelativeLayout)inflater.inflate(getLayoutId(), container, false);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		layoutParams.addRule(RelativeLayout.BELOW, R.id.list_filters);

		contentView.addView(wrapperView, 1, layoutParams);

		return contentView;

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A group id must have been given through setFeedSource; without it the fragment builds
		// none of its views.
		if(feedGroupId != null){

			instanceId = getPrefs().getLong("Selected_InstanceID", -1);
			contentLoaded = true;
			setupListView();
			setupAdapter();

			// setListShown gets whether a cached file existed, so a group with no cache shows
			// progress until a download lands.
			if(feedMode == 0){

				setListShown(loadCachedFeed("Feedinator/"+feedGroupId+"/", "feed.json"));

			}else{
				setListShown(loadCachedFeed("Feedinator/"+feedGroupId+"/", "feed_list.json"));
			}

			// Starts the FeedinatorFeeds query; its result arrives in applyCursor.
			getLoaderManager().initLoader(1, null, this);

			Drawable newItemButtonBackground = getResources().getDrawable(R.drawable.btn_new_content_available);
			newContentButton = new GenericImageViewButton(getActivity(), GenericImageViewButton.ButtonMode.Tap, newItemButtonBackground);
			((FrameLayout)getView().findViewById(R.id.new_content_notification_container)).addView(newContentButton);
			// Stays hidden until onLoadResult reports fresh content while a list is already on
			// screen.
			newContentButton.setVisibility(View.GONE);
			newContentButton.setOnClickListener(new ScrollToTopClickListener(this));

			newContentLabel = (TextView) getView().findViewById(R.id.new_content_label);

			pullDownView = (RefreshPullDownView)View.inflate(getActivity(), R.layout.refresh_pull_down, null);
			refreshArrow = (ImageView) pullDownView.findViewById(R.id.refresh_arrow);
			refreshText = (TextView) pullDownView.findViewById(R.id.refresh_text_view);
			refreshProgress = (ProgressBar) pullDownView.findViewById(R.id.refresh_progress);

			((FrameLayout)getView().findViewById(R.id.refresh_container)).addView(pullDownView);

			// Kept invisible until a pull moves it into view.
			pullDownView.setVisibility(View.INVISIBLE);

			readyToRefresh = false;

			detailWebView = (SeedWebView)getView().findViewById(R.id.detail_web);
			detailWebView.getSettings().setJavaScriptEnabled(true);
			detailWebView.getSettings().setBuiltInZoomControls(false);

		}

	}

	private void setupListView(){

		Resources r = getResources();

		feedListView = getListView();
		feedListView.setDividerHeight(r.getDimensionPixelSize(R.dimen.feed_list_divider));
		feedListView.setSelector(android.R.color.transparent);
		feedListView.setCacheColorHint(r.getColor(android.R.color.transparent));
		feedListView.setClickable(true);
		feedListView.setFocusable(true);
		feedListView.setItemsCanFocus(true);
		feedListView.setFastScrollEnabled(true);

		// The touch listener drives the pull-to-refresh gesture through updatePullOffset and
		// animateRefresh.
		feedListView.setOnTouchListener(touchListener);

		feedListView.setOnItemClickListener(this);

		// The empty view is cast to TextView below, so the base class must supply a TextView
		// there.
		setEmptyText(emptyText);

		TextView tv = (TextView) feedListView.getEmptyView();
		tv.setTextAppearance(getActivity(), R.style.feeds_empty_text);
		tv.setTextColor(ColorUtils.parseColor(getPrefs().getString("TextColor", "FF40FF00")));
		tv.setBackgroundResource(android.R.color.transparent);
		tv.setPadding(25, 25, 25, 25);
		tv.setGravity(Gravity.CENTER);

	}

	private void setupAdapter(){

		// The CellColor preference is parsed twice, once as the primary color and once as the
		// secondary color.
		feedAdapter = new FeedAdapter(
				getActivity(),
				getPrefs(),
				getSkinName(),
				ColorUtils.parseColor(getPrefs().getString("CellColor", "00000000")),
				ColorUtils.parseSecondaryColor(getPrefs().getString("CellColor", "00000000"))
			);
		setListAdapter(feedAdapter);

	}

	public void setupFilters() {

		// Builds the pattern skins/<skin>/%1$s; each filter image name is substituted into it. The
		// slider background and both of its progress layers share one bitmap.
		StringBuilder path = new StringBuilder(FileUtils.getDirectory(getActivity(), "skins", false, true).getPath());
		path.append("/");
		path.append(getSkinName());
		path.append("/%1$s");

		Drawable sliderBg = new BitmapDrawable(getActivity().getResources(), String.format(path.toString(), "back_filter.png"));
		Drawable sliderProgressBg = sliderBg;
		Drawable sliderSecondaryProgressBg = sliderBg;
		Drawable rightLockBg = new BitmapDrawable(getActivity().getResources(), String.format(path.toString(), "ind_slider_right.png"));
		Drawable leftLockBg = new BitmapDrawable(getActivity().getResources(), String.format(path.toString(), "ind_slider_left.png"));

		filterView = (ListFilterView)getView().findViewById(R.id.list_filters);

		filterView.setScrollBackgrounds(rightLockBg, leftLockBg);
		filterView.setBackgrounds(sliderBg, sliderProgressBg, sliderSecondaryProgressBg);

		filterView.setOnSliderBarChangeListener(filterListener);
		filterView.setOnDropBarChangeListener(filterListener);

		// The filter bars read preferences under the source prefix followed by "Feed".
		StringBuilder builder = new StringBuilder().append(feedPrefix).append("Feed");
		
		filterView.setupFilterBars(getPrefs(), builder.toString(), getSkinName());

	}

	private View.OnTouchListener touchListener = new FeedinatorTouchListener(this);

	/**
	 * Slides the list and header back together over 350 ms. When the pull was past the threshold
	 * it also shows progress and forces a reload of the selected feed; otherwise it only resets
	 * the arrow.
	 */
	void animateRefresh(final int startPosition){

		final int MAX = 350;

		AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

		final int fromYDelta = 0;

		if(readyToRefresh){

			hideNewContentButton();
			refreshArrow.setVisibility(View.INVISIBLE);
			refreshProgress.setVisibility(View.VISIBLE);
			refreshText.setText("Refreshing...");

			loadFeed(selectedFeedId, true);

		}else{

			Matrix imageViewMatrix = new Matrix();
			imageViewMatrix.postRotate(0f, refreshArrow.getDrawable().getBounds().width() / 2, refreshArrow.getDrawable().getBounds().height() / 2);
			refreshArrow.setImageMatrix(imageViewMatrix);

		}
		// Moves back by the pulled distance: with top 300 and startPosition 0, toYDelta is -300,
		// which returns the list to its resting place. Both animation listeners get startPosition.
		int toYDelta = -(feedListView.getTop() - startPosition);

		TranslateAnimation slideUp = new TranslateAnimation(0, 0, fromYDelta, toYDelta);
		slideUp.setDuration(MAX);
		slideUp.setInterpolator(interpolator);
		slideUp.setAnimationListener(new ListResetAnimationListener(this, startPosition));

		TranslateAnimation slideUpPd = new TranslateAnimation(0, 0, fromYDelta, toYDelta);
		slideUpPd.setDuration(MAX);
		slideUpPd.setInterpolator(interpolator);
		slideUpPd.setAnimationListener(new HeaderResetAnimationListener(this, startPosition));

		feedListView.startAnimation(slideUp);
		pullDownView.startAnimation(slideUpPd);

	}

	void updatePullOffset(final int startPos) {

		double top = feedListView.getTop();

		// The pull is damped to d^0.85: a raw pull of 100 px moves the list about 50 px.
		double toPullBy = feedListView.getTop() - startPos;

		// damped pull distance
		double pullPx = Math.pow(toPullBy, -0.15d) * toPullBy;

		// A negative pull makes Math.pow return NaN, and a zero pull gives Infinity times 0, which
		// is also NaN; both are clamped to 0.
		if(Double.isNaN(pullPx)) pullPx = 0d;

		listLayoutParams.setMargins(0, (int)pullPx, feedListView.getRight(), feedListView.getBottom());

		feedListView.setLayoutParams(listLayoutParams);

		// The header's top margin is -height + pullPx, so its bottom edge follows the list's top
		// as it moves.
		pullDownLayoutParams.setMargins(0, (int)( -pullDownView.getHeight() + pullPx), pullDownView.getRight(), (int)( -pullDownView.getHeight() + (pullPx * 2d)));

		pullDownView.setLayoutParams(pullDownLayoutParams);

		Matrix imageViewMatrix = new Matrix();

		int refreshArrowX = refreshArrow.getDrawable().getBounds().width() / 2;
		int refreshArrowY = refreshArrow.getDrawable().getBounds().height() / 2;

		// the arrow turns from 0 to 180 degrees between 42dp and 90dp of pull
		if(top > AppUtils.dpToPx(42, getActivity()) && top <= AppUtils.dpToPx(90, getActivity())){

			readyToRefresh = false;

			refreshText.setText("Pull To Refresh...");

			// Degrees per pixel across the 42dp to 90dp band. If that band spans 96 px, each pixel
			// is 1.875 degrees, so a top 48 px into the band gives a -90 degree rotation.
			double angle = 180d / (AppUtils.dpToPx(90, getActivity()) - AppUtils.dpToPx(42, getActivity()));
			imageViewMatrix.postRotate((float)-((top - AppUtils.dpToPx(42, getActivity())) * angle), refreshArrowX, refreshArrowY);
			refreshArrow.setImageMatrix(imageViewMatrix);
		}else if(top <= AppUtils.dpToPx(42, getActivity())){
			readyToRefresh = false;
			refreshText.setText("Pull To Refresh...");

			imageViewMatrix.postRotate(0f, refreshArrowX, refreshArrowY);
			refreshArrow.setImageMatrix(imageViewMatrix);
		}else{

			// Past 90dp, releasing the pull triggers a refresh in animateRefresh.
			readyToRefresh = true;

			refreshText.setText("Release To Refresh...");

			imageViewMatrix.postRotate(180f, refreshArrowX, refreshArrowY);
			refreshArrow.setImageMatrix(imageViewMatrix);

		}

	}

	final void hideNewContentButton(){

		newContentButton.setVisibility(View.GONE);

	}

	private void showNewContentNotice(){

		newContentLabel.setText("New Content Available!");
		newContentButton.setVisibility(View.VISIBLE);

	}

	/**
	 * Mode 0 looks the entry up by database id; other modes treat feedId as an index into
	 * feedList. An id of -1 uses the group folder instead of a per-feed folder. With forceDownload
	 * set, the cached copy is still loaded, so the current content stays visible until the result
	 * arrives.
	 */
	public void loadFeed(long feedId, Boolean forceDownload){

		hideNewContentButton();

		FeedEntry fi;

		if(feedMode == 0){

			fi = feedsById.get(feedId);

		}else{

			selectedFeedId = feedId;

			fi = feedList.get((int)feedId);

		}

		loadWebUrl(fi.url);

		if(feedId != -1){

			if(forceDownload){

				downloadFeed("Feedinator/"+feedGroupId+"/"+fi.feedId+"/", "feed.json", this, feedId);

				setListShown(true);

			}

			if(!loadCachedFeed("Feedinator/"+feedGroupId+"/"+fi.feedId+"/", "feed.json")){

				downloadFeed("Feedinator/"+feedGroupId+"/"+fi.feedId+"/", "feed.json", this, feedId);

				setListShown(false);

			}else{

				setListShown(true);

			}

		}else{

			if(forceDownload){

				downloadFeed("Feedinator/"+feedGroupId+"/", "feed.json", this, feedId);

				setListShown(true);

			}

			if(!loadCachedFeed("Feedinator/"+feedGroupId+"/", "feed.json")){

				downloadFeed("Feedinator/"+feedGroupId+"/", "feed.json", this, feedId);

				setListShown(false);

			}else{

				setListShown(true);

			}

		}

		// Restores the saved scroll position of the feed being switched to (mode 0 only).
		scrollToFeed(fi.scrollPosition, feedId);
		
		if(isAdded()){
			
			// Action types 3 and 4 share the social label; any other value keeps the previous
			// empty text.
			switch(fi.actionType){
	
				case -101:
					emptyText = AppPreferences.getLabel("NoRecordsNewsFeed");
					break;
				case 1:
					emptyText = AppPreferences.getLabel("NoRecordsVideoFeed");
					break;
				case 2:
					emptyText = AppPreferences.getLabel("NoRecordsPhotoFeed");
					break;
				case 3:
					emptyText = AppPreferences.getLabel("NoRecordsSocialFeed");
					break;
				case 4:
					emptyText = AppPreferences.getLabel("NoRecordsSocialFeed");
					break;
	
			}
			
			setEmptyText(emptyText);
			
		}

	}

	public Boolean getContentLoaded(){

		return contentLoaded;

	}

	/**
	 * Hides the web view. In mode 1 it also reloads the list file, and the list is shown only if
	 * that file exists.
	 */
	public void resetToList(){

		contentLoaded = true;
		detailWebView.setVisibility(View.GONE);

		if(feedMode == 1){

			setListShown(loadCachedFeed("Feedinator/"+feedGroupId+"/", "feed_list.json"));

		}

	}

	/**
	 * Before switching away, saves the old feed's first visible row into its entry. Choosing the
	 * already selected feed scrolls smoothly to the top instead.
	 */
	private void scrollToFeed(int pos, long feedId){

		if(feedMode == 0){ 

			if(selectedFeedId != feedId){

				feedsById.get(selectedFeedId).scrollPosition = getListView().getFirstVisiblePosition();
				getListView().setSelection(pos);
				selectedFeedId = feedId;
			}else{

				feedListView.smoothScrollToPosition(0);
			}

		}

	}

	/**
	 * Returns true only when the file existed and was handed to the adapter; a missing file leaves
	 * the adapter unchanged.
	 */
	private Boolean loadCachedFeed(String folder, String filename){

		Boolean result = false;

		File cache = FileUtils.getDirectory(EventApplication.getContext(), "feeds", folder, true, true);

		File feedData = new File(cache, filename);

		if(feedData.exists()){

			feedAdapter.loadFile(feedData);
			feedAdapter.notifyDataSetChanged();

			result = true;

		}

		return result;

	}

	/**
	 * Both arguments must be Strings at run time or the casts throw ClassCastException. Callers
	 * pass the feed id as messageType, and onLoadResult matches results by feed id.
	 */
	public <T> void downloadFeed(T directory, T filename, TaskCallback taskCallback, Long messageType){

		// The URL is the CloudDirectory preference + "Feeds/" + directory + filename, for example
		// "Feedinator/7/12/feed.json" after the cloud prefix.
		new FeedDownloadTask(taskCallback).execute(getPrefs().getString("CloudDirectory", "") + "Feeds/" + (String)directory + (String)filename, messageType);

	}

	@Override
	public <T> void onStatus(T newStatus) {

		// Whatever the status, a pending pull refresh is animated back and the list is shown.
		if(newStatus == FeedDownloadTask.DownloadStatus.NoDataConnection){
			AppUtils.showNoNetworkDialog(getActivity());
		}

		if(readyToRefresh){

			readyToRefresh = false;

			animateRefresh(0);

		}

		setListShown(true);

	}

	@Override
	public <T> void onLoadResult(T result) {

		TaskCallback.LoadResult cachedResult = ((TaskCallback.LoadResult)result);

		// Only results for the selected feed, or the 1001 sub-feed id, are handled; any other
		// result is ignored.
		if(cachedResult.feedId == selectedFeedId){
			
			if(readyToRefresh){

				readyToRefresh = false;

				animateRefresh(0);

				loadFeed(selectedFeedId, false);

			}else{

				// An empty list, or content marked as not loaded, is replaced right away;
				// otherwise only the notice appears, so the rows the user is reading stay in
				// place.
				if(feedListView.getChildCount() == 0 || !contentLoaded){

					loadFeed(selectedFeedId, false);

				}else{

					showNewContentNotice();

				}

				// Records the download time per group for the 15-minute check in applyCursor; the
				// refresh branch above does not update it.
				getPrefs().edit().putLong("feedinatorLastUpdate" + feedGroupId, System.currentTimeMillis()).commit();

			}
		}else if(cachedResult.feedId == 1001L){

			// open the first entry of the downloaded sub-feed
			JsonNode node = feedAdapter.getNode(0);

			if(node != null){

				// The node's Title and FeedID become the screen title and the sub-feed folder for
				// openFeedDetail.
				String title = node.get("Title").getValueAsText();
				String groupId = node.get("FeedID").getValueAsText();

				openFeedDetail(groupId, title);

			}
		}

	}

	@Override
	public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {

		Resources r = getActivity().getResources();

		android.support.v4.content.CursorLoader loader = null;

		// Only loader id 1 is known; any other id returns a null loader.
		if(id == 1){

			// quotes in the group id are doubled so it stays inside the SQL literal
			loader = new android.support.v4.content.CursorLoader(
					getActivity(),
					Uri.parse(String.format(r.getString(R.string.sql_uri), getActivity().getPackageName())), r.getStringArray(R.array.feedinator_projection), 
					"SELECT -1 AS _id, 1 AS InstanceID,"
					+ " -1 AS FeedinatorGroupID, '   All' AS Name,"
					+ " '' AS Description, '' AS URL, -101 AS ActionType,"
					+ " 0 AS ApiType, 0 AS DisplayFormat, 0 AS ShowImage, 0 AS ShowPostData"
					+ " UNION"
					+ " SELECT * FROM FeedinatorFeeds"
					+ " WHERE (FeedinatorFeeds.InstanceID = 0 OR "
					+ " FeedinatorFeeds.InstanceID = " + instanceId + ")"
					+ " AND FeedinatorFeeds.FeedinatorGroupId = '" + String.valueOf(feedGroupId).replace("'", "''") + "'",
					null, null);

		}

		return loader;
	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader,
			Cursor data) {

		applyCursor(loader, data);

	}

	/**
	 * Acts only when the cursor has at least two rows, meaning one real feed beside the "All" row.
	 * In mode 0, two rows show the single feed directly; three to five rows fill the slider; more
	 * than five use a dropdown.
	 */
	public void applyCursor(android.support.v4.content.Loader<Cursor> loader, Cursor cursor){

		switch(loader.getId()){

		case 1:

			if(cursor != null){
				FeedEntry fi;
				if(cursor.moveToFirst()){

					if(cursor.getCount() > 1){

						int feeds = cursor.getCount();
						if(feedMode == 0){

							do{
								fi = new FeedEntry();
								fi.feedId = cursor.getInt(cursor.getColumnIndex("_id"));
								fi.groupId = cursor.getInt(cursor.getColumnIndex("FeedinatorGroupID"));
								fi.name = cursor.getString(cursor.getColumnIndex("Name"));
								fi.description = cursor.getString(cursor.getColumnIndex("Description"));
								fi.url = cursor.getString(cursor.getColumnIndex("URL"));
								fi.scrollPosition = 0;

								// a single feed besides the "All" row is shown directly
								if(feeds == 2 && fi.feedId != -1){

									selectedFeedId = fi.feedId;

									loadWebUrl(fi.url);

									setListShown(loadCachedFeed("Feedinator/"+feedGroupId+"/"+fi.feedId+"/", "feed.json"));

									long lastUpdate = getPrefs().getLong("feedinatorLastUpdate" + feedGroupId, 0l);

									if(System.currentTimeMillis() > (lastUpdate +  (15 * 60000))){

										downloadFeed("Feedinator/"+feedGroupId+"/"+fi.feedId+"/", "feed.json", this, selectedFeedId);

									}

								}else if(fi.feedId != -1){

									// Other feeds are prefetched into the cache with no callback,
									// so their completion does not reach onLoadResult.
									downloadFeed("Feedinator/"+feedGroupId+"/"+fi.feedId+"/", "feed.json", null, null);

								}

								feedsById.put((long)fi.feedId, fi);
							}while(cursor.moveToNext());

							// The group's feed.json (the "All" row, -1) is fetched once feedsById
							// holds the rows its result loads. Defaults to 0, so a group never
							// downloaded is always refreshed; the window is 15 * 60000 = 900000 ms.
							long lastUpdate = getPrefs().getLong("feedinatorLastUpdate" + feedGroupId, 0l);

							// refresh the cached feed when it is older than 15 minutes
							if(System.currentTimeMillis() > (lastUpdate +  (15 * 60000))){

								downloadFeed("Feedinator/"+feedGroupId+"/", "feed.json", this, -1L);

							}

							// The cursor is rewound because the filter adapters below read it from
							// the first row.
							cursor.moveToFirst();

							if(feeds > 2){

								setupFilters();

								// With several feeds, the "All" feed starts selected.
								selectedFeedId = -1;

								if(feeds > 5){

									String[] from = { "Name" };
									int[] to = { android.R.id.button1 };
									String[] cols = new String[]{ "_id", "Name"};
									MatrixCursor emptyCursor = new MatrixCursor(cols);
									// A single placeholder row fills the dropdown before the
									// selection adapter is set.
									emptyCursor.addRow(new Object[]{-1,"loading..."});
									android.support.v4.widget.SimpleCursorAdapter dropAdapter = new android.support.v4.widget.SimpleCursorAdapter(getActivity(), android.R.layout.simple_spinner_item, emptyCursor, from, to, 0);

									filterView.setDropdownAdapter(dropAdapter);

									int current = cursor.getInt(cursor.getColumnIndex("_id"));
									from = new String[] { "Name" };
									to = new int[] { android.R.id.text1 };

									android.support.v4.widget.SimpleCursorAdapter selectedAdapter = new android.support.v4.widget.SimpleCursorAdapter(getActivity(), android.R.layout.simple_spinner_item, cursor, from, to, 0);
									selectedAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

									filterView.setDropdownSelection(selectedAdapter, "Select", current);

								}else{

									filterView.setSliderLazyLoad(true);

									filterView.clear();
									
									filterView.populateSlider(cursor, initialPosition, getPrefs().getString("ButtonTextColor", "FF40FF00"));

								}

							}

						}else{

							// With exactly one real feed, the cached list is shown before the rows
							// are rebuilt.
							Boolean groupFeedLoaded = cursor.getCount() == 2;
							if(groupFeedLoaded){

								setListShown(loadCachedFeed("Feedinator/"+feedGroupId+"/", "feed_list.json"));

							}

							do{
								fi = new FeedEntry();

								// The "All" row is skipped, so feedList and feed_list.json hold
								// only real feeds.
								if(cursor.getInt(cursor.getColumnIndex("_id")) != -1){
									fi.feedId = cursor.getInt(cursor.getColumnIndex("_id"));
									fi.groupId = cursor.getInt(cursor.getColumnIndex("FeedinatorGroupID"));
									fi.name = cursor.getString(cursor.getColumnIndex("Name"));
									fi.description = cursor.getString(cursor.getColumnIndex("Description"));
									fi.url = cursor.getString(cursor.getColumnIndex("URL"));

									// ActionType 2 rows keep type 2, so a click opens them through
									// openFeedDetail, and they are not prefetched. Every other row
									// keeps -101, so a click loads its feed in place.
									if(cursor.getInt(cursor.getColumnIndex("ActionType")) != 2){

										downloadFeed("Feedinator/"+feedGroupId+"/"+fi.feedId+"/", "feed.json", null, null); 

									}else{

										fi.actionType = cursor.getInt(cursor.getColumnIndex("ActionType"));

									}
									feedList.add(fi);

								}

							}while(cursor.moveToNext());

							File cache = FileUtils.getDirectory(EventApplication.getContext(), "feeds", "Feedinator/"+feedGroupId, true, false);
							File feedData = new File(cache, "feed_list.json");

							ObjectMapper mapper = new ObjectMapper();

							try {

								// feedList is written with its JsonProperty names and then loaded
								// back into the adapter, so the list rows come from this file. On
								// any write error the adapter keeps its previous content.
								mapper.writeValue(feedData, feedList);

								feedAdapter.loadFile(feedData);
								feedAdapter.notifyDataSetChanged();

								setListShown(true);

							} catch (JsonGenerationException e) {
								e.printStackTrace();
							} catch (JsonMappingException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}

						}

					}

				}
			}

			break;

		}

	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Clicks count only when the list is at rest (top 0), not while it is pulled down.
		JsonNode node = feedAdapter.getNode(position);

		if(node != null){

			if(feedListView.getTop() == 0){

				int actionType = node.get("ActionType").getValueAsInt();

				String name = node.get("Title").getValueAsText();

				switch(actionType){

				case -101:

					Log.v("TEST", ("Item Clicked " + position + "     action " + actionType + "  Show group feed"));

					// In modes other than 0 the row position is used as the feedList index.
					// contentLoaded is then cleared so the next result reloads the list.
					loadFeed(position, false);

					contentLoaded = false;

					break;
				case 1:

					String videoLink = "";

					// Only the first LinkList entry is used, and it is opened as video/mp4; an
					// empty link does nothing.
					if(node.get("LinkList").size() > 0){
						videoLink = node.get("LinkList").get(0).getTextValue();
					}

					if(videoLink.length() > 0){

						Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
						mediaIntent.setDataAndType(Uri.parse(videoLink), "video/mp4");

						startActivity(mediaIntent);

					}

					break;
				case 2:

					openFeedDetail(node.get("FeedID").getValueAsText(), name);

					break;
				case 3:

					Intent intent = new Intent();

					// The story screen receives the whole node as JSON text.
					intent.setClassName(getActivity().getPackageName(), String.format(getActivityPattern(), "FeedinatorStoryActivity"));
					intent.putExtra("com.dradetia.json_object", node.toString());

					startActivity(intent);
					break;
				case 4:

					// As with video, only the first LinkList entry is opened, and only when it is
					// non-empty.
					String webUrl = "";

					if(node.get("LinkList").size() > 0){

						webUrl = node.get("LinkList").get(0).getTextValue();

					}

					if(webUrl.length() > 0){

						AppUtils.openUrl(getActivity(), webUrl);

					}

					break;

				}

			}

		}

	}

	private boolean loadWebUrl(String url) {

		boolean result = true;

		if(url.length() > 0){

			contentLoaded = true;

			detailWebView.setVisibility(View.VISIBLE);

			if(!url.startsWith("http://") && !url.startsWith("https://")){

				url = "http://" + url;

			}

			detailWebView.loadUrl(url);

		}else{

			detailWebView.setVisibility(View.GONE);
			result = false;

		}

		return result;

	}

	/**
	 * Opens the sub-feed's cached feed.json under this group's folder; 1001 is also the id
	 * onLoadResult checks.
	 */
	private void openFeedDetail(String groupId, String title){

		File cache = FileUtils.getDirectory(EventApplication.getContext(), "feeds", "Feedinator/"+feedGroupId+"/" + groupId + "/", true, true);
		File detailFeedData = new File(cache, "feed.json");

		IntentLauncher.openScreen(getActivity(), getPrefs(), getFragmentManager(), 1001, -1L, title, detailFeedData.getPath());

	}

}
