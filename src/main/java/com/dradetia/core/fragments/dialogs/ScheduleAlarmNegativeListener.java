/*
 * Decline button handler: passes the checkbox state to the owner's callback via onToggle, then
 * cancels the dialog.
 */
package com.dradetia.core.fragments.dialogs;

import android.content.DialogInterface;

class ScheduleAlarmNegativeListener implements DialogInterface.OnClickListener {
	
	final ScheduleAlarmDialogFragment owner;

	ScheduleAlarmNegativeListener(ScheduleAlarmDialogFragment dialog) {
		owner = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.listener.onToggle(owner.checkBox.isChecked());
		dialog.cancel();
	}
}
