/*
 * Robolectric tests for the app's start-up helpers. MainActivity's start, or a direct
 * RomStorage.setup call, creates the newrom folder tree. That tree goes under external storage
 * when it is mounted, and under the app's files directory when it is not. EmulatorViewInit's
 * preference accessors keep values after init, EnumUtils maps option strings to numbers, and
 * MediaScanner reaches a registered media provider. Each test sets the state its code depends on,
 * such as the storage state or the provider, before starting that code, because the static values
 * it checks are filled in during that start.
 */
package com.garteza.leo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

  @Test
  public void startCreatesTheRomFolders() {
    // The state must be set before setup() runs so that folder creation sees external storage as
    // mounted.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    Robolectric.buildActivity(MainActivity.class).setup();
    File base = new File(Environment.getExternalStorageDirectory(), "newrom");
    for (String dir : new String[] {"cache", "rom", "gba", "jieji"}) {
      assertTrue(dir, new File(base, dir).isDirectory());
    }
    // Comparing File objects checks that the static romDir path is the rom folder itself, not just
    // that the folder exists.
    assertEquals(new File(base, "rom"), new File(RomStorage.romDir));
  }

  @Test
  public void romFoldersFallBackToInternalStorageWhenNotMounted() {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // setup is called on a plain Activity here, so the fallback is checked without MainActivity's
    // own start.
    RomStorage.setup(activity);
    assertFalse(RomStorage.isExternalMounted());
    assertTrue(new File(activity.getFilesDir(), "newrom/gba").isDirectory());
    assertEquals(new File(activity.getFilesDir(), "newrom/cache"), new File(RomStorage.cacheDir));
  }

  @Test
  public void preferencesAreSavedAndReadAfterInit() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    EmulatorViewInit.init(activity);
    // Before any save, the key reads as false.
    assertFalse(EmulatorViewInit.getBoolean("rm_ads"));
    EmulatorViewInit.saveBoolean("rm_ads", true);
    EmulatorViewInit.saveLong("points", 42L);
    EmulatorViewInit.saveInt(activity, "games", 3);
    assertTrue(EmulatorViewInit.getBoolean("rm_ads"));
    assertEquals(42L, EmulatorViewInit.getLong("points"));
    // saveInt is read back straight from the default SharedPreferences, which shows that it writes
    // there.
    assertEquals(3, android.preference.PreferenceManager.getDefaultSharedPreferences(activity)
        .getInt("games", 0));
  }

  @Test
  public void optionsAreParsed() {
    assertEquals(0, EnumUtils.getScalingMode("original"));
    // The empty string is checked as well and gives 1, not 0.
    assertEquals(1, EnumUtils.getScalingMode(""));
    assertEquals(2, EnumUtils.getScalingMode("proportional"));
    assertEquals(3, EnumUtils.getScalingMode("stretch"));
    assertEquals(0, EnumUtils.getScreenOrientation("landscape"));
    assertEquals(1, EnumUtils.getScreenOrientation("portrait"));
    // A name other than landscape or portrait gives -1.
    assertEquals(-1, EnumUtils.getScreenOrientation("sensor"));
  }

  @Test
  public void mediaScanWaitsForTheConnectionThenReachesTheScanner() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // No media provider yet: the connection is not made and the file is only queued.
    new MediaScanner(activity).scanFile("/sdcard/rom.gba", "application/octet-stream");

    // Registering a provider under the authority "media" is what lets this second scanner connect,
    // unlike the first one above.
    Robolectric.setupContentProvider(MediaProvider.class, "media");
    new MediaScanner(activity).scanFile("/sdcard/rom.gba", "application/octet-stream");
    // The latch opens only when the provider's call method runs, so a true result proves the scan
    // reached it within five seconds.
    assertTrue(MediaProvider.scanned.await(5, TimeUnit.SECONDS));
  }

  /** The system's media provider, as far as a scan reaches it. */
  public static class MediaProvider extends ContentProvider {
    /**
     * The field is static so the test can wait on it without a provider instance. With a count of
     * one, the first call opens it and any later calls change nothing.
     */
    static final CountDownLatch scanned = new CountDownLatch(1);

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
      scanned.countDown();
      return null;
    }

    /**
     * onCreate returns true so the provider counts as loaded. The other operations return empty
     * results, since a scan is only expected to use call.
     */
    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
  }
}
