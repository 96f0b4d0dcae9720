/*
 * Static helpers used across the app: stream copying, network checks, density conversions, lookups
 * of detail URIs and sort orders by parent type code, reminder alarms, URL launching and view
 * teardown. The favorite, like, rating and vote methods share one pattern. Each builds a UserData
 * record and sends it in a UserDataRequest through a new DataSyncTask. It then upserts the local
 * user-data row through the content provider, updating first and inserting when nothing matched.
 * Except for ratings, it then moves a UserDataTotals counter by sending raw SQL to the sql URI.
 * scheduleReminder and cancelReminder must build matching PendingIntents for a cancel to find its
 * alarm.
 */
package com.dradetia.core.helpers;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dradetia.core.AppResources;
import com.dradetia.core.EventApplication;
import com.dradetia.core.activities.BaseFragmentActivity;
import com.dradetia.core.alerts.AlertActionHandler;
import com.dradetia.core.amazon.DynamoDBManager;
import com.dradetia.core.amazon.UserDataRequest;
import com.dradetia.core.tasks.DataSyncTask;
import com.dradetia.core.constants.ListOptions;
import com.dradetia.core.constants.RatingOptions;
import com.dradetia.core.fragments.dialogs.ScheduleAlarmDialogFragment;
import com.dradetia.core.fragments.dialogs.ScheduleCalendarDialogFragment;
import com.dradetia.core.holders.ListItemData;
import com.dradetia.core.receivers.EventReminderReceiver;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppUtils {
	
	/**
	 * Loops until read returns -1 and writes only the bytesRead filled on each pass, so a short
	 * final read of 300 bytes writes 300, not 1024. Read or write failures are printed and not
	 * rethrown, and neither stream is closed here, so closing stays with the caller.
	 */
	public static void copyStream(InputStream input, OutputStream output) {
		try{
			byte[] buffer = new byte[1024];
		    int bytesRead;
		    while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1) {
		        output.write(buffer, 0, bytesRead);
		    }	
	    } catch (Exception ex) {
	    	ex.printStackTrace();
	    }
	}
	
	/**
	 * A network that is still connecting counts as available, so true does not mean traffic can
	 * flow yet.
	 */
	public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        if (networkInfo == null) return false;
        return networkInfo.isConnectedOrConnecting();
	}
	
	/**
	 * Adding 0.5 before the int cast rounds to nearest rather than truncating: 3 dp at density 1.5
	 * gives 4.5 + 0.5 = 5.0, so 5 px.
	 */
	public static int dpToPx(int dp, Context context) {
	    float density = 
	    		context.getResources().getDisplayMetrics().density;
	    return (int) ((float)dp * density + 0.5f);
	}	
	
	/**
	 * Sizes pass through unchanged at density 1 and 2. At 1.5 or 0.75 they shrink to three
	 * quarters, so 100 px becomes 75. At any other density the size is halved, truncated and
	 * multiplied by density, so at 3.0 both 100 px and 101 px become 50 and then 150.
	 */
	public static int scaleForDensity(int sizePx, Context context) {
	    float density = 
	    		context.getResources().getDisplayMetrics().density;
	    int final_size=sizePx;
	    if (density!=1f&&density!=2f)
	    {
	    	if(density==1.5||density==.75)
	    		final_size=(int)(sizePx*.75f);
	    	else
	    		final_size=(int)(density*(int)(sizePx/2f));
	    }
	    return final_size;
	}
	
	/**
	 * Maps a parent type code to the string resource holding its detail content URI; codes outside
	 * 5 through 12 match no case and return null, so callers must handle null.
	 */
	public static String getDetailUri(int parentId, int parentType)
	{
		String returnUri=null;
		Resources activity_resources = EventApplication.getContext().getResources();
		switch (parentType)
		{
		case 5:
			returnUri = activity_resources.getString(AppResources.StringRes.detail_items_uri);
			break;
		case 6:
			returnUri = activity_resources.getString(AppResources.StringRes.links_uri);
			break;
		case 7:
			returnUri = activity_resources.getString(AppResources.StringRes.detail_vendors_uri);
			break;
		case 8:
			returnUri = activity_resources.getString(AppResources.StringRes.detail_subitems_uri);
			break;
		case 9:
			returnUri = activity_resources.getString(AppResources.StringRes.detail_vendor_items_uri);
			break;		
		case 10:
			returnUri = activity_resources.getString(AppResources.StringRes.detail_events_uri);
			break;
		case 11:
			returnUri = activity_resources.getString(AppResources.StringRes.detail_sponsors_uri);
			break;
		case 12:
			returnUri = activity_resources.getString(AppResources.StringRes.detail_sponsor_items_uri);
			break;
		}
		return returnUri;
	}
	
	/**
	 * Uses the same type codes as getDetailUri so a URI and its sort order are looked up as a
	 * pair; unlisted codes return null.
	 */
	public static String getDetailSort(int parentId, int parentType)
	{
		Resources activity_resources = EventApplication.getContext().getResources();
		String returnSort=null;
		switch (parentType)
		{
		case 5:
			returnSort = activity_resources.getString(AppResources.StringRes.detail_items_sort);
			break;
		case 6:
			returnSort = activity_resources.getString(AppResources.StringRes.links_sort);
			break;
		case 7:
			returnSort = activity_resources.getString(AppResources.StringRes.detail_vendors_sort);
			break;
		case 8:
			returnSort = activity_resources.getString(AppResources.StringRes.detail_subitems_sort);
			break;
		case 9:
			returnSort = activity_resources.getString(AppResources.StringRes.detail_vendor_items_sort);
			break;		
		case 10:
			returnSort = activity_resources.getString(AppResources.StringRes.detail_events_sort);
			break;
		case 11:
			returnSort = activity_resources.getString(AppResources.StringRes.detail_sponsors_sort);
			break;	
		case 12:
			returnSort = activity_resources.getString(AppResources.StringRes.detail_sponsor_items_sort);
			break;
		}
		return returnSort;	
	}
	
	/**
	 * Passes a whole SQL statement as the selection string to the sql URI and reads the Sum column
	 * of the first row; -1 comes back when the cursor has no first row.
	 */
	@SuppressWarnings("null")
	public static int getScavengerTotalPoints()
	{
		Context context = EventApplication.getContext();
		int total = -1;
		Resources activity_resources = context.getResources();
		
		ContentResolver resolver = context.getContentResolver();
		Uri uri = Uri.parse(String.format(activity_resources.getString(AppResources.StringRes.sql_uri), context.getPackageName()));
		Cursor c = resolver.query(uri, null, "SELECT sum(PointValue) AS Sum FROM ScavengerItems", null, null);
		if (c.moveToFirst()) total = c.getInt(c.getColumnIndex("Sum")); 
		c.close();	
		return total;
	}
		
	/**
	 * Sets a one-shot wakeup alarm that fires offsetMinutes before reminderTime, with the reminder
	 * id carried as an extra for EventReminderReceiver.
	 */
	public static void scheduleReminder(long id, long reminderTime, int offsetMinutes)
	{				
		// Zero or negative offsets fall back to 15 minutes.
		if (offsetMinutes <= 0) offsetMinutes = 15;
		Context context = EventApplication.getContext();
		AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);			
		Intent intent = new Intent(context, EventReminderReceiver.class);
		intent.putExtra("com.dradetia.id", id);
		// With reminderTime T and an offset of 10 the alarm fires at T - 600000 ms; the request
		// code comes from toIntSafe, which throws for ids outside int range instead of scheduling.
		alarm.set(AlarmManager.RTC_WAKEUP, reminderTime-(offsetMinutes*60*1000), PendingIntent.getBroadcast(context, toIntSafe(id), 
				intent, PendingIntent.FLAG_ONE_SHOT));		
	}
	
	/**
	 * Rebuilds the receiver intent and request code used by scheduleReminder so getBroadcast
	 * yields a PendingIntent that matches the scheduled one; extras play no part in that match,
	 * the component and request code do.
	 */
	public static void cancelReminder(long id)
	{
		Context context = EventApplication.getContext();
		AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);		

		Intent intent = new Intent(context, EventReminderReceiver.class);
		intent.putExtra("com.dradetia.id", id);
		// same request code as used when scheduling, so the pending intent matches
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int)id, intent, PendingIntent.FLAG_ONE_SHOT);	
		// Failures from cancel are swallowed, so cancelling an id with no alarm does nothing
		// visible.
		try {
			alarm.cancel(pendingIntent);
		} catch (Exception ex) {
			// ignore
		}
	}
	
    /**
     * Walks the view tree depth-first, clearing each background drawable's callback so the
     * drawable no longer holds its view.
     */
    public static void releaseView(View v) {
        if (v.getBackground() != null)
        	v.getBackground().setCallback(null);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++)
                releaseView(((ViewGroup)v).getChildAt(i));
            // Children are released before removeAllViews because afterwards getChildAt would no
            // longer reach them; groups that throw here keep their children.
            try {
            	((ViewGroup)v).removeAllViews();
            }
            catch (UnsupportedOperationException ex) {
            	// AdapterViews, ListViews and potentially other ViewGroups 
            	// don't support the removeAllViews operation
            }
        }
    }
    
    /**
     * Narrows only when the value fits: 2147483647 passes, while 2147483648 throws rather than
     * wrapping to -2147483648.
     */
    public static int toIntSafe(long v) {
    	if (v < Integer.MIN_VALUE || v > Integer.MAX_VALUE)
    		throw new IllegalArgumentException
    		(v + " cannot be cast to int without changing its value.");
    	return (int)v;
    }
	
	/**
	 * Opens a text/html URL using the default browser
	 * 
	 * @param context The launching context
	 * @param uri The URI to open
	 *
	 */
	public static void openUrl(Context context, String uri)
	{
		openUrl(context, uri, "text/html", 0);		
	}

	/**
	 * Keeps the text/html MIME type but lets the caller supply intent flags; 0 leaves the intent's
	 * flags untouched.
	 */
	public static void openUrl(Context context, String uri, int intentFlag) {	
		openUrl(context, uri, "text/html", intentFlag);
	}

	public static void openUrl(Context context, String uri, String mimeType, int intentFlag)
	{	
		// The network check runs before anything else, so with no network even an empty URI brings
		// up the dialog.
		if (!isNetworkAvailable(context))
		{
			showNoNetworkDialog(context);
			return;
		}

		// test for empty uri
		if (StringUtils.isEmpty(uri))
		{
			return;
		}
		
		String fullUri = uri;
		// check to see if protocol is missing
		if (!uri.startsWith("http://") && !uri.startsWith("https://"))
		{
			// assume that http is desired
			fullUri = "http://" + uri;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);				
		// With an empty mimeType only the data is set, so the activity is resolved from the URI
		// alone.
		if (!StringUtils.isEmpty(mimeType)) {						
			intent.setDataAndType(Uri.parse(fullUri), mimeType);
		} 
		else {
			
			intent.setData(Uri.parse(fullUri));			
		}
		// Only positive values are applied, and setFlags replaces the intent's flags rather than
		// adding to them.
		if (intentFlag > 0) 
		{
			intent.setFlags(intentFlag);
		}

		try {
			
			context.startActivity(intent);
		} catch (Exception ex) {
			// When no activity can handle the intent, the toast shows the URI from its last slash
			// on, so "a/b/c.pdf" shows "/c.pdf"; a URI with no slash shows in full because
			// lastIndexOf gives -1 and max clamps it to 0.
			Toast.makeText(context, "No apps were found that can open: " + " " + uri.substring(Math.max(0, uri.lastIndexOf("/"))), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Queues a favorite-true record for sync only when total favorites are enabled for the type,
	 * but always stores the favorite locally, using data.position as the item id. For parent type
	 * 2 it then offers a follow-up dialog, and only when the context is a BaseFragmentActivity
	 * that can supply a fragment manager.
	 */
	public static void markFavorite(Context context, AppPreferences prefs, final ListItemData data, int parentType)
	{
		if(AppPreferences.isEnabled(parentType, RatingOptions.TotalFavoritesEnabled))
		{
			DynamoDBManager.UserData userData = new DynamoDBManager.UserData();
			userData.setParentID(data.position);
			userData.setParentType(parentType);
			userData.setFavorite(true);
			// Throws NumberFormatException unless the client event id is a decimal integer string.
			userData.setClientEventID(Integer.parseInt(EventApplication.getClientEventId()));		
			userData.setUserID(DeviceInfo.getUserId(context));		
			UserDataRequest request = new UserDataRequest();
			request.setAction(UserDataRequest.RequestAction.SET_USER_DATA);
			request.setUserData(userData);
			new DataSyncTask(context).execute(request);
		}
		AppUtils.addFavoriteToDb(context, data.position, parentType);
		
		Resources activity_resources = context.getResources();
		// The reminder dialog wins. The calendar dialog appears only when reminders are
		// unavailable or switched off, and calendar items are enabled and switched on. Both
		// preferences default to true when unset.
		if (parentType==2 && context instanceof BaseFragmentActivity) 
		{
			if (AppPreferences.isEnabled(2, ListOptions.RemindersEnabled)
					&& prefs.getBoolean("alerts_reminders", true)) {
				ScheduleAlarmDialogFragment remindMe = ScheduleAlarmDialogFragment.newInstance(activity_resources.getString(AppResources.StringRes.remind_me_dialog_title),
						activity_resources.getString(AppResources.StringRes.remind_me_dialog_message),
						activity_resources.getString(AppResources.StringRes.remind_me_dialog_positive),
						activity_resources.getString(AppResources.StringRes.remind_me_dialog_negative));
				remindMe.setListener(new AlertActionHandler(context, prefs));
                // startTime is unboxed here, so the item must carry a start time; the calendar
                // branch also unboxes endTime.
                remindMe.setTimes(data.position, data.startTime.longValue());
                remindMe.show(((BaseFragmentActivity)context).getSupportFragmentManager(), "dialog");
			} else if (AppPreferences.isEnabled(2, ListOptions.CalendarItemsEnabled) 
					&& prefs.getBoolean("alerts_calendar", true)){
				ScheduleCalendarDialogFragment addToCalendar = ScheduleCalendarDialogFragment.newInstance(
						activity_resources.getString(AppResources.StringRes.calendar_dialog_title),
						activity_resources.getString(AppResources.StringRes.calendar_dialog_message),
						activity_resources.getString(AppResources.StringRes.calendar_dialog_positive),
						activity_resources.getString(AppResources.StringRes.calendar_dialog_negative));
				addToCalendar.setListener(new AlertActionHandler(context, prefs));
				addToCalendar.setEvent(data.position, data.startTime.longValue(), data.endTime.longValue(), data.title, data.link, data.subtitle);
                addToCalendar.show(((BaseFragmentActivity)context).getSupportFragmentManager(), "dialog");
			}
		}
	}
	
	/**
	 * Mirrors markFavorite. It queues a favorite-false record when totals are enabled and clears
	 * the local flag and total. For parent type 2 with reminders enabled and switched on, it
	 * cancels the alarm keyed by data.position.
	 */
	public static void unmarkFavorite(Context context, AppPreferences prefs, final ListItemData data, int parentType)
	{
		if(AppPreferences.isEnabled(parentType, RatingOptions.TotalFavoritesEnabled))
		{
			DynamoDBManager.UserData userData = new DynamoDBManager.UserData();
			userData.setParentID(data.position);
			userData.setParentType(parentType);
			userData.setFavorite(false);
			userData.setClientEventID(Integer.parseInt(EventApplication.getClientEventId()));		
			userData.setUserID(DeviceInfo.getUserId(context));		
			UserDataRequest request = new UserDataRequest();
			request.setAction(UserDataRequest.RequestAction.SET_USER_DATA);
			request.setUserData(userData);
			new DataSyncTask(context).execute(request);
		}
		AppUtils.removeFavoriteFromDb(context, data.position, parentType);
		
		if (parentType==2) {
			if (AppPreferences.isEnabled(2, ListOptions.RemindersEnabled)
					&& prefs.getBoolean("alerts_reminders", true)) {
				cancelReminder(data.position);
			} else if (AppPreferences.isEnabled(2, ListOptions.CalendarItemsEnabled) 
					&& prefs.getBoolean("alerts_calendar", true)){
			}
		}
	}
	
	/**
	 * Upserts the local row with Favorite=1: the update matching ParentID and ParentType runs
	 * first, and an insert follows only when it changed no rows. TotalFavorites is then raised by
	 * one through raw SQL, and when that update returns 0 a totals row starting at 1 is inserted.
	 */
	public static void addFavoriteToDb(Context context, long id, int parentType)
	{
		Resources res = context.getResources(); 	

		Uri uri = Uri.parse(String.format(res.getString(AppResources.StringRes.userdata_uri), context.getPackageName(), id));    	
		
		String[] selection = {String.valueOf(id),String.valueOf(parentType)};
		ContentValues values = new ContentValues();				
		values.put("ParentID", id);
		values.put("ParentType", parentType);
		values.put("Favorite",1);
		
		ContentResolver resolver = context.getContentResolver();
		int updateCount = resolver.update(uri, values, "ParentID = ? AND ParentType = ?", selection);
		
		if (updateCount == 0)
		{
			// no records with new ID, so insert row
			uri = resolver.insert(Uri.parse(String.format(res.getString(AppResources.StringRes.userdata_uri), context.getPackageName(), id)), values);
		}
		
		// now update totals
		ContentValues sqlValues = new ContentValues();
		sqlValues.put("sql", String.format("UPDATE UserDataTotals SET TotalFavorites = TotalFavorites+1 WHERE ParentID = %1$s AND ParentType = %2$s", String.valueOf(id), String.valueOf(parentType)));				
		int count = resolver.update(Uri.parse(String.format(res.getString(AppResources.StringRes.sql_uri), context.getPackageName())), sqlValues, null, null);
		
		if (count == 0)
		{
			ContentValues totalsValues = new ContentValues();
			totalsValues.put("ParentID", id);
			totalsValues.put("ParentType", parentType);
			totalsValues.put("TotalFavorites", 1);		
			uri = resolver.insert(Uri.parse(String.format(res.getString(AppResources.StringRes.userdata_totals_uri), context.getPackageName(), id)), totalsValues);
		}
	}
	
	/**
	 * Sets Favorite=0 on the matching row and lowers TotalFavorites by one; no row is inserted
	 * when none matches.
	 */
	public static void removeFavoriteFromDb(Context context, long id, int parentType)
	{
		Resources res = context.getResources(); 
		ContentResolver resolver = context.getContentResolver();		
		Uri uri = Uri.parse(String.format(res.getString(AppResources.StringRes.userdata_uri), context.getPackageName(), id));    	
		
		String[] selection = {String.valueOf(id),String.valueOf(parentType)};
		ContentValues values = new ContentValues();				
		values.put("ParentID", id);
		values.put("ParentType", parentType);
		values.put("Favorite",0);
		
		resolver.update(uri, values, "ParentID = ? AND ParentType = ?", selection);
		
		// now update totals
		ContentValues sqlValues = new ContentValues();
		sqlValues.put("sql", String.format("UPDATE UserDataTotals SET TotalFavorites = TotalFavorites-1 WHERE ParentID = %1$s AND ParentType = %2$s", String.valueOf(id), String.valueOf(parentType)));
		resolver.update(Uri.parse(String.format(res.getString(AppResources.StringRes.sql_uri), context.getPackageName())), sqlValues, null, null);
	}
	
	/**
	 * Digests the string's bytes, encoded with the platform default charset, with MD5 and renders
	 * the 128-bit result as an unsigned base-16 number through BigInteger.
	 */
	public static String md5(String s) {
	    MessageDigest digest = null;
	    try {
	        digest = MessageDigest.getInstance("MD5");
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    digest.update(s.getBytes(), 0, s.length());
	    return new BigInteger(1, digest.digest()).toString(16);
	}

	/**
	 * Queues the like state for sync, upserts the local Like column as 1 or 0, then moves
	 * TotalLikes up by one for a like or down by one for an unlike. When the totals update changes
	 * no row, a totals row with TotalLikes 1 is inserted.
	 */
	public static void setLike(Context context, SharedPreferences sharedPreferences, long itemID, int parentType, boolean like) {
		DynamoDBManager.UserData userData = new DynamoDBManager.UserData();
		userData.setParentID((int)itemID);
		userData.setParentType(parentType);
		userData.setLike(like);
		userData.setClientEventID(Integer.parseInt(EventApplication.getClientEventId()));		
		userData.setUserID(DeviceInfo.getUserId(context));		
		UserDataRequest request = new UserDataRequest();
		request.setAction(UserDataRequest.RequestAction.SET_USER_DATA);
		request.setUserData(userData);
		new DataSyncTask(context).execute(request);
		
    	Resources res = context.getResources(); 	    	
    	Uri uri = Uri.parse(String.format(res.getString(AppResources.StringRes.userdata_uri), context.getPackageName(), itemID));    	
		
		String[] selection = {String.valueOf(itemID),String.valueOf(parentType)};
		ContentValues values = new ContentValues();				
		values.put("ParentID", itemID);
		values.put("ParentType", parentType);
		if (like) {
			values.put("Like",1);
		} else {
			values.put("Like",0);
		}
		ContentResolver resolver = context.getContentResolver();
		int updateCount = resolver.update(uri, values, "ParentID = ? AND ParentType = ?", selection);
		
		if (updateCount == 0)
		{
			// no records with new ID, so insert row
			uri = resolver.insert(Uri.parse(String.format(res.getString(AppResources.StringRes.userdata_uri), context.getPackageName(), itemID)), values);
		}
		
		// now update totals
		ContentValues sqlValues = new ContentValues();
		if (like) {
			sqlValues.put("sql", String.format("UPDATE UserDataTotals SET TotalLikes = TotalLikes+1 WHERE ParentID = %1$s AND ParentType = %2$s", String.valueOf(itemID), String.valueOf(parentType)));
		} else {
			sqlValues.put("sql", String.format("UPDATE UserDataTotals SET TotalLikes = TotalLikes-1 WHERE ParentID = %1$s AND ParentType = %2$s", String.valueOf(itemID), String.valueOf(parentType)));			
		}
		
		int count = resolver.update(Uri.parse(String.format(res.getString(AppResources.StringRes.sql_uri), context.getPackageName())), sqlValues, null, null);
		
		if (count == 0)
		{
			ContentValues totalsValues = new ContentValues();
			totalsValues.put("ParentID", itemID);
			totalsValues.put("ParentType", parentType);
			totalsValues.put("TotalLikes", 1);		
			uri = resolver.insert(Uri.parse(String.format(res.getString(AppResources.StringRes.userdata_totals_uri), context.getPackageName(), itemID)), totalsValues);
		}		
	}
	
	/**
	 * Queues the rating for sync and upserts the local Rating column; no running total is kept for
	 * ratings.
	 */
	public static void setRating(Context context, SharedPreferences sharedPreferences, long itemID, int parentType, int rating) {
		DynamoDBManager.UserData userData = new DynamoDBManager.UserData();
		userData.setParentID((int)itemID);
		userData.setParentType(parentType);
		userData.setRating(rating);
		userData.setClientEventID(Integer.parseInt(EventApplication.getClientEventId()));		
		userData.setUserID(DeviceInfo.getUserId(context));		
		UserDataRequest request = new UserDataRequest();
		request.setAction(UserDataRequest.RequestAction.SET_USER_DATA);
		request.setUserData(userData);
		new DataSyncTask(context).execute(request);
		
    	Resources res = context.getResources(); 	    	
    	Uri uri = Uri.parse(String.format(res.getString(AppResources.StringRes.userdata_uri), context.getPackageName(), itemID));    	
		
		String[] selection = {String.valueOf(itemID),String.valueOf(parentType)};
		ContentValues values = new ContentValues();				
		values.put("ParentID", itemID);
		values.put("ParentType", parentType);
		values.put("Rating",rating);
		
		ContentResolver resolver = context.getContentResolver();
		int updateCount = resolver.update(uri, values, "ParentID = ? AND ParentType = ?", selection);
		
		if (updateCount == 0)
		{
			// no records with new ID, so insert row
			uri = resolver.insert(Uri.parse(String.format(res.getString(AppResources.StringRes.userdata_uri), context.getPackageName(), itemID)), values);
		}
	}

	/**
	 * Keeps one vote per parent type. A stored previous choice with an id above 0 is withdrawn
	 * through saveVote(false) before the new item gets saveVote(true). Voting again for the same
	 * item withdraws and re-adds it, so its total ends where it started.
	 */
	public static void setVote(Context context, SharedPreferences sharedPreferences, int itemID, String name, int parentType) {
	
		int lastID = getVoteId(sharedPreferences,parentType);
		if (lastID>0) saveVote(context, sharedPreferences, lastID, parentType, false);
		saveVote(context, sharedPreferences, itemID, parentType, true);
		
		// commit writes synchronously, so the next getVoteId call already sees the new id.
		sharedPreferences.edit()
		.putInt("UserVoteIdForParentType"+ parentType, itemID)
		.putString("UserVoteNameForParentType"+ parentType, name)
		.commit();
	}
	
	public static String getVoteName(SharedPreferences sharedPreferences, int parentType)
	{
		// Empty string when no vote has been stored for the type.
		return sharedPreferences.getString("UserVoteNameForParentType"+ parentType, "");
	}
	
	public static int getVoteId(SharedPreferences sharedPreferences, int parentType)
	{
		// -1 when no vote is stored, which setVote's lastID>0 test treats as no previous vote.
		return sharedPreferences.getInt("UserVoteIdForParentType"+ parentType, -1);
	}	
	
	/**
	 * Records one vote or its withdrawal for an item. It queues the change for sync, upserts the
	 * local Vote column as 1 or 0, then moves TotalVotes by +1 or -1 through raw SQL.
	 */
	private static void saveVote(Context context, SharedPreferences sharedPreferences, int itemID, int parentType, boolean vote)
	{
		DynamoDBManager.UserData userData = new DynamoDBManager.UserData();
		userData.setParentID(itemID);
		userData.setParentType(parentType);
		userData.setClientEventID(Integer.parseInt(EventApplication.getClientEventId()));		
		userData.setUserID(DeviceInfo.getUserId(context));		
		userData.setVote(vote);
		UserDataRequest request = new UserDataRequest();
		request.setAction(UserDataRequest.RequestAction.SET_USER_DATA);
		request.setUserData(userData);
		new DataSyncTask(context).execute(request);
		
    	Resources res = context.getResources(); 	    	
    	Uri uri = Uri.parse(String.format(res.getString(AppResources.StringRes.userdata_uri), context.getPackageName(), itemID));    	
		
		String[] selection = {String.valueOf(itemID),String.valueOf(parentType)};
		ContentValues values = new ContentValues();				
		values.put("ParentID", itemID);
		values.put("ParentType", parentType);
		values.put("Vote",(vote ? 1 : 0));
		
		ContentResolver resolver = context.getContentResolver();
		int updateCount = resolver.update(uri, values, "ParentID = ? AND ParentType = ?", selection);
		
		if (updateCount == 0)
		{
			// no records with new ID, so insert row
			uri = resolver.insert(uri, values);
		}
		
		// now update totals
		ContentValues sqlValues = new ContentValues();
		if (vote) {
			sqlValues.put("sql", String.format("UPDATE UserDataTotals SET TotalVotes = TotalVotes+1 WHERE ParentID = %1$s AND ParentType = %2$s", String.valueOf(itemID), String.valueOf(parentType)));
		} else {
			sqlValues.put("sql", String.format("UPDATE UserDataTotals SET TotalVotes = TotalVotes-1 WHERE ParentID = %1$s AND ParentType = %2$s", String.valueOf(itemID), String.valueOf(parentType)));			
		}
		
		int count = resolver.update(Uri.parse(String.format(res.getString(AppResources.StringRes.sql_uri), context.getPackageName())), sqlValues, null, null);
		
		if (count == 0)
		{
			ContentValues totalsValues = new ContentValues();
			totalsValues.put("ParentID", itemID);
			totalsValues.put("ParentType", parentType);
			totalsValues.put("TotalVotes", 1);		
			uri = resolver.insert(Uri.parse(String.format(res.getString(AppResources.StringRes.userdata_totals_uri), context.getPackageName(), itemID)), totalsValues);
		}		
	}

	public static void showNoNetworkDialog(Context context)
	{
		// A new dialog is built on every call; its single neutral OK button only dismisses it
		// through DismissClickListener.
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle("No Network Available");
		dialog.setMessage("It appears you are not connected to a network. Please check your network settings and try again.");
		dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
				new DismissClickListener());
		dialog.setIcon(AppResources.DrawableRes.icon);
		if(!dialog.isShowing()) {
			dialog.show();
		}
	}


	/**
	 * Returns nothing, so callers carry on whether or not the warning was shown.
	 */
	public static void checkNetworkOrWarn(Context context) {
		if(!isNetworkAvailable(context))
			showNoNetworkDialog(context);
	}
	
}
