package ads.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import c.r.x.adview.XLayout;
import c.r.x.controller.listener.XCoreListener;
import c.r.x.controller.listener.XListener;
import c.r.x.itl.XConfigInterface;
import c.r.x.itl.XInterstitial;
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
 * App-supplied ad networks ("custom events"): the app subclasses XBannerCustomEventPlatformAdapter
 * or XInterstitialCustomEventPlatformAdapter and returns the subclass from its listener's
 * getCustomEvemtPlatformAdapterClass. The interstitial as the app meets it: the configuration of
 * the app key "customevent" (stubs/config/customevent.json) gives it a ration of type 82, keyed by
 * a JSON object with APPID-1 and APPID-2; its core builds the app's subclass, which shows its ad.
 * The banner (its core is not driven here): a ration of type 81 built through the factory on the
 * app's XLayout, as XCore builds it.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomEventTest {
  private static final String APP_KEY = "customevent";
  private static final long TIMEOUT_MS = 15000;

  private static AdServer server;

  // The SDK holds activities weakly; the system keeps an app's activity alive, here this list.
  private final List<Activity> activities = new ArrayList<>();
  private final List<XLayout> layouts = new ArrayList<>();
  private final List<XInterstitial> interstitials = new ArrayList<>();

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
    AppBannerNetwork.last = null;
    AppInterstitialNetwork.last = null;
  }

  @After
  public void tearDown() {
    for (XLayout layout : layouts) {
      layout.clearThread();
    }
    for (XInterstitial interstitial : interstitials) {
      interstitial.clear();
    }
    XLayout.clear();
    XAdapter.mogoAdapterList.clear();
  }

  @Test
  public void appBannerNetworkIsBuiltAndShown() throws Exception {
    // The banner core is not driven here: a ration of type 81 is built through the factory on the
    // app's XLayout and started, as XCore does.
    Activity activity = newActivity();
    Recorder recorder = new Recorder();
    XLayout layout = new XLayout(activity, APP_KEY);
    layout.setXListener(recorder);
    layouts.add(layout);
    // XCore runs once the layout's configuration is in; so does this.
    await("the layout's configuration", () -> layout.getXConfigCenter() != null
        && layout.getXConfigCenter().adsMogoConfigDataList.getCurConfigData() != null);
    Ration ration = new Ration();
    ration.nid = "custom-2";
    ration.type = 81;
    ration.name = "app banner network";
    ration.key = "{\"APPID-1\":\"one-customevent\",\"APPID-2\":\"two-2\"}";
    XAdapter adapter = NetworkAdapterFactory.createAdapter(layout, ration.clone(), true);
    assertTrue(String.valueOf(adapter), adapter instanceof AppBannerNetwork);
    assertEquals(List.of(XCustomEventPlatformEnum.XCustomEventPlatform_1), recorder.platforms);
    CoreRecorder core = new CoreRecorder();
    adapter.setXCoreListener(core);
    adapter.handle();

    await("the banner's request result", () -> core.view != null || core.failed);
    AppBannerNetwork network = (AppBannerNetwork) adapter;
    assertEquals(81, core.type);
    assertEquals("one-customevent", network.appId1);
    assertEquals("two-2", network.appId2);
    assertSame(activity, network.activity);
    // The app's ad view is in the layout, and is the view reported with the success.
    assertSame(layout, core.view.getParent());
    assertTrue("the app's ad is not in the layout", contains(layout, network.adView));
    assertTrue(contains(core.view, network.adView));
    assertEquals("App banner one-customevent", network.adView.getText().toString());
  }

  @Test
  public void appInterstitialNetworkIsBuiltShownAndClosed() throws Exception {
    Activity activity = newActivity();
    Recorder recorder = new Recorder();
    XInterstitial interstitial = new XInterstitial(activity, APP_KEY);
    interstitial.setXInterstitialListener(recorder);
    interstitials.add(interstitial);

    await("the app's interstitial network ready", () -> AppInterstitialNetwork.last != null
        && AppInterstitialNetwork.last.isRequestSucceed());
    AppInterstitialNetwork network = AppInterstitialNetwork.last;
    assertEquals(XCustomEventPlatformEnum.XCustomEventPlatform_2, recorder.platforms.get(0));
    assertEquals("one-customevent", network.appId1);
    assertEquals("two-128", network.appId2);

    interstitial.showInterstitialAd(true);
    await("the app's dialog", () -> network.dialog != null && network.dialog.isShowing());
    assertSame(network.dialog, ShadowDialog.getLatestDialog());
    await("onShowInterstitialScreen", () -> recorder.has("show app interstitial network"));
    TextView ad = (TextView) network.dialog.findViewById(android.R.id.text1);
    assertEquals("App interstitial one-customevent", ad.getText().toString());

    network.dialog.dismiss();
    await("onInterstitialCloseAd", () -> recorder.has("close false"));
  }

  // ---- the app's networks, as an app writes them ----

  /** The app's banner network: its "SDK" answers at once with a text view. */
  public static class AppBannerNetwork extends XBannerCustomEventPlatformAdapter {
    static volatile AppBannerNetwork last;
    String appId1;
    String appId2;
    Activity activity;
    TextView adView;

    public AppBannerNetwork(XConfigInterface configInterface, Ration ration) {
      super(configInterface, ration);
      last = this;
    }

    @Override
    public void startRequestBannerAd() {
      appId1 = getAPPID_1();
      appId2 = getAPPID_2();
      activity = getXActivity();
      adView = new TextView(activity);
      adView.setText("App banner " + appId1);
      FrameLayout frame = new FrameLayout(activity);
      frame.addView(adView);
      addAdView(frame);
      notifyAdsmogoAdRequestAdSuccess();
    }

    @Override
    public void onFinishClearCache() {
    }
  }

  /** The app's interstitial network: ready at once; shows its ad in a dialog of its own. */
  public static class AppInterstitialNetwork extends XInterstitialCustomEventPlatformAdapter {
    static volatile AppInterstitialNetwork last;
    String appId1;
    String appId2;
    volatile Dialog dialog;

    public AppInterstitialNetwork(XConfigInterface configInterface, Ration ration) {
      super(configInterface, ration);
      last = this;
    }

    @Override
    public void startRequestInterstitialAd() {
      appId1 = getAPPID_1();
      appId2 = getAPPID_2();
      notifyAdsmogoAdRequestAdSuccess();
    }

    @Override
    public void startShowInterstitialAd() {
      Activity activity = getCurrActivity();
      TextView ad = new TextView(activity);
      ad.setId(android.R.id.text1);
      ad.setText("App interstitial " + appId1);
      dialog = new Dialog(activity);
      dialog.setContentView(ad);
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface d) {
          notifyAdsmogoAdCloseed();
        }
      });
      dialog.show();
      notifyAdsmogoAdShowSuccess();
    }

    @Override
    public void onFinishClearCache() {
    }
  }

  // ---- helpers ----

  private Activity newActivity() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    activities.add(activity);
    return activity;
  }

  private static boolean contains(View view, View target) {
    if (view == target) {
      return true;
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        if (contains(group.getChildAt(i), target)) {
          return true;
        }
      }
    }
    return false;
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
    volatile ViewGroup view;
    volatile int type;
    volatile boolean failed;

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
    }

    @Override
    public void requestAdSuccess(ViewGroup view, int adType, int width, int height) {
      requestAdSuccess(view, adType);
    }
  }

  /** The app's listener: names its networks and records what it is told. */
  private static final class Recorder implements XListener, XInterstitialListener {
    final List<XCustomEventPlatformEnum> platforms = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final List<String> events = new java.util.concurrent.CopyOnWriteArrayList<>();

    boolean has(String event) {
      return events.contains(event);
    }

    @Override
    public Class getCustomEvemtPlatformAdapterClass(XCustomEventPlatformEnum platform) {
      platforms.add(platform);
      switch (platform) {
        case XCustomEventPlatform_1:
          return AppBannerNetwork.class;
        case XCustomEventPlatform_2:
          return AppInterstitialNetwork.class;
        default:
          return null;
      }
    }

    @Override
    public void onClickAd(String adName) {
    }

    @Override
    public boolean onCloseAd() {
      return false;
    }

    @Override
    public void onCloseMogoDialog() {
    }

    @Override
    public void onFailedReceiveAd() {
      events.add("failed");
    }

    @Override
    public void onInitFinish() {
    }

    @Override
    public void onRealClickAd() {
    }

    @Override
    public void onReceiveAd(ViewGroup adView, String adName) {
      events.add("receive " + adName);
    }

    @Override
    public void onRequestAd(String adName) {
      events.add("request " + adName);
    }

    @Override
    public void onShowInterstitialScreen(String adName) {
      events.add("show " + adName);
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
      events.add("close " + isAutomatic);
    }

    @Override
    public View onInterstitialGetView() {
      return null;
    }
  }
}
