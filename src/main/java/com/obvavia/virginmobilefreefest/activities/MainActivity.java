/*
 * Subclasses the core main activity; its menu-action override passes every argument straight to
 * the parent.
 */
package com.obvavia.virginmobilefreefest.activities;

public class MainActivity extends com.dradetia.core.activities.MainActivity {

	@Override
	protected void handleMenuAction(int ItemID, long InstanceID, String title,
			String MenuType) {
		super.handleMenuAction(ItemID, InstanceID, title, MenuType);
	}

}
