/*
 * Handles a reminder broadcast that carries an event id. It queries the content provider for that
 * event, choosing the projection and URI from two preference flags, and posts an auto-cancelling
 * notification titled with the row's Name column. Tapping the notification opens MainActivity in
 * the package's activities subpackage. That intent carries the same URI template, projection and
 * id, plus optional tab data, so the detail screen can repeat the query. The event id serves as
 * both the notification id and the PendingIntent request code.
 */
package com.dradetia.core.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import com.dradetia.core.AppResources;
import com.dradetia.core.constants.ItemActions;
import com.dradetia.core.constants.ListOptions;
import com.dradetia.core.helpers.ArrayUtils;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.AppUtils;

public class EventReminderReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// getLong yields 0 when the extra is absent, so such a broadcast looks up id 0.
		Long _id = intent.getExtras().getLong("com.dradetia.id");
		
		Resources res = context.getResources();
		
		AppPreferences prefs = AppPreferences.getInstance(context); 
		
		String[] defaultProjection = null;
		
		// Favorite is always appended; the Notes column is added only when the notes action is
		// enabled for type 2.
		if (AppPreferences.isEnabled(2, ItemActions.UseNotes)) {
			defaultProjection = new String[] { "IFNULL(UserData.Favorite > 0, 0) AS Favorite", "Notes.Note AS Notes" }; 
		} else {
			defaultProjection = new String[] { "IFNULL(UserData.Favorite > 0, 0) AS Favorite" };
		}
		
		String[] projection = null;
		String uri = null;
		
		// Either branch puts the resource projection first and the default columns after it, and
		// picks the matching URI template.
		if (AppPreferences.isEnabled(2, ListOptions.UseItemInfo)) {
			projection = ArrayUtils.concat(res.getStringArray(AppResources.ArrayRes.event_w_item_projection), defaultProjection);
			uri = res.getString(AppResources.StringRes.event_w_item_uri);	
		} else {
			projection = ArrayUtils.concat(res.getStringArray(AppResources.ArrayRes.event_projection), defaultProjection);
			uri = res.getString(AppResources.StringRes.event_uri);
		}

		
		// The template takes the package name as its first argument and the event id as its
		// second; the unformatted template is what is later handed to the activity.
		Cursor cursor= context.getContentResolver().query(Uri.parse(String.format(uri, context.getPackageName(), _id)), projection, null, null, null);
		
		
		// If no row matches, nothing is posted, but the cursor is still closed below.
		if (cursor.moveToFirst()) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				
			String title = cursor.getString(cursor.getColumnIndex("Name"));
			
            int icon = AppResources.DrawableRes.icon;
            CharSequence tickerText = title;
            long when = System.currentTimeMillis();

            Notification notification = new Notification(icon, tickerText, when);
            // Auto-cancel removes the notification once the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            Context context_ = context;
            CharSequence contentTitle = title;
            // A stored 0 falls back to 15, so 0 shows "15" in the alert text while 30 shows "30".
            int reminder_time = prefs.getInt("CustomReminderTime", 15); 
            CharSequence contentText = String.format(res.getString(AppResources.StringRes.reminder_alert_text), (reminder_time != 0 ? reminder_time : 15));
            
        	Intent notificationIntent = new Intent();
			
			String prefix = context.getPackageName() + ".activities.%1$s";
			
			notificationIntent.setClassName(context.getPackageName(), String.format(prefix, "MainActivity"));
			notificationIntent.putExtra("com.dradetia.activity_layout", AppResources.LayoutRes.data_detail);
			notificationIntent.putExtra("com.dradetia.detail_type", 2);
			notificationIntent.putExtra("com.dradetia.data_uri", uri);
			notificationIntent.putExtra("com.dradetia.projection", projection);
			
			// Tab extras are added only for stored values above 4, so the default 0 adds none; a
			// value of 5 adds both the URI and the sort from AppUtils for type 2.
			if(prefs.getInt("EventFirstTabContent", 0) > 4) {
				notificationIntent.putExtra("com.dradetia.tab1_data_uri", AppUtils.getDetailUri(2, prefs.getInt("EventFirstTabContent", 0)));
				notificationIntent.putExtra("com.dradetia.tab1_data_sort", AppUtils.getDetailSort(2, prefs.getInt("EventFirstTabContent", 0)));
			}

			if(prefs.getInt("EventSecondTabContent", 0) > 4) {
				notificationIntent.putExtra("com.dradetia.tab2_data_uri", AppUtils.getDetailUri(2, prefs.getInt("EventSecondTabContent", 0)));
				notificationIntent.putExtra("com.dradetia.tab2_data_sort", AppUtils.getDetailSort(2, prefs.getInt("EventSecondTabContent", 0)));
			}

			if(prefs.getInt("EventThirdTabContent", 0) > 4) {
				notificationIntent.putExtra("com.dradetia.tab3_data_uri", AppUtils.getDetailUri(2, prefs.getInt("EventThirdTabContent", 0)));
				notificationIntent.putExtra("com.dradetia.tab3_data_sort", AppUtils.getDetailSort(2, prefs.getInt("EventThirdTabContent", 0)));
			}
						
			notificationIntent.putExtra("com.dradetia.detail_fragment_layout", AppResources.LayoutRes.data_detail_fragment);
			notificationIntent.putExtra("com.dradetia.reminder", true);
			notificationIntent.putExtra("com.dradetia.id", _id);
			
            // FLAG_UPDATE_CURRENT with the event id as request code replaces the extras of an
            // existing pending intent for the same event.
            PendingIntent contentIntent = PendingIntent.getActivity(context_, _id.intValue(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            notification.setLatestEventInfo(context_, contentTitle, contentText, contentIntent);

            int notificationID = _id.intValue();
            
            // Reusing the event id means a later reminder for the same event replaces the earlier
            // notification rather than stacking.
            nm.notify(notificationID, notification);
		}
			
		
		cursor.close();
	}
	
}
