/*
 * Turns a numeric command plus an id, title and data string into a screen launch.
 * openScreenAtLocation switches on the command and, in most branches, builds an explicit Intent
 * for an activity under this app's ".activities" package, fills it with "com.dradetia.*" extras
 * and starts it through the given Context. List commands are routed through openListScreen to
 * openListScreenWithSort. That method reads per-type feature switches from AppPreferences, grows
 * SQL column projections to match, and takes URIs, sort orders and base projections from
 * resources. The detail commands and the generic list command repeat the same switch-to-column
 * logic inline. The class has no fields, so each call works only from its arguments, resources and
 * preferences.
 */
package com.dradetia.core.helpers;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.dradetia.core.AppResources;
import com.dradetia.core.constants.ItemActions;
import com.dradetia.core.constants.ListOptions;
import com.dradetia.core.constants.RatingOptions;
import com.dradetia.core.constants.WidgetOptions;
import com.dradetia.core.fragments.dialogs.DialPromptDialog;

import java.util.Iterator;

/**
 * Static launcher with no instance state. Callers pass everything a launch needs, including the
 * FragmentManager, which only the dial prompt command uses.
 */
public class IntentLauncher {

	/**
	 * Shortcut that passes locationID -1. openListScreenWithSort adds the locationID extra only
	 * for values of 0 or more, so list screens opened this way get no such extra.
	 */
	@SuppressLint("InlinedApi")
	public static void openScreen(Context context, AppPreferences prefs, FragmentManager fm, int cmd,  long id, 
			String title, String data) {
		openScreenAtLocation(context, prefs, fm, cmd, id, title, data, -1);
	}
	
