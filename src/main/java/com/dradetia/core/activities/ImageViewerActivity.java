package com.dradetia.core.activities;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dradetia.core.AppResources;
import com.dradetia.core.adapters.ImagePagerAdapter;
import com.dradetia.core.constants.WidgetOptions;
import com.dradetia.core.drawables.MultiStateDrawable;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.ColorUtils;
import com.dradetia.core.views.ViewPager;

import java.io.File;
import java.io.IOException;

public class ImageViewerActivity extends BaseFragmentActivity
{
	private ViewPager		pager;
	MenuItem				leftItem;
	MenuItem				rightItem;
	ImagePagerAdapter		pagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.setScreenName("Image Viewer");

		super.onCreate(savedInstanceState);

		setContentView(AppResources.LayoutRes.image_viewer);

		Resources res = getResources();
		setRootView(findViewById(AppResources.IdRes.image_viewer_layout_root));

		Bundle bundle = getIntent().getExtras();
		// The intent must carry extras containing com.dradetia.folder_name.
		String folder = "images/" + bundle.getString("com.dradetia.folder_name");

		boolean error = false;
		MatrixCursor images = new MatrixCursor(new String[] { "url" });

		try
		{
			String[] files = getAssets().list(folder);

			for (int a = 0; a < files.length; a++)
			{
				images.addRow(new Object[] { "file:///android_asset/" + folder + File.separator + files[a] });
			}

		}
		catch (IOException e)
		{
			error = true;
			e.printStackTrace();
		}

		if (error)
		{
			Toast.makeText(this, AppResources.StringRes.crash_toast_text, Toast.LENGTH_LONG).show();
			// finish does not stop onCreate, so the return keeps the pager and action bar setup
			// from running.
			finish();
			return;
		}

		pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), images);
		pager = (ViewPager) findViewById(AppResources.IdRes.pager);
		pager.setAdapter(pagerAdapter);
		// With paging disabled, moving between images goes through the left and right action items
		// in onOptionsItemSelected.
		pager.setPagingEnabled(false);
		pager.setOnPageChangeListener(new ImageViewerPageChangeListener(this));

		getSupportActionBar().setBackgroundDrawable(
				new BitmapDrawable(res, String.format(getSkinPathPattern(), "back_title.png")));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);


	    // The title shows only when titles are not hidden and a pagetitle extra exists; otherwise
	    // the title area is turned off.
	    if (!AppPreferences.isEnabled(WidgetOptions.HideTitles) && bundle.getString("com.dradetia.pagetitle") != null)
	    {
	        getSupportActionBar().setTitle(bundle.getString("com.dradetia.pagetitle"));
	        setTitleTextColor(getSupportActionBar(), ColorUtils.parseColor(getPreferences().getString("TitleColor", "FF000000")));
	    }
	    else
	    {
	        getSupportActionBar().setDisplayShowTitleEnabled(false);
	    }

		SharedPreferences settings = getSharedPreferences("WebViewSettings", MODE_PRIVATE);
		// double_tap_toast_count in the WebViewSettings preferences is set to 0 whenever it is
		// positive or unset (default 1). After the first run the stored value is 0 and nothing
		// more is written.
		if (settings.getInt("double_tap_toast_count", 1) > 0)
		{
			settings.edit().putInt("double_tap_toast_count", 0).commit();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MultiStateDrawable left = new MultiStateDrawable(this, getSkinPathPattern(), "button_title_left.png",
				"button_title_left_pressed.png", "button_title_left.png", "button_title_left.png",
				"button_title_left_pressed.png");

		leftItem = menu.add(Menu.NONE, AppResources.IdRes.page_left_action_item, Menu.NONE, "Previous Page");
		leftItem.setIcon(left);
		leftItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		MultiStateDrawable right = new MultiStateDrawable(this, getSkinPathPattern(), "button_title_right.png",
				"button_title_right_pressed.png", "button_title_right.png", "button_title_right.png",
				"button_title_right_pressed.png");

		rightItem = menu.add(Menu.NONE, AppResources.IdRes.page_right_action_item, Menu.NONE, "Next Page");
		rightItem.setIcon(right);
		rightItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
	{
		// Returns true for home and both page items; any other id returns false, leaving the item
		// to be handled elsewhere.
		boolean result = true;

		if (item.getItemId() == android.R.id.home)
		{
			finish();
		}
		else if (item.getItemId() == AppResources.IdRes.page_left_action_item)
		{
			// Each tap moves exactly one page from the current one.
			pager.setCurrentItem(pager.getCurrentItem() - 1);
		}
		else if (item.getItemId() == AppResources.IdRes.page_right_action_item)
		{
			pager.setCurrentItem(pager.getCurrentItem() + 1);
		}
		else
		{
			result = false;
		}

		return result;
	}

	@Override
	protected void onDestroy()
	{
		AppUtils.releaseView(getRootView());
		setRootView(null);

		// pager is still null when onCreate returned early on an asset error, hence the check
		// before its adapter is cleared.
		if (pager != null)
		{
			pager.setAdapter(null);
		}
		pager = null;

		super.onDestroy();

		SQLiteDatabase.releaseMemory();
	}

}
