/*
 * Runnable that, when run, cancels any pending posts of the fragment's help runnable on the
 * fragment's handler.
 */
package com.dradetia.core.fragments;

class CallbackRemover implements Runnable {

	final ScavengerListFragment fragment;

	CallbackRemover(ScavengerListFragment fragment) {
		this.fragment = fragment;
	}

	public void run() {
		fragment.handler.removeCallbacks(fragment.helpRunnable);
	}

}
