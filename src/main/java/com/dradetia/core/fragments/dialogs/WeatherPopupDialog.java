/*
 * Shows current conditions and a short forecast for a city in a custom dialog view. The
 * four-argument constructor stores the forecast list, city, time zone id and context. onCreateView
 * inflates the layout, looks up each label once, wires the close button and calls populateWeather.
 * Entry 0 of the list fills the header, and entries 1 and 2 each become a row labelled with its
 * weekday in the given time zone. Icons are loaded as PNG files from a weather folder under the
 * app's root directory, named by each forecast's icon value.
 */
package com.dradetia.core.fragments.dialogs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetia.core.AppResources.IdRes;
import com.dradetia.core.AppResources.LayoutRes;
import com.dradetia.core.parsers.WeatherParser.WeatherForecast;
import com.dradetia.core.helpers.FileUtils;
import com.dradetia.core.helpers.StringUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

public class WeatherPopupDialog extends DialogFragment {
	
	/**
	 * Index 0 holds the current conditions, and indexes 1 and 2 hold the forecast rows. A null
	 * entry skips that part of the display.
	 */
	private Vector<WeatherForecast> forecasts;
	private String timeZoneId;
	private String cityName;
	/**
	 * Used only to get the layout inflater for the forecast rows.
	 */
	private Context context;
	/**
	 * Created when the field is initialised, so it already exists when onCreateView attaches it to
	 * the close button.
	 */
	View.OnClickListener closeListener = new WeatherPopupCloseListener(this);
	private TextView cityLabel;
	private ImageButton closeButton;
	private ImageView weatherImage;
	private TextView temperatureLabel;
	private TextView chillLabel;
	private TextView chillValueLabel;
	private TextView precipitationLabel;
	private TextView detailLabel;
	private LinearLayout forecastContainer;
	private RelativeLayout rootLayout;

	public WeatherPopupDialog() {
	}

	public WeatherPopupDialog(Context context, Vector<WeatherForecast> forecasts, String cityName, String timeZoneId) {
		this.forecasts = forecasts;
		this.cityName = cityName;
		this.context = context;
		this.timeZoneId = timeZoneId;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(2));
		View currentView = inflater.inflate(LayoutRes.weather_popup, container);
		
