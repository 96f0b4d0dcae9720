package com.dradetia.core.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.dradetia.core.helpers.AppUtils;

/**
 * A banner along the bottom of the screen: the ad's cached image across the width of its
 * container. It slides up into view and back down out of it, and a tap opens the ad's URL.
 */
public class BannerAd extends AdView {

	/** Length of the slide in and out, in milliseconds */
	private static final long SLIDE_DURATION = 500L;

	/**
	 * Null while the image has not been downloaded, so the banner is not shown; getView tries
	 * again on its next call.
	 */
	@Override
	public View createView(Context context) {

		Bitmap bitmap = loadCachedBitmap(context);
		if (bitmap == null) {
			return null;
		}

		ImageView image = new ImageView(context);
		image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The height follows the image's aspect ratio at the full width.
		image.setAdjustViewBounds(true);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setImageBitmap(bitmap);
		image.setOnClickListener(this);

		return image;
	}

	@Override
	public Animation createInAnimation(Context context, ViewGroup container) {

		// From one banner height below its place up into it
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(SLIDE_DURATION);

		return animation;
	}

	@Override
	public Animation createOutAnimation(Context context, ViewGroup container) {

		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
		animation.setDuration(SLIDE_DURATION);

		return animation;
	}

	@Override
	public AdType getType() {
		return AdType.BANNER_BOTTOM;
	}

	/**
	 * The settings key holding how many seconds a banner stays up (AdManager.scheduleHide).
	 */
	@Override
	public String getLabel() {
		return "BannerDisplayLength";
	}

	/**
	 * Tells the click listeners, then opens the ad's URL when it has one.
	 */
	@Override
	public void onClick(View v) {

		super.onClick(v);

		if (!TextUtils.isEmpty(getUrl())) {
			AppUtils.openUrl(v.getContext(), getUrl());
		}
	}
}
