package com.dradetia.core.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dradetia.core.EventApplication;
import com.dradetia.core.helpers.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Installs the skin bundled with the app. The single parameter is the id of a raw resource holding
 * the skin zip; it is unpacked into skins/&lt;skin&gt;/ unless that folder already holds the skin.
 * The result is Boolean.TRUE when the skin folder is ready and Boolean.FALSE otherwise.
 */
public class AsyncTaskSkinLoad extends AsyncTask<Object, Object, Object> {

	@Override
	protected Object doInBackground(Object... params) {
		try {
			final Integer resourceId = (Integer) params[0];
			// getIdentifier gives 0 when the app ships no skin for this density.
			if (resourceId == null || resourceId.intValue() == 0)
				return Boolean.FALSE;

			final Context context = EventApplication.getContext();
			final File skinHome = new File(FileUtils.getDirectory(context, "skins", false, true),
					EventApplication.getSkinName());
			// Same rule as the skin download callers: a folder with more than one file is an
			// installed skin.
			final File[] files = skinHome.listFiles();
			if (files != null && files.length > 1)
				return Boolean.TRUE;

			final InputStream in = context.getResources().openRawResource(resourceId.intValue());
			try {
				return Boolean.valueOf(unzip(in, skinHome));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// The splash screen waits for onPostExecute, so nothing may escape from here.
			e.printStackTrace();
			return Boolean.FALSE;
		}
	}

	/**
	 * Unpacks a skin zip flat into the given folder: only each entry's file name is kept, so a
	 * leading "&lt;skin&gt;/" folder in the zip is dropped. Folder entries and hidden files (such as
	 * Mac "__MACOSX/._x" or ".DS_Store") are skipped. On failure the folder is deleted, so a half
	 * written skin is never taken for an installed one. The stream is left open for the caller.
	 */
	static boolean unzip(InputStream in, File folder) {
		final byte[] buffer = new byte[16 * 1024];
		try {
			// A folder left from an earlier attempt is emptied first.
			FileUtils.delete(folder);
			if (!folder.mkdirs())
				throw new IOException("Cannot create " + folder.getPath());

			final ZipInputStream zip = new ZipInputStream(new BufferedInputStream(in));
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				final String path = entry.getName();
				final String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
				if (entry.isDirectory() || name.length() == 0 || name.startsWith(".")
						|| path.startsWith("__MACOSX"))
					continue;

				// Unlike AppUtils.copyStream, this loop lets write errors through, so a full disk
				// fails the install instead of leaving truncated images.
				final OutputStream out = new FileOutputStream(new File(folder, name));
				try {
					int count;
					while ((count = zip.read(buffer)) != -1)
						out.write(buffer, 0, count);
				} finally {
					out.close();
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			FileUtils.delete(folder);
			return false;
		}
	}
}
