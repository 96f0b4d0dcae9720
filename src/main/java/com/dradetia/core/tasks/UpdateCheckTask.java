package com.dradetia.core.tasks;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import com.dradetia.core.AppResources;
import com.dradetia.core.EventApplication;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.StringUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;

/**
 * Applies the content updates of a skin's database. The parameters are the skin name and the URL
 * pattern CloudDirectory + "Updates/%1$s-%2$s[-test].xml", filled here with the skin name and the
 * platform, "android": for the skin "guide", Updates/guide-android.xml.
 * <p>
 * The update file lists updates of two channels, "dynamic" (changing data such as the schedule)
 * and "static", each numbered by a version and a node within it:
 * <pre>
 * &lt;updates&gt;
 *   &lt;update type="dynamic" version="2" node="1"&gt;
 *     &lt;sql&gt;UPDATE Events SET StartDate = 1821290400 WHERE _id = 4&lt;/sql&gt;
 *     &lt;sql&gt;...&lt;/sql&gt;
 *   &lt;/update&gt;
 * &lt;/updates&gt;
 * </pre>
 * An update is applied when its version.node is above the one the skin has
 * (DynamicUpdateVersion/DynamicDBNode or StaticUpdateVersion/StaticDBNode, shown in Settings):
 * its statements run in one batch through sql_uri, which also records the new version and node in
 * the Settings table. The skin's preferences are then reloaded from Settings, so changed settings
 * take effect at once. Statements that fail are logged and skipped; the update counts as applied
 * all the same, so it is not run again. Write statements that can run twice safely.
 * <p>
 * The result is Boolean.TRUE when the file was read, whether or not anything was new. Offline,
 * or when the file is missing or unreadable, the result is Boolean.FALSE and nothing changes.
 */
public class UpdateCheckTask extends AsyncTask<Object, Object, Object> {

	private static final String TAG = "UpdateCheckTask";

	/** The platform part of the update file's name */
	private static final String PLATFORM = "android";

	@Override
	protected Object doInBackground(Object... params) {
		try {
			final Context context = EventApplication.getContext();
			final String skin = (String) params[0];
			final String pattern = (String) params[1];
			if (StringUtils.isEmpty(skin) || StringUtils.isEmpty(pattern) || !AppUtils.isNetworkAvailable(context))
				return Boolean.FALSE;

			final String xml = Downloads.fetchText(String.format(pattern, skin, PLATFORM));
			if (xml == null)
				return Boolean.FALSE;

			final AppPreferences prefs = AppPreferences.getInstance(context, skin);
			final XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));

			boolean applied = false;
			String channel = null;
			int version = 0, node = 0;
			ArrayList<String> statements = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (isCancelled())
					break;
				if (event == XmlPullParser.START_TAG && "update".equalsIgnoreCase(parser.getName())) {
					channel = channelOf(parser.getAttributeValue(null, "type"));
					version = intOf(parser.getAttributeValue(null, "version"));
					node = intOf(parser.getAttributeValue(null, "node"));
					statements = new ArrayList<String>();
				} else if (event == XmlPullParser.START_TAG && "sql".equalsIgnoreCase(parser.getName()) && statements != null) {
					final String statement = parser.nextText().trim();
					if (statement.length() > 0)
						statements.add(statement);
				} else if (event == XmlPullParser.END_TAG && "update".equalsIgnoreCase(parser.getName()) && statements != null) {
					if (channel != null && isNewer(prefs, channel, version, node)) {
						apply(context, channel, version, node, statements);
						applied = true;
						// Later entries in the same file compare against this one.
						prefs.edit().putString(channel + "UpdateVersion", String.valueOf(version))
								.putString(channel + "DBNode", String.valueOf(node)).commit();
					}
					statements = null;
				}
			}

			if (applied)
				AppPreferences.loadSkin(context, skin);
			return Boolean.TRUE;
		} catch (Exception e) {
			// A broken file must not end the process; what was applied stays applied.
			e.printStackTrace();
			return Boolean.FALSE;
		}
	}

	/**
	 * "Dynamic" or "Static", the prefix of the channel's version settings; null for any other type.
	 */
	private static String channelOf(String type) {
		if ("dynamic".equalsIgnoreCase(type))
			return "Dynamic";
		if ("static".equalsIgnoreCase(type))
			return "Static";
		return null;
	}

	private static int intOf(String text) {
		try {
			return text == null ? 0 : Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static boolean isNewer(AppPreferences prefs, String channel, int version, int node) {
		final int current = prefs.getInt(channel + "UpdateVersion", 0);
		return version > current || (version == current && node > prefs.getInt(channel + "DBNode", 0));
	}

	/**
	 * Runs the statements and records the channel's new version and node in Settings, in one
	 * batch (one transaction of the provider).
	 */
	private static void apply(Context context, String channel, int version, int node, ArrayList<String> statements) throws Exception {
		final Uri sqlUri = Uri.parse(String.format(context.getResources().getString(AppResources.StringRes.sql_uri), context.getPackageName()));
		final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		for (String statement : statements) {
			ops.add(ContentProviderOperation.newUpdate(sqlUri).withValue("sql", statement).build());
		}
		final String setting = "INSERT OR REPLACE INTO Settings (Name, Value) VALUES (?, ?)";
		ops.add(ContentProviderOperation.newUpdate(sqlUri).withValue("sql", setting)
				.withSelection(null, new String[] { channel + "UpdateVersion", String.valueOf(version) }).build());
		ops.add(ContentProviderOperation.newUpdate(sqlUri).withValue("sql", setting)
				.withSelection(null, new String[] { channel + "DBNode", String.valueOf(node) }).build());

		final ContentProviderResult[] results = context.getContentResolver().applyBatch(context.getPackageName(), ops);
		for (int i = 0; i < statements.size(); i++) {
			// sql_uri reports a failed statement as 0 rows; the provider skips it and goes on.
			if (results[i] == null || results[i].count == null || results[i].count.intValue() == 0)
				Log.w(TAG, channel + " update " + version + "." + node + ": statement failed: " + statements.get(i));
		}
	}
}