	/**
	 * The cmd value picks the branch, and the meaning of data depends on it: a URL, a number, a
	 * map name or a "|"-separated pair. id is read only by commands 123 and 127 to 130, and
	 * locationID only by the list commands 2, 3, 6, 20 and 131. An unmatched cmd reaches the empty
	 * default branch and launches nothing. The InlinedApi suppression covers
	 * FLAG_ACTIVITY_CLEAR_TASK, an API 11 constant that is only set after an SDK_INT check.
	 */
	@SuppressLint("InlinedApi")
	public static void openScreenAtLocation(Context context, AppPreferences prefs, FragmentManager fm, int cmd,  long id, 
			String title, String data, int locationID) {

		// Both arrays start null. Only command 80 and the detail commands 127 to 130 extend them;
		// the list commands build their own inside openListScreenWithSort.
		String[] projection = null;
		String[] detailProjection = null;
		
		Resources res = context.getResources();
		String pkg = context.getPackageName();
		// Format pattern for activity class names inside this app. With package "com.example.app",
		// the name "FeedsActivity" becomes "com.example.app.activities.FeedsActivity".
		String actPath = pkg + ".activities.%1$s";		

		// These flags are read with cmd as the key. Command 80 reads them again keyed by the list
		// number, and commands 127 to 130 read them again keyed by a fixed type, before any branch
		// relies on them.
		Boolean FavoritesEnabled = AppPreferences.isEnabled(cmd, RatingOptions.FavoritesEnabled);
		Boolean Notes = AppPreferences.isEnabled(cmd, ItemActions.UseNotes);
		Boolean UseItemInfo = AppPreferences.isEnabled(cmd, ListOptions.UseItemInfo);
		Boolean ShowOnMap = AppPreferences.isEnabled(cmd, ItemActions.ShowOnMap);
		Boolean LikesEnabled = AppPreferences.isEnabled(cmd, RatingOptions.LikesEnabled);		
		Boolean RatingsEnabled = AppPreferences.isEnabled(cmd, RatingOptions.RatingsEnabled);
		Boolean VotesEnabled = AppPreferences.isEnabled(cmd, RatingOptions.VotesEnabled);
		Boolean TotalFavoritesEnabled = AppPreferences.isEnabled(cmd, RatingOptions.TotalFavoritesEnabled);
		Boolean AvgRatingEnabled = AppPreferences.isEnabled(cmd, RatingOptions.AvgRatingEnabled);
		Boolean TotalLikesEnabled = AppPreferences.isEnabled(cmd, RatingOptions.TotalLikesEnabled);
		Boolean TotalVotesEnabled = AppPreferences.isEnabled(cmd, RatingOptions.TotalVotesEnabled);
	    		
		// The whole switch body is one scope. Variables such as intent, api, menuType and
		// stringSplitter are declared in an earlier case and reassigned in later ones, so each
		// case sets them again before it uses them.
		switch(cmd) {
		// The list commands 2, 3, 6 and 20 pass their own number on as the list type. The custom
		// sort is left at -1 through openListScreen.
		case 2:
			openListScreen(context, prefs, 2, title, data, locationID);
			break;
		case 3:
			openListScreen(context, prefs, 3, title, data, locationID);
			break;
		case 6:
			openListScreen(context, prefs, 6, title, data, locationID);
			break;
		// Feed screen. Commands 9, 10 and 11 build the same Intent and differ only in the
		// feed_type extra, which always equals the command number.
		case 8:			
			Intent intent = new Intent();
			intent.setClassName(pkg, String.format(actPath, "FeedsActivity"));
			intent.putExtra("com.dradetia.pagetitle", title);
			intent.putExtra("com.dradetia.activity_layout", AppResources.layout.feeds);
			intent.putExtra("com.dradetia.feed_type", 8);
			
			// If MenuType was never stored, the default is -1, so only a stored value of exactly 2
			// changes how the feed launches.
			int api = android.os.Build.VERSION.SDK_INT;
			int menuType = prefs.getInt("MenuType", -1);
			if (menuType == 2) {
				// From API 11 on, NEW_TASK together with CLEAR_TASK makes the feed activity the
				// root of a fresh task. Below API 11 that flag does not exist, so the class name
				// is switched to SlidingFeedsActivity and the flags are left alone. setFlags
				// replaces any flags set earlier on this Intent.
				if (api >= android.os.Build.VERSION_CODES.HONEYCOMB)
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				else
					intent.setClassName(pkg, String.format(actPath, "SlidingFeedsActivity"));
			}
			
			// Without an activity matching the composed class name, startActivity throws
			// ActivityNotFoundException.
			context.startActivity(intent);
			break;
		case 9:
			// Same as command 8, but the feed_type extra is 9.
			intent = new Intent();
			intent.setClassName(pkg, String.format(actPath, "FeedsActivity"));
			intent.putExtra("com.dradetia.pagetitle", title);
			intent.putExtra("com.dradetia.activity_layout", AppResources.layout.feeds);
			intent.putExtra("com.dradetia.feed_type", 9);
			
			api = android.os.Build.VERSION.SDK_INT;
			menuType = prefs.getInt("MenuType", -1);
			if (menuType == 2) {
				if (api >= android.os.Build.VERSION_CODES.HONEYCOMB)
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				else
					intent.setClassName(pkg, String.format(actPath, "SlidingFeedsActivity"));
			}
			
			context.startActivity(intent);
			break;
		// Same as command 8, but the feed_type extra is 10.
		case 10:
			intent = new Intent();
			intent.setClassName(pkg, String.format(actPath, "FeedsActivity"));
			intent.putExtra("com.dradetia.pagetitle", title);
			intent.putExtra("com.dradetia.activity_layout", AppResources.layout.feeds);
			intent.putExtra("com.dradetia.feed_type", 10);
			
			api = android.os.Build.VERSION.SDK_INT;
			menuType = prefs.getInt("MenuType", -1);
			if (menuType == 2) {
				if (api >= android.os.Build.VERSION_CODES.HONEYCOMB)
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				else
					intent.setClassName(pkg, String.format(actPath, "SlidingFeedsActivity"));
			}
			
			context.startActivity(intent);
			break;
		// Same as command 8, but the feed_type extra is 11.
		case 11:
			intent = new Intent();
			intent.setClassName(pkg, String.format(actPath, "FeedsActivity"));
			intent.putExtra("com.dradetia.pagetitle", title);
			intent.putExtra("com.dradetia.activity_layout", AppResources.layout.feeds);
			intent.putExtra("com.dradetia.feed_type", 11);
			
			api = android.os.Build.VERSION.SDK_INT;
			menuType = prefs.getInt("MenuType", -1);
			if (menuType == 2) {
				if (api >= android.os.Build.VERSION_CODES.HONEYCOMB)
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				else
					intent.setClassName(pkg, String.format(actPath, "SlidingFeedsActivity"));
			}
			
			context.startActivity(intent);
			break;
		// Carries only the page title. Command 116 opens the same activity and adds an id extra.
		case 12:
			intent = new Intent();
			intent.setClassName(pkg, String.format(actPath, "EventInfoActivity"));
			intent.putExtra("com.dradetia.pagetitle", title);
			context.startActivity(intent);
			break;
		case 20:
			openListScreen(context, prefs, 20, title, data, locationID);
			break;
		// Integer.parseInt(data) runs once for each flag read and once more for the extra. A null
		// or non-numeric data therefore throws NumberFormatException before any Intent is started.
		case 80:
			// data holds the number of the generic list
			FavoritesEnabled = AppPreferences.isEnabled(cmd, Integer.parseInt(data), RatingOptions.FavoritesEnabled);
			Notes = AppPreferences.isEnabled(cmd, Integer.parseInt(data), ItemActions.UseNotes);
			UseItemInfo = AppPreferences.isEnabled(cmd, Integer.parseInt(data), ListOptions.UseItemInfo);
			ShowOnMap = AppPreferences.isEnabled(cmd, Integer.parseInt(data), ItemActions.ShowOnMap);
			LikesEnabled = AppPreferences.isEnabled(cmd, Integer.parseInt(data), RatingOptions.LikesEnabled);
			RatingsEnabled = AppPreferences.isEnabled(cmd, Integer.parseInt(data), RatingOptions.RatingsEnabled);
			VotesEnabled = AppPreferences.isEnabled(cmd, Integer.parseInt(data), RatingOptions.VotesEnabled);
			
			// Generic list screen. URIs, sort and base projections come from the generic_list_*
			// resources, and list_type is fixed at 80.
			intent = new Intent();
			intent.setClassName(pkg, String.format(actPath, "DataListActivity"));
			intent.putExtra("com.dradetia.activity_layout", AppResources.layout.data_list);
			intent.putExtra("com.dradetia.pagetitle", title);
			intent.putExtra("com.dradetia.data_uri", res.getString(AppResources.string.generic_list_uri));
			intent.putExtra("com.dradetia.sort", res.getString(AppResources.string.generic_list_sort));
			// A later putExtra under the same key replaces this value, because an Intent keeps one
			// value per extra key. The final projection extra is the one that appends the enabled
			// columns.
			intent.putExtra("com.dradetia.projection", res.getStringArray(AppResources.array.generic_list_projection));
			intent.putExtra("com.dradetia.list_type", 80);
			intent.putExtra("com.dradetia.detail_uri", res.getString(AppResources.string.generic_list_item_uri));
			intent.putExtra("com.dradetia.generic_list_number", Integer.parseInt(data));
			
			// The favorite column goes into both the list and the detail projection. Notes and map
			// columns go only into the detail projection. For example, with favorites and notes
			// on, projection is [Favorite] and detailProjection is [Favorite, Notes].
			if (FavoritesEnabled) {
				String[] temp = new String[] {
					"IFNULL(UserData.Favorite > 0, 0) AS Favorite"			
				};
					
				detailProjection = temp;
				// projection is set only here in this branch. Later steps change only
				// detailProjection.
				projection = detailProjection;
			}
			
			if (Notes) {
				String[] temp = new String[] {
						"Notes.Note AS Notes"			
					};
				
				// When favorites are off, detailProjection is still null here, so the notes column
				// alone becomes the detail additions.
				detailProjection = detailProjection != null ? ArrayUtils.concat(detailProjection, temp) : temp;
			}
			
			if (ShowOnMap) {
				String[] temp = new String[] {
						"MapAnnotations.Name AS MapLocation", "Maps.FileName AS MapName"			
					};
				
				// Both map columns are added together, the annotation name and then the map file
				// name.
				detailProjection = detailProjection != null ? ArrayUtils.concat(detailProjection, temp) : temp;
			}
			
			// Resource columns always come first and the enabled extra columns follow. When
			// nothing was enabled, the plain resource array is sent.
			if (projection == null) {
				intent.putExtra("com.dradetia.projection", res.getStringArray(AppResources.array.generic_list_projection));
			} else {
				intent.putExtra("com.dradetia.projection", ArrayUtils.concat(
						res.getStringArray(AppResources.array.generic_list_projection), projection));
			}
			
			// The detail projection uses generic_list_item_projection as its base, with the extra
			// detail columns after it.
			if (detailProjection == null) {
				intent.putExtra("com.dradetia.detail_projection", res.getStringArray(AppResources.array.generic_list_item_projection));
			} else {
				intent.putExtra("com.dradetia.detail_projection", ArrayUtils.concat(
						res.getStringArray(AppResources.array.generic_list_item_projection), detailProjection));
			}
			
			// Tab settings are keyed by the list number; data "3" reads "List3FirstTabContent". A
			// stored value above 4 adds a tab1 URI and sort from AppUtils for type 80 and that
			// value. A missing key reads 0 and adds neither extra.
			if (prefs.getInt(String.format("List%1$sFirstTabContent", data), 0) > 4) {
				intent.putExtra("com.dradetia.tab1_data_uri", AppUtils.getDetailUri(80, prefs.getInt(String.format("List%1$sFirstTabContent", data), 0)));
				intent.putExtra("com.dradetia.tab1_data_sort", AppUtils.getDetailSort(80, prefs.getInt(String.format("List%1$sFirstTabContent", data), 0)));
			}
			
			// Same rule as the first tab, using the "List<n>SecondTabContent" key and the tab2
			// extras.
			if (prefs.getInt(String.format("List%1$sSecondTabContent", data), 0) > 4) {
				intent.putExtra("com.dradetia.tab2_data_uri", AppUtils.getDetailUri(80, prefs.getInt(String.format("List%1$sSecondTabContent", data), 0)));
				intent.putExtra("com.dradetia.tab2_data_sort", AppUtils.getDetailSort(80, prefs.getInt(String.format("List%1$sSecondTabContent", data), 0)));
			}
			
			// Same rule as the first tab, using the "List<n>ThirdTabContent" key and the tab3
			// extras.
			if (prefs.getInt(String.format("List%1$sThirdTabContent", data), 0) > 4) {
				intent.putExtra("com.dradetia.tab3_data_uri", AppUtils.getDetailUri(80, prefs.getInt(String.format("List%1$sThirdTabContent", data), 0)));
				intent.putExtra("com.dradetia.tab3_data_sort", AppUtils.getDetailSort(80, prefs.getInt(String.format("List%1$sThirdTabContent", data), 0)));
			}
			
			// Same MenuType handling as the feeds. The fallback below API 11 here is
			// SlidingDataListActivity.
			api = android.os.Build.VERSION.SDK_INT;
			menuType = prefs.getInt("MenuType", -1);
			if (menuType == 2) {
				if (api >= android.os.Build.VERSION_CODES.HONEYCOMB)
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				else
					intent.setClassName(pkg, String.format(actPath, "SlidingDataListActivity"));
			}
			
			context.startActivity(intent);
			break;
		// Opens MapActivity with data as the map extra. Empty or null data launches nothing.
		// Command 115 does exactly the same.
		case 101:
			if (!StringUtils.isEmpty(data)) {
				intent = new Intent();
				intent.setClassName(pkg, String.format(actPath, "MapActivity"));
				intent.putExtra("com.dradetia.map", data);
				context.startActivity(intent);					
			}
			break;
		case 115:
			if (!StringUtils.isEmpty(data)) {
				intent = new Intent();
				intent.setClassName(pkg, String.format(actPath, "MapActivity"));
				intent.putExtra("com.dradetia.map", data);
				context.startActivity(intent);
			}
			break;
		// The page title is the fixed text "Settings", not the title argument. The web sync switch
		// is read from a global preference that has no type key.
		case 102:
			intent = new Intent();
			intent.setClassName(pkg, String.format(actPath, "SettingsActivity"));
			intent.putExtra("com.dradetia.pagetitle", "Settings");
			intent.putExtra("com.dradetia.enable_websync", AppPreferences.isEnabled(WidgetOptions.SyncEnabled));
			context.startActivity(intent);
			break;
		// Both commands hand data to AppUtils.openUrl, which decides how the URL is shown.
		case 103:
		case 117:
			AppUtils.openUrl(context, data);
			break;			
		// data is passed on as the URL and title as the page title.
		case 104:
			intent = new Intent();
		    intent.setClassName(pkg, String.format(actPath, "HTMLViewerActivity"));
		    intent.putExtra("com.dradetia.pagetitle", title);
		    intent.putExtra("com.dradetia.url", data);
		    context.startActivity(intent);
		    break;
		// This activity takes the "link" and "title" extra keys rather than "url" and "pagetitle".
		case 105:
			intent = new Intent();
			intent.setClassName(pkg, String.format(actPath, "SlideshowActivity"));
			intent.putExtra("com.dradetia.link", data);
			intent.putExtra("com.dradetia.title", title);
			context.startActivity(intent);
			break;
		// Starts the activity with no extras.
		case 106:
			intent = new Intent();
			intent.setClassName(pkg, String.format(actPath, "PhotoShareActivity"));
			context.startActivity(intent);
			break;
		// The share message comes from the "GeneralSocialCaption" label, not from data.
		case 107:
			intent = new Intent();
			intent.setClassName(pkg, String.format(actPath, "SocialShareActivity"));
			intent.putExtra("com.dradetia.message", AppPreferences.getLabel("GeneralSocialCaption"));
			context.startActivity(intent);
			break;
		// Empty data falls back to a station id stored in preferences. If that is also empty,
		// nothing launches.
		case 108:			
			if (StringUtils.isEmpty(data)) {
				data = prefs.getString("SlackerId", "");
			}

			if (!StringUtils.isEmpty(data)) {
				intent = new Intent();
				// Unlike the other launches, this is a full class name outside the ".activities"
				// path. setClassName still pairs it with this app's package, so the component has
				// to be part of this app.
				intent.setClassName(pkg, "com.slacker.gui.SlackerRadioAndroidPlugin");
				intent.putExtra("com.dradetia.slacker.stationid", data);
				context.startActivity(intent);
			}
			break;
		case 109:
			// data must not be null, because replace is called on it. The literal
			// "saddr=Current%20Location&" parameter is removed before parsing. The explicit
			// component means startActivity throws ActivityNotFoundException if that maps app is
			// missing.
			String uri = data.replace("saddr=Current%20Location&", "");
			Intent mapsIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
			mapsIntent.setComponent(new ComponentName("com.google.android.apps.maps",  "com.google.android.maps.MapsActivity"));
			context.startActivity(mapsIntent);
			break;
		// Only runs the network check. No screen is opened.
		case 111:
			AppUtils.checkNetworkOrWarn(context);
			break;
		case 112:
			intent = new Intent();
			// Starts the activity with no extras.
			intent.setClassName(pkg, String.format(actPath, "RawMediaPlayerActivity"));
			context.startActivity(intent);
			break;
		case 113:
			// opens the last '|'-separated entry of data
			TextUtils.SimpleStringSplitter stringSplitter = new TextUtils.SimpleStringSplitter('|');
			stringSplitter.setString(data);
			
			// The loop keeps overwriting last, so it ends holding the final piece. For example,
			// "a|b|c" yields "c", and "x" with no separator yields "x".
			String last = null;
			Iterator<String> iterator = stringSplitter.iterator();
			while (iterator.hasNext()) {
				last = iterator.next();
			}
			
			// Only the last piece reaches openUrl; earlier pieces are ignored.
			AppUtils.openUrl(context, last);
			break;
		// Long.parseLong throws NumberFormatException for null or non-numeric data, so data must
		// be a plain integer.
		case 116:
			intent = new Intent();
			intent.setClassName(pkg, String.format(actPath, "EventInfoActivity"));
			intent.putExtra("com.dradetia.pagetitle", title);
			// data is the number of the page whose sub-pages open; the activity reads the id as a long.
			intent.putExtra("com.dradetia.id", Long.parseLong(data));
			context.startActivity(intent);
			break;
		case 118:
			intent = new Intent();
			intent.setClassName(pkg, String.format(actPath, "ScavengerIntroActivity"));
			intent.putExtra("com.dradetia.pagetitle", title);
			intent.putExtra("com.dradetia.url", data);
			context.startActivity(intent);
			break;
		// data is "<recipient>|<subject>". next() returns the pieces in order, so the recipient is
		// read first and the subject is read later as the subject extra. The recipient is appended
		// to "mailto:" as the Intent data, which makes ACTION_SENDTO target email apps.
		case 120:
			stringSplitter = new TextUtils.SimpleStringSplitter('|');
			stringSplitter.setString(data);
			String recipient = stringSplitter.next();

			// Create the Intent from our Email action
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
			emailIntent.setType("text/plain");

			// Add extras
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, stringSplitter.next());

			// Add the recipients
			emailIntent.setData(Uri.parse("mailto:" + recipient));
			// NEW_TASK is set on the inner Intent, which the chooser wraps; the chooser Intent
			// itself is what startActivity receives.
			emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// Send it off to the Activity-Chooser
			context.startActivity(Intent.createChooser(emailIntent, "Email using..."));
			break;
		// data is "<address>|<body>". The two next() calls run in statement order, so the first
		// piece becomes the address and the second becomes the message body.
		case 121:
			stringSplitter = new TextUtils.SimpleStringSplitter('|');
			stringSplitter.setString(data);

			// Create the Intent for our SMS action
			Intent smsIntent = new Intent(Intent.ACTION_VIEW);
			smsIntent.putExtra("address", stringSplitter.next());
			smsIntent.putExtra("sms_body", stringSplitter.next());
			smsIntent.setType("vnd.android-dir/mms-sms");
			smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// Send it off to the Activity-Chooser
			context.startActivity(Intent.createChooser(smsIntent, "Text using..."));
			break;
		case 122:
			// This is the only command that uses the FragmentManager. data goes to the dialog
			// unchanged, and the dialog is shown under the tag "dialog".
			DialPromptDialog.newInstance(data).show(fm, "dialog");
			break;
		// Unlike command 116, the id here comes from the id argument, not from parsing data.
		case 123:
			intent = new Intent();
			intent.setClassName(pkg, String.format(actPath, "ChildAppListActivity"));
			// The id extra is a long, as in case 116.
			intent.putExtra("com.dradetia.id", id);
			intent.putExtra("com.dradetia.pagetitle", title);
			context.startActivity(intent);
			break;
		// Carries only the page title.
		case 124:
			intent = new Intent();
			intent.setClassName(pkg, String.format(actPath, "FeaturedListActivity"));
			intent.putExtra("com.dradetia.pagetitle", title);
			context.startActivity(intent);
			break;
		// data names the image folder to show.
		case 125:
			intent = new Intent();
			intent.setClassName(pkg, String.format(actPath, "ImageViewerActivity"));						
			intent.putExtra("com.dradetia.folder_name", data);
			context.startActivity(intent);
			break;
		// Fixed full class name, paired with this app's package in the same way as command 108.
		case 126:
			intent = new Intent();
			intent.setClassName(pkg, "com.dradetia.photoflair.PhotoEditActivity");
			context.startActivity(intent);
			break;
		// Detail screen for one record id. The flags are read with the fixed key 2 whatever cmd
		// is, so they match list type 2 in openListScreenWithSort. Only one projection is built
		// here, because a detail screen has no separate list projection.
		case 127:
			FavoritesEnabled = AppPreferences.isEnabled(2, RatingOptions.FavoritesEnabled);
			Notes = AppPreferences.isEnabled(2, ItemActions.UseNotes);
			UseItemInfo = AppPreferences.isEnabled(2, ListOptions.UseItemInfo);
			ShowOnMap = AppPreferences.isEnabled(2, ItemActions.ShowOnMap);
			LikesEnabled = AppPreferences.isEnabled(2, RatingOptions.LikesEnabled);		
			RatingsEnabled = AppPreferences.isEnabled(2, RatingOptions.RatingsEnabled);
			VotesEnabled = AppPreferences.isEnabled(2, RatingOptions.VotesEnabled);
			TotalFavoritesEnabled = AppPreferences.isEnabled(2, RatingOptions.TotalFavoritesEnabled);
			AvgRatingEnabled = AppPreferences.isEnabled(2, RatingOptions.AvgRatingEnabled);
			TotalLikesEnabled = AppPreferences.isEnabled(2, RatingOptions.TotalLikesEnabled);
			TotalVotesEnabled = AppPreferences.isEnabled(2, RatingOptions.TotalVotesEnabled);
			
			// detail_type and the tab keys use 2, the same type used for the flags.
			intent = new Intent();
			intent.setClassName(pkg, String.format(actPath, "DataDetailActivity"));
			intent.putExtra("com.dradetia.id", id);
			intent.putExtra("com.dradetia.activity_layout", AppResources.layout.data_detail);			
			intent.putExtra("com.dradetia.detail_type", 2);
									
			// Columns are added in a fixed order: Favorite, Notes, MapLocation and MapName, Like,
			// Vote, Rating, then the totals. With favorites and ratings on, only Favorite and then
			// Rating are added.
			if (FavoritesEnabled) {
				String[] temp = new String[] {
					"IFNULL(UserData.Favorite > 0, 0) AS Favorite"			
				};
					
				projection = ArrayUtils.concat(projection, temp);
			}
						
			if (Notes) {
				String[] temp = new String[] {
						"Notes.Note AS Notes"			
					};
						
				projection = ArrayUtils.concat(projection, temp);
			}
			
			if (ShowOnMap) {
				String[] temp = new String[] {
						"MapAnnotations.Name AS MapLocation", "Maps.FileName AS MapName"			
					};
						
				projection = ArrayUtils.concat(projection, temp);
			}
			
			// Each per-user column is wrapped in IFNULL so that a missing user row reads as 0.
			// Like and Vote are also reduced to a 0 or 1 comparison.
			if (LikesEnabled) {
				String[] temp = new String[] {
						"IFNULL(UserData.Like > 0, 0) AS Like"			
					};
					
				projection = ArrayUtils.concat(projection, temp);
			} 
			
			if (VotesEnabled) {
				String[] temp = new String[] {
						"IFNULL(UserData.Vote > 0, 0) AS Vote"			
					};
					
				projection = ArrayUtils.concat(projection, temp);
			} 
			
			if (RatingsEnabled) {
				String[] temp = new String[] {
						"IFNULL(UserData.Rating, 0) AS Rating"			
					};
					
				projection = ArrayUtils.concat(projection, temp);
			}
			
			// Turning on any one of the four totals flags adds all six UserDataTotals columns,
			// including the parent id and type.
			if (TotalFavoritesEnabled || TotalLikesEnabled || AvgRatingEnabled || TotalVotesEnabled) {
				String[] temp = new String[] {
						"UserDataTotals.ParentID AS ParentID",
						"UserDataTotals.ParentType AS ParentType",
						"UserDataTotals.TotalFavorites AS TotalFavorites",
						"UserDataTotals.TotalLikes AS TotalLikes",
						"UserDataTotals.TotalVotes AS TotalVotes",
						"UserDataTotals.AverageRating AS AverageRating"
					};
						
				projection = ArrayUtils.concat(projection, temp);
			}
			
			// Among the detail commands, only this one branches on UseItemInfo. It picks both the
			// projection base and the data URI, as the event_w_item or plain event resources.
			if (UseItemInfo) {
				intent.putExtra("com.dradetia.projection", ArrayUtils.concat(																								
						res.getStringArray(AppResources.array.event_w_item_projection), projection));
					
				intent.putExtra("com.dradetia.data_uri", res.getString(AppResources.string.event_w_item_uri));
			} else {
				intent.putExtra("com.dradetia.projection", ArrayUtils.concat(																								
						res.getStringArray(AppResources.array.event_projection), projection));
					
				intent.putExtra("com.dradetia.data_uri", res.getString(AppResources.string.event_uri));
			}
			
			// Uses the Event tab keys and the same above-4 threshold as list type 2. Values of 4
			// or less add no tab extras.
			if (prefs.getInt("EventFirstTabContent", 0) > 4) {
				intent.putExtra("com.dradetia.tab1_data_uri", AppUtils.getDetailUri(2, prefs.getInt("EventFirstTabContent", 0)));
				intent.putExtra("com.dradetia.tab1_data_sort", AppUtils.getDetailSort(2, prefs.getInt("EventFirstTabContent", 0)));
			}
			
			if (prefs.getInt("EventSecondTabContent", 0) > 4) {
				intent.putExtra("com.dradetia.tab2_data_uri", AppUtils.getDetailUri(2, prefs.getInt("EventSecondTabContent", 0)));
				intent.putExtra("com.dradetia.tab2_data_sort", AppUtils.getDetailSort(2, prefs.getInt("EventSecondTabContent", 0)));
			}	
			
			if (prefs.getInt("EventThirdTabContent", 0) > 4) {
				intent.putExtra("com.dradetia.tab3_data_uri", AppUtils.getDetailUri(2, prefs.getInt("EventThirdTabContent", 0)));
				intent.putExtra("com.dradetia.tab3_data_sort", AppUtils.getDetailSort(2, prefs.getInt("EventThirdTabContent", 0)));
			}
			
			// Only the detail commands send a fragment layout, along with the activity layout.
			intent.putExtra("com.dradetia.detail_fragment_layout", AppResources.layout.data_detail_fragment);
			
			context.startActivity(intent);			
			break;
		// Works the same way as command 127, with key 3. It always uses item_uri, item_projection
		// and the Item tab keys.
		case 128:
			FavoritesEnabled = AppPreferences.isEnabled(3, RatingOptions.FavoritesEnabled);
			Notes = AppPreferences.isEnabled(3, ItemActions.UseNotes);
			UseItemInfo = AppPreferences.isEnabled(3, ListOptions.UseItemInfo);
			ShowOnMap = AppPreferences.isEnabled(3, ItemActions.ShowOnMap);
			LikesEnabled = AppPreferences.isEnabled(3, RatingOptions.LikesEnabled);		
			RatingsEnabled = AppPreferences.isEnabled(3, RatingOptions.RatingsEnabled);
			VotesEnabled = AppPreferences.isEnabled(3, RatingOptions.VotesEnabled);
			TotalFavoritesEnabled = AppPreferences.isEnabled(3, RatingOptions.TotalFavoritesEnabled);
			AvgRatingEnabled = AppPreferences.isEnabled(3, RatingOptions.AvgRatingEnabled);
			TotalLikesEnabled = AppPreferences.isEnabled(3, RatingOptions.TotalLikesEnabled);
			TotalVotesEnabled = AppPreferences.isEnabled(3, RatingOptions.TotalVotesEnabled);
									
			// The id argument identifies the record. detail_type is 3 to match the flag key.
			intent = new Intent();
			intent.setClassName(pkg, String.format(actPath, "DataDetailActivity"));
			intent.putExtra("com.dradetia.id", id);
			intent.putExtra("com.dradetia.activity_layout", AppResources.layout.data_detail);			
			intent.putExtra("com.dradetia.detail_type", 3);
				
			intent.putExtra("com.dradetia.data_uri", res.getString(AppResources.string.item_uri));
						
			if (FavoritesEnabled) {
				String[] temp = new String[] {
					"IFNULL(UserData.Favorite > 0, 0) AS Favorite"			
				};
					
				projection = ArrayUtils.concat(projection, temp);
			}
						
			if (Notes) {
				String[] temp = new String[] {
						"Notes.Note AS Notes"			
					};
						
				projection = ArrayUtils.concat(projection, temp);
			}
			
			if (ShowOnMap) {
				String[] temp = new String[] {
						"MapAnnotations.Name AS MapLocation", "Maps.FileName AS MapName"			
					};
						
				projection = ArrayUtils.concat(projection, temp);
			}
			
			if (LikesEnabled) {
				String[] temp = new String[] {
					"IFNULL(UserData.Like > 0, 0) AS Like"			
				};
								
				projection = ArrayUtils.concat(projection, temp);
			} 
			
			if (VotesEnabled) {
				String[] temp = new String[] {
					"IFNULL(UserData.Vote > 0, 0) AS Vote"			
				};
								
				projection = ArrayUtils.concat(projection, temp);
			} 
			
			if (RatingsEnabled) {
				String[] temp = new String[] {
					"IFNULL(UserData.Rating, 0) AS Rating"			
				};
				
				projection = ArrayUtils.concat(projection, temp);
			}
			
			// Same rule as command 127: any one of the four totals flags adds all six totals
			// columns.
			if (TotalFavoritesEnabled || TotalLikesEnabled || AvgRatingEnabled || TotalVotesEnabled) {
				String[] temp = new String[] {
						"UserDataTotals.ParentID AS ParentID",
						"UserDataTotals.ParentType AS ParentType",
						"UserDataTotals.TotalFavorites AS TotalFavorites",
						"UserDataTotals.TotalLikes AS TotalLikes",
						"UserDataTotals.TotalVotes AS TotalVotes",
					 	"UserDataTotals.AverageRating AS AverageRating"					
					};
						
				projection = ArrayUtils.concat(projection, temp);
			}
			
			// The item resource columns come first, followed by the enabled columns in the order
			// they were added.
			intent.putExtra("com.dradetia.projection", ArrayUtils.concat(																								
					res.getStringArray(AppResources.array.item_projection), projection));
					
			// Item tab settings. A value above 4 adds that tab's URI and sort for type 3.
			if (prefs.getInt("ItemFirstTabContent", 0) > 4) {
				intent.putExtra("com.dradetia.tab1_data_uri", AppUtils.getDetailUri(3, prefs.getInt("ItemFirstTabContent", 0)));				
				intent.putExtra("com.dradetia.tab1_data_sort", AppUtils.getDetailSort(3, prefs.getInt("ItemFirstTabContent", 0)));				
			}
			
			if (prefs.getInt("ItemSecondTabContent", 0) > 4) {
				intent.putExtra("com.dradetia.tab2_data_uri", AppUtils.getDetailUri(3, prefs.getInt("ItemSecondTabContent", 0)));				
				intent.putExtra("com.dradetia.tab2_data_sort", AppUtils.getDetailSort(3, prefs.getInt("ItemSecondTabContent", 0)));				
			}			
			
			if (prefs.getInt("ItemThirdTabContent", 0) > 4) {
				intent.putExtra("com.dradetia.tab3_data_uri", AppUtils.getDetailUri(3, prefs.getInt("ItemThirdTabContent", 0)));				
				intent.putExtra("com.dradetia.tab3_data_sort", AppUtils.getDetailSort(3, prefs.getInt("ItemThirdTabContent", 0)));				
			}			
			
			intent.putExtra("com.dradetia.detail_fragment_layout", AppResources.layout.data_detail_fragment);
			
			context.startActivity(intent);
			break;
		// Works the same way as command 127, with key 6. It uses vendor_uri, vendor_projection and
		// the Vendor tab keys.
		case 129:
			FavoritesEnabled = AppPreferences.isEnabled(6, RatingOptions.FavoritesEnabled);
			Notes = AppPreferences.isEnabled(6, ItemActions.UseNotes);
			UseItemInfo = AppPreferences.isEnabled(6, ListOptions.UseItemInfo);
			ShowOnMap = AppPreferences.isEnabled(6, ItemActions.ShowOnMap);
			LikesEnabled = AppPreferences.isEnabled(6, RatingOptions.LikesEnabled);		
			RatingsEnabled = AppPreferences.isEnabled(6, RatingOptions.RatingsEnabled);
			VotesEnabled = AppPreferences.isEnabled(6, RatingOptions.VotesEnabled);
			TotalFavoritesEnabled = AppPreferences.isEnabled(6, RatingOptions.TotalFavoritesEnabled);
			AvgRatingEnabled = AppPreferences.isEnabled(6, RatingOptions.AvgRatingEnabled);
			TotalLikesEnabled = AppPreferences.isEnabled(6, RatingOptions.TotalLikesEnabled);
			TotalVotesEnabled = AppPreferences.isEnabled(6, RatingOptions.TotalVotesEnabled);
									
			// The id argument identifies the record. detail_type is 6 to match the flag key.
			intent = new Intent();
			intent.setClassName(pkg, String.format(actPath, "DataDetailActivity"));
			intent.putExtra("com.dradetia.id", id);
			intent.putExtra("com.dradetia.activity_layout", AppResources.layout.data_detail);			
			intent.putExtra("com.dradetia.detail_type", 6);
				
			intent.putExtra("com.dradetia.data_uri", res.getString(AppResources.string.vendor_uri));
						
			if (FavoritesEnabled) {
				String[] temp = new String[] {
					"IFNULL(UserData.Favorite > 0, 0) AS Favorite"			
				};
					
				projection = ArrayUtils.concat(projection, temp);
			}
						
			if (Notes) {
				String[] temp = new String[] {
						"Notes.Note AS Notes"			
					};
						
				projection = ArrayUtils.concat(projection, temp);
			}
			
			if (ShowOnMap) {
				String[] temp = new String[] {
						"MapAnnotations.Name AS MapLocation", "Maps.FileName AS MapName"			
					};
						
				projection = ArrayUtils.concat(projection, temp);
			}
			
			if (LikesEnabled) {
				String[] temp = new String[] {
					"IFNULL(UserData.Like > 0, 0) AS Like"			
				};
								
				projection = ArrayUtils.concat(projection, temp);
			} 
			
			if (VotesEnabled) {
				String[] temp = new String[] {
					"IFNULL(UserData.Vote > 0, 0) AS Vote"			
				};
								
				projection = ArrayUtils.concat(projection, temp);
			} 
			
			if (RatingsEnabled) {
				String[] temp = new String[] {
					"IFNULL(UserData.Rating, 0) AS Rating"			
				};
				
				projection = ArrayUtils.concat(projection, temp);
			}
			
			if (TotalFavoritesEnabled || TotalLikesEnabled || AvgRatingEnabled || TotalVotesEnabled) {
				String[] temp = new String[] {
						"UserDataTotals.ParentID AS ParentID",
						"UserDataTotals.ParentType AS ParentType",
						"UserDataTotals.TotalFavorites AS TotalFavorites",
						"UserDataTotals.TotalLikes AS TotalLikes",
						"UserDataTotals.TotalVotes AS TotalVotes",
						"UserDataTotals.AverageRating AS AverageRating"
					};
						
				projection = ArrayUtils.concat(projection, temp);
			}
			
			// The vendor resource columns come first, followed by the enabled columns.
			intent.putExtra("com.dradetia.projection", ArrayUtils.concat(																								
					res.getStringArray(AppResources.array.vendor_projection), projection));
					
			// Vendor tab settings. A value above 4 adds that tab's URI and sort for type 6.
			if (prefs.getInt("VendorFirstTabContent", 0) > 4) {
				intent.putExtra("com.dradetia.tab1_data_uri", AppUtils.getDetailUri(6, prefs.getInt("VendorFirstTabContent", 0)));				
				intent.putExtra("com.dradetia.tab1_data_sort", AppUtils.getDetailSort(6, prefs.getInt("VendorFirstTabContent", 0)));				
			}
			
			if (prefs.getInt("VendorSecondTabContent", 0) > 4) {
				intent.putExtra("com.dradetia.tab2_data_uri", AppUtils.getDetailUri(6, prefs.getInt("VendorSecondTabContent", 0)));				
				intent.putExtra("com.dradetia.tab2_data_sort", AppUtils.getDetailSort(6, prefs.getInt("VendorSecondTabContent", 0)));				
			}			
			
			if (prefs.getInt("VendorThirdTabContent", 0) > 4) {
				intent.putExtra("com.dradetia.tab3_data_uri", AppUtils.getDetailUri(6, prefs.getInt("VendorThirdTabContent", 0)));				
				intent.putExtra("com.dradetia.tab3_data_sort", AppUtils.getDetailSort(6, prefs.getInt("VendorThirdTabContent", 0)));				
			}			
			
			intent.putExtra("com.dradetia.detail_fragment_layout", AppResources.layout.data_detail_fragment);
			
			context.startActivity(intent);
			
			break;
		// Works the same way as command 127, with key 20. It uses sponsor_uri, sponsor_projection
		// and the Sponsor tab keys.
		case 130:
			FavoritesEnabled = AppPreferences.isEnabled(20, RatingOptions.FavoritesEnabled);
			Notes = AppPreferences.isEnabled(20, ItemActions.UseNotes);
			UseItemInfo = AppPreferences.isEnabled(20, ListOptions.UseItemInfo);
			ShowOnMap = AppPreferences.isEnabled(20, ItemActions.ShowOnMap);
			LikesEnabled = AppPreferences.isEnabled(20, RatingOptions.LikesEnabled);		
			RatingsEnabled = AppPreferences.isEnabled(20, RatingOptions.RatingsEnabled);
			VotesEnabled = AppPreferences.isEnabled(20, RatingOptions.VotesEnabled);
			TotalFavoritesEnabled = AppPreferences.isEnabled(20, RatingOptions.TotalFavoritesEnabled);
			AvgRatingEnabled = AppPreferences.isEnabled(20, RatingOptions.AvgRatingEnabled);
			TotalLikesEnabled = AppPreferences.isEnabled(20, RatingOptions.TotalLikesEnabled);
			TotalVotesEnabled = AppPreferences.isEnabled(20, RatingOptions.TotalVotesEnabled);
									
			// The id argument identifies the record. detail_type is 20 to match the flag key.
			intent = new Intent();
			intent.setClassName(pkg, String.format(actPath, "DataDetailActivity"));
			intent.putExtra("com.dradetia.id", id);
			intent.putExtra("com.dradetia.activity_layout", AppResources.layout.data_detail);			
			intent.putExtra("com.dradetia.detail_type", 20);
				
			intent.putExtra("com.dradetia.data_uri", res.getString(AppResources.string.sponsor_uri));
						
			if (FavoritesEnabled) {
				String[] temp = new String[] {
					"IFNULL(UserData.Favorite > 0, 0) AS Favorite"			
				};
					
				projection = ArrayUtils.concat(projection, temp);
			}
						
			if (Notes) {
				String[] temp = new String[] {
						"Notes.Note AS Notes"			
					};
						
				projection = ArrayUtils.concat(projection, temp);
			}
			
			if (ShowOnMap) {
				String[] temp = new String[] {
						"MapAnnotations.Name AS MapLocation", "Maps.FileName AS MapName"			
					};
					
				projection = ArrayUtils.concat(projection, temp);
			}
			
			if (LikesEnabled) {
				String[] temp = new String[] {
					"IFNULL(UserData.Like > 0, 0) AS Like"			
				};
								
				projection = ArrayUtils.concat(projection, temp);
			} 
			
			if (VotesEnabled) {
				String[] temp = new String[] {
					"IFNULL(UserData.Vote > 0, 0) AS Vote"			
				};
								
				projection = ArrayUtils.concat(projection, temp);
			} 
			
			if (RatingsEnabled) {
				String[] temp = new String[] {
					"IFNULL(UserData.Rating, 0) AS Rating"			
				};
				
				projection = ArrayUtils.concat(projection, temp);
			}
			
			if (TotalFavoritesEnabled || TotalLikesEnabled || AvgRatingEnabled || TotalVotesEnabled) {
				String[] temp = new String[] {
						"UserDataTotals.ParentID AS ParentID",
						"UserDataTotals.ParentType AS ParentType",
						"UserDataTotals.TotalFavorites AS TotalFavorites",
						"UserDataTotals.TotalLikes AS TotalLikes",
						"UserDataTotals.TotalVotes AS TotalVotes",
						"UserDataTotals.AverageRating AS AverageRating"
					};
						
				projection = ArrayUtils.concat(projection, temp);
			}
			
			// The sponsor resource columns come first, followed by the enabled columns.
			intent.putExtra("com.dradetia.projection", ArrayUtils.concat(																								
					res.getStringArray(AppResources.array.sponsor_projection), projection));
					
			// Sponsor tab settings. A value above 4 adds that tab's URI and sort for type 20.
			if (prefs.getInt("SponsorFirstTabContent", 0) > 4) {
				intent.putExtra("com.dradetia.tab1_data_uri", AppUtils.getDetailUri(20, prefs.getInt("SponsorFirstTabContent", 0)));				
				intent.putExtra("com.dradetia.tab1_data_sort", AppUtils.getDetailSort(20, prefs.getInt("SponsorFirstTabContent", 0)));				
			}
			
			if (prefs.getInt("SponsorSecondTabContent", 0) > 4) {
				intent.putExtra("com.dradetia.tab2_data_uri", AppUtils.getDetailUri(20, prefs.getInt("SponsorSecondTabContent", 0)));				
				intent.putExtra("com.dradetia.tab2_data_sort", AppUtils.getDetailSort(20, prefs.getInt("SponsorSecondTabContent", 0)));				
			}			
			
			if (prefs.getInt("SponsorThirdTabContent", 0) > 4) {
				intent.putExtra("com.dradetia.tab3_data_uri", AppUtils.getDetailUri(20, prefs.getInt("SponsorThirdTabContent", 0)));				
				intent.putExtra("com.dradetia.tab3_data_sort", AppUtils.getDetailSort(20, prefs.getInt("SponsorThirdTabContent", 0)));				
			}			
			
			intent.putExtra("com.dradetia.detail_fragment_layout", AppResources.layout.data_detail_fragment);
			
			context.startActivity(intent);
			
			break;
		case 131:
			// data is "<list type>|<custom sort>"
			stringSplitter = new TextUtils.SimpleStringSplitter('|');
			stringSplitter.setString(data);
			
			// Java evaluates arguments left to right, so the first piece becomes the list type and
			// the second the custom sort; "3|5" gives type 3 and sort 5. A missing piece gives 0,
			// and a non-numeric piece throws NumberFormatException. The whole string is still
			// passed as data, so the favoritesonly check sees "3|5", not "favoritesonly".
			openListScreenWithSort(context, prefs, stringSplitter.hasNext() ? Integer.parseInt(stringSplitter.next()) : 0, 
					title, data, locationID, stringSplitter.hasNext() ? Integer.parseInt(stringSplitter.next()) : 0);
			break;
		// Group feed screen. data becomes the group id. The fallback below API 11 is
		// SlidingFeedsActivity.
		case 132:
			intent = new Intent();
			intent.setClassName(pkg, String.format(actPath, "FeedinatorActivity"));
			intent.putExtra("com.dradetia.pagetitle", title);
			intent.putExtra("com.dradetia.activity_layout", AppResources.layout.feedinator_list);
			intent.putExtra("com.dradetia.feed_type", 132);
			intent.putExtra("com.dradetia.group_id", data);
			
			api = android.os.Build.VERSION.SDK_INT;
			menuType = prefs.getInt("MenuType", -1);
			if (menuType == 2) {
				if (api >= android.os.Build.VERSION_CODES.HONEYCOMB)
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				else
					intent.setClassName(pkg, String.format(actPath, "SlidingFeedsActivity"));
			}
			
			context.startActivity(intent);
			break;
		// data is passed on as the file URI, together with the title.
		case 1001:
			intent = new Intent();
			intent.setClassName(pkg, String.format(actPath, "FeedinatorSlideShowActivity"));						
			intent.putExtra("com.dradetia.fileuri", data);
			intent.putExtra("com.dradetia.title", title);
			context.startActivity(intent);
			break;
		// Unknown commands are ignored without any error.
		default:
			break;
		}
	}
	
	/**
	 * Passes -1 as the custom sort. openListScreenWithSort always puts the customSort extra, so
	 * list screens opened this way receive -1.
	 */
	private static void openListScreen(Context context, AppPreferences prefs, int type, String title, String data, int locationID) {
		openListScreenWithSort(context, prefs, type, title, data, locationID, -1);
	}
	
	/**
	 * Builds and starts a DataListActivity for one list type. It reads the feature switches for
	 * type, builds a list projection for the rows and a detail projection for the selected record,
	 * then adds the type-specific URIs, sorts and tab extras. A type with no matching case still
	 * launches, with only the common extras. The MenuType rule applies last, because the sliding
	 * fallback changes the class name set at the start.
	 */
	private static void openListScreenWithSort(Context context, AppPreferences prefs, int type, String title, String data, int locationID, int customSort) {
		Intent intent = new Intent();

		String[] projection = null;
		String[] detailProjection = null;
		
		Resources res = context.getResources();
		String pkg = context.getPackageName();
		String actPath = pkg + ".activities.%1$s";		
				
		// The flags are keyed by the list type, so each list type can switch columns on and off
		// separately.
		Boolean FavoritesEnabled = AppPreferences.isEnabled(type, RatingOptions.FavoritesEnabled);
		Boolean Notes = AppPreferences.isEnabled(type, ItemActions.UseNotes);
		Boolean UseItemInfo = AppPreferences.isEnabled(type, ListOptions.UseItemInfo);
		Boolean ShowOnMap = AppPreferences.isEnabled(type, ItemActions.ShowOnMap);
		Boolean LikesEnabled = AppPreferences.isEnabled(type, RatingOptions.LikesEnabled);		
		Boolean RatingsEnabled = AppPreferences.isEnabled(type, RatingOptions.RatingsEnabled);
		Boolean TotalFavoritesEnabled = AppPreferences.isEnabled(type, RatingOptions.TotalFavoritesEnabled);
		Boolean TotalLikesEnabled = AppPreferences.isEnabled(type, RatingOptions.TotalLikesEnabled);
		Boolean TotalVotesEnabled = AppPreferences.isEnabled(type, RatingOptions.TotalVotesEnabled);
		Boolean AvgRatingEnabled = AppPreferences.isEnabled(type, RatingOptions.AvgRatingEnabled);
		Boolean VotesEnabled = AppPreferences.isEnabled(type, RatingOptions.VotesEnabled);
	    		
		// The page title, layout and custom sort are put for every type. Only the type switch
		// below adds URIs and projections.
		intent.setClassName(pkg, String.format(actPath, "DataListActivity"));
		intent.putExtra("com.dradetia.pagetitle", title);
		intent.putExtra("com.dradetia.activity_layout", AppResources.layout.data_list);
		intent.putExtra("com.dradetia.customSort", customSort);
		
		// A locationID of 0 counts and is sent; the -1 used by openScreen leaves the extra out.
		if (locationID >= 0) {
			intent.putExtra("com.dradetia.locationID", locationID);		
		}
		
		// Only a whole-string, case-insensitive match sets the flag. "FavoritesOnly" sets it to
		// true, while any other data, including null or empty, leaves the extra absent.
		if (!StringUtils.isEmpty(data) && data.equalsIgnoreCase("favoritesonly")) {
			intent.putExtra("com.dradetia.favoritesonly", true);
		}			
		
		// Favorite, Like, Vote, Rating and the totals go into both projections, while Notes and
		// the map columns go only into the detail one. With favorites, notes and ratings on,
		// projection is [Favorite, Rating] and detailProjection is [Favorite, Notes, Rating].
		if (FavoritesEnabled) {
			String[] temp = new String[] {
				"IFNULL(UserData.Favorite > 0, 0) AS Favorite"			
			};
					
			detailProjection = temp;
			projection = detailProjection;
		}
		
		// List rows never get the notes column. Only the detail projection is extended here.
		if (Notes) {
			String[] temp = new String[] {
					"Notes.Note AS Notes"			
				};
			
			detailProjection = ArrayUtils.concat(detailProjection, temp);
		}
		
		// Both map columns are added only to the detail projection.
		if (ShowOnMap) {
			String[] temp = new String[] {
					"MapAnnotations.Name AS MapLocation", "Maps.FileName AS MapName"			
				};
			
			detailProjection = ArrayUtils.concat(detailProjection, temp);
		}
		
		// The same array goes into both projections, so list rows and the detail record expose the
		// same Like column.
		if (LikesEnabled) {
			String[] temp = new String[] {
				"IFNULL(UserData.Like > 0, 0) AS Like"			
			};
					
			projection = ArrayUtils.concat(projection, temp);
			detailProjection = ArrayUtils.concat(detailProjection, temp);
		} 
		
		if (VotesEnabled) {
			String[] temp = new String[] {
				"IFNULL(UserData.Vote > 0, 0) AS Vote"			
			};
					
			projection = ArrayUtils.concat(projection, temp);
			detailProjection = ArrayUtils.concat(detailProjection, temp);
		} 
		
		if (RatingsEnabled) {
			String[] temp = new String[] {
				"IFNULL(UserData.Rating, 0) AS Rating"			
			};
					
			projection = ArrayUtils.concat(projection, temp);
			detailProjection = ArrayUtils.concat(detailProjection, temp);
		}
				
		// Turning on any one of the four totals flags adds all six totals columns to both
		// projections.
		if (TotalFavoritesEnabled || TotalLikesEnabled || AvgRatingEnabled || TotalVotesEnabled) {
			String[] temp = new String[] {
					"UserDataTotals.ParentID AS ParentID",
					"UserDataTotals.ParentType AS ParentType",
					"UserDataTotals.TotalFavorites AS TotalFavorites",
					"UserDataTotals.TotalLikes AS TotalLikes",
					"UserDataTotals.TotalVotes AS TotalVotes",
					"UserDataTotals.AverageRating AS AverageRating"
				};
					
			projection = ArrayUtils.concat(projection, temp);
			detailProjection = ArrayUtils.concat(detailProjection, temp);
		}
				
		// Each known type takes its own plural resources for the list and singular resources for
		// the detail, together with its own tab preference keys. The flags and tab keys share the
		// same type number.
		switch(type) {
			case 2: {
				intent.putExtra("com.dradetia.list_type", 2);
				intent.putExtra("com.dradetia.sort", res.getString(AppResources.string.events_sort));
				
				// UseItemInfo switches both the list and detail URIs and projections between the
				// events_w_item and plain events resources. Only type 2 checks it.
				if (UseItemInfo) {
					intent.putExtra("com.dradetia.projection", ArrayUtils.concat(																								
						res.getStringArray(AppResources.array.events_w_item_projection), projection));
					intent.putExtra("com.dradetia.detail_projection", ArrayUtils.concat(																								
						res.getStringArray(AppResources.array.event_w_item_projection), detailProjection));
					intent.putExtra("com.dradetia.data_uri", res.getString(AppResources.string.events_w_item_uri));
					intent.putExtra("com.dradetia.detail_uri", res.getString(AppResources.string.event_w_item_uri));
				}
				else {
					intent.putExtra("com.dradetia.projection", ArrayUtils.concat(																								
						res.getStringArray(AppResources.array.events_projection), projection));
					intent.putExtra("com.dradetia.detail_projection", ArrayUtils.concat(																								
						res.getStringArray(AppResources.array.event_projection), detailProjection));
					intent.putExtra("com.dradetia.data_uri", res.getString(AppResources.string.events_uri));
					intent.putExtra("com.dradetia.detail_uri", res.getString(AppResources.string.event_uri));
				}
				
				// Same tab rule as the event detail command: a stored value above 4 adds that
				// tab's URI and sort for type 2.
				if (prefs.getInt("EventFirstTabContent", 0) > 4) {
					intent.putExtra("com.dradetia.tab1_data_uri", AppUtils.getDetailUri(2, prefs.getInt("EventFirstTabContent", 0)));
					intent.putExtra("com.dradetia.tab1_data_sort", AppUtils.getDetailSort(2, prefs.getInt("EventFirstTabContent", 0)));
				}
				
				if (prefs.getInt("EventSecondTabContent", 0) > 4) {
					intent.putExtra("com.dradetia.tab2_data_uri", AppUtils.getDetailUri(2, prefs.getInt("EventSecondTabContent", 0)));
					intent.putExtra("com.dradetia.tab2_data_sort", AppUtils.getDetailSort(2, prefs.getInt("EventSecondTabContent", 0)));
				}
				
				if (prefs.getInt("EventThirdTabContent", 0) > 4) {
					intent.putExtra("com.dradetia.tab3_data_uri", AppUtils.getDetailUri(2, prefs.getInt("EventThirdTabContent", 0)));
					intent.putExtra("com.dradetia.tab3_data_sort", AppUtils.getDetailSort(2, prefs.getInt("EventThirdTabContent", 0)));
				}
																	
				break;
			}
				
			// Item list. It has fixed resources and no UseItemInfo variant.
			case 3: {
				intent.putExtra("com.dradetia.list_type", 3);
				intent.putExtra("com.dradetia.data_uri", res.getString(AppResources.string.items_uri));
				intent.putExtra("com.dradetia.sort", res.getString(AppResources.string.items_sort));
				intent.putExtra("com.dradetia.detail_uri", res.getString(AppResources.string.item_uri));				
						
				intent.putExtra("com.dradetia.projection", ArrayUtils.concat(																								
					res.getStringArray(AppResources.array.items_projection), projection));
				intent.putExtra("com.dradetia.detail_projection", ArrayUtils.concat(																								
					res.getStringArray(AppResources.array.item_projection), detailProjection));
										
				// Item tab settings. Values above 4 add tab extras for type 3.
				if (prefs.getInt("ItemFirstTabContent", 0) > 4) {
					intent.putExtra("com.dradetia.tab1_data_uri", AppUtils.getDetailUri(3, prefs.getInt("ItemFirstTabContent", 0)));				
					intent.putExtra("com.dradetia.tab1_data_sort", AppUtils.getDetailSort(3, prefs.getInt("ItemFirstTabContent", 0)));				
				}
				
				if (prefs.getInt("ItemSecondTabContent", 0) > 4) {
					intent.putExtra("com.dradetia.tab2_data_uri", AppUtils.getDetailUri(3, prefs.getInt("ItemSecondTabContent", 0)));				
					intent.putExtra("com.dradetia.tab2_data_sort", AppUtils.getDetailSort(3, prefs.getInt("ItemSecondTabContent", 0)));				
				}			
			
				if (prefs.getInt("ItemThirdTabContent", 0) > 4) {
					intent.putExtra("com.dradetia.tab3_data_uri", AppUtils.getDetailUri(3, prefs.getInt("ItemThirdTabContent", 0)));				
					intent.putExtra("com.dradetia.tab3_data_sort", AppUtils.getDetailSort(3, prefs.getInt("ItemThirdTabContent", 0)));				
				}			
				
				break;					
			}
			
			// Vendor list, built the same way as the item list but with the vendor resources.
			case 6: {
				intent.putExtra("com.dradetia.list_type", 6);
				intent.putExtra("com.dradetia.data_uri", res.getString(AppResources.string.vendors_uri));
				intent.putExtra("com.dradetia.sort", res.getString(AppResources.string.vendors_sort));
				intent.putExtra("com.dradetia.detail_uri", res.getString(AppResources.string.vendor_uri));
						
				intent.putExtra("com.dradetia.projection", ArrayUtils.concat(																								
						res.getStringArray(AppResources.array.vendors_projection), projection));
				intent.putExtra("com.dradetia.detail_projection", ArrayUtils.concat(																								
						res.getStringArray(AppResources.array.vendor_projection), detailProjection));
						
				// Vendor tab settings. Values above 4 add tab extras for type 6.
				if (prefs.getInt("VendorFirstTabContent", 0) > 4) {
					intent.putExtra("com.dradetia.tab1_data_uri", AppUtils.getDetailUri(6, prefs.getInt("VendorFirstTabContent", 0)));				
					intent.putExtra("com.dradetia.tab1_data_sort", AppUtils.getDetailSort(6, prefs.getInt("VendorFirstTabContent", 0)));				
				}
						
				if (prefs.getInt("VendorSecondTabContent", 0) > 4) {
					intent.putExtra("com.dradetia.tab2_data_uri", AppUtils.getDetailUri(6, prefs.getInt("VendorSecondTabContent", 0)));				
					intent.putExtra("com.dradetia.tab2_data_sort", AppUtils.getDetailSort(6, prefs.getInt("VendorSecondTabContent", 0)));				
				}			
				
				if (prefs.getInt("VendorThirdTabContent", 0) > 4) {
					intent.putExtra("com.dradetia.tab3_data_uri", AppUtils.getDetailUri(6, prefs.getInt("VendorThirdTabContent", 0)));				
					intent.putExtra("com.dradetia.tab3_data_sort", AppUtils.getDetailSort(6, prefs.getInt("VendorThirdTabContent", 0)));				
				}					
				break;
			}
			
			// Sponsor list, built the same way as the item list but with the sponsor resources.
			case 20: {
				intent.putExtra("com.dradetia.list_type", 20);
				intent.putExtra("com.dradetia.data_uri", res.getString(AppResources.string.sponsors_uri));
				intent.putExtra("com.dradetia.sort", res.getString(AppResources.string.sponsors_sort));
				intent.putExtra("com.dradetia.detail_uri", res.getString(AppResources.string.sponsor_uri));
						
				intent.putExtra("com.dradetia.projection", ArrayUtils.concat(																								
						res.getStringArray(AppResources.array.sponsors_projection), projection));
				intent.putExtra("com.dradetia.detail_projection", ArrayUtils.concat(																								
						res.getStringArray(AppResources.array.sponsor_projection), detailProjection));
						
				// Sponsor tab settings. Values above 4 add tab extras for type 20.
				if (prefs.getInt("SponsorFirstTabContent", 0) > 4) {
					intent.putExtra("com.dradetia.tab1_data_uri", AppUtils.getDetailUri(20, prefs.getInt("SponsorFirstTabContent", 0)));				
					intent.putExtra("com.dradetia.tab1_data_sort", AppUtils.getDetailSort(20, prefs.getInt("SponsorFirstTabContent", 0)));				
				}
				
				if (prefs.getInt("SponsorSecondTabContent", 0) > 4) {
					intent.putExtra("com.dradetia.tab2_data_uri", AppUtils.getDetailUri(20, prefs.getInt("SponsorSecondTabContent", 0)));				
					intent.putExtra("com.dradetia.tab2_data_sort", AppUtils.getDetailSort(20, prefs.getInt("SponsorSecondTabContent", 0)));				
				}			
				
				if (prefs.getInt("SponsorThirdTabContent", 0) > 4) {
					intent.putExtra("com.dradetia.tab3_data_uri", AppUtils.getDetailUri(20, prefs.getInt("SponsorThirdTabContent", 0)));				
					intent.putExtra("com.dradetia.tab3_data_sort", AppUtils.getDetailSort(20, prefs.getInt("SponsorThirdTabContent", 0)));				
				}					
				
				break;
			}
			
			// Any other type, such as the 0 that command 131 produces when a piece is missing,
			// adds no list_type, URI, sort or projection extras. The activity is still started.
			default:
				break;
		}
		
		// This runs after the type switch so that it applies to every type. A stored MenuType of 2
		// means task-clearing flags from API 11 on, and SlidingDataListActivity below API 11.
		int api = android.os.Build.VERSION.SDK_INT;
		int menuType = prefs.getInt("MenuType", -1);
		if (menuType == 2) {
			if (api >= android.os.Build.VERSION_CODES.HONEYCOMB)
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			else
				intent.setClassName(pkg, String.format(actPath, "SlidingDataListActivity"));
		}
		
		// The single launch point for all list types, including those that reached the default
		// branch.
		context.startActivity(intent);
		
	}
}
