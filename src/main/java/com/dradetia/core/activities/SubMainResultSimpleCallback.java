/*
 * On a failed instance check, clears the selected instance and restarts with the default skin. A
 * passing check changes nothing.
 */
package com.dradetia.core.activities;

import com.dradetia.core.models.Instance;

class SubMainResultSimpleCallback implements Instance.VerifyCallback {
	final SubMainActivity activity;

	SubMainResultSimpleCallback(SubMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(boolean passed) {
		if(!passed) {
			Instance.clearSelection(activity.getPrefs());
			activity.restartWithDefaultSkin();
		}
	}
}
