/*
 * Resolves a "newrom" folder on mounted external storage or in the app's internal files directory,
 * builds four subfolders under it, and publishes their paths as static strings that stay null
 * until setup runs.
 */
package com.garteza.leo;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class RomStorage {

  /**
   * Read only before setup; setup always overwrites it.
   */
  private static String baseDir = Environment.getExternalStorageDirectory() + "/newrom/";
  
  public static String cacheDir = null;
  public static String romDir = null;
  public static String gbaDir = null;
  private static String jiejiDir=null;

  // Picks external storage when mounted, else internal files dir, and creates the folder tree.
  public static void setup(Context a_context) {
    if (isExternalMounted()) {
      baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/newrom/";
    } else {
      baseDir = a_context.getFilesDir().getAbsolutePath() + "/newrom/";
    }
    // baseDir already ends in "/", so this yields ".../newrom//cache/", which File normalizes to
    // one separator.
    cacheDir = baseDir + "/cache/";
    romDir = baseDir + "/rom/";
    gbaDir = baseDir + "/gba/";
    jiejiDir=baseDir+"/jieji/";
    File l_baseDir = new File(baseDir);

    // mkdir makes a single level, so the base must exist before its subfolders are created below.
    if (!l_baseDir.exists()) {
      l_baseDir.mkdir();
    }

    File l_cacheDir = new File(cacheDir);
    if (!l_cacheDir.exists()) {
      l_cacheDir.mkdir();
    }

    File l_romDir = new File(romDir);
    if (!l_romDir.exists()) {
      l_romDir.mkdir();
    }
    
    File l_gbaDir = new File(gbaDir);
    if (!l_gbaDir.exists()) {
      l_gbaDir.mkdir();
    }
    
    File l_jiejiDir = new File(jiejiDir);
    if (!l_jiejiDir.exists()) {
      l_jiejiDir.mkdir();
    }
    
  }

  public static boolean isExternalMounted() {
    // A read-only mount reports a different state, so it counts as not mounted.
    return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
  }

}
