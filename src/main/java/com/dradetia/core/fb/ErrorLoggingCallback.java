/*
 * Base for request callbacks that handles every error kind the same way. Each log method writes
 * the exception's message to the Android log under the Facebook tag and prints the stack trace,
 * ignoring the state object. Subclasses supply only the completion handling.
 */
package com.dradetia.core.fb;

import android.util.Log;

import com.dradetia.facebook.sdk.FacebookError;
import com.dradetia.facebook.sdk.FacebookRequest;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Base error logging callback.
 * 
 */
public abstract class ErrorLoggingCallback implements FacebookRequest.RequestCallback {

  @Override
  public void logError(final FacebookError exception, final Object state) {
    Log.e("Facebook", exception.getMessage());
    exception.printStackTrace();
  }

  @Override
  public void logFileError(final FileNotFoundException exception, final Object state) {
    Log.e("Facebook", exception.getMessage());
    exception.printStackTrace();
  }

  @Override
  public void logIoError(final IOException exception, final Object state) {
    Log.e("Facebook", exception.getMessage());
    exception.printStackTrace();
  }

  @Override
  public void logUrlError(final MalformedURLException exception, final Object state) {
    Log.e("Facebook", exception.getMessage());
    exception.printStackTrace();
  }
}
