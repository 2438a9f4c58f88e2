/*
 * Drives the HTTP banner adapters for ration types 66, 70, 60, 115 and 46, and the interstitial
 * adapters for types 115 and 46, against the test ad server. Each test checks the request's host
 * and parameters, the HTML the adapter's web view loads, and what reaches a recording core
 * listener. A banner test starts one adapter with startAdapter and a CoreRecorder, finds its
 * request with awaitRequest, then waits for core.view (success) or core.failed. Because the banner
 * layout's configuration rotates nothing, every ad the core sees comes from the adapter the test
 * started. Interstitials are built by XInterstitial from their key's configuration, or started
 * directly on an interstitial that has none.
 */
package c.r.x.adp.a2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ads.adapter.XAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import c.r.x.adview.XLayout;
import c.r.x.itl.XInterstitial;
import com.garteza.leo.AdTestSupport;
import com.garteza.leo.PageLoadingWebViewShadow;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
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
public class HttpAdaptersPageLoadingTest extends AdTestSupport {
  /**
   * App key whose configuration holds only a weight-0 ration, so the layout built on it fetches
   * nothing while a test drives an adapter on it.
   */
  private static final String BANNER_KEY = "httpbannerkey";

  private Activity activity;
  private XLayout layout;

  @Before
  public void setUp() throws InterruptedException {
    activity = newActivity();
    // Each test gets a new activity and layout, so no adapter or view from one test is left on the
    // next test's layout.
    layout = newConfiguredLayout(activity, BANNER_KEY);
  }

  @Test
  public void apiBannerShowsTheServedAd() throws Exception {
    CoreRecorder core = new CoreRecorder();
    // The cast checks that the factory chose APIAdapter for type 66; the key "app66" reaches the
    // server as the appid parameter.
    APIAdapter adapter = (APIAdapter) startAdapter(layout, 66, "app66", core);
    AdServer.Request request = awaitRequest("the ad request", r -> r.path().equals("/ad.mh"));
    assertEquals("api.adlumo.example", request.host());
    assertEquals("app66", request.param("appid"));

    // The test waits rather than asserting at once, because the adapter reports only after its
    // request has been answered, not during startAdapter.
    await("success", () -> core.view != null);
    assertSame(adapter.webView, core.view);
    assertEquals(66, core.type);
    // The image URL in the page is built from the request's host and the appid, so it shows that
    // the served ad reached the web view, not some default page.
    assertTrue(loadedHtml(adapter.webView).contains("src='http://api.adlumo.example/img/320x50/app66.png'"));
    // The session id from the server's answer for app66 is kept on the adapter.
    assertEquals("api-session-app66", adapter.sessionId);
  }

  @Test
  public void htmlBannerShowsTheServedAd() throws Exception {
    CoreRecorder core = new CoreRecorder();
    XAdapter adapter = startAdapter(layout, 70, "slot70", core);
    AdServer.Request request = awaitRequest("the ad request", r -> r.path().equals("/ad"));
    assertEquals("api.htmlbanner.example", request.host());
    assertEquals("slot70", request.param("slot"));

    await("success", () -> core.view != null);
    assertEquals(70, core.type);
    assertTrue(loadedHtml((WebView) core.view).contains("HTML banner for slot70"));
    assertTrue(loadedHtml((WebView) core.view)
        .contains("http://api.htmlbanner.example/img/320x50/slot70.png"));
  }

  @Test
  public void formPostBannerShowsTheServedAd() throws Exception {
    CoreRecorder core = new CoreRecorder();
    // The key is comma-separated; only its first part, "app60", is sent, as the body check below
    // shows.
    AXdXuXuAdapter adapter = (AXdXuXuAdapter) startAdapter(layout, 60, "app60,second60", core);
    AdServer.Request request = awaitRequest("the ad request", r -> r.path().equals("/v1/adlist"));
    assertEquals("api.adcome.cn", request.host());
    // This adapter sends a form POST over HTTPS, so the appid is in the body and not in the query
    // string.
    assertEquals("https", request.scheme());
    assertEquals("POST", request.method());
    assertTrue(request.body(), request.body().contains("appid=app60"));

    await("success", () -> core.view != null);
    assertEquals(60, core.type);
    // The parsed answer stays on the adapter, and its ad id carries the appid it was requested
    // for.
    assertEquals("ad-app60", adapter.adResponse.getAdid());
    assertTrue(loadedHtml((WebView) core.view).contains("http://api.adcome.cn/img/320x50/app60.png"));
  }

