/*
 * A Runnable whose run does nothing, posted when the update service connects.
 */
package com.dradetia.core.fragments;

class NoOpRunnable implements Runnable
{
	final MenuFragment menuFragment;
	
	NoOpRunnable(MenuFragment m)
	{
		menuFragment = m;
	}
	public void run() {	}
}
