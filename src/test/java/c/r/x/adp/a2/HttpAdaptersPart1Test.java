package c.r.x.adp.a2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ads.adapter.NetworkAdapterFactory;
import ads.adapter.XAdapter;
import ads.adapter.XCustomEventPlatformEnum;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import app.ads.controller.count.AdsCount;
import c.r.x.adview.XLayout;
import c.r.x.controller.listener.XCoreListener;
import c.r.x.itl.XConfigInterface;
import c.r.x.itl.XInterstitial;
import c.r.x.itl.XInterstitialListener;
import c.r.x.model.obj.Ration;
import com.garteza.leo.PageLoadingWebViewShadow;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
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
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import stubserver.AdServer;

/**
 * The HTTP ad networks of ration types 66, 70, 60, 115 and 46 against the stand-in ad server.
 * Banners: each adapter as XCore builds it (NetworkAdapterFactory on an XLayout whose app key's
 * configuration, stubs/config/httpbannerkey.json, has only a ration of weight 0, so the layout
 * rotates nothing by itself) for a ration of its type; the served
 * ad reaches the adapter's web view and the adapter reports success to the core. Interstitials:
 * an XInterstitial whose app key's configuration (stubs/config/httpitl*.json) gives one ration of
 * the type, shown in the interstitial's dialog. Then each adapter on an answer it refuses.
 * Web views report their page loads (PageLoadingWebViewShadow).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageLoadingWebViewShadow.class)
public class HttpAdaptersPart1Test {
  private static final String BANNER_KEY = "httpbannerkey";
  private static final long TIMEOUT_MS = 15000;

  private static AdServer server;

  private Activity activity;
  private XLayout layout;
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
  public void setUp() throws InterruptedException {
    XConfigCenter.registry.clear();
    server.clearRequests();
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    layout = new XLayout(activity, BANNER_KEY);
    await("the layout's configuration", () -> layout.getXConfigCenter() != null
        && layout.getXConfigCenter().adsMogoConfigDataList.getCurConfigData() != null);
  }

  @After
  public void tearDown() {
    layout.clearThread();
    for (XInterstitial interstitial : interstitials) {
      interstitial.clear();
    }
    XAdapter.mogoAdapterList.clear();
  }

  @Test
  public void apiBannerShowsTheServedAd() throws Exception {
    Core core = new Core();
    APIAdapter adapter = (APIAdapter) request(layout, 66, "app66", core);
    AdServer.Request request = awaitRequest("the ad request", r -> r.path().equals("/ad.mh"));
    assertEquals("api.adlumo.example", request.host());
    assertEquals("app66", request.param("appid"));

    await("success", () -> core.view != null);
    assertSame(adapter.webView, core.view);
    assertEquals(66, core.type);
    assertTrue(html(adapter.webView).contains("src='http://api.adlumo.example/img/320x50/app66.png'"));
    assertEquals("api-session-app66", adapter.sessionId);
  }

  @Test
  public void htmlBannerShowsTheServedAd() throws Exception {
    Core core = new Core();
    XAdapter adapter = request(layout, 70, "slot70", core);
    AdServer.Request request = awaitRequest("the ad request", r -> r.path().equals("/ad"));
    assertEquals("api.htmlbanner.example", request.host());
    assertEquals("slot70", request.param("slot"));

    await("success", () -> core.view != null);
    assertEquals(70, core.type);
    assertTrue(html((WebView) core.view).contains("HTML banner for slot70"));
    assertTrue(html((WebView) core.view).contains("http://api.htmlbanner.example/img/320x50/slot70.png"));
  }

  @Test
  public void formPostBannerShowsTheServedAd() throws Exception {
    Core core = new Core();
    AXdXuXuAdapter adapter = (AXdXuXuAdapter) request(layout, 60, "app60,second60", core);
    AdServer.Request request = awaitRequest("the ad request", r -> r.path().equals("/v1/adlist"));
    assertEquals("api.adcome.cn", request.host());
    assertEquals("POST", request.method());
    assertTrue(request.body(), request.body().contains("appid=app60"));

    await("success", () -> core.view != null);
    assertEquals(60, core.type);
    assertEquals("ad-app60", adapter.adResponse.getAdid());
    assertTrue(html((WebView) core.view).contains("http://api.adcome.cn/img/320x50/app60.png"));
  }

  @Test
  public void dispatchBannerSucceedsOnceItsImageLoads() throws Exception {
    Core core = new Core();
    BeiJingMobileApiAdapter adapter = (BeiJingMobileApiAdapter) request(layout, 115, "app115", core);
    AdServer.Request request = awaitRequest("the ad request", r -> r.path().equals("/dispatch"));
    assertEquals("app.4mp.cn", request.host());
    assertEquals("app115", request.param("appid"));
    assertEquals("320", request.param("aw"));

    await("the ad's web view", () -> adapter.webView != null);
    assertTrue(html(adapter.webView).contains("src='http://app.4mp.cn/img/320x50/app115.png'"));
    assertNull(core.view);
    // What the browser does when the image has loaded: the img tag's onload.
    ((BeiJingMobileApiAdapter.MyJavaScriptInterface)
        shadowOf(adapter.webView).getJavascriptInterface("javaScriptInterface")).adsmogoImageOnload();
    await("success", () -> core.view != null);
    assertSame(adapter.webView, core.view);
    assertEquals(115, core.type);
    assertNotNull(awaitRequest("the display tracker", r -> r.path().equals("/track/display")));
  }

  @Test
  public void squeryBannerShowsTheServedAd() throws Exception {
    Core core = new Core();
    LXmXMXoXbAPIAdapter adapter = (LXmXMXoXbAPIAdapter) request(layout, 46,
        "{\"accountId\":\"acc46\",\"adunit\":\"unit46\"}", core);
    AdServer.Request request = awaitRequest("the ad request", r -> r.path().equals("/squeryad"));
    assertEquals("adserving.immob.cn", request.host());
    assertEquals("acc46", request.param("accountId"));
    assertEquals("unit46", request.param("adunit"));

    await("success", () -> core.view != null);
    assertSame(adapter.webView, core.view);
    assertEquals(46, core.type);
    assertTrue(html(adapter.webView).contains("http://adserving.immob.cn/img/320x50/acc46-unit46.png"));
    assertNotNull(awaitRequest("the beacon", r -> r.path().equals("/track/beacon")));
  }

  @Test
  public void dispatchInterstitialShowsTheServedAdInItsDialog() throws Exception {
    Shows shows = new Shows();
    XInterstitial interstitial = newInterstitial("httpitl115", shows);
    AdServer.Request request = awaitRequest("the ad request", r -> r.path().equals("/dispatch"));
    assertEquals("httpitl115", request.param("appid"));
    assertEquals("2", request.param("adspacetype"));

    BeiJingMobileInterstitialApiAdapter[] adapter = new BeiJingMobileInterstitialApiAdapter[1];
    await("the ad's web view", () -> {
      for (Object each : new ArrayList<Object>(XAdapter.mogoAdapterList)) {
        if (each instanceof BeiJingMobileInterstitialApiAdapter
            && ((BeiJingMobileInterstitialApiAdapter) each).webView != null) {
          adapter[0] = (BeiJingMobileInterstitialApiAdapter) each;
        }
      }
      return adapter[0] != null;
    });
    ((BeiJingMobileInterstitialApiAdapter$MyJavaScriptInterface)
        shadowOf(adapter[0].webView).getJavascriptInterface("javaScriptInterface")).adsmogoImageOnload();
    interstitial.showInterstitialAd(true);
    Dialog dialog = awaitDialog();
    WebView web = find(dialog.getWindow().getDecorView(), WebView.class);
    assertSame(adapter[0].webView, web);
    assertTrue(html(web).contains("http://app.4mp.cn/img/"));
    assertTrue(html(web).contains("/httpitl115.png"));
    await("onShowInterstitialScreen", () -> shows.names.contains("beijing interstitial"));
  }

  @Test
  public void squeryInterstitialShowsTheServedAdInItsDialog() throws Exception {
    Shows shows = new Shows();
    XInterstitial interstitial = newInterstitial("httpitl46", shows);
    AdServer.Request request = awaitRequest("the ad request", r -> r.path().equals("/squeryad"));
    assertEquals("acc", request.param("accountId"));
    assertEquals("httpitl46", request.param("adunit"));
    assertEquals("8", request.param("adformat"));

    interstitial.showInterstitialAd(true);
    Dialog dialog = awaitDialog();
    WebView web = find(dialog.getWindow().getDecorView(), WebView.class);
    assertNotNull("the dialog shows no web view", web);
    assertTrue(html(web).contains("/acc-httpitl46.png"));
    await("onShowInterstitialScreen", () -> shows.names.contains("lm interstitial"));
  }

  @Test
  public void eachAdapterFailsOnAnAnswerItRefuses() throws Exception {
    // Banners: "{}" (no image, no text), an empty page, an error result, status "204",
    // statuscode 204.
    Object[][] banners = {
        {66, "noad66"}, {70, "noad70"}, {60, "noad60,second"}, {115, "noad115"},
        {46, "{\"accountId\":\"acc\",\"adunit\":\"noad46\"}"}};
    for (Object[] banner : banners) {
      Core core = new Core();
      request(layout, (Integer) banner[0], (String) banner[1], core);
      await("the failure of type " + banner[0], () -> core.failed);
      assertNull(core.view);
    }

    // Interstitials, built as XInterstitialCore builds them, on an app key without configuration.
    XInterstitial interstitial = newInterstitial("httpitlnone", new Shows());
    Object[][] itls = {{115, "noad115"}, {46, "{\"accountId\":\"acc\",\"adunit\":\"noad46\"}"}};
    for (Object[] itl : itls) {
      Core core = new Core();
      XAdapter adapter = request(interstitial, (Integer) itl[0], (String) itl[1], core);
      await("the failure of interstitial type " + itl[0], () -> core.failed);
      assertTrue(adapter instanceof BeiJingMobileInterstitialApiAdapter
          || adapter instanceof LXmXMXoXbInterstitialAPIAdapter);
    }
    assertEquals(2, server.requests().stream()
        .filter(r -> r.query() != null && r.query().contains("noad115")).count());
  }

  // ---- helpers ----

  /** Builds the adapter for a ration of this type and key, as the cores do, and starts it. */
  private static XAdapter request(XConfigInterface container, int type, String key, Core core) {
    Ration ration = new Ration();
    ration.nid = "http-test-" + type;
    ration.type = type;
    ration.name = "http " + type;
    ration.key = key;
    XAdapter adapter = NetworkAdapterFactory.createAdapter(container, ration.clone(),
        container instanceof XLayout);
    assertNotNull("no adapter for type " + type, adapter);
    if (container instanceof XLayout) {
      adapter.setAdCount(new AdsCount(((XLayout) container).getContext()));
    }
    adapter.setXCoreListener(core);
    adapter.handle();
    return adapter;
  }

  private XInterstitial newInterstitial(String appKey, XInterstitialListener listener) {
    XInterstitial interstitial = new XInterstitial(activity, appKey);
    interstitial.setXInterstitialListener(listener);
    interstitials.add(interstitial);
    return interstitial;
  }

  private static String html(WebView web) {
    return shadowOf(web).getLastLoadDataWithBaseURL().data;
  }

  private static Dialog awaitDialog() throws InterruptedException {
    await("the ad's dialog", () -> ShadowDialog.getLatestDialog() != null
        && ShadowDialog.getLatestDialog().isShowing());
    return ShadowDialog.getLatestDialog();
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

  /** Runs the main looper until the condition holds. */
  private static void await(String what, BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + TIMEOUT_MS;
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
      Thread.sleep(20);
    }
    throw new AssertionError("no " + what + " within " + TIMEOUT_MS + " ms; requests: " + server.requests());
  }

  /** Runs the main looper until the server has a matching request. */
  private static AdServer.Request awaitRequest(String what, Predicate<AdServer.Request> match)
      throws InterruptedException {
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

  /** Records what an adapter reports to its core. */
  private static final class Core implements XCoreListener {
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
      requestAdSuccess(view, adType, 0, 0);
    }

    @Override
    public void requestAdSuccess(ViewGroup view, int adType, int width, int height) {
      this.type = adType;
      this.view = view;
    }
  }

  /** Records the interstitial's shows. */
  private static final class Shows implements XInterstitialListener {
    final List<String> names = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Override
    public void onShowInterstitialScreen(String adName) {
      names.add(adName);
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