  @Test
  public void dispatchBannerSucceedsOnceItsImageLoads() throws Exception {
    CoreRecorder core = new CoreRecorder();
    BeiJingMobileApiAdapter adapter = (BeiJingMobileApiAdapter) startAdapter(layout, 115, "app115", core);
    AdServer.Request request = awaitRequest("the ad request", r -> r.path().equals("/dispatch"));
    assertEquals("app.4mp.cn", request.host());
    assertEquals("app115", request.param("appid"));
    assertEquals("320", request.param("aw"));

    // Type 115 loads its page first and reports success only when the image's onload runs, so the
    // test waits for the web view and not for the core.
    await("the ad's web view", () -> adapter.webView != null);
    assertTrue(loadedHtml(adapter.webView).contains("src='http://app.4mp.cn/img/320x50/app115.png'"));
    // No success yet: the HTML is loaded, but the image onload has not run.
    assertNull(core.view);
    // What the browser does when the image has loaded: the img tag's onload.
    ((BeiJingMobileApiAdapter.MyJavaScriptInterface)
        shadowOf(adapter.webView).getJavascriptInterface("javaScriptInterface")).adsmogoImageOnload();
    await("success", () -> core.view != null);
    assertSame(adapter.webView, core.view);
    assertEquals(115, core.type);
    // After success the adapter also sends a display tracker request; awaitRequest fails the test
    // if that request never comes.
    assertNotNull(awaitRequest("the display tracker", r -> r.path().equals("/track/display")));
  }

  @Test
  public void squeryBannerShowsTheServedAd() throws Exception {
    CoreRecorder core = new CoreRecorder();
    // The type-46 key is a JSON object. Its accountId and adunit fields become request parameters
    // and together name the served image, acc46-unit46.
    LXmXMXoXbAPIAdapter adapter = (LXmXMXoXbAPIAdapter) startAdapter(layout, 46,
        "{\"accountId\":\"acc46\",\"adunit\":\"unit46\"}", core);
    AdServer.Request request = awaitRequest("the ad request", r -> r.path().equals("/squeryad"));
    assertEquals("adserving.immob.cn", request.host());
    assertEquals("acc46", request.param("accountId"));
    assertEquals("unit46", request.param("adunit"));

    await("success", () -> core.view != null);
    assertSame(adapter.webView, core.view);
    assertEquals(46, core.type);
    assertTrue(loadedHtml(adapter.webView).contains("http://adserving.immob.cn/img/320x50/acc46-unit46.png"));
    // The adapter also sends a beacon request, and it is awaited so that a missing beacon fails
    // the test.
    assertNotNull(awaitRequest("the beacon", r -> r.path().equals("/track/beacon")));
  }

  @Test
  public void dispatchInterstitialShowsTheServedAdInItsDialog() throws Exception {
    ListenerRecorder recorder = new ListenerRecorder();
    // Here the interstitial builds the type-115 adapter from the configuration of "httpitl115" and
    // sends that app key as the appid; this form of the request also carries adspacetype 2.
    XInterstitial interstitial = newInterstitial(activity, "httpitl115", recorder);
    AdServer.Request request = awaitRequest("the ad request", r -> r.path().equals("/dispatch"));
    assertEquals("httpitl115", request.param("appid"));
    assertEquals("2", request.param("adspacetype"));

    // awaitAdapter finds the adapter once its web view exists. The image onload is then run by
    // hand, as in the banner test, before the show.
    BeiJingMobileInterstitialApiAdapter adapter =
        awaitAdapter(BeiJingMobileInterstitialApiAdapter.class, a -> a.webView != null);
    ((BeiJingInterstitialImageInterface)
        shadowOf(adapter.webView).getJavascriptInterface("javaScriptInterface")).adsmogoImageOnload();
    interstitial.showInterstitialAd(true);
    Dialog dialog = awaitDialog();
    // The dialog must hold the very web view the ad was loaded into.
    WebView web = find(dialog.getWindow().getDecorView(), WebView.class);
    assertSame(adapter.webView, web);
    assertTrue(loadedHtml(web).contains("http://app.4mp.cn/img/"));
    assertTrue(loadedHtml(web).contains("/httpitl115.png"));
    // The listener's show event carries the ration's name from the key's configuration.
    await("onShowInterstitialScreen", () -> recorder.has("show beijing interstitial"));
  }

