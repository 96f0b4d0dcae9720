package com.actionbarsherlock.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsLinearLayout;
import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.widget.ActivityChooserModel;
import com.dradetia.core.AppResources;
import com.dradetia.core.tasks.PassThroughTask;

/**
 * This class is a view for choosing an activity for handling a given {@link android.content.Intent}.
 * <p>
 * The view is composed of two adjacent buttons:
 * <ul>
 * <li> An image button with a label is for launching the default activity
 * (the one with which the user has chosen to always launch for the given
 * intent). If no activity has been chosen as a default for the given intent
 * then clicking on this button will bring up a dialog for choosing an
 * activity to launch for the current intent which will also result in
 * that activity being set as the default for that intent.
 * <li> An image button for launching a dialog for choosing an activity to
 * launch for the given intent. This allows the user to bring up the dialog
 * and explicitly choose which activity to launch for the given intent.
 * </ul>
 * </p>
 * <p>
 * The way an activity is chosen for handling a given intent is based on a
 * history of user choices, the {@link ActivityChooserModel} which encapsulates
 * this functionality should be explored for more details.
 * </p>
 */
public class SeedActivityChooserView extends ViewGroup implements ActivityChooserModel.ActivityChooserModelClient {

    ActionProvider provider;
    
    /**
     * An adapter for displaying the activities in an {@link AdapterView}.
     */
    class ActivityAdapter extends BaseAdapter {

        private ActivityAdapter() {
        }
    	
