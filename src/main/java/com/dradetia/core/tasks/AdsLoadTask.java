package com.dradetia.core.tasks;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Xml;

import com.dradetia.core.AppResources;
import com.dradetia.core.EventApplication;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.StringUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;

/**
 * Refreshes the Ads table from the cloud. The parameters are the skin name and the URL pattern
 * CloudDirectory + "Ads/ads-%2$s[-test].xml", filled as UpdateCheckTask fills its pattern, with
 * the skin name and the platform "android": Ads/ads-android.xml.
 * <p>
 * Each &lt;ad&gt; element is one row; its child elements carry the row's values and are named
 * after the Ads columns (any letter case):
 * <pre>
 * &lt;ads&gt;
 *   &lt;ad&gt;
 *     &lt;Type&gt;1&lt;/Type&gt; &lt;Weight&gt;3&lt;/Weight&gt;
 *     &lt;StartDate&gt;0&lt;/StartDate&gt; &lt;EndDate&gt;0&lt;/EndDate&gt;
 *     &lt;URL&gt;www.example.com&lt;/URL&gt; &lt;Image&gt;banner.png&lt;/Image&gt;
 *   &lt;/ad&gt;
 * &lt;/ads&gt;
 * </pre>
 * Type 1 is a bottom banner, 2 an interstitial (3 and 4 are not shown); Weight the relative share
 * among the ads running; StartDate and EndDate epoch seconds, 0 for no limit; Image the file name
 * under CloudDirectory + "Ads/", fetched when the ad is first picked. A missing number counts as
 * 0, a missing text as empty.
 * <p>
 * The rows are replaced in one batch through sql_uri; a file without ads empties the table. The
 * result is Boolean.TRUE when the table was replaced. Offline, or when the file is missing or
 * unreadable, the result is Boolean.FALSE and the ads in the table (perhaps shipped with the
 * database) stay.
 */
public class AdsLoadTask extends AsyncTask<Object, Object, Object> {

	/** The platform part of the ads file's name */
	private static final String PLATFORM = "android";

	/** The Ads columns read from an ad element; the first four are numbers */
	private static final String[] COLUMNS = { "Type", "Weight", "StartDate", "EndDate", "URL", "Image" };

	private static final String INSERT_AD =
			"INSERT INTO Ads (Type, Weight, StartDate, EndDate, URL, Image) VALUES (?, ?, ?, ?, ?, ?)";

	@Override
	protected Object doInBackground(Object... params) {
		try {
			final Context context = EventApplication.getContext();
			final String skin = (String) params[0];
			final String pattern = (String) params[1];
			if (StringUtils.isEmpty(pattern) || !AppUtils.isNetworkAvailable(context))
				return Boolean.FALSE;

			final String xml = Downloads.fetchText(String.format(pattern, skin, PLATFORM));
			if (xml == null)
				return Boolean.FALSE;

			final ArrayList<String[]> ads = parseAds(xml);
			if (isCancelled())
				return Boolean.FALSE;

			final Uri sqlUri = Uri.parse(String.format(context.getResources().getString(AppResources.StringRes.sql_uri), context.getPackageName()));
			final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			ops.add(ContentProviderOperation.newUpdate(sqlUri).withValue("sql", "DELETE FROM Ads").build());
			for (String[] ad : ads) {
				ops.add(ContentProviderOperation.newUpdate(sqlUri).withValue("sql", INSERT_AD).withSelection(null, ad).build());
			}
			context.getContentResolver().applyBatch(context.getPackageName(), ops);
			return Boolean.TRUE;
		} catch (Exception e) {
			// A broken file must not end the process; the table is left as it was.
			e.printStackTrace();
			return Boolean.FALSE;
		}
	}

	/**
	 * The ads of the file, each as its values in the order of COLUMNS. Throws on a malformed file,
	 * so a broken download does not empty the table.
	 */
	private static ArrayList<String[]> parseAds(String xml) throws Exception {
		final ArrayList<String[]> ads = new ArrayList<String[]>();
		final XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));

		String[] ad = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				if ("ad".equalsIgnoreCase(parser.getName())) {
					// ContentProviderOperation passes null selection arguments on as the text "null".
					ad = new String[] { "0", "0", "0", "0", "", "" };
				} else if (ad != null) {
					for (int i = 0; i < COLUMNS.length; i++) {
						if (COLUMNS[i].equalsIgnoreCase(parser.getName())) {
							final String value = parser.nextText().trim();
							if (i >= 4 || value.length() > 0)
								ad[i] = value;
							break;
						}
					}
				}
			} else if (event == XmlPullParser.END_TAG && "ad".equalsIgnoreCase(parser.getName()) && ad != null) {
				ads.add(ad);
				ad = null;
			}
		}
		return ads;
	}
}
