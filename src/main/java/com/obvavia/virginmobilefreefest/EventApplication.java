/*
 * Application class that turns on ACRA crash reporting when shouldReportCrashes allows this
 * package name, then runs the base setup and starts analytics.
 */
package com.obvavia.virginmobilefreefest;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(resToastText = R.string.crash_toast_text, formUri = "http://www.bugsense.com/api/acra?api_key=YOUR_API_KEY", mode = ReportingInteractionMode.TOAST, formKey = "")
public class EventApplication extends com.dradetia.core.EventApplication {

	@Override
	public void onCreate() {
		
		if (shouldReportCrashes(getApplicationContext().getPackageName()))
		{
			// ACRA is set up before the base onCreate runs, so crashes raised during that setup
			// are reported too.
			ACRA.init(this);
		}

		super.onCreate();
		
		initAnalytics("2286");
	}
	
}