        public void setDataModel(ActivityChooserModel newDataModel) {
            ActivityChooserModel oldDataModel = adapter.getDataModel();
            if(oldDataModel != null && isShown()) {
                oldDataModel.unregisterObserver(dataSetObserver);
            }
            dataModel = newDataModel;
            if (newDataModel != null && isShown()) {
                newDataModel.registerObserver(dataSetObserver);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            if (showFooter && position == getCount() - 1) {
                return 1;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getCount() {
            int count = dataModel.getActivityCount();
            if (!showDefault && dataModel.getDefaultActivity() != null) {
                count--;
            }
            count = Math.min(count, maxActivityCount);
            if (showFooter) {
                count++;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            switch (getItemViewType(position)) {
                case 0:
                    if (!showDefault && dataModel.getDefaultActivity() != null) {
                        position++;
                    }
                    return dataModel.getActivity(position);
                case 1:
                    return null;
                default:
                    throw new IllegalArgumentException();
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            switch (getItemViewType(position)) {
                case 0:
                    if (convertView == null || convertView.getId() != AppResources.IdRes.abs__list_item) {
                        convertView = LayoutInflater.from(getContext()).inflate(
                                AppResources.LayoutRes.abs__activity_chooser_view_list_item, parent, false);
                    }
                    PackageManager packageManager = context.getPackageManager();
                    // Set the icon
                    ImageView iconView = (ImageView) convertView.findViewById(AppResources.IdRes.abs__icon);
                    ResolveInfo activity = (ResolveInfo) getItem(position);
                    iconView.setImageDrawable(activity.loadIcon(packageManager));

                    // Set the title.
                    TextView titleView = (TextView) convertView.findViewById(AppResources.IdRes.abs__title);
                    titleView.setText(activity.loadLabel(packageManager));

                    // Highlight the default.
                    if (isIcsOrLater) {
                        if (showDefault && position == 0 && highlightFirst) {
                            ViewStateHelper.setActivatedState(convertView, true);
                        } else {
                            ViewStateHelper.setActivatedState(convertView, false);
                        }
                    }

                    return convertView;

                case 1:
                    if (convertView == null || convertView.getId() != 1) {
                        convertView = LayoutInflater.from(getContext()).inflate(
                                AppResources.LayoutRes.abs__activity_chooser_view_list_item, parent, false);
                        // Set an id so I can identify the view type later.
                        convertView.setId(1);
                        titleView = (TextView) convertView.findViewById(AppResources.IdRes.abs__title);
                        titleView.setText(context.getString(
                                AppResources.StringRes.abs__activity_chooser_view_see_all));
                    }
                    return convertView;

                default:
                    throw new IllegalArgumentException();
            }
        }

        /**
         * Measures the width of the activity chooser view as if it was on the screen and returns
         * this width. The measure is based on the maximal possible activity views count.
         *
         * @return The width.
         */
        public int measureContentWidth() {
            final int oldMaxActivityCount = maxActivityCount;
            maxActivityCount = Integer.MAX_VALUE;
            int contentWidth = 0;
            View itemView = null;
            final int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            final int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            final int count = getCount();
            for (int i = 0; i < count; i++) {
                itemView = getView(i, itemView, null);
                itemView.measure(widthMeasureSpec, heightMeasureSpec);
                contentWidth = Math.max(contentWidth, itemView.getMeasuredWidth());
            }
            maxActivityCount = oldMaxActivityCount;
            return contentWidth;
        }

        public void setMaxActivityCount(int maxActivityCount) {
            if (this.maxActivityCount != maxActivityCount) {
                this.maxActivityCount = maxActivityCount;
                notifyDataSetChanged();
            }
        }

        public ResolveInfo getDefaultActivity() {
        	return dataModel.getDefaultActivity();
        }

        public void setShowFooter(boolean showFooter) {
            if (this.showFooter != showFooter) {
                this.showFooter = showFooter;
                notifyDataSetChanged();
            }
        }

        public int getActivityCount() {
        	return dataModel.getActivityCount();
        }

        public int getHistorySize() {
        	return dataModel.getHistorySize();
        }

        public int getMaxActivityCount() {
            return maxActivityCount;
        }

        public ActivityChooserModel getDataModel() {
            return dataModel;
        }

        public void setDefaultActivityFlags(boolean showDefaultActivity, boolean highlightDefaultActivity) {
            if (showDefault != showDefaultActivity || highlightFirst != highlightDefaultActivity) {
                showDefault = showDefaultActivity;
                highlightFirst = highlightDefaultActivity;
                notifyDataSetChanged();
            }
        }

        public boolean isShowDefault() {
            return showDefault;
        }
        private ActivityChooserModel dataModel;

        private boolean showDefault;

        private boolean highlightFirst;

        private boolean showFooter;

        private int maxActivityCount = 4;
    }

    /**
     * Handles clicks, long clicks, list item clicks and popup dismissal.
     */
    private class ClickHandler implements View.OnClickListener, View.OnLongClickListener,
            AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (((ActivityAdapter)parent.getAdapter()).getItemViewType(position)) {
                case 0: {
                        SeedActivityChooserView.this.dismissPopup();
                        if (choosingDefault) {
                        	if (position > 0) {
                                adapter.getDataModel().setDefaultActivity(position);
                        	}
                        } else {
                            // The default activity is not in the list, so shift the index past it.
                            if (!adapter.isShowDefault()) {
                                position++;
                            }
                            Intent launchIntent =
                            	adapter.getDataModel().chooseActivity(position);
                            if (launchIntent != null) {
                            	IntentLaunchTask intentLaunchTask = new IntentLaunchTask();
                            	intentLaunchTask.execute(launchIntent);                           
                            }
                        }
                } break;

                case 1: {
                    SeedActivityChooserView.this.showPopupWithCount(Integer.MAX_VALUE);
                } break;

                default: {
                    throw new IllegalArgumentException();
                }
            }
        }

        @Override
        public void onClick(View view) {
            if (view == defaultActivityButton) {
                SeedActivityChooserView.this.dismissPopup();
                ResolveInfo defaultActivity = adapter.getDefaultActivity();
                final int index = adapter.getDataModel().getActivityIndex(defaultActivity);
                Intent launchIntent =
                	adapter.getDataModel().chooseActivity(index);
                if (launchIntent != null) {
                	IntentLaunchTask intentLaunchTask = new IntentLaunchTask();
                	intentLaunchTask.execute(launchIntent);                   
                }
            } else if (view == expandActivitiesButton) {
                choosingDefault = false;
                SeedActivityChooserView.this.showPopupWithCount(initialActivityCount);
            } else {
                throw new IllegalArgumentException();
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (view == defaultActivityButton) {
                if (adapter.getCount() > 0) {
                    choosingDefault = true;
                    SeedActivityChooserView.this.showPopupWithCount(initialActivityCount);
                }
            } else {
                throw new IllegalArgumentException();
            }
            return true;
        }

        // Dismiss listener.

        @Override
        public void onDismiss() {
            notifyDismiss();
            if (provider != null) {
                    provider.subUiVisibilityChanged(false);
            }
        }

        private void notifyDismiss() {
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }
    }

    /**
     * Task for launching intents asynchronously.
     */
    private class IntentLaunchTask extends PassThroughTask {

        @Override
        protected void onPostExecute(Object obj) {
        	launchIntent((Intent)obj);
        }
        
        protected void launchIntent(Intent intent) {
        	context.startActivity(intent);
        }
    } 
    
    /** Context used for resources and for launching activities */
    private final Context context;
    
    private static final boolean isIcsOrLater =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    /** ListPopupWindow compat */
    private IcsListPopupWindow listPopupWindow;
    
    /** Adapter for the activities shown in the popup */
    final ActivityAdapter adapter;
    
    /** Count for the default initial activity count */
    private int initialActivityCount = 4;

    /** Resource for the description of the content for the default action button */
    private int defaultDescriptionResId;

    /** Listener notified when the popup is dismissed */
    private PopupWindow.OnDismissListener dismissListener;

    /** Callbacks to various methods */
    private final ClickHandler clickHandler = new ClickHandler();

    /** Model data observer */
    private final DataSetObserver dataSetObserver = new ActivityChooserDataSetObserver(this);
    
    /** Layout listener registered while the popup is showing */
    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = 
    	new ActivityChooserLayoutListener(this);

    /** Root container for the entire view */
    private final IcsLinearLayout contentView;
    
    /** Default background */
    private final Drawable defaultBackground;

    /** Button for expanding the list popup window */
    private final FrameLayout expandActivitiesButton;

    /** Icon of the expand button */
    private final ImageView expandActivitiesIcon;
    
    /** Button for invoking the default activity */
    private final FrameLayout defaultActivityButton;
    
    /** Icon of the default activity */
    private final ImageView defaultActivityIcon;

    /** Maximal width of the list popup window */
    private final int popupMaxWidth;

    /** Flag whether this view is attached to a window */
    private boolean attachedToWindow;

    /** Flag that indicates to choose a default activity for the current intent */
    private boolean choosingDefault;

    public SeedActivityChooserView(Context context) {
        this(context, null);
    }

    public SeedActivityChooserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeedActivityChooserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        this.context = context;
        
        TypedArray attributesArray = context.obtainStyledAttributes(attrs,
        		AppResources.StyleableRes.SherlockActivityChooserView, defStyle, 0);
        initialActivityCount = attributesArray.getInt(1, 4);
        Drawable expandActivityOverflowButtonDrawable = attributesArray.getDrawable(2);
        attributesArray.recycle();

        LayoutInflater inflater = LayoutInflater.from(this.context);
        @SuppressWarnings("unused")
		View view = inflater.inflate(AppResources.LayoutRes.abs__activity_chooser_view, this, true);

        contentView = (IcsLinearLayout) findViewById(AppResources.IdRes.abs__activity_chooser_view_content);
        defaultBackground = contentView.getBackground();

        defaultActivityButton = (FrameLayout) findViewById(AppResources.IdRes.abs__default_activity_button);
        defaultActivityButton.setOnClickListener(clickHandler);
        defaultActivityButton.setOnLongClickListener(clickHandler);
        defaultActivityIcon = (ImageView) defaultActivityButton.findViewById(AppResources.IdRes.abs__image);

        expandActivitiesButton = (FrameLayout) findViewById(AppResources.IdRes.abs__expand_activities_button);
        expandActivitiesButton.setOnClickListener(clickHandler);
        expandActivitiesIcon = (ImageView) expandActivitiesButton.findViewById(AppResources.IdRes.abs__image);
        expandActivitiesIcon.setImageDrawable(expandActivityOverflowButtonDrawable);

        adapter = new ActivityAdapter();
        adapter.registerDataSetObserver(new ActivityChooserChangeObserver(this));

        Resources resources = context.getResources();
        popupMaxWidth = Math.max(resources.getDisplayMetrics().widthPixels / 2,
                resources.getDimensionPixelSize(
                AppResources.DimenRes.abs__config_prefDialogWidth));
    }

    /**
     * Sets the model that provides the activities. If the popup is showing
     * it is reopened with the new model.
     *
     * @param dataModel The model.
     */
    @Override
    public void setActivityChooserModel(ActivityChooserModel dataModel) {
        adapter.setDataModel(dataModel);
        
        if (isShowingPopup()) {
            dismissPopup();
            showPopup();
        }
    }

    /**
     * Sets the background for the button that expands the activity
     * overflow list.
     *
     * <strong>Note:</strong> Clients would like to set this drawable
     * as a clue about the action the chosen activity will perform. For
     * example, if a share activity is to be chosen the drawable should
     * give a clue that sharing is to be performed.
     *
     * @param drawable The drawable.
     */
    public void setExpandActivityOverflowButtonDrawable(Drawable drawable) {
        expandActivitiesIcon.setImageDrawable(drawable);
    }

    /**
     * Sets the content description for the button that expands the activity
     * overflow list.
     *
     * Clients can set this description as a clue about the action performed by the button.
     * For example, if a share activity is to be chosen the content
     * description should be something like "Share with".
     *
     * @param resourceId The content description resource id.
     */
    public void setExpandActivityOverflowButtonContentDescription(int resourceId) {
        CharSequence contentDescription = context.getString(resourceId);
        expandActivitiesIcon.setContentDescription(contentDescription);
    }

    /**
     * Sets the provider for
     * integrating this view in the containing menu.
     *
     * @param actionProvider The provider.
     * @see ActionProvider
     */
    public void setProvider(ActionProvider actionProvider) {
        provider = actionProvider;
    }

    /**
     * Shows the popup window with activities.
     *
     * @return True if the popup was shown, false if already showing or not attached to a window.
     */
    public boolean showPopup() {
        if (isShowingPopup() || !attachedToWindow) {
            return false;
        }
        
        choosingDefault = false;
        
        showPopupWithCount(initialActivityCount);
        
        return true;
    }
    
    private void showPopupWithCount(int count) {
        if (adapter.getDataModel() == null) {
            throw new IllegalStateException("No data model. Did you call #setDataModel?");
        }
        
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        
        final boolean defaultActivityButtonShown =
            defaultActivityButton.getVisibility() == VISIBLE;
        final int activityCount = adapter.getActivityCount();
        final int maxActivityCount = count;
        
        if (maxActivityCount == Integer.MAX_VALUE || activityCount <= 
            maxActivityCount + (defaultActivityButtonShown ? 1 : 0)) {
            adapter.setShowFooter(false);
            adapter.setMaxActivityCount(maxActivityCount);
        } else {
            adapter.setShowFooter(true);
            adapter.setMaxActivityCount(maxActivityCount - 1);
        }
        
        IcsListPopupWindow popupWindow = getListPopupWindow();
        
        if (!popupWindow.isShowing()) {
            if (choosingDefault || !defaultActivityButtonShown) {
                adapter.setDefaultActivityFlags(true, defaultActivityButtonShown);
            } else {
                adapter.setDefaultActivityFlags(false, false);
            }
            
            final int contentWidth = Math.min(adapter.measureContentWidth(), popupMaxWidth);
            popupWindow.setContentWidth(contentWidth);
            popupWindow.show();
            
            if (provider != null) {
                provider.subUiVisibilityChanged(true);
            }
            popupWindow.getListView().setContentDescription(context.getString(
                    AppResources.StringRes.abs__activitychooserview_choose_application));
        }
    }

    /**
     * Dismisses the popup window with activities.
     *
     * @return Always true.
     */

    public boolean dismissPopup() {
        if (isShowingPopup()) {
            getListPopupWindow().dismiss();
            ViewTreeObserver viewTreeObserver = getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.removeGlobalOnLayoutListener(globalLayoutListener);
            }
        }
        return true;
    }

    /**
     * Gets whether the popup window with activities is shown.
     *
     * @return True if the popup is shown.
     */
    public boolean isShowingPopup() {
        return getListPopupWindow().isShowing();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        
        ActivityChooserModel dataModel = adapter.getDataModel();
        
        if (dataModel != null) {
        	dataModel.registerObserver(dataSetObserver);
        }
        attachedToWindow = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        
        ActivityChooserModel dataModel = adapter.getDataModel();
        
        if (dataModel != null) {
        	dataModel.unregisterObserver(dataSetObserver);
        }
        
        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.removeGlobalOnLayoutListener(globalLayoutListener);
        }
        attachedToWindow = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = contentView;
        
        // If the default action is not visible we want to be as big as the
        // content but still have the same height as other navigation items.
        if (defaultActivityButton.getVisibility() != VISIBLE) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), 
                                                            MeasureSpec.EXACTLY); 
        }
        measureChild(child, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(child.getMeasuredWidth(), child.getMeasuredHeight());
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        contentView.layout(0, 0, r - l, b - t);
        IcsListPopupWindow popupWindow = getListPopupWindow();
        if (popupWindow.isShowing()) {
            showPopupWithCount(adapter.getMaxActivityCount());
        } else {
            dismissPopup();
        }
    }

    public ActivityChooserModel getDataModel() {
    	return adapter.getDataModel();
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setInitialActivityCount(int itemCount) {
    		initialActivityCount = itemCount;
    }

    public void setDefaultActionButtonContentDescription(int resourceId) {
        defaultDescriptionResId = resourceId;
    }

    final IcsListPopupWindow getListPopupWindow() {
        if (listPopupWindow == null) {
        	listPopupWindow = new IcsListPopupWindow(getContext());
        	listPopupWindow.setAdapter(adapter);
        	listPopupWindow.setAnchorView(SeedActivityChooserView.this);
        	listPopupWindow.setModal(true);
        	listPopupWindow.setOnItemClickListener(clickHandler);
        	listPopupWindow.setOnDismissListener(clickHandler);
        }
        return listPopupWindow;
    }

    final void updateButtons() {
        if (adapter.getCount() > 0) {
            expandActivitiesButton.setEnabled(true);
        } else {
            expandActivitiesButton.setEnabled(false);
        }
        int activityCount = adapter.getActivityCount();
        int historySize = adapter.getHistorySize();
        if (activityCount > 0 && historySize > 0) {
            defaultActivityButton.setVisibility(View.VISIBLE);
            ResolveInfo activity = adapter.getDefaultActivity();
            PackageManager packageManager = context.getPackageManager();
            defaultActivityIcon.setImageDrawable(activity.loadIcon(packageManager));
            if (defaultDescriptionResId != 0) {
                CharSequence label = activity.loadLabel(packageManager);
                CharSequence contentDescription = context.getString(
                	defaultDescriptionResId, label);
                defaultActivityButton.setContentDescription(contentDescription);
            }
        } else {
            defaultActivityButton.setVisibility(View.GONE);
        }
        if (defaultActivityButton.getVisibility() == View.VISIBLE) {
        	contentView.setBackgroundDrawable(defaultBackground);
        } else {
        	contentView.setBackgroundDrawable(null);
        }
    }

    private static class ViewStateHelper {
        public static void setActivatedState(View view, boolean activated) {
            view.setActivated(activated);
        }
    }
}
