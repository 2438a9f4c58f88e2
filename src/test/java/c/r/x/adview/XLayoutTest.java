package c.r.x.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ads.adapter.XCustomEventPlatformEnum;
import ads.controller.XCore;
import ads.util.XLayoutPosition;
import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import c.r.x.controller.listener.XListener;
import com.garteza.leo.MainActivity;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import stubserver.AdServer;

/**
 * The banner (XLayout with XCore) against the stand-in ad server: the app's banner with its house
 * ad, the counts it sends, and the rules it rests on (rotation after a failure, pause and resume,
 * manual refresh, the close button).
 */
@RunWith(RobolectricTestRunner.class)
public class XLayoutTest {
  private static final long TIMEOUT_MS = 15000;

  private static AdServer server;

  /** An image's onload handler in an ad page: window.<interface>.<method>(); */
  private static final Pattern ONLOAD = Pattern.compile("onload=\"window\\.(\\w+)\\.(\\w+)\\(\\);\"");

  private final List<XLayout> layouts = new ArrayList<>();
  /** The adapters whose page has had its onload run. */
  private final Set<Object> loaded = Collections.newSetFromMap(new IdentityHashMap<>());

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
    XLayout.setAllADEnable(true);
    server.clearRequests();
  }

  @After
  public void tearDown() {
    for (XLayout layout : layouts) {
      layout.clearThread();
    }
    XLayout.clear();
  }

  @Test
  public void appBannerShowsHouseAdAndCountsIt() throws Exception {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    windowShown(activity);
    XLayout layout = find(activity.getWindow().getDecorView(), XLayout.class);
    assertNotNull("MainActivity shows no banner", layout);
    layouts.add(layout);

    await("the house ad's web view", () -> adWebView(layout) != null);
    await("onReceiveAd", () -> logged("onReceiveAd house"));
    assertTrue(logged("onRequestAd house"));

    // The web view shows the ad the stand-in served for the app's key and ration.
    WebView web = adWebView(layout);
    ShadowWebView shadow = shadowOf(web);
    String shown = shadow.getLastLoadDataWithBaseURL() != null
        ? shadow.getLastLoadDataWithBaseURL().data : shadow.getLastLoadedUrl();
    assertNotNull(shown);
    assertTrue(shown, shown.contains("leoappkey"));
    assertNotNull(server.awaitRequest(
        r -> r.host().startsWith("cus.") && "leoappkey".equals(r.param("appid")), 0));

    // The round's counts: the request (the ad's "nid|type") and, bk=0, its impression.
    AdServer.Request round = server.awaitRequest(
        r -> r.host().startsWith("imp.") && r.path().equals("/count/round")
            && "leoappkey".equals(r.param("aid")), TIMEOUT_MS);
    assertNotNull("no round count; requests: " + server.requests(), round);
    assertEquals("0", round.param("bk"));
    assertEquals("1", round.param("adtype"));
    assertTrue(round.param("nt"), round.param("nt").endsWith("|9"));
  }

  @Test
  public void failedRationRotatesToTheNext() throws Exception {
    Recorder recorder = new Recorder(false);
    XLayout layout = show("bannerfail", recorder, false);

    await("onReceiveAd", () -> recorder.has("receive house"));
    // The first ration gets no ad, "gone" no adapter (not in the build); the next one is shown.
    assertEquals("request noad", recorder.events().get(1));
    assertEquals("request house", recorder.events().get(2));
    assertFalse(recorder.has("failed"));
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
    Recorder recorder = new Recorder(false);
    XLayout layout = show("leoappkey", recorder, false);
    await("onReceiveAd", () -> recorder.has("receive house"));
    await("rotation running", () -> layout.adsMogoCore != null && !layout.adsMogoCore.rotateStopped);

    layout.setVisibility(View.GONE);
    assertTrue(layout.adsMogoCore.rotateStopped);
    Thread.sleep(300);
    idle();
    assertEquals(1, recorder.count("request"));

    // The config keeps improve_click on (its default), so the resume asks for a new ad at once
    // instead of waiting for the rest of the cycle.
    layout.setVisibility(View.VISIBLE);
    await("rotation resumed", () -> !layout.adsMogoCore.rotateStopped);
    await("a new ad", () -> recorder.count("receive") == 2);
    assertEquals(2, recorder.count("request"));
  }

  @Test
  public void manualRefreshIsRefusedWithoutManualMode() throws Exception {
    Recorder recorder = new Recorder(false);
    XLayout layout = show("leoappkey", recorder, false);
    await("onReceiveAd", () -> recorder.has("receive house"));

    ShadowLog.clear();
    layout.refreshAd();
    idle();
    assertTrue(ShadowLog.getLogs().stream()
        .anyMatch(l -> l.msg.contains("not ManualRefresh mode,call refreshAd fail")));
    assertEquals(1, recorder.count("request"));
  }

  @Test
  public void manualRefreshShowsAnAdOnEachCall() throws Exception {
    Recorder recorder = new Recorder(false);
    XLayout layout = show("leoappkey", recorder, true);
    await("config", () -> recorder.has("init"));
    // A 30 s cycle in manual mode: nothing rotates by itself.
    Thread.sleep(500);
    idle();
    assertEquals(0, recorder.count("request"));
    assertNull(layout.adsMogoCore);

    layout.refreshAd();
    await("first ad", () -> recorder.count("receive") == 1);
    await("rotation stopped", () -> layout.adsMogoCore.rotateStopped);

    layout.refreshAd();
    await("second ad", () -> recorder.count("receive") == 2);
    assertEquals(2, recorder.count("request"));
  }

  @Test
  public void firstClickOnTheAdIsCounted() throws Exception {
    Recorder recorder = new Recorder(false);
    XLayout layout = show("leoappkey", recorder, false);
    await("onReceiveAd", () -> recorder.has("receive house"));

    pressAd(layout);
    pressAd(layout);
    await("two clicks", () -> recorder.count("realclick") == 2);
    assertEquals(1, recorder.count("click house"));
    AdServer.Request click = server.awaitRequest(
        r -> r.host().startsWith("imp.") && r.path().equals("/count/click"), TIMEOUT_MS);
    assertNotNull("no click count; requests: " + server.requests(), click);
    assertEquals("leoappkey", click.param("aid"));
    assertEquals("9", click.param("type"));
    assertEquals("house-leoappkey-leoappkey", click.param("nid"));
    Thread.sleep(300);
    assertEquals(1, server.requests().stream().filter(r -> r.path().equals("/count/click")).count());
  }

  @Test
  public void closeButtonHidesBannerUnlessListenerKeepsIt() throws Exception {
    Recorder keep = new Recorder(true);
    XLayout kept = show("bannerclose", keep, false);
    await("close button", () -> kept.closeButton != null && kept.closeButton.isShown()
        && kept.closeButton.getWidth() > 0);
    tap(kept, kept.closeButton);
    assertTrue(keep.has("close"));
    assertEquals(View.VISIBLE, kept.getVisibility());

    Recorder hide = new Recorder(false);
    XLayout hidden = show("bannerclose", hide, false);
    await("close button", () -> hidden.closeButton != null && hidden.closeButton.isShown()
        && hidden.closeButton.getWidth() > 0);
    tap(hidden, hidden.closeButton);
    assertTrue(hide.has("close"));
    assertEquals(View.GONE, hidden.getVisibility());
    // A tap on the close button is not a click on the ad.
    assertFalse(hide.has("click"));
  }

  @Test
  public void constructorsPlaceAndSizeTheBanner() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    // Self-positioned: the layout adds itself to the activity's content at the position asked.
    XLayout placed = new XLayout(activity, "leoappkey", XLayoutPosition.CENTER_BOTTOM, 0, false);
    layouts.add(placed);
    assertSame(activity.findViewById(android.R.id.content), placed.getParent());
    assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM,
        ((FrameLayout.LayoutParams) placed.getLayoutParams()).gravity);

    // Fixed size (height, then width): a defined-size ad (type 16) of that width and height.
    XLayout sized = new XLayout(activity, "leoappkey", 50, 320, false);
    layouts.add(sized);
    await("config center", () -> sized.getXConfigCenter() != null);
    assertEquals(16, sized.getXConfigCenter().getAdType());
    assertEquals(320, sized.getXConfigCenter().getWidth());
    assertEquals(50, sized.getXConfigCenter().getHeight());
  }

  @Test
  public void adEnableShowsAndHidesBanners() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    XLayout.setAllADEnable(false);
    XLayout hidden = new XLayout(activity, "leoappkey");
    layouts.add(hidden);
    assertFalse(XLayout.isAllADEnable());
    assertEquals(View.GONE, hidden.getVisibility());

    hidden.setADEnable(true);
    assertTrue(hidden.isADEnable());
    assertEquals(View.VISIBLE, hidden.getVisibility());
    hidden.setADEnable(false);
    assertEquals(View.GONE, hidden.getVisibility());
  }

  // ---- helpers ----

  /** A banner for the app key in a new activity's content, as an app places it. */
  private XLayout show(String appKey, XListener listener, boolean manual) {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    XLayout layout = manual ? new XLayout(activity, appKey, 0, true) : new XLayout(activity, appKey);
    layout.setXListener(listener);
    FrameLayout content = new FrameLayout(activity);
    content.addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.WRAP_CONTENT));
    activity.setContentView(content);
    windowShown(activity);
    layouts.add(layout);
    return layout;
  }

  /**
   * The window manager's word that the app's window is visible, which Robolectric does not give
   * by itself (its windows stay at window visibility GONE): the layout rotates only in a visible
   * window.
   */
  private static void windowShown(Activity activity) {
    activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
    idle();
  }

  /** A press on the middle of the view, sent to the layout as the window would. */
  private static void tap(XLayout layout, View view) {
    int[] at = new int[2];
    int[] origin = new int[2];
    view.getLocationInWindow(at);
    layout.getLocationInWindow(origin);
    float x = at[0] - origin[0] + view.getWidth() / 2f;
    float y = at[1] - origin[1] + view.getHeight() / 2f;
    long now = SystemClock.uptimeMillis();
    MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
    layout.dispatchTouchEvent(down);
    MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
    layout.dispatchTouchEvent(up);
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

  /**
   * What a browser does with the page of the ad being requested (Robolectric's web view runs no
   * script): once the page is loaded, runs its image's onload handler, which tells the ad's
   * adapter that the image is there. The pending adapter is read from the core's private map.
   */
  private void runOnload(XLayout layout) throws Exception {
    XCore core = layout.adsMogoCore;
    if (core == null) {
      return;
    }
    Field keyField = XCore.class.getDeclaredField("requestAdapterKey");
    Field mapField = XCore.class.getDeclaredField("adapterMap");
    keyField.setAccessible(true);
    mapField.setAccessible(true);
    Object key = keyField.get(core);
    Map<?, ?> map = (Map<?, ?>) mapField.get(core);
    WeakReference<?> ref = key == null ? null : (WeakReference<?>) map.get(key);
    Object adapter = ref == null ? null : ref.get();
    if (adapter == null || !loaded.add(adapter)) {
      return;
    }
    WebView web = null;
    for (Class<?> c = adapter.getClass(); c != null && web == null; c = c.getSuperclass()) {
      for (Field field : c.getDeclaredFields()) {
        if (web == null && WebView.class.isAssignableFrom(field.getType())) {
          field.setAccessible(true);
          web = (WebView) field.get(adapter);
        }
      }
    }
    ShadowWebView shadow = web == null ? null : shadowOf(web);
    Matcher onload = shadow == null || shadow.getLastLoadDataWithBaseURL() == null ? null
        : ONLOAD.matcher(shadow.getLastLoadDataWithBaseURL().data);
    if (onload == null || !onload.find()) {
      loaded.remove(adapter);
      return;
    }
    Object js = shadow.getJavascriptInterface(onload.group(1));
    js.getClass().getMethod(onload.group(2)).invoke(js);
  }

  private static boolean logged(String message) {
    return ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.equals(message));
  }

  /** Runs the main looper's due tasks and moves its clock on, so that frames are drawn. */
  private static void idle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
  }

  /** Runs the main looper, and plays the browser for the layouts' ads, until the condition holds. */
  private void await(String what, BooleanSupplier condition) throws Exception {
    long end = System.currentTimeMillis() + TIMEOUT_MS;
    while (System.currentTimeMillis() < end) {
      idle();
      for (XLayout layout : layouts) {
        runOnload(layout);
      }
      if (condition.getAsBoolean()) {
        return;
      }
      Thread.sleep(20);
    }
    throw new AssertionError("no " + what + " within " + TIMEOUT_MS + " ms; requests: " + server.requests());
  }

  /** Records the banner's callbacks; onCloseAd answers keepOnClose. */
  private static final class Recorder implements XListener {
    private final List<String> events = new ArrayList<>();
    private final boolean keepOnClose;

    Recorder(boolean keepOnClose) {
      this.keepOnClose = keepOnClose;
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
    public Class getCustomEvemtPlatformAdapterClass(XCustomEventPlatformEnum platform) {
      return null;
    }

    @Override
    public void onClickAd(String adName) {
      add("click " + adName);
    }

    @Override
    public boolean onCloseAd() {
      add("close");
      return keepOnClose;
    }

    @Override
    public void onCloseMogoDialog() {
    }

    @Override
    public void onFailedReceiveAd() {
      add("failed");
    }

    @Override
    public void onInitFinish() {
      add("init");
    }

    @Override
    public void onRealClickAd() {
      add("realclick");
    }

    @Override
    public void onReceiveAd(ViewGroup adView, String adName) {
      add("receive " + adName);
    }

    @Override
    public void onRequestAd(String adName) {
      add("request " + adName);
    }
  }
}
