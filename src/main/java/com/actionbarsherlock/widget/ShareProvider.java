/*
 * Supplies a share action view built around SeedActivityChooserView in place of the default
 * chooser. onCreateActionView loads the chooser model from the share history file, themes the
 * overflow button with the drawable behind a theme attribute, and links the view back to this
 * provider. The history file name is kept here as well as in the parent, so a later
 * onCreateActionView uses the most recently set name.
 */
package com.actionbarsherlock.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import com.actionbarsherlock.widget.ActivityChooserModel;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.dradetia.core.AppResources;

public class ShareProvider extends ShareActionProvider {

	private String shareHistoryFileName = "share_history.xml";
	private final Context context;

	public ShareProvider(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View onCreateActionView() {
		
		// The model is fetched for the current history file name, so a name set before the view is
		// built decides which history the chooser shows.
		ActivityChooserModel dataModel = ActivityChooserModel.get(context, shareHistoryFileName);

		SeedActivityChooserView activityChooserView = new SeedActivityChooserView(context);
		activityChooserView.setActivityChooserModel(dataModel);
		
		TypedValue outTypedValue = new TypedValue();
		// The true flag follows references, so resourceId names the drawable itself rather than an
		// intermediate attribute.
		context.getTheme().resolveAttribute(AppResources.AttrRes.actionModeShareDrawable, outTypedValue, true);
		Drawable expandActivityOverflowButtonDrawable = context.getResources().getDrawable(
				outTypedValue.resourceId);
		
		activityChooserView.setExpandActivityOverflowButtonDrawable(expandActivityOverflowButtonDrawable);
		activityChooserView.setProvider(this);

		// Set content description.
		activityChooserView.setDefaultActionButtonContentDescription(
				AppResources.StringRes.abs__shareactionprovider_share_with_application);
		activityChooserView.setExpandActivityOverflowButtonContentDescription(
				AppResources.StringRes.abs__shareactionprovider_share_with);
		return activityChooserView;
	}

	@Override
	public void setShareHistoryFileName(String shareHistoryFile) {
		// Stored locally first because onCreateActionView reads this field, then passed to the
		// parent so both keep the same name.
		shareHistoryFileName = shareHistoryFile;
		super.setShareHistoryFileName(shareHistoryFile);
	}
}
