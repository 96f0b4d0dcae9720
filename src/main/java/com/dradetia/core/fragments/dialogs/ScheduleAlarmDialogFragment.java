/*
 * Asks whether to schedule an alarm for a time range, showing a message and a checkbox in a custom
 * layout. Texts come from the arguments, and setTimes supplies the range. Both button listeners
 * read the checkbox state and report to the DialogCallback set through setListener, so setListener
 * and setTimes belong before the dialog is answered.
 */
package com.dradetia.core.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dradetia.core.AppResources;
import com.dradetia.core.activities.callbacks.DialogCallback;

public class ScheduleAlarmDialogFragment extends DialogFragment {
	private String title, message, positive, negative;
	private int titleId, messageId, positiveId, negativeId;
	
	private TextView messageView;
	/**
	 * Package-visible so that the button listeners can read its checked state when clicked.
	 */
	CheckBox checkBox;
	
	/**
	 * Both times stay 0 until setTimes is called; the positive listener passes them on as they
	 * are.
	 */
	long startTime;
	long endTime;
	
	DialogCallback listener;
	
    /**
     * Create a new instance of DialogFragment, providing the title, message
     * and button labels as arguments.
     */
    public static ScheduleAlarmDialogFragment newInstance(String title, String message, String positive, String negative) {
    	ScheduleAlarmDialogFragment f = new ScheduleAlarmDialogFragment();
    	
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putString("positive", positive);
		args.putString("negative", negative);
		
		f.setArguments(args);
		return f;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	Resources res = getActivity().getResources();
    	    
    	// An id stored under an ...ID key takes precedence over the plain string. newInstance
    	// stores none, so getInt yields 0 and the strings are used.
    	titleId = getArguments().getInt("titleID");
    	
		if (titleId == 0) {
			title = getArguments().getString("title");
		} else {
			title = res.getString(titleId);
		}
		
		messageId = getArguments().getInt("messageID");
    	
		if (messageId == 0) {
			message = getArguments().getString("message");
		} else {
			message = res.getString(messageId);
		}
    	
		positiveId = getArguments().getInt("positiveID");
    	
		if (positiveId == 0) {
			positive = getArguments().getString("positive");
		} else {
			positive = res.getString(positiveId);
		}
    	
    	negativeId = getArguments().getInt("negativeID");
    	
		if (negativeId == 0) {
			negative = getArguments().getString("negative");
		} else {
			negative = res.getString(negativeId);
		}
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			
		// Set up the dialog
		if(title != null) {
			builder.setTitle(title);
		}
		
		builder.setPositiveButton(positive, new ScheduleAlarmPositiveListener(this));
		builder.setNegativeButton(negative, new ScheduleAlarmNegativeListener(this));
				
		View layout = getActivity().getLayoutInflater().inflate(AppResources.LayoutRes.schedule_alarm_dialog_fragment, null, false);
		builder.setView(layout);
		
		messageView = (TextView) layout.findViewById(AppResources.IdRes.dialog_message);
		messageView.setText(message);
		
		// Looked up from the inflated layout here, so it stays null until onCreateDialog has run.
		checkBox = (CheckBox) layout.findViewById(AppResources.IdRes.dialog_checkbox);
		
	    return builder.create();
    }

    public void setListener(DialogCallback listener) {
    	this.listener = listener;
    }
    
    public void setTimes(long startTime, long endTime) {
    	this.startTime = startTime;
    	this.endTime = endTime;
    }
}
