/*
 * Receives the outcome of verifying an instance picked in InstancePickerDialog. On a true result
 * it saves the instance as selected, tells each pick listener in the order added, and then closes
 * the picker. On a false result nothing happens and the picker stays open.
 */
package com.dradetia.core.fragments.dialogs;

import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.models.Instance;

class InstancePickerCallback implements Instance.VerifyCallback {
	
	final InstancePickerDialog picker;
	private final Instance instance;
	InstancePickerCallback(InstancePickerDialog picker, Instance instance) {
		this.picker = picker;
		this.instance = instance;
	}
	
	@Override
	public void onResult(boolean result) {
		if (result) {
			AppPreferences settings = picker.getSettings();
			instance.saveAsSelected(settings);
			
			for (int index = 0; index < picker.pickListeners.size(); index++) {
				picker.pickListeners.get(index).onInstancePicked(instance);
			}
			
			picker.dismiss();
		}
	}
}
