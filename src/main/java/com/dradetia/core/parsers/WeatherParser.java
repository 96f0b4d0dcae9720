package com.dradetia.core.parsers;

import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the weather feed (weather.xml), whose forecasts are stored in the WeatherItems
 * table. Only the forecast type is defined so far; the element handling comes with the weather
 * load task.
 */
public class WeatherParser extends DefaultHandler {

	public WeatherParser() {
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
	}
}
