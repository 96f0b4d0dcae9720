package com.dradetia.core.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dradetia.core.AppResources.IdRes;
import com.dradetia.core.helpers.AppUtils;

/**
 * A full-screen ad: the ad's cached image over a dimmed background, with a close button
 * (interstitial_close_button) in the top right corner. It fades in and out. A tap on the image
 * opens the ad's URL; the close button hides the ad. Shown in a dialog (InterstitialDialog), the
 * dialog hides the close button and offers its own buttons instead.
 */
public class InterstitialAd extends AdView {

	/** Length of the fade in and out, in milliseconds */
	private static final long FADE_DURATION = 400L;

	/** Colour behind the image, a translucent black */
	private static final int BACKGROUND_COLOR = 0xCC000000;

	/**
	 * Null while the image has not been downloaded, so the ad is not shown; getView tries again
	 * on its next call.
	 */
	@Override
	public View createView(Context context) {

		Bitmap bitmap = loadCachedBitmap(context);
		if (bitmap == null) {
			return null;
		}

		FrameLayout frame = new FrameLayout(context);
		frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		frame.setBackgroundColor(BACKGROUND_COLOR);
		// Taps beside the image stop here instead of reaching the screen underneath.
		frame.setClickable(true);

		ImageView image = new ImageView(context);
		image.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		image.setAdjustViewBounds(true);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setImageBitmap(bitmap);
		image.setOnClickListener(this);
		frame.addView(image);

		ImageButton closeButton = new ImageButton(context);
		closeButton.setId(IdRes.interstitial_close_button);
		closeButton.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		closeButton.setContentDescription("Close");
		closeButton.setOnClickListener(this);
		frame.addView(closeButton);

		return frame;
	}

	@Override
	public Animation createInAnimation(Context context, ViewGroup container) {

		Animation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(FADE_DURATION);

		return animation;
	}

	@Override
	public Animation createOutAnimation(Context context, ViewGroup container) {

		Animation animation = new AlphaAnimation(1f, 0f);
		animation.setDuration(FADE_DURATION);

		return animation;
	}

	@Override
	public AdType getType() {
		return AdType.INTERSTITIAL;
	}

	/**
	 * The settings key holding how many seconds an interstitial stays up (AdManager.scheduleHide
	 * and scheduleDismiss).
	 */
	@Override
	public String getLabel() {
		return "InterstitialDisplayLength";
	}

	/**
	 * The address a tap on the ad leads to: the ad's URL.
	 */
	public String getClickUrl() {
		return getUrl();
	}

	/**
	 * The close button hides the ad. A tap on the image tells the click listeners, then opens the
	 * ad's URL when it has one.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == IdRes.interstitial_close_button) {

			hideAnimated(true, null);

		} else {

			super.onClick(v);

			if (!TextUtils.isEmpty(getClickUrl())) {
				AppUtils.openUrl(v.getContext(), getClickUrl());
			}
		}
	}
}