  @Test
  public void dispatchInterstitialTextAdLinksTheAdsClickUrl() throws Exception {
    // An interstitial on a key with no configuration builds no adapter of its own, so the text ad
    // below is the only ad started on it.
    XInterstitial interstitial = newInterstitial(activity, "httpitlnone", new ListenerRecorder());
    // The key "httpitl115-text" makes the server answer with a text ad, whose link is the landing
    // URL named after that key.
    BeiJingMobileInterstitialApiAdapter text = (BeiJingMobileInterstitialApiAdapter) startAdapter(
        interstitial, 115, "httpitl115-text", new CoreRecorder());

    await("the ad's page", () -> text.webView != null);
    assertTrue(loadedHtml(text.webView),
        loadedHtml(text.webView).contains("<a href='http://app.4mp.cn/land/httpitl115-text'>"));
  }

  @Test
  public void squeryInterstitialShowsTheServedAdInItsDialog() throws Exception {
    ListenerRecorder recorder = new ListenerRecorder();
    XInterstitial interstitial = newInterstitial(activity, "httpitl46", recorder);
    AdServer.Request request = awaitRequest("the ad request", r -> r.path().equals("/squeryad"));
    // Unlike the banner, the interstitial takes accountId and adunit from the configuration of
    // "httpitl46": the adunit is the app key itself, and adformat is "8".
    assertEquals("acc", request.param("accountId"));
    assertEquals("httpitl46", request.param("adunit"));
    assertEquals("8", request.param("adformat"));

    interstitial.showInterstitialAd(true);
    Dialog dialog = awaitDialog();
    WebView web = find(dialog.getWindow().getDecorView(), WebView.class);
    // This test never holds the adapter, so the web view is looked up in the dialog instead.
    assertNotNull("the dialog shows no web view", web);
    assertTrue(loadedHtml(web).contains("/acc-httpitl46.png"));
    await("onShowInterstitialScreen", () -> recorder.has("show lm interstitial"));
  }

  @Test
  public void eachAdapterFailsOnAnAnswerItRefuses() throws Exception {
    // Banners: "{}" (no image, no text), an empty page, an error result, status "204",
    // statuscode 204.
    Object[][] banners = {
        {66, "noad66"}, {70, "noad70"}, {60, "noad60,second"}, {115, "noad115"},
        {46, "{\"accountId\":\"acc\",\"adunit\":\"noad46\"}"}};
    // Each type gets its own CoreRecorder, so one type's failure cannot satisfy the wait for the
    // next type.
    for (Object[] banner : banners) {
      CoreRecorder core = new CoreRecorder();
      startAdapter(layout, (Integer) banner[0], (String) banner[1], core);
      await("the failure of type " + banner[0], () -> core.failed);
      // The failure must arrive without any view having reached the core.
      assertNull(core.view);
    }

    // Interstitials, built as XInterstitialCore builds them, on an app key without configuration.
    XInterstitial interstitial = newInterstitial(activity, "httpitlnone", new ListenerRecorder());
    Object[][] itls = {{115, "noad115"}, {46, "{\"accountId\":\"acc\",\"adunit\":\"noad46\"}"}};
    for (Object[] itl : itls) {
      CoreRecorder core = new CoreRecorder();
      XAdapter adapter = startAdapter(interstitial, (Integer) itl[0], (String) itl[1], core);
      await("the failure of interstitial type " + itl[0], () -> core.failed);
      // Given the interstitial, the factory builds the interstitial adapters for types 115 and 46,
      // not the banner ones.
      assertTrue(adapter instanceof BeiJingMobileInterstitialApiAdapter
          || adapter instanceof LXmXMXoXbInterstitialAPIAdapter);
    }
    // Exactly two requests carry "noad115", one from the type-115 banner and one from the type-115
    // interstitial, so each adapter asked once and sent no second request after the refusal.
    assertEquals(2, server.requests().stream()
        .filter(r -> r.query() != null && r.query().contains("noad115")).count());
  }
}
