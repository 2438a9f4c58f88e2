/*
 * Runs XLayout banners under Robolectric against the AdServer fixture, checking both what the
 * listener or log sees and which count requests reach the server. Each test builds a layout, adds
 * it to the inherited layouts list and waits with awaitPlayingTheBrowser. On every poll, that
 * method calls runOnload for each listed layout before testing its condition. runOnload finds the
 * core's pending adapter by reflection and invokes the JavaScript-interface method named in its
 * page's onload attribute, because Robolectric's web view runs no script. The loaded set persists
 * across polls so that each adapter's onload runs once.
 */
package c.r.x.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ads.controller.XCore;
import ads.util.XLayoutPosition;
import android.app.Activity;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import c.r.x.controller.listener.XListener;
import com.garteza.leo.AdTestSupport;
import com.garteza.leo.MainActivity;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import stubserver.AdServer;

/**
 * The banner (XLayout with XCore) against the stand-in ad server: the app's banner with its house
 * ad, the counts it sends, and the rules it rests on (rotation after a failure, pause and resume,
 * manual refresh, the close button).
 */
@RunWith(RobolectricTestRunner.class)
public class XLayoutTest extends AdTestSupport {
  /** An image's onload handler in an ad page: window.<interface>.<method>(); */
  private static final Pattern ONLOAD = Pattern.compile("onload=\"window\\.(\\w+)\\.(\\w+)\\(\\);\"");

  /** The adapters whose page has had its onload run. */
  private final Set<Object> loaded = Collections.newSetFromMap(new IdentityHashMap<>());

  /**
   * MainActivity places the banner itself, so the layout is found in the decor view rather than
   * built here.
   */
  @Test
  public void appBannerShowsHouseAdAndCountsIt() throws Exception {
    MainActivity activity = newActivity(MainActivity.class);
    showWindow(activity);
    XLayout layout = find(activity.getWindow().getDecorView(), XLayout.class);
    assertNotNull("MainActivity shows no banner", layout);
    // Listed so that awaitPlayingTheBrowser plays this layout's onload; unlisted layouts are never
    // visited by runOnload.
    layouts.add(layout);

    awaitPlayingTheBrowser("the house ad's web view", () -> adWebView(layout) != null);
    awaitPlayingTheBrowser("onReceiveAd", () -> mainActivityLogged("onReceiveAd house"));
    assertTrue(mainActivityLogged("onRequestAd house"));

    // The web view shows the ad the stand-in served for the app's key and ration.
    WebView web = adWebView(layout);
    // The HTML last handed to the web view; the served page embeds the app key, which proves it
    // was built for this key.
    String shown = loadedHtml(web);
    assertNotNull(shown);
    assertTrue(shown, shown.contains("leoappkey"));
    // Waits 0 because the config request necessarily came before the ad it configured was shown.
    assertNotNull(server.awaitRequest(
        r -> r.host().startsWith("cus.") && "leoappkey".equals(r.param("appid")), 0));

    // The round's counts: the request (the ad's "nid|type") and, bk=0, its impression.
    AdServer.Request round = server.awaitRequest(
        r -> r.host().startsWith("imp.") && r.path().equals("/count/round")
            && "leoappkey".equals(r.param("aid")), TIMEOUT_MS);
    // The server's request list goes into the failure message, so a missing count shows what did
    // arrive instead.
    assertNotNull("no round count; requests: " + server.requests(), round);
    assertEquals("0", round.param("bk"));
    assertEquals("1", round.param("adtype"));
    // The nt value is "nid|type"; the suffix matches the type 9 that the click count reports for
    // the same house ad.
    assertTrue(round.param("nt"), round.param("nt").endsWith("|9"));
  }

  @Test
  public void failedRationRotatesToTheNext() throws Exception {
    ListenerRecorder recorder = new ListenerRecorder(false);
    XLayout layout = show("bannerfail", recorder, false);

    // Waiting for the house ad's receive means every earlier ration has already been tried, so the
    // event order below is settled.
    awaitPlayingTheBrowser("onReceiveAd", () -> recorder.has("receive house"));
    // The first ration gets no ad, "gone" no adapter (not in the build); the next one is shown.
    assertEquals("request noad", recorder.events().get(1));
    assertEquals("request house", recorder.events().get(2));
    // A ration that fails but is followed by a shown ad produces no failed callback.
    assertFalse(recorder.has("failed"));
    // The config request for the second ration's key must have happened before its ad showed, so 0
    // is enough.
    assertNotNull(server.awaitRequest(r -> r.host().startsWith("cus.") && "noad".equals(r.param("p")), 0));
    assertNotNull(server.awaitRequest(
        r -> r.host().startsWith("cus.") && "bannerfail".equals(r.param("p")), 0));
    assertNotNull(adWebView(layout));
    AdServer.Request round = server.awaitRequest(
        r -> r.path().equals("/count/round") && "bannerfail".equals(r.param("aid")), TIMEOUT_MS);
    assertNotNull(round);
    assertEquals("0", round.param("bk"));
  }

