package com.garteza.leo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

public class EmulatorViewInit {

  public static boolean getBoolean(String s) {
    return mPreferences.getBoolean(s, false);
  }

  public static long getLong(String s) {
    return mPreferences.getLong(s, 0L);
  }

  public static void init(Activity activity) {
    mActivity = activity;
    mPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
    EmulatorProvider.setup(mActivity);
  }

  public static void saveBoolean(String s, boolean flag) {
    android.content.SharedPreferences.Editor editor = mPreferences.edit();
    editor.putBoolean(s, flag);
    editor.commit();
  }

  public static void saveInt(Context context, String s, int i) {
    android.content.SharedPreferences.Editor editor = mPreferences.edit();
    editor.putInt(s, i);
    editor.commit();
  }

  public static void saveLong(String s, long l) {
    android.content.SharedPreferences.Editor editor = mPreferences.edit();
    editor.putLong(s, l);
    editor.commit();
  }

  private static Activity mActivity;
  private static android.content.SharedPreferences mPreferences;
  private static Handler mHandler = new Handler();
}
