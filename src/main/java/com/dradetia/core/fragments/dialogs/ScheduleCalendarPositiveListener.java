/*
 * Accept button handler: passes the owner's times, repeat interval, event title, location and
 * note, plus the checkbox state, to onEventSaved, then cancels the dialog.
 */
package com.dradetia.core.fragments.dialogs;

import android.content.DialogInterface;

class ScheduleCalendarPositiveListener implements DialogInterface.OnClickListener {
	
	final ScheduleCalendarDialogFragment owner;

	ScheduleCalendarPositiveListener(ScheduleCalendarDialogFragment dialog) {
		owner = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {		
		owner.listener.onEventSaved(owner.startTime, owner.endTime, owner.repeatInterval, owner.eventTitle, owner.eventLocation, owner.eventNote, owner.checkBox.isChecked());
		dialog.cancel();
	}
}
