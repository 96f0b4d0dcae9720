/*
 * Decline button handler: reports the checkbox state to the owner's callback through onToggle and
 * cancels the dialog without saving the event.
 */
package com.dradetia.core.fragments.dialogs;

import android.content.DialogInterface;

class ScheduleCalendarNegativeListener implements DialogInterface.OnClickListener {
	
	final ScheduleCalendarDialogFragment owner;

	ScheduleCalendarNegativeListener(ScheduleCalendarDialogFragment dialog) {
		owner = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.listener.onToggle(owner.checkBox.isChecked());
		dialog.cancel();
	}
}
