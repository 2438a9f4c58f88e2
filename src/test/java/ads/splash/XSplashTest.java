package ads.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ads.util.XSplashMode;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import stubserver.AdServer;

/**
 * The splash as the app starts it (full screen, the app's key), against the stand-in ad server,
 * whose config gives ad type 32 one house-ad ration. The house splash shows the image that the
 * previous start fetched and stored, so a first start usually ends without a splash and the next one
 * shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class XSplashTest {
  private static final String APP_KEY = "leoappkey";
  private static final long TIMEOUT_MS = 15000;

  private static AdServer server;

  private final List<XSplash> splashes = new ArrayList<>();

  @BeforeClass
  public static void startServer() throws IOException {
    server = AdServer.start(80);
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  @Before
  public void setUp() {
    XConfigCenter.registry.clear();
    server.clearRequests();
  }

  @After
  public void tearDown() {
    for (XSplash splash : splashes) {
      splash.clearThread();
    }
  }

  @Test
  public void houseSplashShowsClosesByItselfAndIsCounted() throws Exception {
    Start start = startUntilShown();
    ImageView image = valueWhen(() -> splashImage(start.activity), "the splash image");
    Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
    // The image is the one the stand-in served: it has the size the download asked for.
    AdServer.Request imageRequest = server.awaitRequest(
        r -> r.host().startsWith("cus.") && r.path().endsWith(".png"), 0);
    assertNotNull(imageRequest);
    assertEquals(imageRequest.segments().get(1), bitmap.getWidth() + "x" + bitmap.getHeight());

    long shown = System.currentTimeMillis();
    runUntil(() -> start.recorder.has("close"), "onSplashClose");
    assertTrue("closed after its display time", System.currentTimeMillis() - shown >= 2000);
    assertEquals(List.of("succeed", "close"), start.recorder.events());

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
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    Recorder recorder = new Recorder();
    launch(activity, "splashnoad", recorder);
    runUntil(() -> recorder.has("close"), "onSplashClose");
    assertEquals(List.of("error", "close"), recorder.events());
    assertNull(splashImage(activity));
    AdServer.Request block = server.awaitRequest(r -> isCount(r, "blk", "splashnoad"), TIMEOUT_MS);
    assertNotNull("block count", block);
    assertEquals("9", block.param("type"));
  }

  @Test
  public void noRationEndsInErrorAndClose() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    Recorder recorder = new Recorder();
    launch(activity, "splashnorations", recorder);
    runUntil(() -> recorder.has("close"), "onSplashClose");
    assertEquals(List.of("error", "close"), recorder.events());
  }

  @Test
  public void tapReportsClickOnceAndRealClickEachTime() throws Exception {
    Start start = startUntilShown();
    ImageView image = valueWhen(() -> splashImage(start.activity), "the splash image");
    server.clearRequests();

    assertTrue(image.performClick());
    assertTrue(image.performClick());
    runUntil(() -> start.recorder.count("realclick") == 2, "two real clicks");
    assertEquals(1, start.recorder.count("click"));
    // The tap opens the ad's link (the stand-in's landing page) in the in-app browser.
    Intent browser = shadowOf(start.activity).getNextStartedActivity();
    assertNotNull(browser);
    assertEquals("c.r.x.adview.XWebView", browser.getComponent().getClassName());
    assertEquals("http://land.adkit.test/house/" + APP_KEY, browser.getStringExtra("link"));

    assertNotNull("click count", server.awaitRequest(r -> isCount(r, "click"), TIMEOUT_MS));
    Thread.sleep(500);
    assertEquals(1, server.requests().stream().filter(r -> isCount(r, "click")).count());
  }

  /** One start of the app's splash: its activity and what its listener was told. */
  private static final class Start {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final Recorder recorder = new Recorder();
  }

  /**
   * Starts the splash as the app does until a start shows it. The house splash shows the image
   * that an earlier fetch stored: a first start usually has none (it ends in error and close, and
   * its own fetch stores the image), so the next start shows it.
   */
  private Start startUntilShown() throws Exception {
    Start first = new Start();
    launch(first.activity, APP_KEY, first.recorder);
    runUntil(() -> first.recorder.has("succeed") || first.recorder.has("close"), "the first start's end");
    if (first.recorder.has("succeed")) {
      return first;
    }
    assertEquals(List.of("error", "close"), first.recorder.events());
    runUntil(() -> first.activity.getSharedPreferences(APP_KEY + "MOGO9", Context.MODE_PRIVATE)
        .getInt("imgstate", 1) == 0, "the stored splash image");
    Start next = new Start();
    launch(next.activity, APP_KEY, next.recorder);
    runUntil(() -> next.recorder.has("succeed") || next.recorder.has("close"), "the next start's end");
    assertEquals(List.of("succeed"), next.recorder.events());
    return next;
  }

  /** As the app does it: a full-screen splash with the app's key, the listener set after. */
  private XSplash launch(Activity activity, String appKey, Recorder recorder) {
    XSplash splash = new XSplash(activity, appKey, XSplashMode.FULLSCREEN);
    splash.setXSplashListener(recorder);
    splashes.add(splash);
    return splash;
  }

  /** The splash's image view with a bitmap, anywhere in the activity's content; null if none. */
  private static ImageView splashImage(Activity activity) {
    return findImage(activity.findViewById(android.R.id.content));
  }

  private static ImageView findImage(View view) {
    if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
      return (ImageView) view;
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        ImageView found = findImage(group.getChildAt(i));
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private static boolean isCount(AdServer.Request request, String kind) {
    return isCount(request, kind, APP_KEY);
  }

  private static boolean isCount(AdServer.Request request, String kind, String appKey) {
    return request.host().startsWith("imp.") && request.path().equals("/splash/" + kind)
        && appKey.equals(request.param("aid"));
  }

  /** Runs the main looper in step with the clock until the condition holds. */
  private static void runUntil(BooleanSupplier condition, String what) throws InterruptedException {
    valueWhen(() -> condition.getAsBoolean() ? Boolean.TRUE : null, what);
  }

  /** Runs the main looper in step with the clock until the probe gives a value. */
  private interface Probe<T> {
    T get() throws Exception;
  }

  private static <T> T valueWhen(Probe<T> probe, String what) throws InterruptedException {
    long end = System.currentTimeMillis() + TIMEOUT_MS;
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      try {
        T value = probe.get();
        if (value != null) {
          return value;
        }
      } catch (Exception e) {
        throw new AssertionError(what, e);
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no " + what + " within " + TIMEOUT_MS + " ms; requests: " + server.requests());
  }

  /** Records the listener's callbacks by name. */
  private static final class Recorder implements XSplashListener {
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void onSplashSucceed() {
      events.add("succeed");
    }

    @Override
    public void onSplashClickAd(String name) {
      events.add("click");
    }

    @Override
    public void onSplashRealClickAd(String name) {
      events.add("realclick");
    }

    @Override
    public void onSplashError(String message) {
      events.add("error");
    }

    @Override
    public void onSplashClose() {
      events.add("close");
    }

    boolean has(String event) {
      return events.contains(event);
    }

    int count(String event) {
      synchronized (events) {
        return (int) events.stream().filter(event::equals).count();
      }
    }

    List<String> events() {
      synchronized (events) {
        return new ArrayList<>(events);
      }
    }
  }
}
