/*
 * Reacts to an AddFavorite broadcast carrying an artist name. It searches the app's events, then
 * items, then sub-items for a name containing that text, and marks the first matching row as a
 * favorite with type 2, 3 or 4. Searching stops at the first table that has a match. Only an event
 * match can open the dialog activity, with the event id and start time, and only while the
 * alerts_reminders preference is on (default true).
 */
package com.dradetia.core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import com.dradetia.core.AppResources;
import com.dradetia.core.fragments.SlackerRadioDialogFragment;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.AppUtils;

public class SlackerRadioIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The action is compared ignoring case, so any casing of the Slacker action is accepted.
		if (intent.getAction().equalsIgnoreCase("com.Slacker.sdk.Broadcast.AddFavorite")) {
			
			String name = intent.getExtras().getString("ArtistName");

			// An empty or whitespace-only name does nothing.
			if(name.trim().length() > 0) {
				Context ctx = null;
				
				String PACKAGE_NAME = context.getApplicationInfo().packageName;
				
				try {
					// Exceptions from building the package context are swallowed.
					ctx = context.createPackageContext(PACKAGE_NAME, 0);
				} catch (Exception e) {
				}

				AppPreferences prefs = AppPreferences.getInstance(ctx);				
				long id = -1;
				long startDate = -1;
				int mode = -1;
				boolean added = false;

				Resources res = ctx.getResources();
						
				//Check Event
				String eventsUri = res.getString(AppResources.StringRes.events_uri);
				String packageName = ctx.getPackageName();
				// The selected instance id, -1 by default, fills the second placeholder of every
				// search URI below.
				long seletedInstanceId = prefs.getLong("Selected_InstanceID", -1);

				String uri = String.format(eventsUri, packageName, seletedInstanceId);

				Uri eventsURI = Uri.parse(uri);
				String[] eventsProjection = res.getStringArray(AppResources.ArrayRes.events_projection);
				
		        // The wildcards on both sides match names containing the text anywhere, e.g.
		        // "Band" matches "The Band Live".
		        Cursor eventsC = ctx.getContentResolver().query(eventsURI, eventsProjection, "Events.Name like ? ", new String[] { "%" + name + "%" }, null);
				
		        // With no sort order given, only the first returned row is used.
		        if(eventsC.moveToFirst()) {
		        	id = eventsC.getLong(eventsC.getColumnIndex("_id"));
		        	// StartDate is in seconds; the reminder is set in milliseconds.
		        	startDate = eventsC.getLong(eventsC.getColumnIndex("StartDate")) * 1000;
					
					mode = 2;
					
					// The favorite is removed and then added, so the same pair of calls runs
					// whether or not it already existed.
					AppUtils.removeFavoriteFromDb(ctx, id, 2); 				
					AppUtils.addFavoriteToDb(ctx, id, 2);

					added = true;
		        }
		        
		        eventsC.close();
		        
		        // mode and added are both set only by an event match, so this dialog never follows
		        // an item or sub-item match.
		        if(mode == 2 && added && prefs.getBoolean("alerts_reminders", true)) {
		        	Intent dialogIntent = new Intent(ctx, SlackerRadioDialogFragment.class);
	                
					// NEW_TASK is needed because the activity is started from a receiver rather
					// than an activity context.
					dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					 
					dialogIntent.putExtra("EventID", id);
					dialogIntent.putExtra("StartDate", startDate);
					
					ctx.startActivity(dialogIntent);
		        }
		        
		        // Items are searched only when no event matched.
		        if(!added) {
					//Check Item
					String itemsUri = res.getString(AppResources.StringRes.items_uri);

					uri = String.format(itemsUri, packageName, seletedInstanceId);

					Uri itemsURI = Uri.parse(uri);
					String[] itemsProjection = res.getStringArray(AppResources.ArrayRes.items_projection);
					
			        Cursor itemsC = ctx.getContentResolver().query(itemsURI, itemsProjection, "Items.Name like ? ", new String[] { "%" + name + "%" }, null);
					
			        if(itemsC.moveToFirst()) {
			        	id = itemsC.getLong(itemsC.getColumnIndex("_id"));
						
						AppUtils.removeFavoriteFromDb(ctx, id, 3); 				
						AppUtils.addFavoriteToDb(ctx, id, 3);

						added = true;
			        }
			        
			        itemsC.close();
		        }
		        
		        // Sub-items are the last fallback, so added is not updated after a match here.
		        if(!added) {
		        	//Check SubItem
		        	
					String subItemsUri = res.getString(AppResources.StringRes.subitems_uri);

					uri = String.format(subItemsUri, packageName, seletedInstanceId);

					Uri subItemsURI = Uri.parse(uri);
					String[] subItemsProjection = res.getStringArray(AppResources.ArrayRes.subitems_projection);
					
			        Cursor subItemsC = ctx.getContentResolver().query(subItemsURI, subItemsProjection, "SubItems.Name like ? ", new String[] { "%" + name + "%" }, null);
					
			        if(subItemsC.moveToFirst()) {
			        	id = subItemsC.getLong(subItemsC.getColumnIndex("_id"));
					
						AppUtils.removeFavoriteFromDb(ctx, id, 4); 				
						AppUtils.addFavoriteToDb(ctx, id, 4);
			        }
			        
			        subItemsC.close();
		       	}
			}
		}
	}

}
