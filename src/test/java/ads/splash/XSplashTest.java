/*
 * Tests the app's splash end to end against the test ad server in four cases: shown and closed by
 * itself, a failed load, a config with no ration, and tapped. The house splash shows an image
 * stored by an earlier fetch. startUntilShown therefore runs a first start, and if that start ends
 * in error and close, it waits for the stored-image flag in shared preferences before a second
 * start. Each start records listener events in its own ListenerRecorder, and count requests to the
 * server are matched by host, path and the aid parameter through isCount.
 */
package ads.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import com.garteza.leo.AdTestSupport;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubserver.AdServer;

/**
 * The splash as the app starts it (full screen, the app's key), against the stand-in ad server,
 * whose config gives ad type 32 one house-ad ration. The house splash shows the image that the
 * previous start fetched and stored, so a first start usually ends without a splash and the next one
 * shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class XSplashTest extends AdTestSupport {
  private static final String APP_KEY = "leoappkey";

  @Test
  public void houseSplashShowsClosesByItselfAndIsCounted() throws Exception {
    Start start = startUntilShown();
    // awaitValue waits until splashImage returns a view, so the bitmap is already set when it is
    // read below.
    ImageView image = awaitValue("the splash image", () -> splashImage(start.activity));
    Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
    // The image is the one the stand-in served: it has the size the download asked for.
    AdServer.Request imageRequest = server.awaitRequest(
        r -> r.host().startsWith("cus.") && r.path().endsWith(".png"), 0);
    assertNotNull(imageRequest);
    // The second segment of the image URL's path is the requested size, written as width x height,
    // and it must equal the decoded bitmap's dimensions.
    assertEquals(imageRequest.segments().get(1), bitmap.getWidth() + "x" + bitmap.getHeight());

    // The clock starts only once the image is seen, so the measured gap is no longer than the real
    // display time, and the 2000 ms bound cannot pass early.
    long shown = System.currentTimeMillis();
    await("onSplashClose", () -> start.recorder.has("close"));
    assertTrue("closed after its display time", System.currentTimeMillis() - shown >= 2000);
    // Exactly succeed then close, in that order, with no click or error in between.
    assertEquals(List.of("succeed", "close"), start.recorder.events());

    // The request count and the exposure both carry type 9, and the exposure names the house
    // ration by a nid built from the app key twice.
    AdServer.Request request = server.awaitRequest(r -> isCount(r, "exrequest"), TIMEOUT_MS);
    assertNotNull("request count", request);
    assertEquals("9", request.param("type"));
    AdServer.Request exposure = server.awaitRequest(r -> isCount(r, "exmet"), TIMEOUT_MS);
    assertNotNull("exposure count", exposure);
    assertEquals("9", exposure.param("type"));
    assertEquals("house-" + APP_KEY + "-" + APP_KEY, exposure.param("nid"));
  }

  @Test
  public void failedLoadEndsInErrorAndClose() throws Exception {
    // The stand-in has no ad for this ration, so no splash is ever stored, and no other ration is
    // left to try.
    Activity activity = newActivity();
    ListenerRecorder recorder = new ListenerRecorder();
    newSplash(activity, "splashnoad", recorder);
    await("onSplashClose", () -> recorder.has("close"));
    assertEquals(List.of("error", "close"), recorder.events());
    assertNull(splashImage(activity));
    // The block count is filed under this test's own app key, so that key is passed to isCount
    // explicitly.
    AdServer.Request block = server.awaitRequest(r -> isCount(r, "blk", "splashnoad"), TIMEOUT_MS);
    assertNotNull("block count", block);
    assertEquals("9", block.param("type"));
  }

  @Test
  public void noRationEndsInErrorAndClose() throws Exception {
    Activity activity = newActivity();
    ListenerRecorder recorder = new ListenerRecorder();
    newSplash(activity, "splashnorations", recorder);
    await("onSplashClose", () -> recorder.has("close"));
    // Without a ration the listener hears the same error and close as a failed load.
    assertEquals(List.of("error", "close"), recorder.events());
  }

  @Test
  public void tapReportsClickOnceAndRealClickEachTime() throws Exception {
    Start start = startUntilShown();
    ImageView image = awaitValue("the splash image", () -> splashImage(start.activity));
    // Earlier requests are cleared so that the single click count checked below belongs to these
    // taps only.
    server.clearRequests();

    // Two taps: realclick reaches the listener on each tap, click only once.
    assertTrue(image.performClick());
    assertTrue(image.performClick());
    await("two real clicks", () -> start.recorder.count("realclick") == 2);
    assertEquals(1, start.recorder.count("click"));
    // The tap opens the ad's link (the stand-in's landing page) in the in-app browser.
    Intent browser = shadowOf(start.activity).getNextStartedActivity();
    assertNotNull(browser);
    assertEquals("c.r.x.adview.XWebView", browser.getComponent().getClassName());
    assertEquals("http://land.adkit.test/house/" + APP_KEY, browser.getStringExtra("link"));

    assertNotNull("click count", server.awaitRequest(r -> isCount(r, "click"), TIMEOUT_MS));
    // A half-second pause gives a second click count time to arrive before the count of exactly
    // one is taken.
    Thread.sleep(500);
    assertEquals(1, server.requests().stream().filter(r -> isCount(r, "click")).count());
  }

  /** One start of the app's splash: its activity and what its listener was told. */
  private final class Start {
    /**
     * Each Start gets a fresh activity and recorder when built, so two starts in one test never
     * share events.
     */
    final Activity activity = newActivity();
    final ListenerRecorder recorder = new ListenerRecorder();
  }

  /**
   * Starts the splash as the app does until a start shows it. The house splash shows the image
   * that an earlier fetch stored: a first start usually has none (it ends in error and close, and
   * its own fetch stores the image), so the next start shows it.
   */
  private Start startUntilShown() throws Exception {
    Start first = new Start();
    newSplash(first.activity, APP_KEY, first.recorder);
    // Only succeed or close ends the wait; a failed start reports error and then goes on to close.
    await("the first start's end", () -> first.recorder.has("succeed") || first.recorder.has("close"));
    if (first.recorder.has("succeed")) {
      return first;
    }
    assertEquals(List.of("error", "close"), first.recorder.events());
    // imgstate, read with a default of 1, turns 0 once the image is stored in the preferences
    // named by the app key plus MOGO9; the next start depends on that flag.
    await("the stored splash image", () -> first.activity
        .getSharedPreferences(APP_KEY + "MOGO9", Context.MODE_PRIVATE).getInt("imgstate", 1) == 0);
    Start next = new Start();
    newSplash(next.activity, APP_KEY, next.recorder);
    await("the next start's end", () -> next.recorder.has("succeed") || next.recorder.has("close"));
    // The second start must have succeeded and must not yet have closed.
    assertEquals(List.of("succeed"), next.recorder.events());
    return next;
  }

  /** The splash's image view with a bitmap, anywhere in the activity's content; null if none. */
  private static ImageView splashImage(Activity activity) {
    // Only an ImageView holding a BitmapDrawable counts, so an empty view or one with another
    // drawable type gives null.
    return find(activity.findViewById(android.R.id.content), ImageView.class,
        image -> image.getDrawable() instanceof BitmapDrawable);
  }

  private static boolean isCount(AdServer.Request request, String kind) {
    return isCount(request, kind, APP_KEY);
  }

  private static boolean isCount(AdServer.Request request, String kind, String appKey) {
    // A count request matches on an imp. host, the path /splash/ followed by the kind, and an aid
    // parameter equal to the app key.
    return request.host().startsWith("imp.") && request.path().equals("/splash/" + kind)
        && appKey.equals(request.param("aid"));
  }
}