  @Test
  public void rotationPausesWhileHiddenAndResumes() throws Exception {
    ListenerRecorder recorder = new ListenerRecorder(false);
    XLayout layout = show("leoappkey", recorder, false);
    awaitPlayingTheBrowser("onReceiveAd", () -> recorder.has("receive house"));
    awaitPlayingTheBrowser("rotation running",
        () -> layout.adsMogoCore != null && !layout.adsMogoCore.rotateStopped);

    // Hiding stops rotation synchronously, which the next assertion checks without waiting.
    layout.setVisibility(View.GONE);
    assertTrue(layout.adsMogoCore.rotateStopped);
    // Gives any already-scheduled rotation time to fire; after idle, the request count must still
    // be the first one.
    Thread.sleep(300);
    idle();
    assertEquals(1, recorder.count("request"));

    // The config keeps improve_click on (its default), so the resume asks for a new ad at once
    // instead of waiting for the rest of the cycle.
    layout.setVisibility(View.VISIBLE);
    awaitPlayingTheBrowser("rotation resumed", () -> !layout.adsMogoCore.rotateStopped);
    awaitPlayingTheBrowser("a new ad", () -> recorder.count("receive") == 2);
    // Exactly one new request: the resume asks once instead of doubling up with the cycle.
    assertEquals(2, recorder.count("request"));
  }

  @Test
  public void manualRefreshIsRefusedWithoutManualMode() throws Exception {
    ListenerRecorder recorder = new ListenerRecorder(false);
    XLayout layout = show("leoappkey", recorder, false);
    awaitPlayingTheBrowser("onReceiveAd", () -> recorder.has("receive house"));

    // Clearing first means only the refusal logged by this refreshAd call can match below.
    ShadowLog.clear();
    layout.refreshAd();
    idle();
    assertTrue(ShadowLog.getLogs().stream()
        .anyMatch(l -> l.msg.contains("not ManualRefresh mode,call refreshAd fail")));
    // The refused call started no request, so the count stays at the first ad's.
    assertEquals(1, recorder.count("request"));
  }

  @Test
  public void manualRefreshShowsAnAdOnEachCall() throws Exception {
    ListenerRecorder recorder = new ListenerRecorder(false);
    // Manual mode uses the four-argument constructor (see show).
    XLayout layout = show("leoappkey", recorder, true);
    awaitPlayingTheBrowser("config", () -> recorder.has("init"));
    // A 30 s cycle in manual mode: nothing rotates by itself.
    Thread.sleep(500);
    idle();
    assertEquals(0, recorder.count("request"));
    // No core exists until the first refreshAd, so no ad can be requested in between.
    assertNull(layout.adsMogoCore);

    layout.refreshAd();
    awaitPlayingTheBrowser("first ad", () -> recorder.count("receive") == 1);
    // After a manual refresh, rotation stays stopped, so further ads come only from refreshAd.
    awaitPlayingTheBrowser("rotation stopped", () -> layout.adsMogoCore.rotateStopped);

    layout.refreshAd();
    awaitPlayingTheBrowser("second ad", () -> recorder.count("receive") == 2);
    assertEquals(2, recorder.count("request"));
  }

  @Test
  public void firstClickOnTheAdIsCounted() throws Exception {
    ListenerRecorder recorder = new ListenerRecorder(false);
    XLayout layout = show("leoappkey", recorder, false);
    awaitPlayingTheBrowser("onReceiveAd", () -> recorder.has("receive house"));

    pressAd(layout);
    pressAd(layout);
    // Both presses reach the listener as real clicks, but only the first one is counted.
    awaitPlayingTheBrowser("two clicks", () -> recorder.count("realclick") == 2);
    assertEquals(1, recorder.count("click house"));
    AdServer.Request click = server.awaitRequest(
        r -> r.host().startsWith("imp.") && r.path().equals("/count/click"), TIMEOUT_MS);
    assertNotNull("no click count; requests: " + server.requests(), click);
    assertEquals("leoappkey", click.param("aid"));
    // Values read off the house ad: its type and a nid built from the app key.
    assertEquals("9", click.param("type"));
    assertEquals("house-leoappkey-leoappkey", click.param("nid"));
    // Waits so that a late second click count would have arrived before the total is checked.
    Thread.sleep(300);
    assertEquals(1, server.requests().stream().filter(r -> r.path().equals("/count/click")).count());
  }

