package com.google.firebase.l;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the time of the last heartbeat of each tag, and of the last of any tag, in
 * SharedPreferences. A heartbeat is due when none was recorded within the last 24 hours.
 */
public class g {
  private static final String PREFERENCES_NAME = "FirebaseAppHeartBeat";
  private static final String GLOBAL = "fire-global";
  /**
   * 86,400,000 ms. The gap must be under this to skip, so exactly 24 hours later is due.
   */
  private static final long ONE_DAY_MILLIS = 24L * 60 * 60 * 1000;
  private static g instance;

  private final SharedPreferences preferences;

  private g(Context context) {
    this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
  }

  /** One storage per app. */
  public static synchronized g a(Context context) {
    if (instance == null) {
      // The application Context, so the static instance never holds an Activity.
      instance = new g(context.getApplicationContext());
    }
    return instance;
  }

  /** Answers true, and records the time, when no heartbeat was recorded for the tag in a day. */
  public synchronized boolean d(String heartBeatTag, long millis) {
    // An unseen tag is always due. A clock set back gives a negative gap, so nothing is due until
    // a day past the recorded time.
    if (preferences.contains(heartBeatTag) && millis - preferences.getLong(heartBeatTag, 0) < ONE_DAY_MILLIS) {
      return false;
    }
    // apply() updates memory at once and disk later, so the next check already sees this time.
    preferences.edit().putLong(heartBeatTag, millis).apply();
    return true;
  }

  /** Answers true, and records the time, when no heartbeat of any tag was recorded in a day. */
  public synchronized boolean c(long millis) {
    // Shares the preferences with the tags, so a tag named "fire-global" shares this time.
    return d(GLOBAL, millis);
  }
}
