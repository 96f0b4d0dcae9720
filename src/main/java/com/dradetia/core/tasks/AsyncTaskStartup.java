package com.dradetia.core.tasks;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.dradetia.core.EventApplication;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Startup chores nothing waits for, started by the splash screen. It puts the slideshow page
 * template, raw resource "slideshow", into the slideshow folder as slideshow.html, the file the
 * slideshow screens read and fill with the feed script. It is copied on every start, so an
 * updated app brings its own template. No network is used.
 */
public class AsyncTaskStartup extends AsyncTask<Object, Object, Object> {

	@Override
	protected Object doInBackground(Object... params) {
		try {
			final Context context = EventApplication.getContext();
			final Resources res = context.getResources();
			final int templateId = res.getIdentifier("slideshow", "raw", context.getPackageName());
			if (templateId == 0)
				return Boolean.FALSE;

			final File template = new File(FileUtils.getDirectory(context, "slideshow", true, false), "slideshow.html");
			final InputStream in = res.openRawResource(templateId);
			try {
				final OutputStream out = new FileOutputStream(template);
				try {
					AppUtils.copyStream(in, out);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return Boolean.TRUE;
		} catch (Exception e) {
			// Nobody waits for this task, so a failure only costs the slideshow its template.
			e.printStackTrace();
			return Boolean.FALSE;
		}
	}
}
