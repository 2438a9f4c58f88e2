package c.r.x.itl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ads.adapter.XAdapter;
import ads.adapter.XCustomEventPlatformEnum;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import com.garteza.leo.MainActivity;
import com.garteza.leo.PageLoadingWebViewShadow;
import java.io.IOException;
import java.util.ArrayList;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import stubserver.AdServer;

/**
 * The interstitial (XInterstitial with XInterstitialCore and the server-to-server XItlAdapter)
 * against the stand-in ad server, whose configuration for the app key gives ad type 128 one
 * server-to-server ration (type 1027): the app's interstitial shown in its dialog and counted,
 * then the close button, BACK, clicks and the show that waits for the ad.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageLoadingWebViewShadow.class)
public class XInterstitialTest {
  private static final String APP_KEY = "leoappkey";
  private static final String RATION = "s2s interstitial";
  /** The ad's id that the stand-in serves; for type 1027 it becomes the ration's nid. */
  private static final String AD_ID = "s2s-" + APP_KEY + "-1027";
  private static final long TIMEOUT_MS = 15000;

  private static AdServer server;

  private final List<XInterstitial> interstitials = new ArrayList<>();
  private Activity activity;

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
    for (XInterstitial interstitial : interstitials) {
      interstitial.clear();
    }
    XAdapter.mogoAdapterList.clear();
  }

  @Test
  public void appInterstitialShowsServedAdInItsDialogAndCountsTheShow() throws Exception {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    Button button = find(activity.getWindow().getDecorView(), Button.class);
    assertNotNull("MainActivity has no button", button);
    assertEquals("Interstitial", button.getText().toString());

    // The ad request: a POST for the app key and the ration's type, the ration's key in P01.
    AdServer.Request post = awaitRequest("the ad request", r -> isAdRequest(r));
    assertTrue(post.body(), post.body().contains("P01=" + APP_KEY));

    button.performClick();
    Dialog dialog = awaitDialog();
    WebView web = find(dialog.getWindow().getDecorView(), WebView.class);
    assertNotNull("the dialog shows no web view", web);
    String html = shownHtml(web);
    assertTrue(html, html.contains(APP_KEY));
    assertTrue(html, html.contains("type 1027"));
    await("onShowInterstitialScreen", () -> logged("onShowInterstitialScreen " + RATION));

    // The impression, and the batch with the requested ration, reach the count server.
    AdServer.Request show = awaitRequest("the impression count", r -> isCount(r, "imp"));
    assertEquals("6", show.param("adtype"));
    assertEquals(AD_ID, show.param("nid"));
    assertEquals("1027", show.param("type"));
    AdServer.Request ok = awaitRequest("the request count", r -> isCount(r, "ok"));
    assertTrue(ok.param("nt"), ok.param("nt").contains(AD_ID + "_1027"));
  }

  @Test
  public void closeButtonAsksTheListenerFirst() throws Exception {
    Recorder recorder = new Recorder(true);
    Dialog dialog = showAd(recorder);
    ImageButton close = find(dialog.getWindow().getDecorView(), ImageButton.class);
    assertNotNull("the dialog has no close button", close);

    close.performClick();
    idle();
    assertEquals(1, recorder.count("closeButton"));
    assertTrue("the listener kept the ad", dialog.isShowing());
    assertFalse(recorder.has("close false"));

    recorder.keep = false;
    close.performClick();
    idle();
    assertEquals(2, recorder.count("closeButton"));
    assertFalse(dialog.isShowing());
    await("onInterstitialCloseAd", () -> recorder.has("close false"));
  }

  @Test
  public void backClosesTheAd() throws Exception {
    Recorder recorder = new Recorder(false);
    Dialog dialog = showAd(recorder);

    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    idle();
    assertEquals(1, recorder.count("closeButton"));
    assertFalse(dialog.isShowing());
    await("onInterstitialCloseAd", () -> recorder.has("close false"));
  }

  @Test
  public void clickIsReportedOnceAsClickAndEachTimeAsRealClick() throws Exception {
    Recorder recorder = new Recorder(false);
    Dialog dialog = showAd(recorder);
    WebView web = find(dialog.getWindow().getDecorView(), WebView.class);
    String link = "http://land.adkit.test/itl/" + APP_KEY;

    // A tap on the ad's link: the web view asks its client whether to open it.
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
    idle();
    assertEquals(1, recorder.count("click "));
    assertEquals(2, recorder.count("realClick "));
    assertEquals("click " + RATION, recorder.events().stream()
        .filter(e -> e.startsWith("click ")).findFirst().get());

    // The link opens in the in-app browser; the click is counted once, with the ad's own tracker.
    assertEquals(link, shadowOf(activity).getNextStartedActivity().getStringExtra("link"));
    AdServer.Request click = awaitRequest("the click count", r -> isCount(r, "click"));
    assertEquals(AD_ID, click.param("nid"));
    assertNotNull(awaitRequest("the ad's click tracker", r -> r.path().equals("/track/clk")));
    Thread.sleep(500);
    assertEquals(1, server.requests().stream().filter(r -> isCount(r, "click")).count());
  }

  @Test
  public void showWithWaitingShowsTheAdOnceItHasLoaded() throws Exception {
    Recorder recorder = new Recorder(false);
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    XInterstitial interstitial = newInterstitial(activity, recorder);
    // The main looper is not run while the configuration loads, so the ad request that the core
    // posts to it has not been made yet.
    long end = System.currentTimeMillis() + TIMEOUT_MS;
    while (interstitial.core == null && System.currentTimeMillis() < end) {
      Thread.sleep(20);
    }
    XInterstitialCore core = interstitial.core;
    assertNotNull("no configuration within " + TIMEOUT_MS + " ms", core);
    List<Boolean> states = new ArrayList<>();
    core.setStateListener(states::add);

    interstitial.showInterstitialAd(true);
    assertTrue(core.getWaiting());
    assertNull(ShadowDialog.getLatestDialog());

    Dialog dialog = awaitDialog();
    assertNotNull(find(dialog.getWindow().getDecorView(), WebView.class));
    await("onShowInterstitialScreen", () -> recorder.has("show " + RATION));
    assertFalse(core.getWaiting());
    assertEquals(List.of(true, false), states.subList(0, 2));
  }

  // ---- helpers ----

  /** A new activity with an interstitial for the app key whose ad is on screen. */
  private Dialog showAd(Recorder recorder) throws InterruptedException {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    XInterstitial interstitial = newInterstitial(activity, recorder);
    await("the configuration", () -> interstitial.core != null);
    interstitial.showInterstitialAd(true);
    Dialog dialog = awaitDialog();
    await("onShowInterstitialScreen", () -> recorder.has("show " + RATION));
    return dialog;
  }

  private XInterstitial newInterstitial(Activity activity, XInterstitialListener listener) {
    XInterstitial interstitial = new XInterstitial(activity, APP_KEY);
    interstitial.setXInterstitialListener(listener);
    interstitials.add(interstitial);
    return interstitial;
  }

  private static Dialog awaitDialog() throws InterruptedException {
    await("the ad's dialog", () -> ShadowDialog.getLatestDialog() != null
        && ShadowDialog.getLatestDialog().isShowing());
    return ShadowDialog.getLatestDialog();
  }

  private static String shownHtml(WebView web) {
    ShadowWebView shadow = shadowOf(web);
    return shadow.getLastLoadDataWithBaseURL() != null
        ? shadow.getLastLoadDataWithBaseURL().data : shadow.getLastLoadedUrl();
  }

  private static boolean isAdRequest(AdServer.Request request) {
    return request.host().startsWith("api2.") && request.method().equals("POST")
        && request.path().equals("/ad/329/" + APP_KEY + "/1027");
  }

  private static boolean isCount(AdServer.Request request, String kind) {
    return request.host().startsWith("imp.") && request.path().equals("/itl/" + kind)
        && APP_KEY.equals(request.param("aid"));
  }

  private static <T extends View> T find(View view, Class<T> type) {
    if (type.isInstance(view)) {
      return type.cast(view);
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        T found = find(group.getChildAt(i), type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private static boolean logged(String message) {
    return ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.equals(message));
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Runs the main looper until the condition holds. */
  private static void await(String what, BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + TIMEOUT_MS;
    while (System.currentTimeMillis() < end) {
      idle();
      if (condition.getAsBoolean()) {
        return;
      }
      Thread.sleep(20);
    }
    throw new AssertionError("no " + what + " within " + TIMEOUT_MS + " ms; requests: " + server.requests());
  }

  /** Runs the main looper until the server has a matching request. */
  private static AdServer.Request awaitRequest(
      String what, java.util.function.Predicate<AdServer.Request> match) throws InterruptedException {
    AdServer.Request[] found = new AdServer.Request[1];
    await(what, () -> {
      try {
        found[0] = server.awaitRequest(match, 0);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      return found[0] != null;
    });
    return found[0];
  }

  /** Records the interstitial's callbacks; the close button and BACK answer keep. */
  private static final class Recorder implements XInterstitialListener {
    private final List<String> events = new ArrayList<>();
    volatile boolean keep;

    Recorder(boolean keep) {
      this.keep = keep;
    }

    private synchronized void add(String event) {
      events.add(event);
    }

    synchronized List<String> events() {
      return new ArrayList<>(events);
    }

    synchronized boolean has(String event) {
      return events.contains(event);
    }

    synchronized int count(String prefix) {
      return (int) events.stream().filter(e -> e.startsWith(prefix)).count();
    }

    @Override
    public void onShowInterstitialScreen(String adName) {
      add("show " + adName);
    }

    @Override
    public boolean onInterstitialStaleDated(String adName) {
      add("stale " + adName);
      return false;
    }

    @Override
    public void onInterstitialRealClickAd(String adName) {
      add("realClick " + adName);
    }

    @Override
    public void onInterstitialClickAd(String adName) {
      add("click " + adName);
    }

    @Override
    public boolean onInterstitialClickCloseButton() {
      add("closeButton");
      return keep;
    }

    @Override
    public void onInterstitialCloseAd(boolean isAutomatic) {
      add("close " + isAutomatic);
    }

    @Override
    public View onInterstitialGetView() {
      return null;
    }

    @Override
    public Class getCustomEvemtPlatformAdapterClass(XCustomEventPlatformEnum platform) {
      return null;
    }
  }
}
