/*
 * Accept button handler: hands the owner's start and end times and the checkbox state to the
 * callback's onRatingChanged, then cancels the dialog.
 */
package com.dradetia.core.fragments.dialogs;

import android.content.DialogInterface;

class ScheduleAlarmPositiveListener implements DialogInterface.OnClickListener {
	
	final ScheduleAlarmDialogFragment owner;

	ScheduleAlarmPositiveListener(ScheduleAlarmDialogFragment dialog) {
		owner = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {		
		owner.listener.onRatingChanged(owner.startTime, owner.endTime, owner.checkBox.isChecked());
		dialog.cancel();
	}
}
