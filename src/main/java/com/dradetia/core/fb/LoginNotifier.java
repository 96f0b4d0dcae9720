package com.dradetia.core.fb;

import java.util.LinkedList;

/**
 * Callbacks for login and logout events.
 * 
 */
public class LoginNotifier {
  /**
   * Static lists live as long as the class, so a listener is removed when its screen goes. Adding
   * the same listener twice notifies it twice.
   */
  private static LinkedList<LoginListener> loginListeners = new LinkedList<LoginListener>();

  private static LinkedList<SessionStateListener> stateListeners = new LinkedList<SessionStateListener>();

  public static void addLoginListener(final LoginListener listener) {
    loginListeners.add(listener);
  }

  public static void addStateListener(final SessionStateListener listener) {
    stateListeners.add(listener);
  }

  public static void removeLoginListener(final LoginListener listener) {
    loginListeners.remove(listener);
  }

  public static void removeStateListener(final SessionStateListener listener) {
    stateListeners.remove(listener);
  }

  /**
   * Notifies in registration order. Adding a listener during the loop throws
   * ConcurrentModificationException.
   */
  public static void notifyLoggedIn() {
    for (final LoginListener l : loginListeners)
      l.onLoggedIn();
  }

  public static void notifyError(final String message) {
    for (final LoginListener l : loginListeners)
      l.onError(message);
  }

  public static void notifyStarted() {
    for (final SessionStateListener l : stateListeners)
      l.onStarted();
  }

  public static void notifyStopped() {
    for (final SessionStateListener l : stateListeners)
      l.onStopped();
  }

  public interface LoginListener {
    public void onLoggedIn();

    public void onError(final String message);
  }

  public interface SessionStateListener {
    public void onStarted();

    public void onStopped();
  }
}
