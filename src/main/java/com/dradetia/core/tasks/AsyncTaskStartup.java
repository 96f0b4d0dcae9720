package com.dradetia.core.tasks;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.dradetia.core.AppResources;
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
 * updated app brings its own template. Each map of the database without a page yet gets the
 * plain map page, raw resource "map". No network is used.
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

			// Each map of the database gets the plain map page, raw resource "map", as the
			// <FileName>.html and .<FileName>_completed marker MapFragment opens; a map already
			// there (downloaded) keeps its own page.
			final int mapTemplateId = res.getIdentifier("map", "raw", context.getPackageName());
			final Cursor maps = context.getContentResolver().query(Uri.parse(String.format(res.getString(AppResources.StringRes.sql_uri), context.getPackageName())), null, "SELECT FileName FROM Maps", null, null);
			while (mapTemplateId != 0 && maps.moveToNext()) {
				final File mapDirectory = FileUtils.getDirectory(context, "maps", maps.getString(0), true, false);
				final File completed = new File(mapDirectory, String.format(".%1$s_completed", maps.getString(0)));
				if (!completed.exists()) {
					final InputStream mapIn = res.openRawResource(mapTemplateId);
					final OutputStream mapOut = new FileOutputStream(new File(mapDirectory, maps.getString(0) + ".html"));
					AppUtils.copyStream(mapIn, mapOut);
					mapOut.close();
					mapIn.close();
					completed.createNewFile();
				}
			}
			maps.close();
			return Boolean.TRUE;
		} catch (Exception e) {
			// Nobody waits for this task, so a failure only costs the slideshow or the maps their page.
			e.printStackTrace();
			return Boolean.FALSE;
		}
	}
}
