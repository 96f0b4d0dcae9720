package com.dradetia.core.parsers;

import com.dradetia.core.models.SyncOptions;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the app-update notice, CloudDirectory + "android-appupdateversion[-test].xml",
 * which MainActivity.checkAppUpdate reads. The elements, in any letter case and anywhere in the
 * document, fill SyncOptions:
 * <pre>
 * &lt;appupdate&gt;
 *   &lt;versioncode&gt;12&lt;/versioncode&gt;         priority: the latest versionCode; an older app is told to update
 *   &lt;url&gt;https://...&lt;/url&gt;                token: where the update button leads, an http(s) address; none shows only OK
 *   &lt;updatemessage&gt;...&lt;/updatemessage&gt;   displayName: the text of the update dialog
 *   &lt;messageversion&gt;3&lt;/messageversion&gt;   retries: the number of the message; each new number is shown once
 *   &lt;message&gt;...&lt;/message&gt;               description: the message shown once
 * &lt;/appupdate&gt;
 * </pre>
 * Missing elements keep the SyncOptions defaults (priority 1, message number 0), and a number
 * that can't be read does too.
 */
public class SyncOptionsHandler extends DefaultHandler {

	private final SyncOptions result = new SyncOptions();

	/** Text of the element being read */
	private final StringBuilder text = new StringBuilder();

	public SyncOptionsHandler() {
	}

	/**
	 * The options read so far; complete once the document is parsed.
	 */
	public SyncOptions getResult() {
		return result;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = localName == null || localName.length() == 0 ? qName : localName;
		String value = text.toString().trim();
		text.setLength(0);

		if ("versioncode".equalsIgnoreCase(name)) {
			result.setPriority(intOf(value, result.getPriority()));
		} else if ("url".equalsIgnoreCase(name)) {
			result.setToken(value);
		} else if ("updatemessage".equalsIgnoreCase(name)) {
			result.setDisplayName(value);
		} else if ("messageversion".equalsIgnoreCase(name)) {
			result.setRetries(intOf(value, result.getRetries()));
		} else if ("message".equalsIgnoreCase(name)) {
			result.setDescription(value);
		}
	}

	private static int intOf(String value, int defaultValue) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
