/*
 * Lists the scavenger hunt items of the selected instance through a CursorLoader, shows the
 * player's score and goal above the list, and opens an item screen when a row is clicked.
 * onCreateView places the inherited list view in the inflated layout below the filters row.
 * onActivityCreated styles the list and its empty text, creates the adapter with no cursor, reads
 * the instance id and threshold from preferences, and starts loader 0. Each resume reloads the
 * score and restarts the loader, and bindCursor swaps the resulting cursor into the adapter; the
 * first resume also schedules a one-time help hint.
 */
package com.dradetia.core.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetia.core.AppResources.ArrayRes;
import com.dradetia.core.AppResources.DimenRes;
import com.dradetia.core.AppResources.IdRes;
import com.dradetia.core.AppResources.LayoutRes;
import com.dradetia.core.AppResources.StringRes;
import com.dradetia.core.AppResources.StyleRes;
import com.dradetia.core.adapters.ScavengerListAdapter;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.ColorUtils;
import com.dradetia.core.helpers.FileUtils;
import com.dradetia.core.helpers.ImageLoader;

/**
 * Fragment listing the scavenger hunt items together with the score and goal.
 */
public class ScavengerListFragment extends AnalyticsListFragment implements AbsListView.OnScrollListener, LoaderManager.LoaderCallbacks<Cursor> {
  /**
   * Starts with a null cursor; each cursor comes from loader 0 and is put in or taken out through
   * swapCursor.
   */
  private ScavengerListAdapter adapter;
  private String              contentUri;
  private String              pageTitle       = "Scavenger Hunt";
  Handler                     handler         = new Handler();
  private int                 fragmentType    = 197;
  /**
   * Set to the _id of the first row whenever a non-empty cursor arrives, and saved under "curID".
   */
  private long                selectedItemId  = -1;
  private long                selectedInstanceId;
  private int                 currentChoice   = 0;
  private TextView            scoreView;
  private int                 score           = 0;
  private int                 scavengerThreshold;
  private TextView            goalView;
  private TextView            goalLabelView;
  private int                 listType        = 5;

  private String              emptyText;

  public ScavengerListFragment() {
    super();
    this.setLayoutId(LayoutRes.scavenger_list_fragment);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // super supplies the list content view, which goes in at child index 1 of the inflated layout,
    // below IdRes.list_filters, and fills the space that remains.
    View content = super.onCreateView(inflater, container, savedInstanceState);
    RelativeLayout layout = (RelativeLayout) inflater.inflate(getLayoutId(), container, false);
    RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    contentParams.addRule(RelativeLayout.BELOW, IdRes.list_filters);
    layout.addView(content, 1, contentParams);
    return layout;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    Resources res = getResources();
    ListView lv = getListView();
    lv.setDividerHeight(res.getDimensionPixelSize(DimenRes.data_list_divider));
    lv.setSelector(android.R.color.transparent);
    lv.setCacheColorHint(res.getColor(android.R.color.transparent));
    lv.setClickable(true);
    lv.setFocusable(true);
    lv.setItemsCanFocus(true);
    lv.setFastScrollEnabled(true);
    lv.setOnScrollListener(this);

    setEmptyText(emptyText);

    // The cast requires the list's empty view to be a TextView.
    TextView emptyTxt = (TextView) lv.getEmptyView();
    // When "TextColor" is unset, the color string "FF40FF00" is parsed instead.
    emptyTxt.setTextColor(ColorUtils.parseColor(getPrefs().getString("TextColor", "FF40FF00")));
    emptyTxt.setTextAppearance(getActivity(), StyleRes.data_list_empty_text);
    emptyTxt.setBackgroundResource(android.R.color.transparent);
    emptyTxt.setPadding(25, 25, 25, 25);
    emptyTxt.setGravity(Gravity.CENTER);

    // -1 when no instance is stored; onCreateLoader formats this id into the content URI, so it
    // has to be read before initLoader runs below.
    selectedInstanceId = getPrefs().getLong("Selected_InstanceID", -1);
    StringBuilder skinPathBuilder = new StringBuilder(FileUtils.getDirectory(getActivity(), "skins", false, true).getPath());
    skinPathBuilder.append("/").append(getSkinName()).append("/%1$s");
    adapter = new ScavengerListAdapter(getActivity(), null, getPrefs(), getResources(), getSkinName());
    setListAdapter(adapter);

    scoreView = (TextView) getActivity().findViewById(IdRes.scavenger_list_score);
    // The threshold is stored as a string; a non-numeric value makes parseInt throw
    // NumberFormatException.
    scavengerThreshold = Integer.parseInt(getPrefs().getString("ScavengerThreshold", "0"));
    goalView = (TextView) getActivity().findViewById(IdRes.scavenger_list_goal);
    goalLabelView = (TextView) getActivity().findViewById(IdRes.scavenger_list_goal_label);

    // A threshold of 0 means no goal is set, and updateGoal then shows the total available points
    // instead.
    updateGoal(scavengerThreshold);

    scoreView = (TextView) getActivity().findViewById(IdRes.scavenger_list_score);

    // initLoader reuses an existing loader 0 when there is one; onCreateLoader runs only when none
    // exists yet.
    getLoaderManager().initLoader(0, null, this);
  }

