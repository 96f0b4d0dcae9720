/*
 * Image button whose picture follows the login state through its inner callback. When told of a
 * login, the callback shows the logout image and saves the session through FacebookAuthorizer.
 * When told that the session stopped, it clears the saved session and shows the login image.
 * Errors and start notices change nothing.
 */
package com.dradetia.core.fb;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.dradetia.facebook.sdk.FacebookSession;
import com.dradetia.core.AppResources;

public class LoginButton extends ImageButton {
  /**
   * One object serves both listener roles, so a single instance can be added to both of
   * LoginNotifier's lists.
   */
  private LoginCallback loginCallback = new LoginCallback();
  private FacebookSession session;

  public LoginButton(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  public LoginButton(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Callback for all login state changes and notifications.
   * 
   */
  private class LoginCallback implements LoginNotifier.LoginListener, LoginNotifier.SessionStateListener {
    @Override
    public void onError(final String message) {
    }

    @Override
    public void onLoggedIn() {
      setImageResource(AppResources.drawable.fb_logout_button);
      FacebookAuthorizer.saveSession(session, getContext());
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onStopped() {
      FacebookAuthorizer.clearSession(getContext());
      setImageResource(AppResources.drawable.fb_login_button);
    }

  }
}
