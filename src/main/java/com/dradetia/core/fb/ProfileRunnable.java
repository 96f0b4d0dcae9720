package com.dradetia.core.fb;

/**
 * Notifies the state listeners that the session stopped; posted to the UI thread by
 * {@link SeedLoginButton.ProfileCallback}.
 * 
 */
class ProfileRunnable implements Runnable {
  final SeedLoginButton.ProfileCallback listener;

  ProfileRunnable(final SeedLoginButton.ProfileCallback listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    // Runs on the Handler's thread, so state listeners change views there.
    LoginNotifier.notifyStopped();
  }
}
