package com.dradetia.core.parsers;

import android.content.ContentValues;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.HashMap;
import java.util.Vector;

/**
 * SAX handler for the weather feed (CloudDirectory + "Feeds/weather.xml"), whose forecasts are
 * stored in the WeatherItems table. Each &lt;forecast&gt; element, wherever it is in the
 * document, is one row; its child elements carry the row's values and are named after the
 * WeatherItems columns (any letter case):
 * <pre>
 * &lt;weather&gt;
 *   &lt;forecast&gt;
 *     &lt;ID&gt;1&lt;/ID&gt; &lt;InstanceID&gt;1&lt;/InstanceID&gt; &lt;Day&gt;1821283200&lt;/Day&gt;
 *     &lt;Location&gt;Springfield&lt;/Location&gt;
 *     &lt;ImageURL&gt;http://host/weather/sunny.png&lt;/ImageURL&gt; &lt;Icon&gt;sunny&lt;/Icon&gt;
 *     &lt;SkyIcon&gt;clear&lt;/SkyIcon&gt; &lt;TempHigh&gt;75&lt;/TempHigh&gt; &lt;TempLow&gt;58&lt;/TempLow&gt;
 *     &lt;Precipitation&gt;10&lt;/Precipitation&gt; &lt;HeatIndex&gt;NA&lt;/HeatIndex&gt;
 *     &lt;WindChill&gt;NA&lt;/WindChill&gt; &lt;Summary&gt;Sunny&lt;/Summary&gt;
 *     &lt;Detail&gt;Sunny and warm.&lt;/Detail&gt; &lt;Active&gt;1&lt;/Active&gt;
 *   &lt;/forecast&gt;
 * &lt;/weather&gt;
 * </pre>
 * Day is seconds since the epoch; a missing child leaves its column NULL. Other elements are
 * ignored.
 */
public class WeatherParser extends DefaultHandler {

	/** The WeatherItems columns, in the order of the WeatherForecast constructor */
	private static final String[] COLUMNS = { "ID", "InstanceID", "Day", "Location", "ImageURL", "Icon",
			"SkyIcon", "TempHigh", "TempLow", "Precipitation", "HeatIndex", "WindChill", "Summary", "Detail",
			"Active" };

	private final Vector<WeatherForecast> forecasts = new Vector<WeatherForecast>();

	/** Values of the forecast being read, by column; null outside a forecast */
	private HashMap<String, String> fields;

	/** Text of the element being read */
	private final StringBuilder text = new StringBuilder();

	public WeatherParser() {
	}

	/**
	 * The forecasts of the parsed document, in document order.
	 */
	public Vector<WeatherForecast> getForecasts() {
		return forecasts;
	}

	@Override
	public void startDocument() {
		forecasts.clear();
		fields = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if ("forecast".equalsIgnoreCase(nameOf(localName, qName))) {
			fields = new HashMap<String, String>();
		}
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (fields == null) {
			return;
		}
		String name = nameOf(localName, qName);
		if ("forecast".equalsIgnoreCase(name)) {
			String[] v = new String[COLUMNS.length];
			for (int i = 0; i < COLUMNS.length; i++) {
				v[i] = fields.get(COLUMNS[i]);
			}
			forecasts.add(new WeatherForecast(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9],
					v[10], v[11], v[12], v[13], v[14]));
			fields = null;
		} else {
			for (String column : COLUMNS) {
				if (column.equalsIgnoreCase(name)) {
					fields.put(column, text.toString().trim());
				}
			}
		}
		text.setLength(0);
	}

	/**
	 * The element's name, whether or not the parser is namespace aware.
	 */
	private static String nameOf(String localName, String qName) {
		return localName == null || localName.length() == 0 ? qName : localName;
	}

	/**
	 * One row of WeatherItems. All values are kept as text, as read from the feed or the table;
	 * the day is seconds since the epoch.
	 */
	public class WeatherForecast {

		private final String id;
		private final String instanceId;
		private final String day;
		private final String location;
		private final String imageUrl;
		private final String icon;
		private final String skyIcon;
		private final String tempHigh;
		private final String tempLow;
		private final String precipitation;
		private final String heatIndex;
		private final String windChill;
		private final String summary;
		private final String detail;
		private final String active;

		/**
		 * The arguments follow the WeatherItems columns: ID, InstanceID, Day, Location, ImageURL,
		 * Icon, SkyIcon, TempHigh, TempLow, Precipitation, HeatIndex, WindChill, Summary, Detail,
		 * Active.
		 */
		public WeatherForecast(String id, String instanceId, String day, String location, String imageUrl,
				String icon, String skyIcon, String tempHigh, String tempLow, String precipitation,
				String heatIndex, String windChill, String summary, String detail, String active) {
			this.id = id;
			this.instanceId = instanceId;
			this.day = day;
			this.location = location;
			this.imageUrl = imageUrl;
			this.icon = icon;
			this.skyIcon = skyIcon;
			this.tempHigh = tempHigh;
			this.tempLow = tempLow;
			this.precipitation = precipitation;
			this.heatIndex = heatIndex;
			this.windChill = windChill;
			this.summary = summary;
			this.detail = detail;
			this.active = active;
		}

		/** The forecast's day as seconds since the epoch, in text. */
		public String getTimestamp() {
			return day;
		}

		/** The city the forecast is for. */
		public String getLocation() {
			return location;
		}

		/** The icon name; the image is &lt;storage&gt;/weather/&lt;icon&gt;.png. */
		public String getIcon() {
			return icon;
		}

		public String getTempHigh() {
			return tempHigh;
		}

		public String getTempLow() {
			return tempLow;
		}

		public String getPrecipitation() {
			return precipitation;
		}

		/** May be empty or "NA" when there is none. */
		public String getHeatIndex() {
			return heatIndex;
		}

		/** May be empty or "NA" when there is none. */
		public String getWindChill() {
			return windChill;
		}

		public String getSummary() {
			return summary;
		}

		public String getDetail() {
			return detail;
		}

		/** Where the icon image is downloaded from. */
		public String getImageUrl() {
			return imageUrl;
		}

		/**
		 * The forecast as a WeatherItems row, for an insert through weather_uri.
		 */
		public ContentValues toContentValues() {
			ContentValues values = new ContentValues();
			values.put("ID", id);
			values.put("InstanceID", instanceId);
			values.put("Day", day);
			values.put("Location", location);
			values.put("ImageURL", imageUrl);
			values.put("Icon", icon);
			values.put("SkyIcon", skyIcon);
			values.put("TempHigh", tempHigh);
			values.put("TempLow", tempLow);
			values.put("Precipitation", precipitation);
			values.put("HeatIndex", heatIndex);
			values.put("WindChill", windChill);
			values.put("Summary", summary);
			values.put("Detail", detail);
			values.put("Active", active);
			return values;
		}
	}
}