  @Test
  public void closeButtonHidesBannerUnlessListenerKeepsIt() throws Exception {
    // The recorder built with true keeps the banner when the close button is tapped.
    ListenerRecorder keep = new ListenerRecorder(true);
    XLayout kept = show("bannerclose", keep, false);
    // Width must be positive because tap aims at the view's middle; at width 0, the point would
    // fall on its edge.
    awaitPlayingTheBrowser("close button", () -> kept.closeButton != null && kept.closeButton.isShown()
        && kept.closeButton.getWidth() > 0);
    tap(kept, kept.closeButton);
    assertTrue(keep.has("close"));
    // The listener kept it, so the layout is still visible after the close callback.
    assertEquals(View.VISIBLE, kept.getVisibility());

    ListenerRecorder hide = new ListenerRecorder(false);
    XLayout hidden = show("bannerclose", hide, false);
    awaitPlayingTheBrowser("close button", () -> hidden.closeButton != null && hidden.closeButton.isShown()
        && hidden.closeButton.getWidth() > 0);
    tap(hidden, hidden.closeButton);
    assertTrue(hide.has("close"));
    assertEquals(View.GONE, hidden.getVisibility());
    // A tap on the close button is not a click on the ad.
    assertFalse(hide.has("click"));
  }

  @Test
  public void constructorsPlaceAndSizeTheBanner() throws Exception {
    Activity activity = newActivity();

    // Self-positioned: the layout adds itself to the activity's content at the position asked.
    XLayout placed = new XLayout(activity, "leoappkey", XLayoutPosition.CENTER_BOTTOM, 0, false);
    layouts.add(placed);
    assertSame(activity.findViewById(android.R.id.content), placed.getParent());
    assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM,
        ((FrameLayout.LayoutParams) placed.getLayoutParams()).gravity);

