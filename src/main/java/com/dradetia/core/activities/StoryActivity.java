/*
 * Shows a swipeable pager of stories opened at one story, with an optional share button in the
 * action bar. onCreate reads the story id, type, sort order and display flags from the intent,
 * styles the action bar from the skin, and starts the pager with a one-row cursor holding only the
 * requested id. When swiping or navigation buttons are on, a cursor loader fetches every story of
 * the selected instance and scrollToStory swaps that cursor in at the requested story's position.
 * With sharing on, the share intent is rebuilt from the shown page's title and link when that page
 * finishes loading.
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
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dradetia.core.AppResources;
import com.dradetia.core.activities.callbacks.TextCallback;
import com.dradetia.core.adapters.StoryPagerAdapter;
import com.dradetia.core.constants.SearchOptions;
import com.dradetia.core.constants.WidgetOptions;
import com.dradetia.core.fragments.StoryFragment;
import com.actionbarsherlock.widget.ShareProvider;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.ColorUtils;
import com.dradetia.core.helpers.StringUtils;

public class StoryActivity extends BaseFragmentActivity implements
		LoaderManager.LoaderCallbacks<Cursor>, TextCallback {
	protected long instanceId;
	private ViewPager pager;
	StoryPagerAdapter pagerAdapter;
	private ShareProvider shareProvider;
	private String sortOrder;
	private int type;
	private long storyId;
	private boolean shareEnabled;
	private boolean navButtons;
	private boolean swipeEnabled;
	private boolean navigable;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		setScreenName("Story");
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.story);

		shareEnabled = AppPreferences
				.isEnabled(SearchOptions.ShareStatus);
		navButtons = AppPreferences.isEnabled(
				SearchOptions.ShowNavigationButtons);
		swipeEnabled = AppPreferences.isEnabled(SearchOptions.SwipeTo);
		// Only when swiping or navigation buttons are on is the full story list loaded.
		navigable = swipeEnabled || navButtons;

		final Resources resources = getResources();
		final ViewGroup rootView = (ViewGroup) findViewById(AppResources.IdRes.story_layout_root);
		final BitmapDrawable backgroundDrawable = new BitmapDrawable(resources,
				String.format(getSkinPathPattern(), "back_detail.png"));
		rootView.setBackgroundDrawable(backgroundDrawable);
		setRootView(rootView);

		final Bundle inputBundle = this.getIntent().getExtras();
		// -1 when no instance is selected; the value is formatted into the stories URI.
		instanceId = getPrefs().getLong("Selected_InstanceID", -1);
		// The launching intent must carry extras; inputBundle is used without a null check.
		storyId = inputBundle.getLong("com.dradetia.id");
		type = inputBundle.getInt("com.dradetia.type");

		final String actionText = inputBundle
				.getString("com.dradetia.actiontext");
		sortOrder = inputBundle.getString("com.dradetia.sort");
		final String titleText = inputBundle.getString("com.dradetia.pagetitle");
		final boolean isShowDate = inputBundle.getBoolean("com.dradetia.showDate");
		final boolean isShowImage = inputBundle.getBoolean("com.dradetia.showImage");

		ActionBar ab = getSupportActionBar();
		ab.setBackgroundDrawable(new BitmapDrawable(resources, String.format(
				getSkinPathPattern(), "back_title.png")));
		ab.setDisplayHomeAsUpEnabled(true);

		if (!AppPreferences
				.isEnabled(WidgetOptions.HideTitles)) {
			ab.setTitle(titleText);
			setTitleTextColor(ab, ColorUtils.parseColor(getPrefs().getString(
					"TitleColor", "FF40FF00")));
		} else {
			ab.setDisplayShowTitleEnabled(false);
		}

		// Type 8 uses the news story layout, any other type the social one; a layout extra
		// overrides both.
		int defaultFragment = type == 8 ? AppResources.LayoutRes.news_story_fragment
				: AppResources.LayoutRes.social_story_fragment;

		// start with the single requested story until the full list is loaded
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id" });
		// The single row's _id is the requested story, so position 0 shows it even when no loader
		// runs.
		cursor.addRow(new Object[] { storyId });

		int layout = inputBundle.getInt(
				"com.dradetia.story_fragment_layout", defaultFragment);
		pagerAdapter = new StoryPagerAdapter(
				getSupportFragmentManager(), cursor, type, isShowDate, isShowImage, actionText, layout);

		pager = (ViewPager) findViewById(AppResources.IdRes.story_pager);
		pager.setAdapter(pagerAdapter);

		if (shareEnabled) {
			pager.setOnPageChangeListener(new StoryPageChangeListener(this));
		}

		// Without navigation the pager keeps the one-row cursor and shows only this story.
		if (navigable)
			this.getSupportLoaderManager().initLoader(0, null, this);
	}

	@Override
	protected void onDestroy() {
		AppUtils.releaseView(getRootView());
		this.setRootView(null);
		super.onDestroy();
		SQLiteDatabase.releaseMemory();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		final Resources resources = getResources();
		// The URI comes from the stories_uri format filled with the package name and instance id,
		// ordered by the sort passed in the intent.
		CursorLoader cursorLoader = new CursorLoader(
				this,
				Uri.parse(String.format(
						resources.getString(AppResources.StringRes.stories_uri),
						getPackageName(), instanceId)),
				resources.getStringArray(AppResources.ArrayRes.stories_projection), null, null,
				sortOrder);
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor c) {
		scrollToStory(arg0, c);
	}

	public void scrollToStory(Loader<Cursor> loader, Cursor c) {
		if (c == null || pagerAdapter == null || pager == null)
			return;

		// Position is the index of the row whose _id equals storyId; e.g. ids 5, 9, 12 with
		// storyId 9 give 1. With no match the loop runs past the last row and position equals the
		// row count.
		int position = 0;
		if (c.moveToFirst()) {
			do {
				if (storyId == c.getLong(c.getColumnIndex("_id")))
					break;
				position++;
			} while (c.moveToNext());
		}

		// The position goes to the adapter with the cursor and the pager then jumps there, so the
		// opened story stays on screen after the swap.
		pagerAdapter.setCursor(c, position);
		pagerAdapter.notifyDataSetChanged();
		pager.setCurrentItem(position);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		if (pagerAdapter != null) {
			// The adapter drops the loader's cursor on reset so it stops using a cursor the loader
			// is releasing.
			pagerAdapter.setCursor(null, 0);
		}
	}

	@Override
	public void onText(String text) {
		AppUtils.openUrl(this, text);
	}

	final void updateShareIntent(String shareText, String link) {
		// Share text is "title link", or only the link when the title is empty; e.g. "Budget
		// passes" with link L gives "Budget passes L".
		final StringBuilder sb = new StringBuilder();
		if (!StringUtils.isEmpty(shareText)) {
			sb.append(shareText);
			sb.append(" ");
		}
		sb.append(link);

		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
		shareIntent.setType("text/plain");
		// A page may load before the options menu is built, so either method may create the
		// provider; both use share_history.xml.
		if (shareProvider == null) {
			shareProvider = new ShareProvider(this);
			shareProvider.setShareHistoryFileName("share_history.xml");
		}
		shareProvider.setShareIntent(shareIntent);
	}

	/**
	 * Called by a page once its story has loaded. The page on screen gives the share text, so the
	 * story opened can be shared before any page change.
	 */
	public void onStoryLoaded(StoryFragment page) {
		// Only the page on screen updates the share intent, so pages the pager builds off screen
		// do not replace it.
		if (shareEnabled && pagerAdapter.getCurrentFragment() == page)
			updateShareIntent(page.getTitle(), page.getLink());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		if (shareEnabled) {
			if (shareProvider == null) {
				shareProvider = new ShareProvider(this);
				shareProvider.setShareHistoryFileName("share_history.xml");
			}

			menu.add(0, AppResources.IdRes.story_share_action_item, 0,
					"Share")
					.setActionProvider(shareProvider)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// Up in the action bar closes the screen; every other item returns false.
		if (item.getItemId() == android.R.id.home) {
			finish();
			handled = true;
		}

		return handled;
	}
}
