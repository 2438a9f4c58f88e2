package c.r.x.adp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
import android.widget.TextView;
import c.r.x.adp.a2.AXdXCXhXiXnXaVideoApiAdapter;
import c.r.x.adp.a2.AXdXCXhXiXnXaXInterstitalApiAdapter;
import c.r.x.adp.a2.YcmBannerApiAdapter;
import c.r.x.adview.XLayout;
import c.r.x.controller.listener.XCoreListener;
import c.r.x.itl.XInterstitial;
import c.r.x.itl.XInterstitialCore;
import c.r.x.itl.XInterstitialListener;
import c.r.x.model.obj.Ration;
import java.io.IOException;
import java.time.Duration;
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
import org.robolectric.shadows.ShadowDialog;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import stubserver.AdServer;

/**
 * The ad networks shown through an outside SDK (stand-ins in stubs/sdk), per network type (29,
 * 107, 21) and form. Interstitial and splash as the app meets them: an XInterstitial or XSplash
 * whose app key's configuration (stubs/config/sdk29.json, sdk107.json, sdk21.json) gives one
 * ration of the type; the core builds the adapter through NetworkAdapterFactory, the stand-in's
 * placeholder shows in its dialog or on the splash, and the app's listener is told. Banners (the
 * banner core is not driven here): the adapter is built through the factory on an XLayout, as
 * XCore builds it, and reports its view with success to a core listener. The video adapter (ad
 * type 8, which no public class asks for) is built through the factory as the interstitial core
 * builds it.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkAdaptersTest {
  private static final long TIMEOUT_MS = 15000;

  private static AdServer server;

  // The SDK holds activities weakly; the system keeps an app's activity alive, here this list.
  private final List<Activity> activities = new ArrayList<>();
  private final List<XLayout> layouts = new ArrayList<>();
  private final List<XInterstitial> interstitials = new ArrayList<>();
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
    XLayout.setAllADEnable(true);
    server.clearRequests();
  }

  @After
  public void tearDown() {
    for (XLayout layout : layouts) {
      layout.clearThread();
    }
    for (XInterstitial interstitial : interstitials) {
      interstitial.clear();
    }
    for (XSplash splash : splashes) {
      splash.clearThread();
    }
    XLayout.clear();
    XAdapter.mogoAdapterList.clear();
  }

  // ---- type 29 ----

  @Test
  public void type29BannerShowsInTheLayout() throws Exception {
    // The adapter hands its view to the core, which puts it in the layout.
    ViewGroup view = banner(29, "{\"PublisherId\":\"pub29\",\"PlacementId\":\"place29\"}",
        DomobAdapter.class, cn.domob.android.ads.DomobAdView.class);
    assertEquals("Banner ad place29", text(view));
  }

  @Test
  public void type29InterstitialShowsInItsDialog() throws Exception {
    Dialog dialog = interstitial("sdk29", "sdk29 interstitial", DomobInterstitialAdapter.class);
    assertEquals("Interstitial ad place-128", text(dialog.getWindow().getDecorView()));
  }

  @Test
  public void type29SplashShowsAndEnds() throws Exception {
    splash("sdk29", "Splash ad place-32");
  }

  // ---- type 107 ----

  @Test
  public void type107BannerShowsInTheLayout() throws Exception {
    // The adapter puts its view in the layout itself.
    ViewGroup view = banner(107, "{\"appid\":\"app107\",\"pid\":\"pid107\"}",
        GuangDianTongAdapter.class, com.qq.e.ads.AdView.class);
    assertEquals("Banner ad pid107", text(view));
    assertTrue(view.getParent() instanceof XLayout);
  }

  @Test
  public void type107InterstitialShowsInItsDialog() throws Exception {
    Dialog dialog = interstitial("sdk107", "sdk107 interstitial", GuangDianTongInterstitialAdapter.class);
    assertEquals("Interstitial ad pid-128", text(dialog.getWindow().getDecorView()));
  }

  @Test
  public void type107SplashShowsAndEnds() throws Exception {
    splash("sdk107", "Splash ad pid-32");
  }

  // ---- type 21 ----

  @Test
  public void type21BannerShowsInTheLayout() throws Exception {
    // The adapter puts its view in the layout itself.
    ViewGroup view = banner(21, "key21", YcmBannerApiAdapter.class,
        c.r.x.ycm.android.ads.api.AdView.class);
    assertEquals("Banner ad key21", text(view));
    assertTrue(view.getParent() instanceof XLayout);
  }

  @Test
  public void type21InterstitialShowsInItsDialog() throws Exception {
    Dialog dialog = interstitial("sdk21", "sdk21 interstitial", AXdXCXhXiXnXaXInterstitalApiAdapter.class);
    assertEquals("Interstitial ad key-sdk21-128", text(dialog.getWindow().getDecorView()));
  }

  @Test
  public void type21SplashShowsAndEnds() throws Exception {
    // YcmSplashApiAdapter's full-screen ad, laid over the activity.
    splash("sdk21", "Splash ad key-sdk21-32");
  }

  @Test
  public void type21VideoPlaysInItsDialog() throws Exception {
    Activity activity = newActivity();
    // The app key's configuration (stubs/config/sdkvideo.json) has no ration to show, so the
    // interstitial only serves as the adapter's container.
    XInterstitial interstitial = new XInterstitial(activity, "sdkvideo");
    Recorder recorder = new Recorder();
    interstitial.setXInterstitialListener(recorder);
    interstitials.add(interstitial);
    await("the configuration",
        () -> interstitial.getXConfigCenter().adsMogoConfigDataList.getCurConfigData() != null);
    interstitial.getXConfigCenter().setAdType(8);
    Ration ration = new Ration();
    ration.nid = "video-21";
    ration.type = 21;
    ration.name = "sdk21 video";
    ration.key = "key-video";
    XAdapter adapter = NetworkAdapterFactory.createAdapter(interstitial, ration.clone(), false);
    assertTrue(String.valueOf(adapter), adapter instanceof AXdXCXhXiXnXaVideoApiAdapter);
    CoreRecorder core = new CoreRecorder();
    adapter.setXCoreListener(core);
    adapter.setXInterstitialCore(new XInterstitialCore(interstitial));
    adapter.handle();
    await("the video's request result", () -> core.succeeded || core.failed);
    assertTrue("the video's request failed", core.succeeded);
    assertEquals(21, core.type);

    adapter.startVideo();
    Dialog dialog = awaitDialog();
    assertEquals("Video ad key-video", text(dialog.getWindow().getDecorView()));
    await("onShowInterstitialScreen", () -> recorder.has("show sdk21 video"));
  }

  // ---- helpers ----

  /**
   * A ration of the type and key for the banner, built through the factory on an XLayout and
   * started as XCore does; returns the view the adapter reports with its success.
   */
  private ViewGroup banner(int type, String key, Class<? extends XAdapter> adapterClass,
      Class<? extends ViewGroup> sdkView) throws InterruptedException {
    Activity activity = newActivity();
    XLayout layout = new XLayout(activity, "sdkbannerkey");
    layouts.add(layout);
    // XCore runs once the layout's configuration is in; so does this.
    await("the layout's configuration", () -> layout.getXConfigCenter() != null
        && layout.getXConfigCenter().adsMogoConfigDataList.getCurConfigData() != null);
    Ration ration = new Ration();
    ration.nid = "sdk-banner-" + type;
    ration.type = type;
    ration.name = "sdk" + type + " banner";
    ration.key = key;
    XAdapter adapter = NetworkAdapterFactory.createAdapter(layout, ration.clone(), true);
    assertTrue(String.valueOf(adapter), adapterClass.isInstance(adapter));
    CoreRecorder core = new CoreRecorder();
    adapter.setXCoreListener(core);
    adapter.handle();

    await("the banner's request result", () -> core.succeeded || core.failed);
    assertTrue("the banner's request failed", core.succeeded);
    assertEquals(type, core.type);
    assertTrue(String.valueOf(core.view), sdkView.isInstance(core.view));
    return core.view;
  }

  /** The app's interstitial with the key: preloaded by the adapter, then shown; returns its dialog. */
  private Dialog interstitial(String appKey, String adName, Class<? extends XAdapter> adapterClass)
      throws InterruptedException {
    Activity activity = newActivity();
    Recorder recorder = new Recorder();
    XInterstitial interstitial = new XInterstitial(activity, appKey);
    interstitial.setXInterstitialListener(recorder);
    interstitials.add(interstitial);

    await("the ready " + adapterClass.getSimpleName(), () -> new ArrayList<Object>(XAdapter.mogoAdapterList)
        .stream().anyMatch(a -> adapterClass.isInstance(a) && ((XAdapter) a).isRequestSucceed()));
    interstitial.showInterstitialAd(true);
    Dialog dialog = awaitDialog();
    await("onShowInterstitialScreen " + adName, () -> recorder.has("show " + adName));
    return dialog;
  }

  /** The app's splash with the key: the placeholder shows, the app is told, and it ends by itself. */
  private void splash(String appKey, String text) throws InterruptedException {
    Activity activity = newActivity();
    Recorder recorder = new Recorder();
    XSplash splash = new XSplash(activity, appKey, XSplashMode.FULLSCREEN);
    splash.setXSplashListener(recorder);
    splashes.add(splash);

    await("onSplashSucceed", () -> recorder.has("succeed"));
    View content = activity.findViewById(android.R.id.content);
    assertNotNull("the splash's placeholder is not on screen", findText(content, text));
    await("onSplashClose", () -> recorder.has("close"));
    assertEquals(List.of("succeed", "close"), recorder.events());
  }

  private static Dialog awaitDialog() throws InterruptedException {
    await("the ad's dialog", () -> ShadowDialog.getLatestDialog() != null
        && ShadowDialog.getLatestDialog().isShowing());
    return ShadowDialog.getLatestDialog();
  }

  /** The text of the first TextView in the view. */
  private static String text(View view) {
    TextView text = find(view, TextView.class);
    assertNotNull("no text in " + view, text);
    return text.getText().toString();
  }

  private static TextView findText(View view, String text) {
    if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
      return (TextView) view;
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        TextView found = findText(group.getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private Activity newActivity() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    activities.add(activity);
    return activity;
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

  /** Runs the main looper in step with the clock until the condition holds. */
  private static void await(String what, BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + TIMEOUT_MS;
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      if (condition.getAsBoolean()) {
        return;
      }
      Thread.sleep(20);
    }
    throw new AssertionError("no " + what + " within " + TIMEOUT_MS + " ms; requests: " + server.requests());
  }

  /** Records what an adapter reports to its core. */
  private static final class CoreRecorder implements XCoreListener {
    volatile boolean succeeded;
    volatile boolean failed;
    volatile int type;
    volatile ViewGroup view;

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
      requestAdSuccess(view, adType);
    }
  }

  /** What the app is told by its interstitial and its splash. */
  private static final class Recorder implements XInterstitialListener, XSplashListener {
    private final List<String> events = new ArrayList<>();

    private synchronized void add(String event) {
      events.add(event);
    }

    synchronized List<String> events() {
      return new ArrayList<>(events);
    }

    synchronized boolean has(String event) {
      return events.contains(event);
    }

    @Override
    public Class getCustomEvemtPlatformAdapterClass(XCustomEventPlatformEnum platform) {
      return null;
    }

    @Override
    public void onShowInterstitialScreen(String adName) {
      add("show " + adName);
    }

    @Override
    public boolean onInterstitialStaleDated(String adName) {
      return false;
    }

    @Override
    public void onInterstitialRealClickAd(String adName) {
    }

    @Override
    public void onInterstitialClickAd(String adName) {
    }

    @Override
    public boolean onInterstitialClickCloseButton() {
      return false;
    }

    @Override
    public void onInterstitialCloseAd(boolean isAutomatic) {
      add("itlclose");
    }

    @Override
    public View onInterstitialGetView() {
      return null;
    }

    @Override
    public void onSplashClickAd(String name) {
    }

    @Override
    public void onSplashClose() {
      add("close");
    }

    @Override
    public void onSplashError(String message) {
      add("error");
    }

    @Override
    public void onSplashRealClickAd(String name) {
    }

    @Override
    public void onSplashSucceed() {
      add("succeed");
    }
  }
}
