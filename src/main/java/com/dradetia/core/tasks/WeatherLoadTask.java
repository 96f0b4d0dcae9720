package com.dradetia.core.tasks;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.dradetia.core.AppResources;
import com.dradetia.core.EventApplication;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.FileUtils;
import com.dradetia.core.helpers.StringUtils;
import com.dradetia.core.parsers.WeatherParser;

import org.xml.sax.InputSource;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

/**
 * Refreshes the weather. The single parameter is the URL of the weather feed, CloudDirectory +
 * "Feeds/weather.xml" (format: WeatherParser). Each forecast's icon is downloaded from its
 * ImageURL to &lt;cache root&gt;/weather/&lt;Icon&gt;.png, where the weather overlay and popup
 * read it, unless that file is already there. Then the rows of WeatherItems are replaced by the
 * forecasts, in one batch through weather_uri.
 * <p>
 * The result is Boolean.TRUE when the rows were replaced. Offline, or when the feed can't be
 * fetched or read, the result is Boolean.FALSE and the stored forecasts stay.
 */
public class WeatherLoadTask extends AsyncTask<Object, Object, Object> {

	@Override
	protected Object doInBackground(Object... params) {
		try {
			final Context context = EventApplication.getContext();
			final String url = (String) params[0];
			if (StringUtils.isEmpty(url) || !AppUtils.isNetworkAvailable(context))
				return Boolean.FALSE;

			final String xml = Downloads.fetchText(url);
			if (xml == null)
				return Boolean.FALSE;
			final WeatherParser parser = new WeatherParser();
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), parser);
			final Vector<WeatherParser.WeatherForecast> forecasts = parser.getForecasts();

			final File iconDir = FileUtils.getDirectory(context, "weather", true);
			for (WeatherParser.WeatherForecast forecast : forecasts) {
				if (isCancelled())
					return Boolean.FALSE;
				if (StringUtils.isEmpty(forecast.getIcon()) || StringUtils.isEmpty(forecast.getImageUrl()))
					continue;
				final File icon = new File(iconDir, forecast.getIcon() + ".png");
				// A missing icon only costs its picture; the forecast is stored all the same.
				if (!icon.exists())
					Downloads.saveToFile(forecast.getImageUrl(), icon);
			}

			storeForecasts(context, forecasts);
			return Boolean.TRUE;
		} catch (Exception e) {
			// Callers unbox the result, so a failure must still come back as FALSE.
			e.printStackTrace();
			return Boolean.FALSE;
		}
	}

	/**
	 * Deletes every WeatherItems row, of all instances, then inserts the forecasts, in one
	 * transaction. The feed holds the forecasts of every instance; weather_uri carries the
	 * forecast's instance.
	 */
	private static void storeForecasts(Context context, Vector<WeatherParser.WeatherForecast> forecasts) throws Exception {
		final String uriFormat = context.getResources().getString(AppResources.StringRes.weather_uri);
		final String authority = context.getPackageName();
		final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newDelete(Uri.parse(String.format(uriFormat, authority, 0))).build());
		for (WeatherParser.WeatherForecast forecast : forecasts) {
			final ContentValues values = forecast.toContentValues();
			final Uri uri = Uri.parse(String.format(uriFormat, authority, values.getAsString("InstanceID")));
			ops.add(ContentProviderOperation.newInsert(uri).withValues(values).build());
		}
		context.getContentResolver().applyBatch(authority, ops);
	}
}
