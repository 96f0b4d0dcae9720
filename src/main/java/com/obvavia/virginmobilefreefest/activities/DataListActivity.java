/*
 * Turns a search intent into a LIKE filter on a Name column and hands it to the list fragment,
 * after saving the query to recent suggestions.
 */
package com.obvavia.virginmobilefreefest.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.provider.SearchRecentSuggestions;
import android.text.TextUtils;

import com.dradetia.core.constants.ListOptions;
import com.dradetia.core.fragments.DataListFragment;
import com.dradetia.core.helpers.AppPreferences;

public class DataListActivity extends com.dradetia.core.activities.DataListActivity {

	@Override
	protected void handleNewIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			// Only search intents are handled, and only when the favorites filter is a
			// DataListFragment; blank queries are ignored.
			if (getFavoritesFilter() instanceof DataListFragment) {
				String query = intent.getStringExtra(SearchManager.QUERY);
				if(!TextUtils.isEmpty(query)) {
				
					query = query.trim();
					// The trimmed query is saved before the # characters are stripped.
					SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
							"com.obvavia.virginmobilefreefest.providers.seedsuggestionprovider", 1);
					suggestions.saveRecentQuery(query, null);
	
					query = query.replace("#", "");
	
					StringBuilder builder = new StringBuilder();
					builder.append("(");
					// Keys containing List query Lists. The event key queries Items when
					// UseItemInfo is on for type 2. Otherwise the key plus s is used, so key
					// Vendor with the query Bob's gives (Vendors.Name LIKE '%Bob''s%').
					if (getListKey().contains("List")) {
						builder.append("List");
					} else if (getListKey().equalsIgnoreCase("event")) {
						if (AppPreferences.isEnabled(2, ListOptions.UseItemInfo)) {
							builder.append("Item");
						} else {
							builder.append(getListKey());
						}
					} else {
						builder.append(getListKey());
					}
					
					builder.append("s.Name");
	
					builder.append(" LIKE '%");
					// Single quotes are doubled, which is how SQL writes a quote inside a quoted
					// literal.
					builder.append(query.replace("'", "''"));
					builder.append("%')");
	
					((DataListFragment) getFavoritesFilter()).onMessage(builder.toString());
	
					setSearchActive(true);
				}
			}
		}

	}

}
