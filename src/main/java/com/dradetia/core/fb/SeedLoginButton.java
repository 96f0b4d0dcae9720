/*
 * Login/logout button that drives the login flow and shows it in its image. login stores the
 * activity, session and permissions, registers a single SessionListener with LoginNotifier and
 * installs the click handler. A click either opens the session, whose result is broadcast through
 * LoginNotifier, or, when the session is already open, runs a request whose completion posts a
 * stopped notification to the thread that called login. Each registered listener reacts to these
 * broadcasts by saving or clearing the session and swapping the image, and onDetachedFromWindow
 * removes this button's listener.
 */
package com.dradetia.core.fb;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.dradetia.facebook.sdk.FacebookError;
import com.dradetia.facebook.sdk.FacebookException;
import com.dradetia.facebook.sdk.FacebookRequest;
import com.dradetia.facebook.sdk.FacebookSession;
import com.dradetia.core.AppResources;

/**
 * A button that claims to be a login button but is really a logout button when your app is already
 * logged in.
 * 
 */
public class SeedLoginButton extends ImageButton {
  /**
   * The same instance is added in login and removed on detach, so the lists are matched by this
   * one object.
   */
  private SessionListener listener = new SessionListener();
  private FacebookSession session;
  private Activity activity;
  private Handler handler;
  /**
   * Null means the session opens without a request code; setActivityCode fills it.
   */
  private Integer activityCode;
  private String[] permissions;

  public SeedLoginButton(final Context context) {
    super(context);
  }

  public SeedLoginButton(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  public SeedLoginButton(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
  }

  public void login(final Activity activity, final FacebookSession session,
      final String[] permissions) {
    this.activity = activity;
    this.session = session;
    this.permissions = permissions;
    // A Handler built here binds to the looper of the thread calling login, so ProfileCallback's
    // posts run on that thread; call login on the UI thread.
    handler = new Handler();
    setBackgroundColor(Color.TRANSPARENT);
    setAdjustViewBounds(true);
    // Picks the image from the current session state, so the button is right before any
    // notification arrives.
    setImageResource(session.isOpened() ? AppResources.drawable.fb_logout_button : AppResources.drawable.fb_login_button);
    drawableStateChanged();
    // LoginNotifier keeps a plain list, so each call to login adds the listener again and each
    // copy gets notified.
    LoginNotifier.addLoginListener(listener);
    LoginNotifier.addStateListener(listener);
    setOnClickListener(new LoginClickListener());
  }

  /**
   * The screen is gone: its listener leaves the notifier's static lists.
   */
  @Override
  protected void onDetachedFromWindow() {
    // Removing a listener that was never added, because login was not called, leaves the lists
    // unchanged.
    super.onDetachedFromWindow();
    LoginNotifier.removeLoginListener(listener);
    LoginNotifier.removeStateListener(listener);
  }

  public void setActivityCode(final int activityCode) {
    this.activityCode = activityCode;
  }

  /**
   * Closes the session when it is open, opens it otherwise.
   * 
   */
  private final class LoginClickListener implements OnClickListener {

    @Override
    public void onClick(final View v) {
      // An open session makes the button act as logout: started is broadcast first, and the
      // request's completion later brings stopped.
      if (session.isOpened()) {
        LoginNotifier.notifyStarted();
        new FacebookRequest(session).execute(getContext(), new ProfileCallback());
      } else if (activityCode != null)
        session.open(activity, permissions, activityCode, new LoginResultListener());
      else
        session.open(activity, permissions, new LoginResultListener());
    }
  }

  private final class LoginResultListener implements FacebookSession.ResultCallback {

    @Override
    public void onCancel() {
      // A cancel is reported as an error with a fixed message; SessionListener ignores errors, so
      // the image stays as it is.
      LoginNotifier.notifyError("Action Canceled");
    }

    @Override
    public void onFacebookError(final FacebookError error) {
      LoginNotifier.notifyError(error.getMessage());
    }

    @Override
    public void onLoginError(final FacebookException error) {
      LoginNotifier.notifyError(error.getMessage());
    }

    @Override
    public void onSuccess(final Bundle data) {
      // Every registered login listener, this button's included, then shows the logout image and
      // saves the session.
      LoginNotifier.notifyLoggedIn();
    }

  }

  /**
   * Posts the stopped notification to the UI thread once the request completes.
   * 
   */
  class ProfileCallback extends ErrorLoggingCallback {

    private ProfileCallback() {
    }

    @Override
    public void onComplete(final String response, final Object state) {
      // Posting through the handler makes the stopped notification, and the image change it
      // causes, run on the thread that called login.
      handler.post(new ProfileRunnable(this));
    }

  }

  /**
   * Callback for all login state changes and notifications.
   * 
   */
  private class SessionListener implements LoginNotifier.LoginListener, LoginNotifier.SessionStateListener {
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
      // Clearing comes before the image swap; both follow every stopped notification, including
      // ones started by another button.
      FacebookAuthorizer.clearSession(getContext());
      setImageResource(AppResources.drawable.fb_login_button);
    }

  }
}
