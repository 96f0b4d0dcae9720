package com.dradetia.core.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.dradetia.facebook.sdk.FacebookSession;

/**
 * Keeps the Facebook sign-in between runs: the session's access token and expiry are stored in
 * private preferences of their own, so that a new session (each screen makes one) can be restored.
 */
public final class FacebookAuthorizer {
  private static final String PREFS_NAME = "facebook-session";
  private static final String TOKEN = "access_token";
  private static final String EXPIRES = "expires_in";

  private FacebookAuthorizer() {
  }

  /**
   * Stores the session's token and expiry; true when they were written.
   */
  public static boolean saveSession(final FacebookSession session, final Context context) {
    final SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME,
        Context.MODE_PRIVATE).edit();
    editor.putString(TOKEN, session.getAccessToken());
    editor.putLong(EXPIRES, session.getAccessExpires());
    return editor.commit();
  }

  /**
   * Puts the stored token and expiry into the session; true when that leaves it signed in.
   */
  public static boolean restoreSession(final FacebookSession session, final Context context) {
    final SharedPreferences saved = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    session.setAccessToken(saved.getString(TOKEN, null));
    session.setAccessExpires(saved.getLong(EXPIRES, 0));
    return session.isOpened();
  }

  /**
   * Forgets the stored session.
   */
  public static void clearSession(final Context context) {
    context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
  }
}
