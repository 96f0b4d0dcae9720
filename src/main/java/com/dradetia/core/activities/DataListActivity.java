/*
 * Hosts a list screen whose content, layout and options all come from the launching intent's
 * extras and from preferences keyed by a prefix built from the list type and number. onCreate
 * picks a grid or a list fragment through setupListFragment and stores that one fragment as both
 * the favorites and the likes filter. Action-bar buttons, the back key and search are then routed
 * to it. Ads are requested on each resume and released on pause. A sliding menu and a cloud sync
 * are started when preferences enable them, and the menu reports item taps back through
 * onRecordSaved.
 */
package com.dradetia.core.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dradetia.core.AppResources;
import com.dradetia.core.activities.callbacks.MessageCallback;
import com.dradetia.core.activities.callbacks.RecordCallback;
import com.dradetia.core.activities.callbacks.ToggleChangeListener;
import com.dradetia.core.activities.callbacks.ToggleStateListener;
import com.dradetia.core.ads.AdManager;
import com.dradetia.core.ads.AdType;
import com.dradetia.core.ads.AdView;
import com.dradetia.core.ads.InterstitialAd;
import com.dradetia.core.tasks.CloudSyncTask;
import com.dradetia.core.constants.RatingOptions;
import com.dradetia.core.constants.ListOptions;
import com.dradetia.core.constants.ScreenMode;
import com.dradetia.core.constants.WidgetOptions;
import com.dradetia.core.fragments.DataListFragment;
import com.dradetia.core.fragments.MenuFragment;
import com.dradetia.core.fragments.ScheduleFragment;
import com.dradetia.core.fragments.dialogs.InterstitialDialog;
import com.dradetia.core.fragments.dialogs.SortDialogFragment;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.ColorUtils;
import com.dradetia.core.helpers.IntentLauncher;
import com.slidingmenu.lib.SlidingMenu;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataListActivity extends BaseFragmentActivity implements RecordCallback, AdManager.AdListener {

    /**
     * Preference key prefix from AppPreferences.getKeyPrefix(listType, listNumber); most per-list
     * option lookups use it.
     */
    private String listKey;

    /**
     * Created only by setupSlidingMenu, which onCreate calls only when the MenuType preference is
     * 2.
     */
    private SlidingMenu slidingMenu;

    private int listType;

    /**
     * Current on/off state of the favorites and likes action buttons; each tap flips it and swaps
     * the icon.
     */
    private boolean favoritesSelected;
    private boolean likesSelected;

    private boolean gridHorizontal;
    private boolean gridVertical;
    /**
     * True when the current orientation has grid mode enabled: landscape with gridHorizontal, or
     * portrait with gridVertical.
     */
    private boolean gridLayout;
    private boolean landscape;

    /**
     * Cleared at the end of onCreate and set again at the end of every onResume, so only the
     * resume right after creation sees false.
     */
    private boolean firstResume = true;

    /**
     * Ad delivered by onAdReady and kept so onPause can hide and drop it.
     */
    private AdView adView;

    /**
     * Comes from the intent; when set, the favorites filter starts enabled and the favorites
     * button is not offered.
     */
    private boolean favoritesOnly;

    private boolean likesOnly;

    /**
     * The list fragment set by setupListFragment; it receives favorites toggles and the sort and
     * search calls.
     */
    private ToggleChangeListener favoritesFilter;

    private boolean searchActive;
    /**
     * Set by subclasses through setSearchActive; while true in list mode, back clears the search
     * instead of leaving.
     */
    private ToggleStateListener likesFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle extras = getIntent().getExtras();
        listType = extras.getInt("com.dradetia.list_type");
        int listNumber = extras.getInt("com.dradetia.generic_list_number", 0);
        // Example: list type 3 with no generic_list_number uses number 0, so every option below is
        // read under getKeyPrefix(3, 0).
        listKey = AppPreferences.getKeyPrefix(listType, listNumber);

        gridHorizontal = AppPreferences.isEnabled(listKey, ListOptions.ShowGridHorizontal);
        gridVertical = AppPreferences.isEnabled(listKey, ListOptions.ShowGridVertical);

        // Only a horizontal grid lets the screen rotate; otherwise the activity is locked to
        // portrait, so gridHorizontal decides whether a landscape grid can ever appear.
        if (gridHorizontal) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(extras.getInt("com.dradetia.activity_layout"));

        final Resources res = getResources();
        final View rootView = findViewById(AppResources.IdRes.layout_root);
        setRootView(rootView);

        landscape = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Worked case: in portrait with gridVertical false and gridHorizontal true, landscape is
        // false and so is the result, so a list fragment is used.
        gridLayout = landscape && gridHorizontal || (!landscape && gridVertical);

        rootView.setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPathPattern(), "back_list.png")));

        // Must run before the filter calls below, because it is what assigns favoritesFilter and
        // likesFilter.
        setupListFragment(extras);

        getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPathPattern(), "back_title.png")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (!AppPreferences.isEnabled(WidgetOptions.HideTitles)) {
            getSupportActionBar().setTitle(extras.getString("com.dradetia.pagetitle"));
            setTitleTextColor(getSupportActionBar(), ColorUtils.parseColor(getPreferences().getString("TitleColor", "FF40FF00")));
        } else {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        favoritesOnly = extras.getBoolean("com.dradetia.favoritesonly");
        // Seeds the fragment's filters from the intent; the second argument is false here and true
        // when the user taps a button.
        favoritesFilter.onToggled(favoritesOnly, false);

        likesOnly = extras.getBoolean("com.dradetia.likesonly");
        likesFilter.onStateChanged(likesOnly, false);

        // Makes the first onResume after creation take the branch that may request an
        // interstitial.
        firstResume = false;

        startCloudSync(listKey);

        final int menuType = getPreferences().getInt("MenuType", 1);
        if (menuType == 2) {
            setupSlidingMenu();
            // Open the sliding menu once on the very first start
            if (getPreferences().getBoolean("isFirstTimeRunning", true)) {
                slidingMenu.showMenu(true);
                getPreferences().edit().putBoolean("isFirstTimeRunning", false).commit();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Grid screens never request ads. The resume that follows onCreate may ask for any ad type
        // when interstitials are enabled for list pages; every later resume asks only for a bottom
        // banner.
        if (!gridLayout && AppPreferences.isEnabled("AdsEnabledFor", ScreenMode.ListPages)) {
            if (!firstResume && AppPreferences.isEnabled("InterstitialsEnabledFor", ScreenMode.ListPages)) {
                AdManager.requestAd(this, getPreferences(), this, AdType.ANY);
            } else {
                AdManager.requestAd(this, getPreferences(), this, AdType.BANNER_BOTTOM);
            }
        }
        firstResume = true;
    }

    @Override
    public void onPause() {
        // Hiding and dropping the ad here means the next onResume requests a fresh one.
        if (adView != null) {
            adView.hide(false);
            adView = null;
        }
        super.onPause();
    }

    // State is intentionally not saved
    @Override
    protected void onSaveInstanceState(final Bundle state) {
    }

    @Override
    protected void onDestroy() {
        // Root view is released before super.onDestroy, then SQLite is asked to free spare memory.
        AppUtils.releaseView(getRootView());
        setRootView(null);
        super.onDestroy();
        SQLiteDatabase.releaseMemory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The old search extras are removed first so the merge cannot override the new intent's
        // query; all other old extras then replace same-named keys in the new intent, keeping the
        // list configuration.
        getIntent().removeExtra("query");
        getIntent().removeExtra("user_query");
        intent.putExtras(getIntent().getExtras());
        setIntent(intent);
        // Hook that does nothing here; subclasses react to the merged intent.
        handleNewIntent(intent);
    }

    @Override
    public void onRecordSaved(int id, int position, long recordId, String itemName, String screenName) {

        // Every tap is reported to Flurry and Google Analytics before navigation.
        final Map<String, String> args = new HashMap<String, String>();
        args.put("item", itemName);
        com.flurry.android.FlurryAgent.logEvent("Menu Touch", args, false);
        com.google.analytics.tracking.android.EasyTracker.getTracker().sendEvent("Menu", "Touch", itemName, (long) id);

        // For ids in this set other than the current list type, the activity is recreated and
        // finished; control then still falls through to the else branch below and opens the new
        // screen.
        if ((id == 80 || id == 2 || id == 3 || id == 6 || id == 20)
                && id != getListType()) {

            recreate();
            finish();
        }
        // Tapping the current list's own entry only closes or opens the sliding menu.
        if (id == getListType()) {
            slidingMenu.toggle(true);
        } else {
            IntentLauncher.openScreen(this, getPreferences(), getSupportFragmentManager(), id, recordId, itemName, screenName);
            // After these ids are opened, this activity finishes so it is not left behind the new
            // screen.
            if (id == 8 || id == 10 || id == 9 || id == 124 || id == 11) {
                finish();
            }
        }

    }

    /**
     * Subclass hook called from onNewIntent after setIntent.
     */
    protected void handleNewIntent(Intent intent) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Display metrics make each skin icon scale to the screen density.
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        if (!gridLayout && AppPreferences.isEnabled(listKey, ListOptions.SearchEnabled)) {
            final BitmapDrawable drawable = new BitmapDrawable(getResources(), String.format(getSkinPathPattern(), "button_title_search.png"));
            drawable.setTargetDensity(metrics);
            menu.add(Menu.NONE, AppResources.IdRes.search_action_item, Menu.NONE, "Search").setIcon(drawable)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        // The favorites button is left out when the intent already forces favorites-only.
        if (!favoritesOnly && AppPreferences.isEnabled(listKey, RatingOptions.FavoritesEnabled)) {
            final BitmapDrawable drawable = new
                    BitmapDrawable(getResources(), String.format(getSkinPathPattern(), "button_title_favorites.png"));
            drawable.setTargetDensity(metrics);
            menu.add(Menu.NONE, AppResources.IdRes.favorite_action_item, Menu.NONE, "Favorite")
                    .setIcon(drawable)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        if (AppPreferences.isEnabled(listKey, RatingOptions.LikesEnabled)) {
            final BitmapDrawable drawable = new
                    BitmapDrawable(getResources(), String.format(getSkinPathPattern(), "button_title_likes.png"));
            drawable.setTargetDensity(metrics);
            menu.add(Menu.NONE, AppResources.IdRes.like_action_item, Menu.NONE, "Like")
                    .setIcon(drawable)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        // Unlike the options above, these are looked up by listType rather than listKey.
        Boolean totalFaves = AppPreferences.isEnabled(listType, RatingOptions.TotalFavoritesEnabled);
        Boolean avgRating = AppPreferences.isEnabled(listType, RatingOptions.AvgRatingEnabled);
        Boolean totalLikes = AppPreferences.isEnabled(listType, RatingOptions.TotalLikesEnabled);
        Boolean totalVotes = AppPreferences.isEnabled(listType, RatingOptions.TotalVotesEnabled);
        int customSort = getIntent().getExtras().getInt("com.dradetia.customSort", -1);

        // Sort is offered only in list mode, when some count or rating column exists and the
        // intent carries no customSort (default -1).
        if (!gridLayout && (totalFaves || totalLikes || avgRating || totalVotes)) {
            if (customSort == -1) {
                final BitmapDrawable drawable = new
                        BitmapDrawable(getResources(), String.format(getSkinPathPattern(), "button_title_sort.png"));
                drawable.setTargetDensity(metrics);
                menu.add(Menu.NONE, AppResources.IdRes.sort_action_item, Menu.NONE, "Sort").setIcon(drawable)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
        // Returning true makes the menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            final ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // Only the top task is inspected; numActivities of 1 means nothing lies below this
            // screen in the task.
            List<ActivityManager.RunningTaskInfo> ti = am.getRunningTasks(10);
            // Default here is -1, while onCreate defaults MenuType to 1; with no stored value both
            // treat the menu as absent.
            int menuType = getPreferences().getInt("MenuType", -1);

            // With a sliding menu and no activity to go back to, open the menu instead
            if (menuType == 2 && ti.get(0).numActivities <= 1) {
                slidingMenu.toggle(true);
            } else {
                finish();
            }
        } else if (item.getItemId() == AppResources.IdRes.search_action_item) {
            onSearchRequested();
        } else if (item.getItemId() == AppResources.IdRes.favorite_action_item) {
            favoritesSelected = !favoritesSelected;
            // The second argument is true for a user tap, unlike the initial call in onCreate.
            favoritesFilter.onToggled(favoritesSelected, true);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            if (favoritesSelected) {
                final BitmapDrawable drawable = new BitmapDrawable(getResources(), String.format(getSkinPathPattern(), "button_title_favorites_selected.png"));
                drawable.setTargetDensity(metrics);
                item.setIcon(drawable);
            } else {
                final BitmapDrawable drawable = new BitmapDrawable(getResources(), String.format(getSkinPathPattern(), "button_title_favorites.png"));
                drawable.setTargetDensity(metrics);
                item.setIcon(drawable);
            }
        } else if (item.getItemId() == AppResources.IdRes.like_action_item) {
            likesSelected = !likesSelected;
            likesFilter.onStateChanged(likesSelected, true);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            if (likesSelected) {
                final BitmapDrawable drawable = new BitmapDrawable(getResources(), String.format(getSkinPathPattern(), "button_title_likes_selected.png"));
                drawable.setTargetDensity(metrics);
                item.setIcon(drawable);
            } else {
                final BitmapDrawable drawable = new BitmapDrawable(getResources(), String.format(getSkinPathPattern(), "button_title_likes.png"));
                drawable.setTargetDensity(metrics);
                item.setIcon(drawable);
            }
        } else if (item.getItemId() == AppResources.IdRes.sort_action_item) {
            int listType = getListType();
            Bundle extras = getIntent().getExtras();
            String sortOrder = extras.getString("com.dradetia.sort");
            // The sort button is added only when gridLayout is false, which is when
            // setupListFragment stores a DataListFragment, so this cast matches the list case.
            String currentSortOrder = ((DataListFragment) favoritesFilter).getSortOrder();
            // The dialog gets both the intent's sort order and the fragment's current one.
            SortDialogFragment sortDialog = new SortDialogFragment(getPreferences(), listType, sortOrder, currentSortOrder);
            sortDialog.show(getSupportFragmentManager(), null);
        } else {
            // Returning false lets other handlers process item ids not listed here.
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // In grid mode, or when no search is active, back behaves normally.
        if (searchActive && !gridLayout) {
            if (favoritesFilter instanceof MessageCallback) {
                searchActive = false;
                ((MessageCallback) favoritesFilter).onMessage("");
            }
        } else {
            super.onBackPressed();
        }
    }

    protected String getListKey() {
        return listKey;
    }

    protected void setSearchActive(boolean value) {
        searchActive = value;
    }

    protected boolean isGridLayout() {
        return gridLayout;
    }

    protected int getListType() {
        return listType;
    }

    /**
     * Grid mode builds a ScheduleFragment from the data URI, sort and projection; list mode passes
     * the full extras set, including detail and tab URIs, into DataListFragment.configure. Either
     * way the same instance becomes both filters, and favoritesFilter is the fragment that is
     * added.
     */
    protected void setupListFragment(Bundle extras) {
        if (isGridLayout()) {
            final ScheduleFragment fragment = new ScheduleFragment();
            fragment.setEventsUriFormat(extras.getString("com.dradetia.data_uri"));
            fragment.setSortOrder(extras.getString("com.dradetia.sort"));
            fragment.setProjection(extras.getStringArray("com.dradetia.projection"));
            setLikesFilter(fragment);
            setFavoritesFilter(fragment);
        } else {
            final DataListFragment fragment = new DataListFragment();
            fragment.configure(getListType(), extras.getString("com.dradetia.data_uri"), extras.getString("com.dradetia.sort"),
                    extras.getStringArray("com.dradetia.projection"),
                    extras.getString("com.dradetia.detail_uri"), extras.getStringArray("com.dradetia.detail_projection"),
                    extras.getString("com.dradetia.tab1_data_uri"), extras.getString("com.dradetia.tab2_data_uri"), extras.getString("com.dradetia.tab3_data_uri"),
                    extras.getString("com.dradetia.tab1_data_sort"), extras.getString("com.dradetia.tab2_data_sort"), extras.getString("com.dradetia.tab3_data_sort"),
                    extras.getInt("com.dradetia.detail_fragment_layout", AppResources.LayoutRes.data_detail_fragment),
                    extras.getInt("com.dradetia.locationID"), extras.getInt("com.dradetia.generic_list_number"));
            setFavoritesFilter(fragment);
            setLikesFilter(fragment);
        }

        ((ViewGroup) findViewById(AppResources.IdRes.list_fragment_container)).removeAllViews();
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The cast to Fragment holds for both branches above.
        ft.add(AppResources.IdRes.list_fragment_container, (android.support.v4.app.Fragment) getFavoritesFilter());
        ft.commit();
    }

    protected void setFavoritesFilter(ToggleChangeListener view) {
        favoritesFilter = view;
    }

    protected ToggleChangeListener getFavoritesFilter() {
        return favoritesFilter;
    }

    protected void setLikesFilter(ToggleStateListener view) {
        likesFilter = view;
    }

    @Override
    public void onAdReady(Context context, AdView ad) {
        if (ad != null) {
            adView = ad;
            switch (ad.getType()) {
                case INTERSTITIAL: {
                    if (ad.getView(context) != null) {
                        final InterstitialDialog dialog = InterstitialDialog.newInstance((InterstitialAd) adView);
                        dialog.show(getSupportFragmentManager(), "interstitial");
                        AdManager.scheduleDismiss(adView, dialog, getPreferences());
                    }
                    break;
                }
                case BANNER_BOTTOM: {
                    final ViewGroup adContainer = (ViewGroup) findViewById(AppResources.IdRes.list_banner_ad_container);
                    if (adContainer != null) {
                        ad.show(context, adContainer, true, new DataListAnimationListener(this, ad));
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Grid screens refuse search, returning false so no search UI opens.
        return isGridLayout() ? false : super.onSearchRequested();
    }

    protected void setupSlidingMenu() {
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setTouchModeAbove(1);
        slidingMenu.setShadowWidthRes(AppResources.DimenRes.slidingmenu_shadow_width);
        slidingMenu.setShadowDrawable(AppResources.DrawableRes.shadow);
        slidingMenu.setBehindOffsetRes(AppResources.DimenRes.slidingmenu_offset);
        // The menu content fades by 0.35 as it slides.
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(this, 1);
        slidingMenu.setMenu(AppResources.LayoutRes.sliding_menu_fragment);

        // Fills the menu layout's sliding_menu container with a MenuFragment, which calls back
        // into onRecordSaved.
        getSupportFragmentManager().beginTransaction().replace(AppResources.IdRes.sliding_menu, new MenuFragment()).commit();
    }

    protected SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    protected boolean isFavoritesOnly() {
        return favoritesOnly;
    }

    protected void startCloudSync(final String listKey) {
        // Sync starts if any one of the favorites, ratings, likes or votes features is on for this
        // list.
        final boolean syncEnabled =
                AppPreferences.isEnabled(listKey, RatingOptions.FavoritesEnabled) ||
                AppPreferences.isEnabled(listKey, RatingOptions.RatingsEnabled) ||
                AppPreferences.isEnabled(listKey, RatingOptions.LikesEnabled) ||
                AppPreferences.isEnabled(listKey, RatingOptions.VotesEnabled);
        if (syncEnabled) {
            final CloudSyncTask task = new CloudSyncTask(this);
            task.setup();
            // The task receives the stored CloudDirectory preference as its argument.
            task.execute(getPreferences().getString("CloudDirectory", ""));
        }
    }


    public void applySearchQuery(final String query) {
        // Casts to DataListFragment, so it fits the list layout, and hands the query to its
        // setSortOrder.
        final DataListFragment listFragment = (DataListFragment) getFavoritesFilter();
        listFragment.setSortOrder(query);
    }
}