    // Fixed size (height, then width): a defined-size ad (type 16) of that width and height.
    XLayout sized = new XLayout(activity, "leoappkey", 50, 320, false);
    layouts.add(sized);
    // The config center arrives asynchronously, so it is waited for before its size is read.
    awaitPlayingTheBrowser("config center", () -> sized.getXConfigCenter() != null);
    assertEquals(16, sized.getXConfigCenter().getAdType());
    assertEquals(320, sized.getXConfigCenter().getWidth());
    assertEquals(50, sized.getXConfigCenter().getHeight());
  }

  @Test
  public void adEnableShowsAndHidesBanners() {
    Activity activity = newActivity();
    // The flag is static, so it affects layouts created afterwards; this one starts GONE.
    XLayout.setAllADEnable(false);
    XLayout hidden = new XLayout(activity, "leoappkey");
    layouts.add(hidden);
    assertFalse(XLayout.isAllADEnable());
    assertEquals(View.GONE, hidden.getVisibility());

    // A per-layout setADEnable overrides the global flag for that banner, in both directions.
    hidden.setADEnable(true);
    assertTrue(hidden.isADEnable());
    assertEquals(View.VISIBLE, hidden.getVisibility());
    hidden.setADEnable(false);
    assertEquals(View.GONE, hidden.getVisibility());
  }

  // ---- helpers ----

  /** A banner for the app key in a new activity's content, as an app places it. */
  private XLayout show(String appKey, XListener listener, boolean manual) {
    Activity activity = newActivity();
    // The manual flag picks the four-argument constructor with 0 and true; otherwise, the key-only
    // constructor rotates by itself.
    XLayout layout = manual ? new XLayout(activity, appKey, 0, true) : new XLayout(activity, appKey);
    // The listener is set before the window is shown, so the recorder gets the layout's first
    // callbacks.
    layout.setXListener(listener);
    placeInContent(activity, layout);
    showWindow(activity);
    return layout;
  }

  /** A press on the middle of the view, sent to the layout as the window would. */
  private static void tap(XLayout layout, View view) {
    int[] at = new int[2];
    int[] origin = new int[2];
    view.getLocationInWindow(at);
    layout.getLocationInWindow(origin);
    // The point is the view's middle, relative to the layout. For example, a 40 × 40 view at
    // window (100, 500) in a layout at (0, 480) gives (120, 40).
    float x = at[0] - origin[0] + view.getWidth() / 2f;
    float y = at[1] - origin[1] + view.getHeight() / 2f;
    long now = SystemClock.uptimeMillis();
    MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
    layout.dispatchTouchEvent(down);
    // The up comes 50 ms after the down, at the same point, making a short press.
    MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
    layout.dispatchTouchEvent(up);
    // Runs the click handlers the press posted before the caller checks anything.
    idle();
  }

  /**
   * A press on the shown ad: the layout looks at it first (onInterceptTouchEvent), then the ad's
   * web view gets it. It goes to the web view directly because Robolectric's web view measures
   * 0 x 0, so the layout's hit test would never reach it.
   */
  private static void pressAd(XLayout layout) {
    WebView web = adWebView(layout);
    long now = SystemClock.uptimeMillis();
    MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
    // The layout sees each event first, as its parent would, so that it can count the click before
    // the web view handles it.
    layout.onInterceptTouchEvent(down);
    web.dispatchTouchEvent(down);
    MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0);
    layout.onInterceptTouchEvent(up);
    web.dispatchTouchEvent(up);
    idle();
  }

  private static WebView adWebView(XLayout layout) {
    return find(layout, WebView.class);
  }

  /**
   * What a browser does with the page of the ad being requested (Robolectric's web view runs no
   * script): once the page is loaded, runs its image's onload handler, which tells the ad's
   * adapter that the image is there. The pending adapter is read from the core's private map.
   */
  private void runOnload(XLayout layout) {
    XCore core = layout.adsMogoCore;
    if (core == null) {
      return;
    }
    // requestAdapterKey names the adapter whose ad is pending; adapterMap holds weakly referenced
    // adapters under such keys.
    Object key = readField(core, "requestAdapterKey");
    Map<?, ?> map = (Map<?, ?>) readField(core, "adapterMap");
    WeakReference<?> ref = key == null ? null : (WeakReference<?>) map.get(key);
    Object adapter = ref == null ? null : ref.get();
    // loaded.add returns false for an adapter already handled, so each page's onload runs only
    // once; the identity set keeps adapters apart even if they are equal.
    if (adapter == null || !loaded.add(adapter)) {
      return;
    }
    WebView web = null;
    // Walks up the class chain until a field typed as a WebView is found, since adapters may
    // declare it in a superclass.
    for (Class<?> c = adapter.getClass(); c != null && web == null; c = c.getSuperclass()) {
      for (Field field : c.getDeclaredFields()) {
        if (web == null && WebView.class.isAssignableFrom(field.getType())) {
          web = (WebView) readField(adapter, field.getName());
        }
      }
    }
    ShadowWebView shadow = web == null ? null : shadowOf(web);
    // Uses the HTML from the last loadDataWithBaseURL; before the page is loaded, there is none.
    Matcher onload = shadow == null || shadow.getLastLoadDataWithBaseURL() == null ? null
        : ONLOAD.matcher(shadow.getLastLoadDataWithBaseURL().data);
    if (onload == null || !onload.find()) {
      // The adapter is forgotten again, so a later poll retries once its page holds the onload.
      loaded.remove(adapter);
      return;
    }
    // Group 1 is the JavaScript interface's name and group 2 is its no-argument method, as in
    // window.<interface>.<method>();.
    Object js = shadow.getJavascriptInterface(onload.group(1));
    try {
      js.getClass().getMethod(onload.group(2)).invoke(js);
    } catch (ReflectiveOperationException e) {
      // A failed reflective call fails the test instead of leaving the ad silently unloaded.
      throw new AssertionError(e);
    }
  }

  /** Runs the main looper, and plays the browser for the layouts' ads, until the condition holds. */
  private void awaitPlayingTheBrowser(String what, BooleanSupplier condition) throws InterruptedException {
    // Onload runs for every listed layout before the condition is evaluated, so each poll can move
    // the ads on.
    await(what, () -> {
      for (XLayout layout : layouts) {
        runOnload(layout);
      }
      return condition.getAsBoolean();
    });
  }
}