		currentView.setLayoutParams(
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
					)
				);

		cityLabel = (TextView)currentView.findViewById(IdRes.weather_popup_city_label);
		closeButton = (ImageButton)currentView.findViewById(IdRes.weather_popup_close);
		closeButton.setOnClickListener(closeListener);
		weatherImage = (ImageView)currentView.findViewById(IdRes.weather_image);
		temperatureLabel = (TextView)currentView.findViewById(IdRes.weather_popup_temperature_label);
		chillLabel = (TextView)currentView.findViewById(IdRes.weather_popup_index_chill_label);
		chillValueLabel = (TextView)currentView.findViewById(IdRes.weather_popup_index_chill_value_label);
		precipitationLabel = (TextView)currentView.findViewById(IdRes.weather_popup_precipitation_value_label);
		detailLabel = (TextView)currentView.findViewById(IdRes.weather_popup_detail_label);
		forecastContainer = (LinearLayout)currentView.findViewById(IdRes.weather_popup_container);
		rootLayout = (RelativeLayout)currentView.findViewById(IdRes.weather_dialog_layout_root);
		
		populateWeather();
		
		return currentView;
	}
	
	private void populateWeather() {
		// With no forecasts, the labels keep whatever the layout itself provides.
		if (forecasts == null || forecasts.isEmpty()) {
			return;
		}
		
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		WeatherForecast currentConditions = forecasts.get(0);
		if (currentConditions != null) {
			cityLabel.setText(currentConditions.getLocation());
			// For example, an icon value of sunny gives <root>/weather/sunny.png. If the file
			// cannot be decoded, decodeFile returns null and the image is cleared.
			String filePath = String.format(
        			"%1$s/weather/%2$s.png", 
        			FileUtils.getRootDirectory(getActivity(), true).getPath(),
        			currentConditions.getIcon()
        		);
        	Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        	weatherImage.setImageBitmap(bitmap);
        	String high = currentConditions.getTempHigh();
        	String low = currentConditions.getTempLow();
        	temperatureLabel.setText(high + "/" + low);
        	// Heat index takes priority over wind chill. A value that is empty, or NA in any
        	// letter case, counts as absent. If both are absent, the two labels are hidden but
        	// still take up their space.
        	if (!StringUtils.isEmpty(currentConditions.getHeatIndex()) && !currentConditions.getHeatIndex().equalsIgnoreCase("NA")) {
        		chillLabel.setText("Heat Index");
        		chillValueLabel.setText(currentConditions.getHeatIndex());
        	} else if (!StringUtils.isEmpty(currentConditions.getWindChill()) && !currentConditions.getWindChill().equalsIgnoreCase("NA")) {
        		chillLabel.setText("Wind Chill");
        		chillValueLabel.setText(currentConditions.getWindChill());
        	} else {
        		chillLabel.setVisibility(View.INVISIBLE);
        		chillValueLabel.setVisibility(View.INVISIBLE);
        	}
        	// Precipitation is shown as a percentage, so 40 becomes 40%.
        	precipitationLabel.setText(currentConditions.getPrecipitation() + "%");
        	detailLabel.setText(currentConditions.getDetail());
		}
		
		Resources r = getResources();
    	// The row height is 40 density-independent pixels; on a screen with density 1.5 that is 40
    	// x 1.5 = 60 pixels. The 0.5 added below rounds to the nearest pixel when cast.
    	float px = 40f * r.getDisplayMetrics().density;
		
		// One row for each of the next two forecast days
		for (int index = 1; index < 3; index++) {
			WeatherForecast currentForecast = forecasts.get(index);
			if (currentForecast != null) {
	        	// The timestamp is in seconds. Multiplying by 1000L in long arithmetic gives
	        	// milliseconds without int overflow, so 1500000000 becomes 1500000000000. A
	        	// timestamp that is not an integer throws NumberFormatException.
	        	long t = Integer.valueOf(currentForecast.getTimestamp()) * 1000L;
				// An unknown time zone id yields GMT, and the weekday is then computed in GMT.
				TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
				Calendar calendar = new GregorianCalendar(timeZone);
				calendar.setTimeInMillis(t);
				
				int calendarDay = calendar.get(Calendar.DAY_OF_WEEK);
				
				String calendarDayString = null;
				// Every possible DAY_OF_WEEK value has a case, so a valid calendar always gets a
				// day name here.
				switch (calendarDay) {
					case Calendar.SUNDAY:
						calendarDayString = "Sun";
						break;
					case Calendar.MONDAY:
						calendarDayString = "Mon";
						break;
					case Calendar.TUESDAY:
						calendarDayString = "Tues";
						break;
					case Calendar.WEDNESDAY:
						calendarDayString = "Wed";
						break;
					case Calendar.THURSDAY:
						calendarDayString = "Thurs";
						break;
					case Calendar.FRIDAY:
						calendarDayString = "Fri";
						break;
					case Calendar.SATURDAY:
						calendarDayString = "Sat";
						break;
				}
	            	     
		        // The row is inflated with no parent, so its layout params are set explicitly
		        // next.
		        View currentView = layoutInflater.inflate(LayoutRes.weather_row, null);
		        RelativeLayout.LayoutParams params = 
		        		new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(px + 0.5f));
		        currentView.setLayoutParams(params);
		        
		        TextView dayLabel = (TextView)currentView.findViewById(IdRes.weather_popup_row_day_label);
		        dayLabel.setVisibility(View.VISIBLE);
				if (!StringUtils.isEmpty(calendarDayString)) {
					dayLabel.setText(calendarDayString);
				}
				
				ImageView weatherImageView = (ImageView)currentView.findViewById(IdRes.weather_row_image);
				String filePath = String.format(
	        			"%1$s/weather/%2$s.png", 
	        			FileUtils.getRootDirectory(getActivity(), true).getPath(),
	        			currentForecast.getIcon()
	        		);
	        	Bitmap bitmap = BitmapFactory.decodeFile(filePath);
	        	weatherImageView.setImageBitmap(bitmap);
	        	
	        	String high = currentForecast.getTempHigh();
	        	String low = currentForecast.getTempLow();
	        	TextView highLowLabel = (TextView)currentView.findViewById(IdRes.weather_popup_row_high_low_label);
	        	highLowLabel.setText(high + "/" + low);
	        	TextView summaryLabel = (TextView)currentView.findViewById(IdRes.weather_popup_row_summary_label);
	        	summaryLabel.setText(currentForecast.getDetail());
	        	
	            // Each row is inserted at the child position equal to its forecast index, 1 and
	            // then 2, so the rows land after the container's first child.
	            forecastContainer.addView(currentView, index);
			}
		}
	}
}
