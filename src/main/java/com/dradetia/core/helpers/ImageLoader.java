package com.dradetia.core.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;

/**
 * Shows images in ImageViews through Universal-Image-Loader (set up in EventApplication), which
 * loads them in the background and keeps them in its memory cache.
 *
 * An image is named by an http(s) URL, a file:// or content:// URI, a file path, or a bare file
 * name, which is looked up in the skin's folder.
 *
 * The size variant bounds the image: "Thumbnail" to 96dp, "Medium" to 320dp, "Large" and any other
 * value to the screen's longer side. The width/height form also fits it inside width x height.
 * Images are only ever scaled down.
 *
 * A loader made with keepOnDisk true also keeps what it downloads in the disk cache, so the image
 * is there next time even without a network.
 */
public class ImageLoader {

	private static final int THUMBNAIL_DP = 96;
	private static final int MEDIUM_DP = 320;

	private final Context context;
	private final String skinName;
	private final boolean keepOnDisk;

	public ImageLoader(Context context, String skinName, boolean keepOnDisk) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.skinName = skinName;
		this.keepOnDisk = keepOnDisk;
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
	public void loadImage(String url, ImageView view, String size, Drawable placeholder, int width, int height) {
		int edge = maxEdge(size);
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(placeholder)
				.showImageForEmptyUri(placeholder).resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(keepOnDisk).imageScaleType(ImageScaleType.EXACTLY).build();
		ImageSize bounds = new ImageSize(width > 0 ? Math.min(width, edge) : edge, height > 0 ? Math.min(height, edge) : edge);
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(uri(url),
				new ImageViewAware(view), options, bounds, null, null);
	}

	/** Empties the memory cache. Images on disk stay. */
	public void release() {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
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

	/** The image's URI: a path or a skin file name becomes a file:// URI. */
	private String uri(String url) {
		if (StringUtils.isEmpty(url) || url.contains("://")) {
			return url;
		}
		File file = url.startsWith("/") ? new File(url)
				: new File(new File(FileUtils.getDirectory(context, "skins", false, true), skinName), url);
		return "file://" + file.getPath();
	}
}
