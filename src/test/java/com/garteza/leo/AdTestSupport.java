/*
 * Base class for the SDK's Robolectric tests. One AdServer per test class is started on port 80
 * before the class and stopped after it. Before each test the SDK's static registry and ad switch
 * are reset and the server's request list is cleared; after it every banner, interstitial and
 * splash made through the helpers is cleared. Waits poll: each round runs the main looper over 20
 * ms of its clock, tests the condition, then sleeps 20 ms of real time, up to TIMEOUT_MS, so work
 * that background loads post to the main thread gets done. Helpers find views and private fields,
 * and two recorders keep the callbacks an adapter or the app's listener receives.
 */
package com.garteza.leo;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import ads.adapter.NetworkAdapterFactory;
import ads.adapter.XAdapter;
import ads.adapter.XCustomEventPlatformEnum;
import ads.splash.XSplash;
import ads.splash.XSplashListener;
import ads.util.XSplashMode;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import app.ads.controller.count.AdsCount;
import c.r.x.adview.XLayout;
import c.r.x.controller.listener.XCoreListener;
import c.r.x.controller.listener.XListener;
import c.r.x.itl.XConfigInterface;
import c.r.x.itl.XInterstitial;
import c.r.x.itl.XInterstitialListener;
import c.r.x.model.obj.Ration;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import stubserver.AdServer;

/**
 * What the SDK's tests share: the stand-in ad server for the test class (stubs/server, bound to
 * -Dstubserver.address), the SDK's static state reset around each test, the app's objects the test
 * makes (cleared after it), waits that run the main looper, and recorders of the SDK's callbacks.
 * A test class extends it (Robolectric applies no @ClassRule, so the server starts in @BeforeClass).
 */
public abstract class AdTestSupport {
  /**
   * The limit of every wait, in real time; a failed wait reports all requests the server holds.
   */
  protected static final long TIMEOUT_MS = 15000;

  protected static AdServer server;

  // The SDK holds activities weakly; the system keeps an app's activity alive, here this list.
  protected final List<Activity> activities = new ArrayList<>();
  /**
   * Filled by the helpers so clearAds can stop these objects after the test; objects made with new
   * outside the helpers are not cleared.
   */
  protected final List<XLayout> layouts = new ArrayList<>();
  protected final List<XInterstitial> interstitials = new ArrayList<>();
  protected final List<XSplash> splashes = new ArrayList<>();

