/*
 * Keeps process-wide static state for the activity: the default SharedPreferences, with getters
 * and savers over them. init must run first, because every accessor dereferences mPreferences and
 * only init assigns it; init also passes the activity on to EmulatorProvider.setup.
 */
package com.garteza.leo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

public class EmulatorViewInit {

  public static boolean getBoolean(String key) {
    // A missing key reads as false here, just as getLong reads a missing key as 0.
    return mPreferences.getBoolean(key, false);
  }

  public static long getLong(String key) {
    return mPreferences.getLong(key, 0L);
  }

  public static void init(Activity activity) {
    mActivity = activity;
    mPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
    EmulatorProvider.setup(mActivity);
  }

  public static void saveBoolean(String key, boolean value) {
    android.content.SharedPreferences.Editor editor = mPreferences.edit();
    editor.putBoolean(key, value);
    // commit writes synchronously, so the calling thread blocks until the value is stored.
    editor.commit();
  }

  public static void saveInt(Context context, String key, int value) {
    android.content.SharedPreferences.Editor editor = mPreferences.edit();
    editor.putInt(key, value);
    editor.commit();
  }

  public static void saveLong(String key, long value) {
    android.content.SharedPreferences.Editor editor = mPreferences.edit();
    editor.putLong(key, value);
    editor.commit();
  }

  private static Activity mActivity;
  private static android.content.SharedPreferences mPreferences;
  private static Handler mHandler = new Handler();
}
