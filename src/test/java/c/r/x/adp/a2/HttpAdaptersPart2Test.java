package c.r.x.adp.a2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ads.adapter.NetworkAdapterFactory;
import ads.adapter.XAdapter;
import ads.adapter.XCustomEventPlatformEnum;
import ads.util.XScreenCalc;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import app.ads.controller.count.AdsCount;
import c.r.x.adview.XLayout;
import c.r.x.controller.listener.XCoreListener;
import c.r.x.itl.XConfigInterface;
import c.r.x.itl.XInterstitial;
import c.r.x.itl.XInterstitialListener;
import c.r.x.model.obj.Ration;
import java.io.IOException;
import java.lang.reflect.Field;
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
import org.robolectric.shadows.ShadowDialog;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import stubserver.AdServer;

/**
 * The HTTP ad networks of ration types 89, 90, 91, 35, 110, 50, 39 and 44 against the stand-in ad
 * server. Banners: each adapter as XCore builds it (NetworkAdapterFactory on an XLayout whose
 * configuration, stubs/config/httpbannerkey.json, has only a ration of weight 0, so the layout
 * rotates nothing by itself) for a ration of its type; the served ad reaches the adapter's web
 * view and the adapter reports success to the core. Interstitials: an XInterstitial whose app
 * key's configuration (stubs/config/httpitl*.json) gives one ration of the type, shown in the
 * interstitial's dialog. Then each adapter on an answer it refuses.
 * Robolectric runs no script and loads no page: where an adapter waits for its page or its script,
 * the test calls the adapter's WebViewClient as the web view would.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpAdaptersPart2Test {
  private static final String BANNER_KEY = "httpbannerkey";
  private static final String SMAATO_ONLOAD = "adsmogo://adsmogo.maato.com/?action=onload&width=%d&height=%d&length=1&index=1";
  private static final String SMAATO_FAIL = "adsmogo://adsmogo.maato.com/?action=fail";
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
  public void feedBannerShowsTheServedAdOnceItsPageHasLoaded() throws Exception {
    Core core = new Core();
    LeadboltAdapter adapter = (LeadboltAdapter) request(layout, 89,
        "{\"section_id\":\"sec89\",\"secret_key\":\"secret\"}", core);
    AdServer.Request request = awaitRequest("the ad request", r -> r.path().equals("/api/ad_feed"));
    assertEquals("api.leadbolt.net", request.host());
    assertEquals("sec89", request.param("section_id"));
    assertEquals("secret", request.param("secret_key"));

    await("the ad's web view", () -> adapter.webView != null);
    assertTrue(html(adapter.webView).contains("src='http://api.leadbolt.net/img/320x50/sec89.png'"));
    assertNull(core.view);
    pageFinished(adapter.webView);
    await("success", () -> core.view != null);
    assertSame(adapter.webView, core.view);
    assertEquals(89, core.type);
  }

  @Test
  public void xmlBannerShowsTheServedAdOnceItsPageHasLoaded() throws Exception {
    Core core = new Core();
    MobFoxBannerApiAdapter adapter = (MobFoxBannerApiAdapter) request(layout, 90, "site90", core);
    AdServer.Request request = awaitRequest("the ad request", r -> r.path().equals("/request.php"));
    assertEquals("my.mobfox.com", request.host());
    assertEquals("site90", request.param("s"));

    await("the ad's web view", () -> adapter.webView != null);
    assertTrue(html(adapter.webView).contains("XML banner for site site90"));
    assertEquals("http://my.mobfox.com/land/site90", adapter.response.getClickurl());
    pageFinished(adapter.webView);
    await("success", () -> core.view != null);
    assertSame(adapter.webView, core.view);
    assertEquals(90, core.type);

    // A tap opens the answer's click URL in the in-app browser.
    shadowOf(adapter.webView).getWebViewClient().shouldOverrideUrlLoading(adapter.webView, "http://x/");
    Intent browser = shadowOf(activity).getNextStartedActivity();
    assertEquals("http://my.mobfox.com/land/site90", browser.getStringExtra("link"));
  }

  @Test
  public void zoneBannerShowsTheServedAdOnceItsPageHasLoaded() throws Exception {
    Core core = new Core();
    MojivaAdapter adapter = (MojivaAdapter) request(layout, 91, "zone91", core);
    AdServer.Request request = awaitRequest("the ad request", r -> r.path().equals("/ad"));
    assertEquals("ads.mojiva.com", request.host());
    assertEquals("zone91", request.param("zone"));

    await("the ad's web view", () -> adapter.webView != null);
    assertTrue(html(adapter.webView).contains("src='http://ads.mojiva.com/img/320x50/zone91.png'"));
    pageFinished(adapter.webView);
    await("success", () -> core.view != null);
    assertSame(adapter.webView, core.view);
    assertEquals(91, core.type);
  }

  @Test
  public void adSpaceBannerSucceedsWhenItsScriptReportsTheImageLoaded() throws Exception {
    Core core = new Core();
    SXmXaXaXtXoAdapter adapter = (SXmXaXaXtXoAdapter) request(layout, 35,
        "{\"adspace\":\"space35\",\"pub\":\"pub35\"}", core);
    AdServer.Request request = awaitRequest("the ad request", r -> r.path().equals("/oapi/reqAd.jsp"));
    assertEquals("soma.smaato.net", request.host());
    assertEquals("space35", request.param("adspace"));
    assertEquals("pub35", request.param("pub"));

    await("the ad's web view", () -> field(adapter, "bannerWebView") != null);
    WebView web = (WebView) field(adapter, "bannerWebView");
    assertTrue(shadowOf(web).getLastLoadData().data.contains("/img/320x50/pub35-space35.png"));
    assertNull(core.view);
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, String.format(SMAATO_ONLOAD, 320, 50));
    await("success", () -> core.view != null);
    assertSame(web, core.view);
    assertEquals(35, core.type);
  }

  @Test
  public void adSpaceInterstitialShowsTheServedAdAtItsImageSize() throws Exception {
    Shows shows = new Shows();
    XInterstitial interstitial = newInterstitial("httpitl35", shows);
    AdServer.Request request = awaitRequest("the ad request", r -> r.path().equals("/oapi/reqAd.jsp"));
    assertEquals("httpitl35", request.param("adspace"));
    assertEquals("medrect", request.param("dimension"));

    SXmXaXaXtXoInterstitialAdapter adapter = awaitAdapter(SXmXaXaXtXoInterstitialAdapter.class,
        a -> field(a, "interstitialWebView") != null);
    WebView web = (WebView) field(adapter, "interstitialWebView");
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, String.format(SMAATO_ONLOAD, 300, 250));
    assertTrue(adapter.adReady);
    double density = XScreenCalc.getDensity(activity);
    assertEquals(XScreenCalc.convertToScreenPixels(300, density), (int) adapter.adWidth);
    assertEquals(XScreenCalc.convertToScreenPixels(250, density), (int) adapter.adHeight);

    interstitial.showInterstitialAd(true);
    Dialog dialog = awaitDialog();
    assertSame(web, find(dialog.getWindow().getDecorView(), WebView.class));
    assertEquals((int) adapter.adWidth, web.getLayoutParams().width);
    assertTrue(shadowOf(web).getLastLoadData().data.contains("/img/300x250/pub35-httpitl35.png"));
    await("onShowInterstitialScreen", () -> shows.names.contains("sm interstitial"));
  }

  @Test
  public void desBannerShowsTheDecryptedAdOnceItsPageHasLoaded() throws Exception {
    Core core = new Core();
    RenrenApiAdapter adapter = (RenrenApiAdapter) request(layout, 110,
        "{\"publisher ID\":\"pub110\",\"adzoneid\":\"zone110\"}", core);
    AdServer.Request request = awaitRequest("the ad request", r -> r.path().equals("/ad"));
    assertEquals("api.desad.example", request.host());
    assertEquals("POST", request.method());
    assertTrue(request.body(), request.body().startsWith("data="));
    assertFalse(request.body(), request.body().contains("pub110"));

    await("the ad's web view", () -> adapter.webView != null);
    assertTrue(html(adapter.webView).contains("DES ad for pub110-zone110"));
    assertEquals(View.INVISIBLE, adapter.webView.getVisibility());
    pageFinished(adapter.webView);
    await("success", () -> core.view != null);
    assertSame(adapter.webView, core.view);
    assertEquals(110, core.type);
    assertEquals(View.VISIBLE, adapter.webView.getVisibility());
  }

  @Test
  public void desInterstitialShowsTheDecryptedAdInItsDialog() throws Exception {
    Shows shows = new Shows();
    XInterstitial interstitial = newInterstitial("httpitl110", shows);
    awaitRequest("the ad request", r -> r.host().equals("api.desad.example") && r.path().equals("/ad"));
    RenrenInterstitialApiAdapter adapter = awaitAdapter(RenrenInterstitialApiAdapter.class, a -> a.webView != null);
    assertTrue(adapter.publisherKey, adapter.publisherKey.contains("DES ad for pub110-itl-httpitl110"));

    interstitial.showInterstitialAd(true);
    await("the ad loaded for the show", () -> shadowOf(adapter.webView).getLastLoadDataWithBaseURL() != null);
    assertNull(ShadowDialog.getLatestDialog());
    pageFinished(adapter.webView);
    Dialog dialog = awaitDialog();
    assertSame(adapter.webView, find(dialog.getWindow().getDecorView(), WebView.class));
    assertEquals(adapter.dialogWidth, adapter.webView.getLayoutParams().width);
    assertEquals(XScreenCalc.convertToScreenPixels(250, XScreenCalc.getDensity(activity)), adapter.dialogHeight);
    await("onShowInterstitialScreen", () -> shows.names.contains("des interstitial"));
  }

  @Test
  public void contentBannerShowsTheServedContent() throws Exception {
    Core core = new Core();
    request(layout, 50, "key50", core);
    AdServer.Request request = awaitRequest("the ad request", r -> r.path().equals("/ad"));
    assertEquals("api.adcontent.example", request.host());
    assertEquals("key50", request.param("key"));

    await("success", () -> core.view != null);
    assertEquals(50, core.type);
    assertTrue(html((WebView) core.view).contains("Content banner for key50"));
  }

  @Test
  public void statusBannerShowsTheServedAdInItsViewInTheLayout() throws Exception {
    // The adapter's web view goes into the layout before the request, and the ad is shown on
    // that view's thread: the layout must be on screen.
    activity.setContentView(layout);
    Core core = new Core();
    AnMobAPIAdapter adapter = (AnMobAPIAdapter) request(layout, 39, "key39", core);
    assertSame(layout, adapter.adView.getParent());
    AdServer.Request request = awaitRequest("the ad request", r -> r.path().equals("/ad"));
    assertEquals("api.statusad.example", request.host());
    assertEquals("key39", request.param("key"));

    await("success", () -> core.view != null);
    assertSame(adapter.adView, core.view);
    assertEquals(39, core.type);
    assertEquals("0", adapter.adData.status);
    assertTrue(html(find(adapter.adView, WebView.class))
        .contains("src='http://api.statusad.example/img/320x50/key39.png'"));
  }

  @Test
  public void clickLogInterstitialShowsTheServedAdAndOpensTheLoggedClick() throws Exception {
    Shows shows = new Shows();
    XInterstitial interstitial = newInterstitial("httpitl44", shows);
    AdServer.Request request = awaitRequest("the ad request", r -> r.host().equals("api.itlad.example"));
    assertEquals("httpitl44", request.param("id"));

    BaiDuInterstitialApiAdapter adapter = awaitAdapter(BaiDuInterstitialApiAdapter.class,
        a -> field(a, "webView") != null);
    WebView web = (WebView) field(adapter, "webView");
    assertTrue(html(web).contains("http://api.itlad.example/img/300x250/httpitl44.png"));
    assertFalse(adapter.isRequestSucceed());
    pageFinished(web);
    assertTrue(adapter.isRequestSucceed());

    interstitial.showInterstitialAd(true);
    Dialog dialog = awaitDialog();
    assertSame(web, find(dialog.getWindow().getDecorView(), WebView.class));
    await("onShowInterstitialScreen", () -> shows.names.contains("click-log interstitial"));

    // A tap: the click URL answers with the landing page, which opens in the in-app browser.
    assertTrue(shadowOf(web).getWebViewClient()
        .shouldOverrideUrlLoading(web, "http://api.itlad.example/click/httpitl44"));
    awaitRequest("the click", r -> r.path().equals("/click/httpitl44"));
    Intent[] browser = new Intent[1];
    await("the in-app browser", () -> (browser[0] = shadowOf(activity).getNextStartedActivity()) != null);
    assertEquals("http://api.itlad.example/land/httpitl44", browser[0].getStringExtra("link"));
  }

  @Test
  public void eachAdapterFailsOnAnAnswerItRefuses() throws Exception {
    // Banners: an empty page, an XML error, an empty page, an empty page, status 1, an answer that
    // does not decrypt, an empty page, status "1".
    Object[][] banners = {
        {89, "{\"section_id\":\"noad89\",\"secret_key\":\"k\"}"}, {90, "noad90"}, {91, "noad91"},
        {35, "{\"adspace\":\"noad35\",\"pub\":\"p\"}"},
        {110, "{\"publisher ID\":\"p\",\"adzoneid\":\"noad110\"}"},
        {110, "{\"publisher ID\":\"p\",\"adzoneid\":\"garbled110\"}"}, {50, "noad50"}, {39, "noad39"}};
    for (Object[] banner : banners) {
      Core core = new Core();
      request(layout, (Integer) banner[0], (String) banner[1], core);
      await("the failure of type " + banner[0] + " on " + banner[1], () -> core.failed);
      assertNull(core.view);
    }
    // The ad-space banner without an image: its script reports the failure.
    Core core = new Core();
    SXmXaXaXtXoAdapter adSpace = (SXmXaXaXtXoAdapter) request(layout, 35,
        "{\"adspace\":\"noimg35\",\"pub\":\"p\"}", core);
    await("the ad's web view", () -> field(adSpace, "bannerWebView") != null);
    WebView web = (WebView) field(adSpace, "bannerWebView");
    assertFalse(shadowOf(web).getLastLoadData().data.contains("<img"));
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, SMAATO_FAIL);
    await("the failure of the image-less banner", () -> core.failed);
    assertNull(core.view);

    // Interstitials, built as XInterstitialCore builds them, on an app key without configuration.
    XInterstitial interstitial = newInterstitial("httpitlnone", new Shows());
    Object[][] itls = {
        {35, "{\"adspace\":\"noad35\",\"pub\":\"p\"}"},
        {110, "{\"publisher ID\":\"p\",\"adzoneid\":\"noad110\"}"},
        {110, "{\"publisher ID\":\"p\",\"adzoneid\":\"garbled110\"}"}, {44, "noad44"}};
    for (Object[] itl : itls) {
      Core itlCore = new Core();
      XAdapter adapter = request(interstitial, (Integer) itl[0], (String) itl[1], itlCore);
      await("the failure of interstitial type " + itl[0] + " on " + itl[1], () -> itlCore.failed);
      assertTrue(adapter instanceof SXmXaXaXtXoInterstitialAdapter
          || adapter instanceof RenrenInterstitialApiAdapter
          || adapter instanceof BaiDuInterstitialApiAdapter);
    }
    // The ad-space interstitial's script reports a failure too.
    Core itlCore = new Core();
    SXmXaXaXtXoInterstitialAdapter itlSpace = (SXmXaXaXtXoInterstitialAdapter) request(interstitial, 35,
        "{\"adspace\":\"noimg35\",\"pub\":\"p\"}", itlCore);
    await("the ad's web view", () -> field(itlSpace, "interstitialWebView") != null);
    WebView itlWeb = (WebView) field(itlSpace, "interstitialWebView");
    shadowOf(itlWeb).getWebViewClient().shouldOverrideUrlLoading(itlWeb, SMAATO_FAIL);
    await("the failure of the image-less interstitial", () -> itlCore.failed);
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

  /** The adapter of this class that the interstitial's core built, once the condition holds. */
  private static <T extends XAdapter> T awaitAdapter(Class<T> type, Predicate<T> condition)
      throws InterruptedException {
    List<T> found = new ArrayList<>();
    await("the " + type.getSimpleName(), () -> {
      for (Object each : new ArrayList<Object>(XAdapter.mogoAdapterList)) {
        if (type.isInstance(each) && condition.test(type.cast(each))) {
          found.add(type.cast(each));
          return true;
        }
      }
      return false;
    });
    return found.get(0);
  }

  /** What the web view does when its page has loaded. */
  private static void pageFinished(WebView web) {
    WebViewClient client = shadowOf(web).getWebViewClient();
    client.onPageFinished(web, "about:blank");
  }

  private static Object field(Object owner, String name) {
    try {
      Field field = owner.getClass().getDeclaredField(name);
      field.setAccessible(true);
      return field.get(owner);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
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