  @BeforeClass
  public static void startServer() throws IOException {
    // Port 80 is the default for http URLs that name no port.
    server = AdServer.start(80);
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  @Before
  public void resetSdkState() {
    // Clears the static registry of configuration centers, so no center from an earlier test is
    // reused.
    XConfigCenter.registry.clear();
    // An earlier test may have switched all ads off.
    XLayout.setAllADEnable(true);
    // Request checks then see only this test's traffic.
    server.clearRequests();
  }

  @After
  public void clearAds() {
    // Stops each banner, interstitial and splash the test made, so none keeps working into the
    // next test.
    for (XLayout layout : layouts) {
      layout.clearThread();
    }
    for (XInterstitial interstitial : interstitials) {
      interstitial.clear();
    }
    for (XSplash splash : splashes) {
      splash.clearThread();
    }
    // Then the static state shared by all banners and adapters; the empty adapter list also keeps
    // awaitAdapter from returning an earlier test's adapter.
    XLayout.clear();
    XAdapter.mogoAdapterList.clear();
  }

  // ---- the app's objects ----

  protected Activity newActivity() {
    return newActivity(Activity.class);
  }

  protected <T extends Activity> T newActivity(Class<T> type) {
    // setup() takes the activity through create, start, resume and visible, so views can be
    // attached to it.
    T activity = Robolectric.buildActivity(type).setup().get();
    activities.add(activity);
    return activity;
  }

  protected XInterstitial newInterstitial(Activity activity, String appKey, XInterstitialListener listener) {
    XInterstitial interstitial = new XInterstitial(activity, appKey);
    // The listener is set after construction, as an app sets it.
    interstitial.setXInterstitialListener(listener);
    interstitials.add(interstitial);
    return interstitial;
  }

  /** As the app starts it: a full-screen splash with the app key, the listener set after. */
  protected XSplash newSplash(Activity activity, String appKey, XSplashListener listener) {
    XSplash splash = new XSplash(activity, appKey, XSplashMode.FULLSCREEN);
    splash.setXSplashListener(listener);
    splashes.add(splash);
    return splash;
  }

  /** A banner for the app key, once its configuration is in (XCore runs then). */
  protected XLayout newConfiguredLayout(Activity activity, String appKey) throws InterruptedException {
    XLayout layout = new XLayout(activity, appKey);
    layouts.add(layout);
    // Returns only with the configuration in, so adapters and cores built afterwards see it.
    awaitConfiguration(layout);
    return layout;
  }

  /** The banner in the activity's content, as an app places it. */
  protected XLayout placeInContent(Activity activity, XLayout layout) {
    // A new FrameLayout replaces the activity's content, holding the banner full width and
    // wrap-content high.
    FrameLayout content = new FrameLayout(activity);
    content.addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.WRAP_CONTENT));
    activity.setContentView(content);
    layouts.add(layout);
    return layout;
  }

  /**
   * The window manager's word that the app's window is visible, which Robolectric does not give
   * by itself (its windows stay at window visibility GONE): the banner rotates only in a visible
   * window.
   */
  protected static void showWindow(Activity activity) {
    activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
  }

  /** A ration of the network type with the key, as a configuration gives it. */
  protected static Ration ration(String nid, int type, String name, String key) {
    // Only these four fields are set; the rest keep Ration's defaults.
    Ration ration = new Ration();
    ration.nid = nid;
    ration.type = type;
    ration.name = name;
    ration.key = key;
    return ration;
  }

  /** Builds and starts the adapter for a ration of the type and key, named after its type. */
  protected static XAdapter startAdapter(XConfigInterface container, int type, String key,
      CoreRecorder core) {
    // For example, type 27 with key k gives nid "http-test-27" and the name "http 27".
    return startAdapter(container, ration("http-test-" + type, type, "http " + type, key), core);
  }

  /** Builds the adapter for the ration as the cores do, and starts its request; it reports to core. */
  protected static XAdapter startAdapter(XConfigInterface container, Ration ration, CoreRecorder core) {
    // The third argument tells the factory whether the container is a banner.
    XAdapter adapter = NetworkAdapterFactory.createAdapter(container, ration.clone(),
        container instanceof XLayout);
    assertNotNull("no adapter for type " + ration.type, adapter);
    if (container instanceof XLayout) {
      // Only a banner gets an AdsCount, built on the layout's context.
      adapter.setAdCount(new AdsCount(((XLayout) container).getContext()));
    }
    adapter.setXCoreListener(core);
    // handle() starts the request; the result arrives at the CoreRecorder.
    adapter.handle();
    return adapter;
  }

  // ---- waits ----

  /** Runs the main looper's due tasks and moves its clock on, so that frames are drawn. */
  protected static void idle() {
    // idleFor moves the paused main looper's clock on by 20 ms and runs the tasks that become due,
    // animation frames included.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
  }

  /** Runs the main looper, its clock moving with the wait, until the condition holds. */
  protected static void await(String what, BooleanSupplier condition) throws InterruptedException {
    // Turns true into a value and false into null, so awaitValue's loop also serves boolean
    // conditions.
    awaitValue(what, () -> condition.getAsBoolean() ? Boolean.TRUE : null);
  }

  /** Runs the main looper, its clock moving with the wait, until the probe gives a value. */
  protected static <T> T awaitValue(String what, Supplier<T> probe) throws InterruptedException {
    long end = System.currentTimeMillis() + TIMEOUT_MS;
    // Each round runs the looper before probing, so tasks posted by background threads are done
    // first; the sleep gives those threads real time to progress.
    while (System.currentTimeMillis() < end) {
      idle();
      T value = probe.get();
      if (value != null) {
        return value;
      }
      Thread.sleep(20);
    }
    // The failure lists every request the server holds, to show how far the flow got.
    throw new AssertionError("no " + what + " within " + TIMEOUT_MS + " ms; requests: " + server.requests());
  }

  /** Runs the main looper until the server has a matching request. */
  protected static AdServer.Request awaitRequest(String what, Predicate<AdServer.Request> match)
      throws InterruptedException {
    return awaitValue(what, () -> {
      try {
        // A wait of 0 here, because awaitValue's loop does the waiting and runs the looper between
        // tries.
        return server.awaitRequest(match, 0);
      } catch (InterruptedException e) {
        // Restores the interrupt flag, which catching the exception cleared, and counts the round
        // as no match.
        Thread.currentThread().interrupt();
        return null;
      }
    });
  }

  /** The adapter of this class among the live ones, once the condition holds for it. */
  protected static <T extends XAdapter> T awaitAdapter(Class<T> type, Predicate<T> condition)
      throws InterruptedException {
    return awaitValue("the " + type.getSimpleName(), () -> {
      // Walks a copy of the static list, which adapters may join or leave while the loop runs.
      for (Object each : new ArrayList<Object>(XAdapter.mogoAdapterList)) {
        if (type.isInstance(each) && condition.test(type.cast(each))) {
          return type.cast(each);
        }
      }
      return null;
    });
  }

  protected static Dialog awaitDialog() throws InterruptedException {
    // The latest dialog must also be showing; one that was opened and then closed does not count.
    await("the ad's dialog", () -> ShadowDialog.getLatestDialog() != null
        && ShadowDialog.getLatestDialog().isShowing());
    return ShadowDialog.getLatestDialog();
  }

  /** Waits until the layout's configuration is in (XCore runs then). */
  protected static void awaitConfiguration(XLayout layout) throws InterruptedException {
    // The center alone is not enough; its current configuration data must be set as well.
    await("the layout's configuration", () -> layout.getXConfigCenter() != null
        && layout.getXConfigCenter().adsMogoConfigDataList.getCurConfigData() != null);
  }

  /** Waits for the interstitial's core, set once its configuration is in. */
  protected static void awaitConfiguration(XInterstitial interstitial) throws InterruptedException {
    // Read by reflection, since this helper lives outside XInterstitial's package.
    await("the configuration", () -> readField(interstitial, "core") != null);
  }

  // ---- views, fields, logs ----

  /** The first view of the type in the tree (its root included); null if none. */
  protected static <T extends View> T find(View root, Class<T> type) {
    return find(root, type, view -> true);
  }

  /** The first view of the type in the tree (its root included) that meets the condition; null if none. */
  protected static <T extends View> T find(View root, Class<T> type, Predicate<T> condition) {
    // Depth first, each parent before its children and children in index order; the first match in
    // that order is returned.
    if (type.isInstance(root) && condition.test(type.cast(root))) {
      return type.cast(root);
    }
    if (root instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) root;
      for (int i = 0; i < group.getChildCount(); i++) {
        T found = find(group.getChildAt(i), type, condition);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** The page the web view was given last (its HTML), or else the URL it loaded last. */
  protected static String loadedHtml(WebView web) {
    ShadowWebView shadow = shadowOf(web);
    // Prefers HTML given through loadDataWithBaseURL; only when none was given does it return the
    // last loaded URL.
    return shadow.getLastLoadDataWithBaseURL() != null
        ? shadow.getLastLoadDataWithBaseURL().data : shadow.getLastLoadedUrl();
  }

  /** What the web view tells its client when its page has loaded. */
  protected static void pageFinished(WebView web) {
    // Calls the client's onPageFinished directly, with about:blank as the URL.
    shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
  }

  /** The value of the owner's field with that name, however private, from its class or a superclass. */
  protected static Object readField(Object owner, String name) {
    // Walks up from the runtime class, so a field declared in a superclass is found; the first
    // class declaring the name wins.
    for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
      try {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
      } catch (NoSuchFieldException e) {
        // on to the superclass
      } catch (IllegalAccessException e) {
        throw new AssertionError(e);
      }
    }
    // Reached only when no class up to Object declares the name.
    throw new AssertionError("no field " + name + " in " + owner.getClass());
  }

  protected static boolean mainActivityLogged(String message) {
    // An exact message match under the MainActivity tag.
    return ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.equals(message));
  }

  // ---- recorders ----

  /** Records what an adapter reports to its core. */
  public static final class CoreRecorder implements XCoreListener {
    /**
     * Written by the adapter's callbacks and read by the test's polling; volatile so the polling
     * sees the latest write from any thread.
     */
    public volatile boolean succeeded;
    public volatile boolean failed;
    public volatile int type;
    public volatile ViewGroup view;

    @Override
    public void ErrorPlayEnd() {
    }

    @Override
    public void playEnd() {
    }

    @Override
    public void requestAdFail(ViewGroup view) {
      failed = true;
    }

    @Override
    public void requestAdSuccess(ViewGroup view, int adType) {
      this.type = adType;
      this.view = view;
      succeeded = true;
    }

    @Override
    public void requestAdSuccess(ViewGroup view, int adType, int width, int height) {
      // The sized success is recorded like the plain one; width and height are dropped.
      requestAdSuccess(view, adType);
    }
  }

  /**
   * What the app is told by its banner, interstitial or splash, as events ("request house",
   * "show s2s interstitial", "close false", "succeed", ...). The banner's close button and the
   * interstitial's close button and BACK answer keep.
   */
  public static class ListenerRecorder implements XListener, XInterstitialListener, XSplashListener {
    /**
     * Guarded by this object's lock through the synchronized methods; events() hands out a copy,
     * so callers can stream it while callbacks add.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * The answer to the banner's onCloseAd and the interstitial's close button; volatile so a test
     * can change it between clicks.
     */
    public volatile boolean keep;

    public ListenerRecorder() {
    }

    public ListenerRecorder(boolean keep) {
      this.keep = keep;
    }

    protected synchronized void add(String event) {
      events.add(event);
    }

    public synchronized List<String> events() {
      return new ArrayList<>(events);
    }

    public synchronized boolean has(String event) {
      return events.contains(event);
    }

    /** How many events start with the prefix. */
    public synchronized int count(String prefix) {
      // A prefix match: "click " counts "click s2s interstitial", and the banner's and
      // interstitial's clicks share that prefix.
      return (int) events.stream().filter(e -> e.startsWith(prefix)).count();
    }

    @Override
    public Class getCustomEvemtPlatformAdapterClass(XCustomEventPlatformEnum platform) {
      // No custom event platform adapter is offered.
      return null;
    }

    // The banner's listener.

    @Override
    public void onClickAd(String adName) {
      add("click " + adName);
    }

    @Override
    public boolean onCloseAd() {
      add("close");
      // Returns keep, as the interstitial's close button does.
      return keep;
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

    // The interstitial's listener.

    @Override
    public void onShowInterstitialScreen(String adName) {
      add("show " + adName);
    }

    @Override
    public boolean onInterstitialStaleDated(String adName) {
      add("stale " + adName);
      // Answers false for every stale-dated ad.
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
      // true leaves the ad showing, false lets it close, as closeButtonAsksTheListenerFirst
      // checks.
      return keep;
    }

    @Override
    public void onInterstitialCloseAd(boolean isAutomatic) {
      // Records the flag, e.g. "close false" for a close by the user.
      add("close " + isAutomatic);
    }

    @Override
    public View onInterstitialGetView() {
      // No view is supplied.
      return null;
    }

    // The splash's listener.

    @Override
    public void onSplashSucceed() {
      add("succeed");
    }

    @Override
    public void onSplashClickAd(String name) {
      // The splash's click events carry no name, unlike the banner's and the interstitial's.
      add("click");
    }

    @Override
    public void onSplashRealClickAd(String name) {
      add("realclick");
    }

    @Override
    public void onSplashError(String message) {
      add("error");
    }

    @Override
    public void onSplashClose() {
      add("close");
    }
  }
}
