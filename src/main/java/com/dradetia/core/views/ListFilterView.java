/*
 * Filter header that stacks up to three bars (a horizontal slider of cursor-backed buttons, a
 * ButtonListView tab row and a Spinner dropdown) and reports choices through FilterListener
 * callbacks. setupFilterBars must run first: it inflates the bars in an order read from
 * preferences, binds their layouts and applies backgrounds, and the layout field of any bar it did
 * not inflate stays null. The public data setters all funnel into setFilterData, which fills each
 * present bar and hides it when there is too little data. Background and scroll drawables take
 * effect only if they are set before setupFilterBars, since that is the only place they are
 * applied.
 */
package com.dradetia.core.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.dradetia.core.AppResources;
import com.dradetia.core.adapters.TabBarAdapter;
import com.dradetia.core.drawables.SliderFilterDrawable;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.ColorUtils;
import com.dradetia.core.helpers.FileUtils;
import com.dradetia.core.helpers.StringUtils;

/**
 * This view handles displaying and listeners for a list of items using a
 * combination of a Slider, Tab row, and Drop Box for selecting filtering options.
 */
public class ListFilterView extends LinearLayout implements AdapterView.OnItemSelectedListener {

    /**
     * Inject a skin path into the string.
     */
    private String skinPathPattern;

    private ButtonListView tabBar;
    private HorizontalScrollView filterScroll;
    private Spinner dropdown;

    /**
     * Provide access back to the calling class.
     */
    FilterListener sliderListener, tabListener;
    /**
     * Called from onItemSelected when the spinner selection changes; sliderListener and
     * tabListener are package-visible and are not called in this class.
     */
    private FilterListener dropListener;

    /**
     * Id of the last selected dropdown item.
     */
    long selectedId;

    /**
     * Backgrounds set through attributes.
     */
    private Drawable sliderBackground = null;
    private Drawable tabBackground = null;
    private Drawable dropBackground = null;

    /**
     * Scroll Backgrounds.
     */
    private Drawable rightScrollDrawable = null;
    private Drawable leftScrollDrawable = null;


    /**
     * Horizontal row holding the slider buttons, created once inside the scroll view by
     * setFilterData; populateSlider needs it to exist already.
     */
    LinearLayout filterContainer;
    /**
     * Horizontal margin in dp for each slider button, converted to pixels when populateSlider
     * builds the buttons.
     */
    private int margin = 0;
    private Context context;
    private Button scrollButton;

    public interface FilterListener {
        void onSliderItemSelected(View view, long id);

        void onTabSelected(View view, long id, int position);

        void onDropSelected(View view, long id, String dropPosition);
    }

