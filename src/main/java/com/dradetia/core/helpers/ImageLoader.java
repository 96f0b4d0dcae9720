package com.dradetia.core.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.dradetia.core.network.HttpRequester;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images into ImageViews on background threads and keeps the decoded bitmaps in a memory
 * cache.
 *
 * An image is named by an http(s) URL, a file path or file:// URL, a content:// or
 * android.resource:// URI, or a bare file name, which is looked up in the skin's folder.
 *
 * The size variant bounds the decoded bitmap: "Thumbnail" to 96dp, "Medium" to 320dp, "Large"
 * and any other value to the screen's longer side. The width/height form also fits the bitmap
 * inside width x height. Images are only ever scaled down.
 *
 * A loader made with keepOnDisk true also stores what it downloads in the cache root, so the image
 * is there next time even without a network.
 */
public class ImageLoader {

	private static final String TAG = "ImageLoader";
	private static final int THREAD_COUNT = 3;
	private static final int THUMBNAIL_DP = 96;
	private static final int MEDIUM_DP = 320;
	private static final int BUFFER_SIZE = 8 * 1024;

	private final Context context;
	private final String skinName;
	private final boolean keepOnDisk;
	private final LruCache<String, Bitmap> memoryCache;
	/** The image each view is waiting for, so a recycled view only gets its latest image. */
	private final Map<ImageView, String> pending = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private ExecutorService executor;

	public ImageLoader(Context context, String skinName, boolean keepOnDisk) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.skinName = skinName;
		this.keepOnDisk = keepOnDisk;
		// An eighth of the heap, counted in kilobytes.
		int cacheKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		this.memoryCache = new LruCache<String, Bitmap>(cacheKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024 + 1;
			}
		};
	}

	public ImageLoader(Context context, String skinName) {
		this(context, skinName, false);
	}

	/**
	 * Shows the image in view as soon as it is loaded. Until then the view shows placeholder, or
	 * nothing when it is null, so a recycled row never shows the previous row's image.
	 */
	public void loadImage(String url, ImageView view, String size, Drawable placeholder) {
		loadImage(url, view, size, placeholder, 0, 0);
	}

	/**
	 * As loadImage(url, view, size, placeholder), with the bitmap also fitted inside
	 * width x height pixels (0 for no bound).
	 */
	public void loadImage(final String url, final ImageView view, final String size, Drawable placeholder,
			final int width, final int height) {
		if (StringUtils.isEmpty(url)) {
			pending.remove(view);
			view.setImageDrawable(placeholder);
			return;
		}
		final String key = new StringBuilder(url).append('|').append(size).append('|')
				.append(width).append('x').append(height).toString();
		Bitmap cached = memoryCache.get(key);
		if (cached != null) {
			pending.remove(view);
			view.setImageBitmap(cached);
			return;
		}
		view.setImageDrawable(placeholder);
		pending.put(view, key);
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				if (!key.equals(pending.get(view))) {
					return; // the view was given another image meanwhile
				}
				final Bitmap bitmap = decode(url, maxEdge(size), width, height);
				if (bitmap == null) {
					return;
				}
				memoryCache.put(key, bitmap);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (pending) {
							if (!key.equals(pending.get(view))) {
								return;
							}
							pending.remove(view);
						}
						view.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	/**
	 * Stops the loading threads, drops waiting loads and empties the memory cache. Images on disk
	 * stay. The loader may still be used afterwards; it then starts new threads.
	 */
	public void release() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
		pending.clear();
		memoryCache.evictAll();
	}

	private synchronized ExecutorService getExecutor() {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(THREAD_COUNT, new ThreadFactory() {
				@Override
				public Thread newThread(final Runnable r) {
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
							r.run();
						}
					}, TAG);
					thread.setDaemon(true);
					return thread;
				}
			});
		}
		return executor;
	}

	/** The longest edge in pixels allowed for a size variant. */
	private int maxEdge(String size) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		if ("Thumbnail".equalsIgnoreCase(size)) {
			return (int) (THUMBNAIL_DP * metrics.density + 0.5f);
		}
		if ("Medium".equalsIgnoreCase(size)) {
			return (int) (MEDIUM_DP * metrics.density + 0.5f);
		}
		return Math.max(metrics.widthPixels, metrics.heightPixels);
	}

	private Bitmap decode(String url, int maxEdge, int width, int height) {
		byte[] data;
		try {
			data = read(url);
		} catch (IOException e) {
			Log.w(TAG, "Cannot read " + url, e);
			return null;
		}
		if (data == null) {
			return null;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		// The scale that fits the image inside every bound, never above 1.
		float scale = Math.min(1f, (float) maxEdge / Math.max(bounds.outWidth, bounds.outHeight));
		if (width > 0) {
			scale = Math.min(scale, (float) width / bounds.outWidth);
		}
		if (height > 0) {
			scale = Math.min(scale, (float) height / bounds.outHeight);
		}
		// Decode at the largest power-of-two reduction that still keeps at least the target size.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		while (options.inSampleSize * 2 * scale <= 1f) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (bitmap == null) {
			return null;
		}
		int targetWidth = Math.max(1, Math.round(bounds.outWidth * scale));
		int targetHeight = Math.max(1, Math.round(bounds.outHeight * scale));
		if (bitmap.getWidth() > targetWidth || bitmap.getHeight() > targetHeight) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		return bitmap;
	}

	/** The image's bytes, or null when it cannot be had. */
	private byte[] read(String url) throws IOException {
		String lower = url.toLowerCase();
		if (lower.startsWith("http://") || lower.startsWith("https://")) {
			return download(url);
		}
		if (lower.startsWith("content://") || lower.startsWith("android.resource://")) {
			InputStream in = context.getContentResolver().openInputStream(Uri.parse(url));
			return in != null ? readAll(in) : null;
		}
		File file;
		if (lower.startsWith("file://")) {
			file = new File(Uri.parse(url).getPath());
		} else if (url.startsWith("/")) {
			file = new File(url);
		} else {
			file = new File(new File(FileUtils.getDirectory(context, "skins", false, true), skinName), url);
		}
		return file.exists() ? readAll(new FileInputStream(file)) : null;
	}

	private byte[] download(String url) throws IOException {
		File stored = null;
		if (keepOnDisk) {
			stored = new File(FileUtils.getDirectory(context, "images", "loaded", true, true), diskName(url));
			if (stored.exists()) {
				return readAll(new FileInputStream(stored));
			}
		}
		HttpRequester http = new HttpRequester();
		try {
			InputStream in = http.openStream(url, null, null, null);
			if (in == null) {
				return null;
			}
			byte[] data = readAll(in);
			if (stored != null) {
				// Written under a temporary name first, so a broken download is never taken for
				// the image.
				File partial = new File(stored.getPath() + ".part");
				OutputStream out = new FileOutputStream(partial);
				try {
					out.write(data);
				} finally {
					out.close();
				}
				if (!partial.renameTo(stored)) {
					partial.delete();
				}
			}
			return data;
		} finally {
			http.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[BUFFER_SIZE];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** The MD5 of the URL in hex, so any URL gives a safe file name. */
	private static String diskName(String url) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			return String.format("%032x", new BigInteger(1, md5.digest(url.getBytes("UTF-8"))));
		} catch (NoSuchAlgorithmException e) {
			return Integer.toHexString(url.hashCode());
		} catch (IOException e) {
			return Integer.toHexString(url.hashCode());
		}
	}
}
