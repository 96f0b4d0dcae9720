/*
 * Shows information for one event: onCreate applies the skin background and title bar, then places
 * an EventInfoListFragment for the event id taken from the intent. onDestroy releases the view
 * tree and SQLite memory, and the up button simply finishes the screen.
 */
package com.dradetia.core.activities;

import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.dradetia.core.AppResources;
import com.dradetia.core.constants.WidgetOptions;
import com.dradetia.core.fragments.EventInfoListFragment;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.ColorUtils;

public class EventInfoActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The screen name is set before super.onCreate so the base class has it during creation.
        setScreenName("Info List");

        final Bundle extras = getIntent().getExtras();
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutRes.event_info);

        final Resources res = getResources();
        final View rootView = findViewById(AppResources.IdRes.event_info_layout_root);
        // Background and title bar images come from the current skin path pattern.
        rootView.setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPathPattern(), "back_list.png")));
        setRootView(rootView);

        getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPathPattern(), "back_title.png")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Titles are shown with the TitleColor preference unless the global HideTitles option is
        // on.
        if (!AppPreferences.isEnabled(WidgetOptions.HideTitles)) {
            getSupportActionBar().setTitle(extras.getString("com.dradetia.pagetitle"));
            String color = getPreferences().getString("TitleColor", "FF40FF00");
            setTitleTextColor(getSupportActionBar(), ColorUtils.parseColor(color));
        } else {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        if (extras != null) {

            // The event id defaults to 0 when the extra is missing.
            final long eventID = extras.getLong("com.dradetia.id");

            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            final EventInfoListFragment inlineFrag = EventInfoListFragment.newInstance(eventID);
            // The fragment goes straight into the root layout.
            ft.add(AppResources.IdRes.event_info_layout_root, inlineFrag);
            ft.commit();

        }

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
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                // Other ids return false so other handlers can process them.
                return false;
        }
        return true;
    }

}
