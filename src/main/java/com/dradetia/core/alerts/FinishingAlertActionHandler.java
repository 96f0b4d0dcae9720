/*
 * Extends AlertActionHandler so that, after the parent handles a dialog callback, the host
 * activity is finished. The context passed in must be a BaseFragmentActivity, because every
 * override casts it before calling finish; any other context throws ClassCastException at the
 * first callback. onItemSelected is not overridden and leaves the activity open.
 */
package com.dradetia.core.alerts;

import android.content.Context;
import android.view.View;

import com.dradetia.core.activities.BaseFragmentActivity;
import com.dradetia.core.helpers.AppPreferences;

public class FinishingAlertActionHandler extends AlertActionHandler {

	/**
	 * Own copy of the context, since the parent's field is private.
	 */
	private Context context;
	
	public FinishingAlertActionHandler(Context context, AppPreferences preferences) {
		super(context, preferences);
		this.context = context;
	}

	@Override
	public void onRatingChanged(long startMillis, long endMillis,
			boolean confirmed) {
		super.onRatingChanged(startMillis, endMillis, confirmed);
		((BaseFragmentActivity) context).finish();
	}

	@Override
	public void onEventSaved(long eventId, long startMillis, long endMillis, String title,
			String location, String description, boolean confirmed) {
		super.onEventSaved(eventId, startMillis, endMillis, title, location, description, confirmed);
		((BaseFragmentActivity) context).finish();
	}

	@Override
	public void onToggle(boolean isChecked) {
		super.onToggle(isChecked);
		((BaseFragmentActivity) context).finish();
	}

	@Override
	public void onSelectedIndex(int index) {
		super.onSelectedIndex(index);
		((BaseFragmentActivity) context).finish();
	}

	@Override
	public void onDismiss() {
		super.onDismiss();
		((BaseFragmentActivity) context).finish();
	}

	@Override
	public void onDialogNegativeSelected(View contentView) {
		super.onDialogNegativeSelected(contentView);
		((BaseFragmentActivity) context).finish();
	}

	@Override
	public void onConfirm() {
		super.onConfirm();
		((BaseFragmentActivity) context).finish();
	}

	@Override
	public void onDialogPositiveSelected(View contentView) {
		super.onConfirm();
		((BaseFragmentActivity) context).finish();
	}
}
