/*
 * Base fragment that reports each span from resume to pause as a timed Flurry event and gives
 * subclasses the skin's preferences, an activity class-name pattern and a layout id. onCreate
 * resolves the skin name and its preferences, onStart reads the Flurry API key from them, and
 * onResume and onPause start and end the timed event only when that key is non-empty. Subclasses
 * supply the event name and layout id through the setters.
 */
package com.dradetia.core.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.StringUtils;

import java.util.HashMap;

public class FlurryFragment extends Fragment {
  private HashMap<String, String> flurryParams = null;
  private String                  eventName    = "";
  private String                  prefsName;
  private AppPreferences          prefs;
  private String                  apiKey;
  private String                  packageName;
  private String                  activityPattern;
  private int                     layoutId     = -1;
  private View                    contentView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    prefsName = AppPreferences.getSkinName(getActivity());
    // The skin name picks which preference set getPrefs returns for the rest of this fragment's
    // life.
    prefs = AppPreferences.getInstance(getActivity(), prefsName);

    super.onCreate(savedInstanceState);

    packageName = getActivity().getPackageName();
    // The "%1$s" slot takes a simple activity class name, so "ScavengerItemActivity" becomes
    // "<package>.activities.ScavengerItemActivity".
    activityPattern = new StringBuilder(packageName).append(".activities.%1$s").toString();

  }

  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onStart() {
    super.onStart();
    // The key is read again on every start, so a key stored in preferences while the fragment was
    // stopped applies from the next resume.
    apiKey = prefs.getString("AndroidFlurryAPIKey", null);
  }

  @Override
  public void onResume() {
    super.onResume();
    if (!StringUtils.isEmpty(apiKey)) {
      // The final true makes this a timed event; onPause closes it by the same eventName, so the
      // name must not change between resume and pause.
      FlurryAgent.logEvent(eventName, flurryParams, true);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (!StringUtils.isEmpty(apiKey)) {
      FlurryAgent.endTimedEvent(eventName);
    }
  }

  protected void setEventName(String eventName) {
    this.eventName = eventName;
  }

  protected AppPreferences getPrefs() {
    return prefs;
  }

  protected void setContentView(View v) {
    contentView = v;
  }

  protected View getContentView() {
    return contentView;
  }

  protected String getActivityPattern() {
    return activityPattern;
  }

  protected String getPrefsName() {
    return prefsName;
  }

  protected int getLayoutId() {
    // A "com.dradetia.layout_id" argument overrides the value from setLayoutId; when neither is
    // present the default -1 is returned.
    return getArguments() != null ? getArguments().getInt("com.dradetia.layout_id", layoutId) : layoutId;
  }

  protected void setLayoutId(int layoutId) {
    this.layoutId = layoutId;
  }
}
