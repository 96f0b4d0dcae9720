/*
 * Hosts a MapFragment in map_fragment_container and passes it the start intent's extras as
 * arguments. The fragment is added only on a fresh start, and only when the layout has that
 * container. Subclasses can override createMapFragment to supply a different MapFragment.
 */
package com.dradetia.core.activities;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;

import com.dradetia.core.AppResources;
import com.dradetia.core.fragments.MapFragment;
import com.dradetia.core.helpers.AppUtils;

public class MapActivity extends BaseFragmentActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.setScreenName("Browse Map");

		super.onCreate(savedInstanceState);

		setContentView(AppResources.LayoutRes.map_activity);

		setRootView(findViewById(AppResources.IdRes.map_activity_layout_root));

		// On recreation savedInstanceState is non-null and the fragment manager restores the
		// earlier fragment, so adding it again would put a second map in the container.
		if(findViewById(AppResources.IdRes.map_fragment_container) != null && savedInstanceState == null)
		{
			MapFragment mapFragment = createMapFragment();
			mapFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager()
				.beginTransaction()
				.add(AppResources.IdRes.map_fragment_container, mapFragment)
				.commit();
		}
	}

	@Override
	protected void onDestroy()
	{
		AppUtils.releaseView(getRootView());
		setRootView((View) null);

		super.onDestroy();

		SQLiteDatabase.releaseMemory();
	}

	protected MapFragment createMapFragment()
	{
		return new MapFragment();
	}
}
