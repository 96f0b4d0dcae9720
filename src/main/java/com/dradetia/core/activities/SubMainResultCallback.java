/*
 * Handles a failed instance check by clearing the selection. It then shows the instance picker
 * when more than one instance exists, or restarts with the default skin otherwise. A passing check
 * does nothing.
 */
package com.dradetia.core.activities;

import android.database.Cursor;

import com.dradetia.core.models.Instance;

class SubMainResultCallback implements Instance.VerifyCallback {
	final SubMainActivity activity;

	SubMainResultCallback(SubMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(boolean passed) {
		if(!passed) {
			Instance.clearSelection(activity.getPrefs());
			Cursor c = Instance.queryInstances(activity);
			// The count is read before the cursor is closed, so the decision below does not touch
			// a closed cursor.
			final int instanceCount = c.getCount();
			c.close();
			if(instanceCount > 1) {
				activity.showInstancePicker(true);
			}
			else {
				Instance.clearSelection(activity.getPrefs());
				activity.restartWithDefaultSkin();
			}
		}
	}
}
