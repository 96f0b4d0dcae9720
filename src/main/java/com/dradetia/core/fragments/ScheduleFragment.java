/*
 * Shows events as a grid of blocks with one column per location and one row per hour, fed by four
 * chained cursor loaders. onActivityCreated starts the time-interval loader. Its result fills the
 * tab bar and restarts the locations and timespan loaders. The timespan result sets the hour range
 * and row count, and the locations result sets the columns and headers. Whichever of those two
 * finishes second starts the events loader, which builds one BlockView per row. Tab picks,
 * favorite toggles and resumes rerun the timespan loader, which leads to a new events load once
 * locations have loaded.
 */
package com.dradetia.core.fragments;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradetia.core.AppResources;
import com.dradetia.core.activities.callbacks.ToggleChangeListener;
import com.dradetia.core.activities.callbacks.ToggleStateListener;
import com.dradetia.core.adapters.TabBarAdapter;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.FileUtils;
import com.dradetia.core.holders.ListItemData;
import com.dradetia.core.models.ItemCount;
import com.dradetia.core.views.BlockView;
import com.dradetia.core.views.BlocksLayout;
import com.dradetia.core.views.HorizontalScrollViewNoScroll;
import com.dradetia.core.views.ListFilterView;
import com.dradetia.core.views.ObservableScrollView;
import com.dradetia.core.views.ScrollViewNoScroll;
import com.dradetia.core.views.TimeRulerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class ScheduleFragment extends FlurryFragment
        implements LoaderManager.LoaderCallbacks, View.OnClickListener, ToggleChangeListener, ToggleStateListener, ObservableScrollView.OnScrollListener {


    /**
     * Set by onStateChanged; when true, the events selection also requires Like = 1.
     */
    private boolean favoritesOnly;

    /**
     * True from onActivityCreated until the first onResume, so that resume does not reload a
     * timespan the interval loader is about to request anyway.
     */
    private boolean resumeReloadPending;

    /**
     * Comes from the Selected_InstanceID preference, or -1 when it is absent, and is formatted
     * into the events, intervals and locations URIs.
     */
    private long instanceId;

    private String timeZoneId;
    /**
     * Formatted into the timespan URI. It is written by the interval loader (first row's _id) and
     * by FilterTabListener (the picked tab's id).
     */
    int selectedLocationId;
    /**
     * Times in seconds from the timespan row. They are multiplied by 1000 only when converted to
     * hours, and are used unscaled in the events selection.
     */
    private long rangeStart, rangeEnd;

    private ScrollViewNoScroll yAxisHeader;
    private HorizontalScrollViewNoScroll xAxisHeader;

    private BlocksLayout blocksLayout;

    private TimeRulerView timeRuler;
    private LinearLayout xAxisRuler;
    private ObservableScrollView blocksScroll;
    private ListFilterView filterView;

    private ViewGroup workspaceContainer;
    private View nowIndicator;

    private TextView emptyView;
    private String skinPathPattern;
    private String eventsUriFormat;
    private String sortOrder;
    private String[] projection;

    /**
     * Filled by the locations loader in cursor order. Its size gives the column count, and the
     * events load searches it to place each block.
     */
    private ArrayList<ItemCount> locations;

    /**
     * Registered in onResume and unregistered in onPause, so it only updates the now indicator
     * while the fragment is resumed.
     */
    private BroadcastReceiver timeChangeReceiver = new TimeChangeReceiver(this);
    /**
     * Tab index passed back to populateTabBar so the tab bar keeps the current pick when the
     * interval loader refills it.
     */
    int selectedFilterIndex;

    private boolean sortAscending = true;
    /**
     * Gate for the events loader: it is started only once both the timespan and the locations
     * results have arrived. Both are reset in onActivityCreated.
     */
    private boolean timespanLoaded, locationsLoaded;
    private boolean favoritesFilterActive;
    private ListFilterView.FilterListener filterTabListener = new FilterTabListener(this);

    /**
     * The loader callbacks use raw types, so the loader and data are cast to their cursor types
     * here.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        handleLoaderResult((Loader<Cursor>) loader, (Cursor) data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;

        // Only a sort order containing "StartDate DESC" turns off ascending mode. setSortOrder
        // must therefore run before this view is created.
        if (sortOrder != null && sortOrder.contains("StartDate DESC")) {
            sortAscending = false;
        }

        instanceId = getPrefs().getLong("Selected_InstanceID", -1);
        timeZoneId = getPrefs().getString("Selected_InstanceTimeZone",
                TimeZone.getDefault().getID());
        // Builds a format string of the form <skins dir>/<prefs name>/%1$s. Formatting it with
        // "hor_back.png" gives the full path of that skin image.
        skinPathPattern = new StringBuilder(
                FileUtils.getDirectory(getActivity(), "skins", false).getPath()).append("/")
                .append(getPrefsName()).append("/%1$s").toString();

        // With no container, nothing is inflated and null is returned, so none of the view fields
        // below get set.
        if (container != null) {
            v = (ViewGroup) inflater.inflate(AppResources.LayoutRes.schedule_fragment, null);
            setContentView(v);

            final ViewStub ws = (ViewStub) v.findViewById(AppResources.IdRes.workspace);
            workspaceContainer = (ViewGroup) ws.inflate();

            final Resources res = getActivity().getResources();

            blocksScroll = (ObservableScrollView) workspaceContainer.findViewById(AppResources.IdRes.blocks_scroll);
            blocksScroll.setOnScrollListener(this);
            blocksScroll.setHorizontalScrollEnabled(true);
            blocksScroll.setVerticalScrollEnabled(true);
            // Grid lines are one row height apart vertically and one column width apart
            // horizontally. The same column width is used for the header chips.
            blocksScroll.setHorizontalLineInterval(res.getDimensionPixelSize(AppResources.DimenRes.schedule_y_height));
            blocksScroll.setVerticalLineInterval(res.getDimensionPixelSize(AppResources.DimenRes.schedule_x_width));
            blocksScroll.setBackgroundDrawable(new BitmapDrawable(getResources(),
                    String.format(skinPathPattern, "hor_back.png")));

            yAxisHeader = (ScrollViewNoScroll) v.findViewById(AppResources.IdRes.y_axis);
            // The scroll view is handed both headers so that the axis rulers can follow the grid.
            blocksScroll.setYAxisHeader(yAxisHeader);

            xAxisHeader = (HorizontalScrollViewNoScroll) v.findViewById(AppResources.IdRes.x_axis);
            xAxisHeader.setBackgroundDrawable(new BitmapDrawable(getResources(),
                    String.format(skinPathPattern, "hor_xaxis.png")));
            blocksScroll.setXAxisHeader(xAxisHeader);

            timeRuler = (TimeRulerView) v.findViewById(AppResources.IdRes.y_axis_ruler);
            timeRuler.setTimeZone(timeZoneId);
            timeRuler.setSkinPath(skinPathPattern);
            xAxisRuler = (LinearLayout) v.findViewById(AppResources.IdRes.x_axis_ruler);

            blocksLayout = (BlocksLayout) workspaceContainer.findViewById(AppResources.IdRes.blocks);
            blocksLayout.setDrawingCacheEnabled(true);
            blocksLayout.setAlwaysDrawnWithCacheEnabled(true);
            blocksLayout.setTimeRulerView(timeRuler);
            blocksLayout.setSortAsc(sortAscending);

            nowIndicator = workspaceContainer.findViewById(AppResources.IdRes.blocks_now);

            emptyView = (TextView) v.findViewById(AppResources.IdRes.schedule_empty);
            // The empty message is filled with the lower-cased plural and singular event terms
            // from the preferences. Each defaults to an empty string.
            emptyView.setText(String.format(res.getString(AppResources.StringRes.sched_horiz_empty),
                    getPrefs().getString("TermEventPlural", "").toLowerCase(),
                    getPrefs().getString("TermEvent", "").toLowerCase()));
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setEventName("Grid Schedule");
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // Load state starts over here, so a recreated activity collects locations and waits for
        // both timespan and locations again.
        locations = new ArrayList<ItemCount>();
        timespanLoaded = locationsLoaded = false;
        BitmapDrawable tabBack = new BitmapDrawable(getResources(),
                String.format(skinPathPattern, "back_filter.png"));

        filterView = (ListFilterView) getView().findViewById(AppResources.IdRes.schedule_filters);
        filterView.setBackgrounds(tabBack, tabBack, tabBack);
        filterView.setOnTabBarChangeListener(filterTabListener);
        filterView.setupFilterBars(getPrefs(), "Sched", skinPathPattern);
        filterView.clear();
        selectedFilterIndex = 0;

        // Marks that the interval load below will lead to a timespan load, which lets the next
        // onResume skip its own reload.
        resumeReloadPending = true;
        getLoaderManager().restartLoader(5, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only resumes after the first one reload the timespan, to pick up changes made while the
        // fragment was paused.
        if (!resumeReloadPending)
            reloadTimespan();
        resumeReloadPending = false;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // A Handler created here on the main thread makes the receiver run there, where it may
        // touch views. TIME_TICK arrives once a minute.
        getActivity().registerReceiver(timeChangeReceiver, filter, null, new Handler());
    }

    /**
     * Restarts only the timespan loader. The events reload follows from its result when locations
     * are already loaded.
     */
    final void reloadTimespan() {
        getLoaderManager().restartLoader(6, null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(timeChangeReceiver);
    }

    @Override
    public void onClick(View view) {

        if (view instanceof BlockView) {

            FragmentActivity app = getActivity();

            ListItemData holder = ((BlockView) view).getFavHolder();
            // Flips the block's starred state and stores the change through AppUtils.
            if (((BlockView) view).getContainsStarred()) {
                ((BlockView) view).setContainsStarred(false);
                AppUtils.unmarkFavorite(app, getPrefs(), holder, 2);

                // Unstarring only reloads when the favorites filter is on, so that the unstarred
                // block drops out of the grid. Starring never reloads.
                if(favoritesFilterActive) {
                    reloadTimespan();
                }

            } else {
                ((BlockView) view).setContainsStarred(true);
                AppUtils.markFavorite(app, getPrefs(), holder, 2);
            }

            view.invalidate();
        }
    }

    /**
     * Shows the now indicator only when the current hour in the instance time zone lies within the
     * ruler's hours. When scrollToNow is set and the hour is in range, it asks for the indicator
     * to be brought on screen and returns true; in every other case it returns false.
     */
    boolean updateNowIndicator(boolean scrollToNow) {
        Calendar now = new GregorianCalendar(TimeZone.getTimeZone(timeZoneId));
        int hour = now.get(Calendar.HOUR_OF_DAY);
        boolean inRange = false;
        // Both ends are inclusive. With a ruler from 8 to 17, the indicator shows from 08:00 to
        // 17:59.
        if (hour >= timeRuler.getStartHour() && hour <= timeRuler.getEndHour()) {
            inRange = true;
        }

        if (inRange) {
            nowIndicator.setVisibility(View.VISIBLE);
        } else {
            nowIndicator.setVisibility(View.GONE);
        }

        if (inRange && scrollToNow) {
            // Half the scroll view's height is used as a zero-width rectangle on the indicator for
            // the request to bring it on screen.
            int y = blocksScroll.getHeight() / 2;
            nowIndicator.requestRectangleOnScreen(new Rect(0, y, 0, y), true);
            blocksLayout.requestLayout();
            return true;
        }
        return false;
    }

    @Override
    public void onScrollChanged(ObservableScrollView view) {
    }


    /**
     * Builds the where-clause for the events loader. Example: with a range of 1000 to 2000 and the
     * favorites filter on, it gives "StartDate >= 1000 AND EndDate <= 2000 AND Favorite = 1".
     */
    private String buildEventsSelection() {
        StringBuilder select = new StringBuilder();
        select.append("StartDate >= ").append(rangeStart);
        select.append(" AND ").append("EndDate <= ").append(rangeEnd).append("");
        if(favoritesFilterActive) {
            if (select.length() > 0)
                select.append(" AND ");
            select.append("Favorite").append(" = 1");
        }

        if (favoritesOnly) {
            if (select.length() > 0)
                select.append(" AND ");
            select.append("Like").append(" = 1");
        }


        return select.toString();
    }

    // Loader ids: 4 events, 5 time intervals, 6 timespan, 7 locations
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader loader = null;

        Resources res = getActivity().getResources();

        Uri uri = null;
        String selection = null;
        String[] selectionArgs = null;
        String orderBy = null;
        String[] projection = null;

        // The package name serves as the content authority, which is the first argument of every
        // URI format.
        String authority = getActivity().getPackageName();

        switch (id) {
            case 4:
                // eventsUriFormat and projection are set from outside and must be in place before
                // the events loader starts, since String.format throws on a null format.
                uri = Uri.parse(String.format(this.eventsUriFormat, authority, instanceId));
                projection = this.projection;
                selection = buildEventsSelection();
                orderBy = sortOrder;
                break;
            case 5:
                uri = Uri.parse(String.format(
                        res.getString(AppResources.StringRes.time_intervals_uri),
                        authority, instanceId));
                projection = res.getStringArray(AppResources.ArrayRes.time_intervals_projection);
                orderBy = res.getString(AppResources.StringRes.time_intervals_sort);
                break;
            case 6:
                // Unlike the other URIs, this one is keyed by selectedLocationId rather than
                // instanceId.
                uri = Uri.parse(String.format(
                        res.getString(AppResources.StringRes.timespan_uri), authority,
                        selectedLocationId));
                projection = res.getStringArray(AppResources.ArrayRes.timespan_projection);
                break;
            case 7:
                uri = Uri.parse(String.format(
                        res.getString(AppResources.StringRes.locations_uri),
                        authority, instanceId));
                projection = res.getStringArray(AppResources.ArrayRes.locations_projection);
                orderBy = res.getString(AppResources.StringRes.locations_sort);
                break;
            // Ids other than 4 to 7 get no loader.
            default:

                return loader;
        }

        loader = new CursorLoader(getActivity(), uri, projection, selection, selectionArgs,
                orderBy);
        return loader;
    }

    /**
     * Handles results by loader id. Interval results lead to timespan and locations loads, and
     * those two lead to an events load. Events results rebuild every block.
     */
    public void handleLoaderResult(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == 4) {

            // Events can arrive after the fragment has left its activity, and the block views
            // below need it.
            if (getActivity() == null) {
                return;
            }

            // Clears the previous blocks so that a reload replaces the grid instead of adding to
            // it.
            blocksLayout.resetViews();

            long firstStart = 0L;
            int currentGlobal = 0, globalPos = 0;

            if (cursor.moveToFirst()) {

                emptyView.setVisibility(View.GONE);
                this.blocksScroll.setVisibility(View.VISIBLE);
                xAxisHeader.setVisibility(View.VISIBLE);
                yAxisHeader.setVisibility(View.VISIBLE);

                do {

                    String eventId = cursor.getString(cursor.getColumnIndex("_id"));
                    String title = cursor.getString(cursor.getColumnIndex("Name"));
                    String published = cursor.getString(cursor.getColumnIndex("Description"));
                    String location = cursor.getString(cursor.getColumnIndex("Location"));

                    // Dates are stored in seconds and converted to milliseconds for BlockView and
                    // timeRuler.timeToPixel.
                    long startDate = cursor.getLong(cursor.getColumnIndex("StartDate")) * 1000;
                    if(cursor.isFirst()) firstStart = startDate;

                    long endtDate = cursor.getLong(cursor.getColumnIndex("EndDate")) * 1000;
                    int like = cursor.getInt(cursor.getColumnIndex("Favorite"));
                    boolean containsStarred = false;
                    if(like == 1) containsStarred = true;

                    LocationIdMatcher matcher = new LocationIdMatcher(this);
                    // The block's column comes from ItemCount.findCountMatching, given the row's
                    // LocationID, the loaded locations and an id matcher. The first row's result
                    // also sets the horizontal scroll target.
                    currentGlobal = ItemCount.findCountMatching(cursor.getInt(cursor.getColumnIndex("LocationID")), locations, matcher);

                    int col = currentGlobal;
                    if(cursor.isFirst()) globalPos = currentGlobal;

                    BlockView newProgram = new BlockView(getActivity(), skinPathPattern, eventId,
                            title, startDate, endtDate, timeZoneId, containsStarred, col);

                    newProgram.setDescription(published);
                    newProgram.setLocation(location);
                    newProgram.setOnClickListener(this);
                    blocksLayout.addBlockView(newProgram);

                } while (cursor.moveToNext());

                // Only ascending grids scroll to the first event. With a column width of 200 and
                // globalPos 2, tempX is 400, then 350 after the margin.
                if (sortAscending) {
                    int tempX = this.blocksScroll.getVerticalLineInterval() * globalPos;
                    // Margins of 50 and 20 pixels are subtracted only when the offset exceeds
                    // them, so the target never goes negative.
                    tempX = tempX > 50 ? tempX - 50 : tempX;
                    int tempY = timeRuler.timeToPixel(firstStart);
                    tempY = tempY > 20 ? tempY - 20 : tempY;
                    this.blocksScroll.scrollToPosition(tempX, tempY);
                    this.blocksScroll.scrollHorizontallyTo(tempX);
                    this.blocksScroll.scrollVerticallyTo(tempY);
                }

                blocksScroll.invalidate();

                // Posted so that the scroll to the now indicator happens after the event scroll
                // above.
                getActivity().runOnUiThread(new ScrollToNowTask(this));
            } else {
                // An empty result hides the grid and both axes and shows the message.
                emptyView.setVisibility(View.VISIBLE);
                this.blocksScroll.setVisibility(View.GONE);
                xAxisHeader.setVisibility(View.GONE);
                yAxisHeader.setVisibility(View.GONE);
            }
        } else if (loader.getId() == 5) {

            // The tab bar appears only when there is more than one interval. With no interval,
            // selectedLocationId keeps its previous value.
            if (cursor.moveToFirst())
                this.selectedLocationId = cursor.getInt(cursor.getColumnIndex("_id"));
            // The tab bar reads from the interval cursor itself and starts at selectedFilterIndex.
            // The button colour defaults to FF40FF00.
            if (cursor.getCount() > 1 && cursor.moveToFirst()) {

                TabBarAdapter adapter = new TabBarAdapter(getActivity(), cursor, skinPathPattern);
                filterView.populateTabBar(adapter, selectedFilterIndex,
                        getPrefs().getString("ButtonTextColor", "FF40FF00"));
                filterView.setVisibility(View.VISIBLE);

            } else {
                filterView.setVisibility(View.GONE);
            }
            // Locations and timespan load independently; the events load starts after whichever of
            // them finishes last.
            getLoaderManager().restartLoader(7, null, this);
            getLoaderManager().restartLoader(6, null, this);
        } else if (loader.getId() == 6) {
            if (cursor.moveToFirst()) {
                // Start and End are in seconds and converted to hours in the instance time zone. A
                // row from 08:00 to 17:00 gives a start of 8 and an end of 17.
                rangeStart = cursor.getLong(cursor.getColumnIndex("Start"));
                rangeEnd = cursor.getLong(cursor.getColumnIndex("End"));

                Calendar cal = new GregorianCalendar(TimeZone.getTimeZone(timeZoneId));
                cal.setTimeInMillis(rangeStart * 1000);
                int start = cal.get(Calendar.HOUR_OF_DAY);
                cal.setTimeInMillis(rangeEnd * 1000);
                int end = cal.get(Calendar.HOUR_OF_DAY);

                timeRuler.setVisibleRange(start, end, sortAscending);

                // Ascending grids get one extra row for the end hour. Example: 8 to 17 gives 10
                // rows ascending and 9 descending; a range past midnight counts 24 more.
                int ys = sortAscending ? end - start + 1 : end - start;
                if (end < start) ys += 24;
                blocksScroll.setHorizontalLineCount(ys);
                timeRuler.requestLayout();

                timespanLoaded = true;
                // The events load waits for locations, because it needs them to choose each
                // block's column.
                if (locationsLoaded)
                    getLoaderManager().restartLoader(4, null, this);

            }
        } else if (loader.getId() == 7 && cursor.moveToFirst()) {
            do {
                int tempInt = cursor.getInt(cursor.getColumnIndex("_id"));
                String tempString = cursor.getString(cursor.getColumnIndex("Name"));
                // The cursor position is 0-based, so the first location is stored with 0.
                int colCount = cursor.getPosition();
                ItemCount temp = new ItemCount(tempInt, tempString, colCount);
                locations.add(temp);
            } while (cursor.moveToNext());

            buildLocationHeaders();

            // One vertical grid line interval per location, matching the column count set in
            // buildLocationHeaders.
            this.blocksScroll.setVerticalLineCount(locations.size());
            blocksScroll.invalidate();

            locationsLoaded = true;
            // If the timespan already arrived, this result is the last one needed before the
            // events load.
            if (timespanLoaded)
                getLoaderManager().restartLoader(4, null, this);
        }
    }

    /**
     * Sets one grid column per location and adds a centred header label for each, in list order,
     * to the x-axis ruler. Existing labels are not removed.
     */
    private void buildLocationHeaders() {

        blocksLayout.setColumnCount(locations.size());


        final Resources r = getActivity().getResources();
        // The same params object is given to every chip, so all headers share the column width and
        // fill the ruler's height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(r
                .getDimensionPixelSize(AppResources.DimenRes.schedule_x_width),
                LinearLayout.LayoutParams.MATCH_PARENT);

        for (int i = 0; i < locations.size(); i++) {
            ItemCount item = locations.get(i);
            TextView chip = new TextView(getActivity());
            chip.setLayoutParams(params);
            chip.setGravity(Gravity.CENTER);
            chip.setText(item.getLabel());
            chip.setTextAppearance(getActivity(), AppResources.StyleRes.x_header_text);
            xAxisRuler.addView(chip);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onToggled(boolean on, boolean reload) {
        // Controls the Favorite = 1 clause of the events selection, which takes effect on the next
        // load.
        this.favoritesFilterActive = on;
        if(reload)
            reloadTimespan();
    }

    @Override
    public void onStateChanged(boolean on, boolean reload) {
        // Controls the Like = 1 clause of the events selection. Without reload, the change waits
        // for the next load.
        this.favoritesOnly = on;
        if(reload)
            reloadTimespan();
    }

    /**
     * Format taking the authority and the instance id in that order. It is used only for the
     * events URI.
     */
    public void setEventsUriFormat(String eventsUriFormat) {
        this.eventsUriFormat = eventsUriFormat;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }
    public void setProjection(String[] projection) {
        this.projection = projection;
    }



}
