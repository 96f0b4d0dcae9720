/*
 * Asks whether to save a calendar event, showing a message and a checkbox in a custom layout.
 * Dialog texts are resolved from the arguments in onCreateDialog, while the event itself arrives
 * through setEvent. The positive listener forwards the stored event fields and the checkbox state
 * to the DialogCallback set through setListener. The negative listener reports only the checkbox
 * state.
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

public class ScheduleCalendarDialogFragment extends DialogFragment {
	private String title, message, positive, negative;
	/**
	 * Event details from setEvent, kept apart from title, which is the dialog's own heading.
	 */
	String eventTitle, eventLocation, eventNote;
	private int titleId, messageId, positiveId, negativeId;
	
	private TextView messageView;
	CheckBox checkBox;
	
	long startTime;
	long endTime;
	/**
	 * Stored and forwarded exactly as given; this class does not interpret its unit.
	 */
	long repeatInterval;
	
	DialogCallback listener;
	
    /**
     * Create a new instance of DialogFragment, providing the title, message
     * and button labels as arguments.
     */
    public static ScheduleCalendarDialogFragment newInstance(String title, String message, String positive, String negative) {
    	ScheduleCalendarDialogFragment f = new ScheduleCalendarDialogFragment();
    	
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
    	    
    	// Resource ids under the ...ID keys take precedence. newInstance writes none, so getInt
    	// returns 0 and each text falls back to its string argument.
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
		
		builder.setPositiveButton(positive, new ScheduleCalendarPositiveListener(this));
		builder.setNegativeButton(negative, new ScheduleCalendarNegativeListener(this));
				
		View layout = getActivity().getLayoutInflater().inflate(AppResources.LayoutRes.schedule_calendar_dialog_fragment, null, false);
		builder.setView(layout);
		
		messageView = (TextView) layout.findViewById(AppResources.IdRes.dialog_message);
		messageView.setText(message);
		
		// Looked up only here, so the listeners can read it only after the dialog is built.
		checkBox = (CheckBox) layout.findViewById(AppResources.IdRes.dialog_checkbox);
		
	    return builder.create();
    }

    public void setListener(DialogCallback listener) {
    	this.listener = listener;
    }
    
    /**
     * Call before the positive button is pressed; any field left unset reaches the callback as 0
     * or null.
     */
    public void setEvent(long startTime, long endTime, long repeatInterval, String title, String location, String note) {
    	this.startTime = startTime;
    	this.endTime = endTime;
    	this.repeatInterval = repeatInterval;
    	
    	// The parameter named title shadows the dialog-title field and is stored in eventTitle
    	// instead.
    	this.eventTitle = title;
    	this.eventLocation = location;
    	this.eventNote = note;
    }
}
