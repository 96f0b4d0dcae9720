package com.dradetia.core.helpers;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The app keeps its files under two roots. The cache root holds what is downloaded and can be
 * fetched again (feeds, ads, maps, slideshows, HTML pages, weather icons, the database export);
 * it is deleted as a whole when the database is replaced. The files root holds what must stay
 * (skins, shared photos). Both are on external storage when it is mounted, otherwise in the app's
 * internal storage.
 *
 * Directories are created when they are asked for, so callers can write into them at once. A
 * directory asked for as hidden gets a ".nomedia" file, which keeps its images out of the gallery.
 */
public class FileUtils {

	private static final String TAG = "FileUtils";

	private static final String NO_MEDIA = ".nomedia";

	private static final String COMPLETED_MARKER = ".%1$s_completed";

	private static final int BUFFER_SIZE = 8 * 1024;

	/**
	 * True when external storage is mounted for reading and writing.
	 */
	public static boolean isStorageAvailable(Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The cache root (cache true) or the files root, created if missing.
	 */
	public static File getRootDirectory(Context context, boolean cache) {
		File root = null;
		if (isStorageAvailable(context)) {
			root = cache ? context.getExternalCacheDir() : context.getExternalFilesDir(null);
		}
		if (root == null) {
			root = cache ? context.getCacheDir() : context.getFilesDir();
		}
		root.mkdirs();
		return root;
	}

	/**
	 * &lt;root&gt;/name, created if missing; for example ("skins", false, true) gives the skins
	 * directory, hidden from the gallery.
	 */
	public static File getDirectory(Context context, String name, boolean cache, boolean hidden) {
		return prepare(new File(getRootDirectory(context, cache), name), hidden);
	}

	/**
	 * The same as getDirectory(context, name, cache, false).
	 */
	public static File getDirectory(Context context, String name, boolean cache) {
		return getDirectory(context, name, cache, false);
	}

	/**
	 * &lt;root&gt;/name/sub, created if missing. sub may hold several levels, as in
	 * "Feedinator/12/3/"; a null sub (a map not in Maps) gives &lt;root&gt;/name.
	 */
	public static File getDirectory(Context context, String name, String sub, boolean cache, boolean hidden) {
		return sub == null ? getDirectory(context, name, cache, hidden) : prepare(new File(getDirectory(context, name, cache, hidden), sub), hidden);
	}

	/**
	 * The directory for the photos of an event. Photos taken for the event (cache false) go to
	 * the shared Pictures directory, where the camera app can write them and the gallery shows
	 * them; without external storage they go under the files root.
	 */
	public static File getEventDirectory(Context context, String eventName, boolean cache) {
		if (!cache && isStorageAvailable(context)) {
			File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			return prepare(new File(pictures, eventName), false);
		}
		return getDirectory(context, eventName, cache, false);
	}

	/**
	 * Deletes a file, or a directory with everything in it. True when nothing is left.
	 */
	public static boolean delete(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					delete(child);
				}
			}
		}
		return file.delete() || !file.exists();
	}

	/**
	 * Unpacks a zip archive from the stream into the directory, then writes the marker
	 * ".&lt;directory name&gt;_completed" into it, which readers such as MapFragment check
	 * before using the files. On a read or write failure the marker is not written and the
	 * failure is only logged. The stream is left open for the caller to close.
	 */
	public static void saveStream(InputStream stream, File directory) {
		try {
			directory.mkdirs();
			String rootPath = directory.getCanonicalPath() + File.separator;
			ZipInputStream zip = new ZipInputStream(new BufferedInputStream(stream, BUFFER_SIZE));
			byte[] buffer = new byte[BUFFER_SIZE];
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File target = new File(directory, entry.getName());
				// An entry such as "../x" would land outside the directory.
				if (!target.getCanonicalPath().startsWith(rootPath)) {
					throw new IOException("Zip entry outside the target directory: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					target.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(target);
					try {
						int count;
						while ((count = zip.read(buffer)) != -1) {
							out.write(buffer, 0, count);
						}
					} finally {
						out.close();
					}
				}
				zip.closeEntry();
			}
			new File(directory, String.format(COMPLETED_MARKER, directory.getName())).createNewFile();
		} catch (IOException e) {
			Log.e(TAG, "saveStream " + directory, e);
		}
	}

	private static File prepare(File directory, boolean hidden) {
		directory.mkdirs();
		if (hidden) {
			File noMedia = new File(directory, NO_MEDIA);
			if (!noMedia.exists()) {
				try {
					noMedia.createNewFile();
				} catch (IOException e) {
					Log.w(TAG, "No " + NO_MEDIA + " in " + directory, e);
				}
			}
		}
		return directory;
	}

	/**
	 * Decodes the image file's bounds into options (which the caller set to decode bounds only)
	 * and closes the file. A missing file throws FileNotFoundException.
	 */
	public static void decodeBounds(String path, BitmapFactory.Options options)
			throws FileNotFoundException {
		FileInputStream in = new FileInputStream(path);
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