  @Override
  public void onResume() {
    super.onResume();
    score = getPrefs().getInt("ScavengerScore", 0);
    // "%,d" groups thousands, so 12345 shows as "12,345" with the locale's separator.
    scoreView.setText(String.format("%,d", score));
    // Re-querying on every resume brings changes made on the item screen into the list on return.
    reloadContent();
    // Show the help hint only the first time
    final int status = getPrefs().getInt("SHHelpStatus", 0);
    if (status < 1) {
      AppPreferences.PreferencesEditor edit = getPrefs().edit();
      // Status 0 posts the hint and records 1 in the same commit, so later resumes skip this
      // block.
      if (status == 0) {
        // Removing any pending post first keeps the hint from being queued twice.
        handler.removeCallbacks(helpRunnable);
        handler.postDelayed(helpRunnable, 700L);
        edit.putInt("SHHelpStatus", 1);
      }
      edit.commit();
    }
  }

  Runnable helpRunnable = new CallbackRemover(this);

  @Override
  public void onDestroy() {
    // The adapter's image loader is released and its reference dropped before the fragment goes
    // away.
    adapter.getStyle().release();
    adapter.setStyle((ImageLoader) null);
    super.onDestroy();
  }

  @Override
  public void onSaveInstanceState(Bundle out) {
    super.onSaveInstanceState(out);
    out.putInt("curChoice", currentChoice);
    out.putLong("curID", selectedItemId);
  }

  public void reloadContent() {
    // Requires the fragment to be attached, since the loader manager and the activity are used.
    if (isAdded()) {
      setEmptyText("No Scavenger Items");
      Bundle args = new Bundle();
      args.putLong("Selected_InstanceID", selectedInstanceId);
      // restartLoader drops the previous result and calls onCreateLoader again, so the URI is
      // rebuilt from the current selectedInstanceId.
      getLoaderManager().restartLoader(0, null, this);
    }
  }

  public void onScrollStateChanged(AbsListView view, int scrollState) {
  }

  public void onLoaderReset(Loader<Cursor> arg0) {
    // Resetting loader 0 takes the cursor out of the adapter, so the adapter holds no cursor the
    // loader has released.
    if (arg0.getId() == 0) {
      adapter.swapCursor(null);
    }
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    bindCursor(loader, cursor);
  }

  public void bindCursor(Loader<Cursor> arg0, Cursor cur) {
    if (arg0.getId() == 0) {
      // moveToFirst is false on an empty cursor, and selectedItemId then keeps its earlier value.
      if (cur.moveToFirst()) {
        selectedItemId = cur.getLong(cur.getColumnIndex("_id"));
      }

      adapter.swapCursor(cur);

      // The list fades in only while the fragment is resumed; otherwise it appears at once.
      if (isResumed()) {
        setListShown(true);
      } else {
        setListShownNoAnimation(true);
      }
    }
  }

  public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
    Resources res = getActivity().getResources();
    // The URI format resource receives the package name and the selected instance id as its two
    // arguments.
    Uri uri = Uri.parse(String.format(res.getString(StringRes.scavenger_list_uri),
        getActivity().getPackageName(),
        selectedInstanceId));
    // No selection or selection arguments are used; projection and sort order come from resources.
    return new CursorLoader(getActivity(), uri,
        res.getStringArray(ArrayRes.scavenger_list_projection),
        null,
        null,
        res.getString(StringRes.scavenger_list_sort));
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    Intent i = new Intent();
    Bundle b = new Bundle();
    // Through the activity pattern this names "<package>.activities.ScavengerItemActivity".
    i.setClassName(getActivity().getPackageName(), String.format(getActivityPattern(), "ScavengerItemActivity"));
    // id is the row id the adapter reports for the clicked position.
    b.putLong("com.dradetia.id", id);
    b.putInt("com.dradetia.pos", position);
    b.putInt("com.dradetia.ftype", fragmentType);
    b.putInt("com.dradetia.type", listType);
    b.putString("com.dradetia.uri", contentUri);
    b.putString("com.dradetia.pagetitle", pageTitle);
    i.putExtras(b);
    startActivity(i);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  public void setListType(int listType) {
    this.listType = listType;
  }

  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
  }

  /**
   * A goal of 0 switches the label to "Max Points: " and shows AppUtils.getScavengerTotalPoints();
   * any other goal is shown as given with the label left as it is, so 2500 appears as "2,500".
   */
  public void updateGoal(int goal) {
    final String format = "%,d";
    if (goal == 0) {
      goalLabelView.setText("Max Points: ");
      goal = AppUtils.getScavengerTotalPoints();
    }
    goalView.setText(String.format(format, goal));
  }

}
