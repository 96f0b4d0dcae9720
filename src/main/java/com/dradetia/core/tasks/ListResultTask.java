package com.dradetia.core.tasks;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.dradetia.core.network.HttpRequester;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * Fetches the schedule of a web-sync account: the parameter is the account's URL
 * (.../users/&lt;id&gt;.xml?key=...), whose answer is the user's XML with one &lt;vote&gt; per
 * scheduled event:
 *
 * <pre>
 * &lt;user&gt;&lt;id&gt;42&lt;/id&gt;&lt;login&gt;...&lt;/login&gt;
 *   &lt;votes&gt;&lt;vote&gt;&lt;event-id&gt;12&lt;/event-id&gt;&lt;/vote&gt;...&lt;/votes&gt;&lt;/user&gt;
 * </pre>
 *
 * The result is the event ids in the order given, empty when nothing is scheduled, or null when
 * the account could not be read (no answer, a status other than 200, or XML that does not parse).
 */
public class ListResultTask extends AsyncTask<String, Void, List<String>> {

	private static final String TAG = "ListResultTask";

	@Override
	protected List<String> doInBackground(String... params) {
		try {
			Bundle answer = new HttpRequester().request(params[0], null, null, null);
			if (answer.getInt(HttpRequester.STATUS_CODE) != 200) {
				Log.w(TAG, "HTTP " + answer.getInt(HttpRequester.STATUS_CODE) + " for the schedule");
				return null;
			}
			return readEventIds(answer.getString(HttpRequester.RESPONSE));
		} catch (Exception e) {
			Log.w(TAG, "Schedule not read", e);
			return null;
		}
	}

	/**
	 * The numeric texts of the &lt;event-id&gt; elements of a user's or a votes XML, in document
	 * order. Throws when the XML does not parse.
	 */
	static List<String> readEventIds(String xml) throws Exception {
		final List<String> ids = new ArrayList<String>();
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), new DefaultHandler() {
			private StringBuilder text;

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				if ("event-id".equals(qName) || "event-id".equals(localName)) {
					text = new StringBuilder();
				}
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				if (text != null) {
					text.append(ch, start, length);
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
				if (text != null) {
					// Event ids are row ids; anything else names no event here.
					String id = text.toString().trim();
					if (id.matches("[0-9]+")) {
						ids.add(id);
					}
					text = null;
				}
			}
		});
		return ids;
	}
}
