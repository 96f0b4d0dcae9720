/*
 * Hosts the scavenger list screen: it skins the root view and action bar from skin files, finds
 * the ScavengerListFragment declared in the layout, gives it a list type of 5, and warns when
 * there is no network. Both the Help action item and getHelp open ScavengerInfoActivity with
 * info_type 4. onDestroy releases the views and SQLite memory.
 */
package com.dradetia.core.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dradetia.core.AppResources;
import com.dradetia.core.fragments.ScavengerListFragment;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.ColorUtils;

public class ScavengerListActivity extends BaseFragmentActivity {
	
	private ScavengerListFragment listFragment;
    private int columnCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		setScreenName("Scavenger List");
		
        // The value 5 is passed only to the fragment's setListType.
        columnCount = 5;

		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.scavenger_list);

		Resources res = getResources();
		
		View layoutRootView = findViewById(AppResources.IdRes.scavenger_list_layout_root);
		
		layoutRootView.setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPathPattern(), "back_list.png")));
		
		setRootView(layoutRootView);
		
		getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(getSkinPathPattern(), "back_title.png")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Scavenger Hunt");
        setTitleTextColor(getSupportActionBar(), ColorUtils.parseColor(getPrefs().getString("TitleColor", "FF40FF00")));
        
		// The fragment must be declared in the layout, because it is looked up by id and used
		// straight away.
		listFragment = (ScavengerListFragment) getSupportFragmentManager().findFragmentById(AppResources.IdRes.scavenger_list_list);
        listFragment.setListType(columnCount);
    
		AppUtils.checkNetworkOrWarn(this);
	}
	
	@Override
	protected void onDestroy() {
		
		AppUtils.releaseView(getRootView());
		setRootView(null);
		
		// Views are released before super.onDestroy, and SQLite memory is freed afterwards.
		super.onDestroy();

		SQLiteDatabase.releaseMemory();
	}
	
	public void getHelp(View view) {
		
		Intent help = new Intent();
		help.setClassName(getPackageName(), String.format(getActivityClassPattern(), "ScavengerInfoActivity"));
		help.putExtra("com.dradetia.info_type", 4);
		startActivity(help);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            // Same target and info_type 4 as getHelp.
            case AppResources.IdRes.help_action_item:
        		
        		Intent help = new Intent();
        		help.setClassName(getPackageName(), String.format(getActivityClassPattern(), "ScavengerInfoActivity"));
        		help.putExtra("com.dradetia.info_type", 4);
        		startActivity(help);
        		
            	break;
            default:
                handled = false;
                break;
        }
        return handled;
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {

    	DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
               
        BitmapDrawable helpDrawable = new BitmapDrawable(getResources(), String.format(getSkinPathPattern(), "button_title_search.png"));
        helpDrawable.setTargetDensity(dm);
        
        // Always shown in the action bar; its id is handled in onOptionsItemSelected.
        menu.add(Menu.NONE, AppResources.IdRes.help_action_item, Menu.NONE, "Help").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}
}