    public ListFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray a = context.obtainStyledAttributes(
                attrs, AppResources.StyleableRes.ListFilterView);
        // Styleable indexes 0, 1 and 2 are read as the slider, tab and drop bar backgrounds;
        // absent attributes give null, so no background is applied for that bar.
        this.sliderBackground = a.getDrawable(0);
        this.tabBackground = a.getDrawable(1);
        this.dropBackground = a.getDrawable(2);
        a.recycle();
    }

    /**
     * This constructor reads no attributes, so backgrounds come only from setBackgrounds.
     */
    public ListFilterView(Context context) {
        super(context);
        this.context = context;
    }

    public void setupFilterBars(AppPreferences prefs, String category, String skinName) {
        setOrientation(VERTICAL);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Joins a directory path, "/", the skin name and "/%1$s", e.g. skin "dark" gives
        // "<dir>/dark/%1$s", a format pattern with one placeholder that each SliderFilterDrawable
        // receives.
        skinPathPattern = new StringBuilder(
                (FileUtils.getDirectory(context, "skins", false, true)).getPath())
                .append("/")
                .append(skinName)
                .append("/%1$s")
                .toString();

        boolean useDefaultOrder = false;
        if (!StringUtils.isEmpty(category)) {
            TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(',');
            // Reads the preference "<category>BarOrder"; e.g. category "Events" with the value
            // "slider,drop" inflates the slider bar and then the drop bar and no tab bar; matching
            // ignores case and unknown tokens are skipped.
            String order = prefs.getString(new StringBuilder(category).append("BarOrder").toString(), "");
            splitter.setString(order);
            if (splitter.hasNext()) {
                do {
                    String filter = splitter.next();
                    if (filter.equalsIgnoreCase("button")) {
                        inflater.inflate(AppResources.LayoutRes.list_filter_tab_bar, this);
                    } else if (filter.equalsIgnoreCase("slider")) {
                        inflater.inflate(AppResources.LayoutRes.list_filter_slider_bar, this);
                    } else if (filter.equalsIgnoreCase("drop")) {
                        inflater.inflate(AppResources.LayoutRes.list_filter_drop_bar, this);
                    }
                } while (splitter.hasNext());
            } else {
                // An empty preference yields no tokens, so the default order of tab, slider and
                // drop is used, the same as for an empty category.
                useDefaultOrder = true;
            }
        } else {
            useDefaultOrder = true;
        }
        if (useDefaultOrder) {
            inflater.inflate(AppResources.LayoutRes.list_filter_tab_bar, this);
            inflater.inflate(AppResources.LayoutRes.list_filter_slider_bar, this);
            inflater.inflate(AppResources.LayoutRes.list_filter_drop_bar, this);
        }


        // Each lookup returns null when its bar was not inflated, and setFilterData checks these
        // fields before filling a bar.
        tabBarLayout = (LinearLayout) findViewById(AppResources.IdRes.tab_bar_layout);
        if (tabBarLayout != null) {
            if (tabBackground != null) {
                tabBarLayout.setBackgroundDrawable(tabBackground);
            }
            // The tab row is built in code and added to the inflated container, filling it in both
            // directions.
            tabBar = new ButtonListView(context);
            tabBar.setClickable(true);
            tabBar.setFocusable(true);
            tabBar.setOnItemSelectedListener(new ListFilterItemSelectedListener(this));
            LinearLayout.LayoutParams tabBarParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            tabBarLayout.addView(tabBar, tabBarParams);
        }

        filterScroll = (HorizontalScrollView) findViewById(AppResources.IdRes.filter_scoll);
        sliderBarLayout = (RelativeLayout) findViewById(AppResources.IdRes.slider_bar_layout);
        // The scroll arrow drawables are applied only when a slider background exists; a null
        // arrow drawable removes that arrow's background.
        if ((sliderBackground != null) && (sliderBarLayout != null)) {
            sliderBarLayout.setBackgroundDrawable(sliderBackground);

            ImageView leftScroll = (ImageView) findViewById(AppResources.IdRes.left_scroll);
            leftScroll.setBackgroundDrawable(leftScrollDrawable);

            ImageView rightScroll = (ImageView) findViewById(AppResources.IdRes.right_scroll);
            rightScroll.setBackgroundDrawable(rightScrollDrawable);
        }
        dropBarLayout = (RelativeLayout) findViewById(AppResources.IdRes.drop_bar_layout);
        if ((dropBackground != null) && (dropBarLayout != null)) {
            dropBarLayout.setBackgroundDrawable(dropBackground);
        }
        // The dropdown view is looked up unconditionally and stays null when the drop bar layout
        // was not inflated.
        dropdown = (Spinner) findViewById(AppResources.IdRes.filter_dropdown);
        if (dropdown != null) {
            dropdown.setOnItemSelectedListener(this);
        }
    }


    /**
     * Clear the data from all views.
     */
    public void clear() {
        // Null slider cursor and adapters hide the slider bar (unless lazy loading is on), the tab
        // bar and the drop bar; the -1 values go unused once those bars are hidden.
        setSliderData(null, -1L, null, null, -1, null);
    }

    /**
     * Sets the adapter for the dropdown.
     */
    public void setDropdownAdapter(android.support.v4.widget.CursorAdapter adapter) {
        // Passing no slider cursor and no tab adapter also hides those two bars, apart from a
        // lazy-loading slider.
        setSliderData(null, -1L, null, null, -1, adapter);
    }

    /**
     * Sets adapter for tab bar and all selections.
     */
    public void setTabAdapter(String textColor, TabBarAdapter adapter, int selectedIndex,
                              android.support.v4.widget.CursorAdapter dropbarAdapter) {
        setSliderData(null, -1L, textColor, adapter, selectedIndex, dropbarAdapter);
    }

    /**
     * Sets adapter for slider and updates all selections.
     */
    public void setSliderData(Cursor sliderCursor, long selectedSliderId,
                              String textColor, TabBarAdapter tabBarAdapter, int tabBarPosition,
                              android.support.v4.widget.CursorAdapter dropdownAdapter) {
        // A null schedule button text leaves the scroll button untouched.
        setFilterData(sliderCursor, selectedSliderId, textColor, null, tabBarAdapter, tabBarPosition, dropdownAdapter);
    }

    /**
     * Sets data and updates all selections.
     */
    public void setFilterData(Cursor sliderCursor, long selectedSliderId,
                              String textColor, String setSchedButton,
                              TabBarAdapter tabBarAdapter, int tabBarPosition,
                              android.support.v4.widget.CursorAdapter dropdownAdapter) {
        if (sliderBarLayout != null) {
            // The slider is shown for a non-empty cursor, or for a null or empty one when lazy
            // loading is set.
            if (((sliderCursor != null) && (sliderCursor.getCount() > 0)) || sliderLazyLoad) {
                setSliderBarSchedButton(setSchedButton);
                ViewGroup filterParent = (ViewGroup) findViewById(AppResources.IdRes.filter_scoll);
                // The container and its buttons are made only while the scroll view is empty, so a
                // later call with a new cursor keeps the existing buttons; populateSlider, which
                // clears the container first, replaces them.
                if (filterParent.getChildCount() == 0) {
                    filterContainer = new LinearLayout(context);
                    filterContainer.setOrientation(HORIZONTAL);
                    filterContainer.setLayoutParams(new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT));
                    filterParent.addView(filterContainer);

                    if ((sliderCursor != null) && (sliderCursor.getCount() > 0))
                        populateSlider(sliderCursor, selectedSliderId, textColor);
                }
                // When this branch runs, the slider cursor is closed even if it was not read, so
                // the caller must not reuse it afterwards.
                if ((sliderCursor != null) && (!sliderCursor.isClosed()))
                    sliderCursor.close();
                sliderBarLayout.setVisibility(VISIBLE);
            } else {
                sliderBarLayout.setVisibility(GONE);
            }
        }

        if (tabBarLayout != null) {
            populateTabBar(tabBarAdapter, tabBarPosition, textColor);
        }

        if (dropBarLayout != null) {
            // The dropdown is shown only with two or more rows; a single row is treated like none.
            if ((dropdownAdapter != null) && (dropdownAdapter.getCount() > 1)) {
                dropdown.setAdapter(dropdownAdapter);
                dropBarLayout.setVisibility(VISIBLE);
            } else {
                dropBarLayout.setVisibility(GONE);
            }
        }
        requestLayout();
    }

    /**
     * Populate the slider from cursor data.
     */
    public void populateSlider(Cursor cursor, long selectedId, final String textColor) {
        // Clearing first lets this method repopulate; filterContainer must already exist from
        // setFilterData.
        filterContainer.removeAllViews();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Button filterButton = new Button(context);
                    String buttonText = cursor.getString(cursor.getColumnIndex("Name"));
                    filterButton.setText(buttonText);
                    filterButton.setTextAppearance(context, AppResources.StyleRes.slider_bar_filter_text);
                    filterButton.setTextColor(ColorUtils.parseColor(textColor));
                    filterButton.setOnClickListener(new ListFilterButtonClickListener(this));
                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT);
                    buttonParams.setMargins(
                            AppUtils.dpToPx(margin, context),
                            0,
                            AppUtils.dpToPx(margin, context),
                            0);
                    filterButton.setLayoutParams(buttonParams);
                    filterButton.setPadding(0, 0, 0, 0);
                    filterButton.setBackgroundDrawable(
                            new SliderFilterDrawable(context, skinPathPattern));
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));

                    // The first row starts selected; a later row whose _id equals selectedId takes
                    // the selection from child 0, e.g. ids 4 and 9 with selectedId 9 leave only
                    // the second button selected. When the first row itself matches, the container
                    // is still empty and nothing is cleared.
                    if (cursor.isFirst()) {
                        filterButton.setSelected(true);
                    }

                    if (id == selectedId) {
                        filterButton.setSelected(true);

                        if (filterContainer.getChildAt(0) != null) {
                            filterContainer.getChildAt(0).setSelected(false);
                        }
                    }
                    // The row's _id stays on the button as its tag.
                    filterButton.setTag(id);
                    filterContainer.addView(filterButton);
                } while (cursor.moveToNext());
                // Scrolls back to the first button after each fill.
                filterScroll.smoothScrollTo(0, 0);
            }
        } else {
            // A null cursor hides the whole slider bar; an empty cursor leaves the container empty
            // and the bar's visibility as it was.
            sliderBarLayout.setVisibility(GONE);
        }
    }

    /**
     * False until setSliderBarSchedButton has found the button, which needs setFilterData with
     * non-empty button text while the slider is shown.
     */
    public boolean getScrollButtonState() {
        if (scrollButton != null)
            return scrollButton.isSelected();
        else return false;
    }

    public void populateTabBar(TabBarAdapter adapter, int position, String textColor) {
        // The tab bar is shown only with two or more entries; the position is stored before
        // setAdapter, so the layout that setAdapter requests already uses it.
        if ((adapter != null) && (adapter.getCount() > 1)) {
            if (tabBar != null) {
                tabBar.setTextColor(ColorUtils.parseColor(textColor));
                tabBar.setSelection(position);
                tabBar.setAdapter(adapter);
                tabBar.requestLayout();
            }
            tabBarLayout.setVisibility(VISIBLE);
        } else {
            tabBarLayout.setVisibility(GONE);
        }
    }

    public void setTabBarSelected(int position) {
        if (tabBar != null) {
            // ButtonListView rebuilds its buttons on the next layout pass, which moves the
            // highlight.
            tabBar.setSelection(position);
            tabBar.requestLayout();
        }
    }

    public void setDropdownSelection(android.support.v4.widget.CursorAdapter adapter, String prompt, long selectedId) {
        if ((adapter != null) && (adapter.getCount() > 1)) {
            int selectedDropId = 0;
            Cursor c = adapter.getCursor();
            // A selectedId of 0 or less selects position 0. Otherwise the loop counts rows until
            // _id matches, e.g. ids 3, 7 and 11 with selectedId 7 give position 1; an id that
            // matches no row selects position 0.
            if (c.moveToFirst() && (selectedId > 0)) {
                do {
                    long currentId = c.getLong(c.getColumnIndex("_id"));
                    if (currentId == selectedId) break;
                    selectedDropId++;
                } while (c.moveToNext());
                if (selectedDropId >= c.getCount()) {
                    selectedDropId = 0;
                }
            }
            // The adapter is set before the selection, so the position refers to the new rows.
            dropdown.setAdapter(adapter);
            dropdown.setPrompt(prompt);
            dropdown.setSelection(selectedDropId);
            dropBarLayout.setVisibility(VISIBLE);
        } else {
            dropBarLayout.setVisibility(GONE);
        }
    }

    public void setOnSliderBarChangeListener(FilterListener listener) {
        this.sliderListener = listener;
    }

    public void setOnTabBarChangeListener(FilterListener listener) {
        this.tabListener = listener;
    }

    public void setOnDropBarChangeListener(FilterListener listener) {
        this.dropListener = listener;
    }

    // Shows the slider bar even when no slider items are available yet,
    // e.g. when they are not known at the time the layout is inflated

    private boolean sliderLazyLoad;

    /**
     * Read only by setFilterData, so it must be set before the data call it should affect.
     */
    public void setSliderLazyLoad(boolean val) {
        sliderLazyLoad = val;
    }

    /**
     * Value in dp; only buttons made by later populateSlider calls use it.
     */
    public void setMargins(int val) {
        margin = val;
    }

    /**
     * Applied only inside setupFilterBars, so this must be called before it; it replaces any
     * values read from attributes.
     */
    public void setBackgrounds(Drawable sliderBackground, Drawable tabBackground, Drawable dropBackground) {
        this.sliderBackground = sliderBackground;
        this.tabBackground = tabBackground;
        this.dropBackground = dropBackground;
    }

    /**
     * Applied only inside setupFilterBars, and there only when a slider background is set.
     */
    public void setScrollBackgrounds(Drawable rightScroll, Drawable leftScroll) {
        rightScrollDrawable = rightScroll;
        leftScrollDrawable = leftScroll;
    }

    private void setSliderBarSchedButton(final String s) {
        // Null or empty text leaves the button and scrollButton as they were.
        if (!StringUtils.isEmpty(s)) {
            scrollButton = (Button) findViewById(AppResources.IdRes.filter_scroll_button);
            scrollButton.setText(s);
            scrollButton.setTextAppearance(context, AppResources.StyleRes.slider_bar_filter_text);

            scrollButton.setOnClickListener(new ListFilterToggleClickListener(this));
            scrollButton.setBackgroundDrawable(new SliderFilterDrawable(context, skinPathPattern));
            scrollButton.setVisibility(VISIBLE);
        }
    }

    private LinearLayout tabBarLayout;
    private RelativeLayout sliderBarLayout;
    private RelativeLayout dropBarLayout;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Stores the row id of the chosen spinner item and passes it on with an empty position
        // string.
        selectedId = id;
        if (dropListener != null) {
            dropListener.onDropSelected(view, selectedId, "");
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
