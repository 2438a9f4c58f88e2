/*
 * Runs the HTTP ad adapters of several ration types against the test ad server, with one request
 * to answer each. Banner tests start an adapter on a configured XLayout through startAdapter.
 * startAdapter takes the ration type, the ration's key string and a CoreRecorder that records the
 * view and type reported to the core, or a failure. Robolectric loads no page and runs no script,
 * so each test completes the adapter's wait itself: pageFinished for a page load, and the onload
 * or fail URL constants for a script's report. Interstitial tests build an XInterstitial per app
 * key, find its adapter through awaitAdapter, then show it and inspect the dialog.
 */
package c.r.x.adp.a2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ads.adapter.XAdapter;
import ads.util.XScreenCalc;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import c.r.x.adview.XLayout;
import c.r.x.itl.XInterstitial;
import com.garteza.leo.AdTestSupport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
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
public class HttpAdaptersClientDrivenTest extends AdTestSupport {
  private static final String BANNER_KEY = "httpbannerkey";
  /**
   * The two numbers are the ad's width and height before density scaling: the tests pass 320 by 50
   * for the banner and 300 by 250 for the interstitial.
   */
  private static final String SMAATO_ONLOAD = "adsmogo://adsmogo.maato.com/?action=onload&width=%d&height=%d&length=1&index=1";
  private static final String SMAATO_FAIL = "adsmogo://adsmogo.maato.com/?action=fail";

  /**
   * Recreated in setUp for every test, so no adapter or view carries over from an earlier test.
   */
  private Activity activity;
  private XLayout layout;

  @Before
  public void setUp() throws InterruptedException {
    activity = newActivity();
    // The layout rotates nothing by itself, so startAdapter is the only source of adapters in the
    // banner tests.
    layout = newConfiguredLayout(activity, BANNER_KEY);
  }

  @Test
  public void feedBannerShowsTheServedAdOnceItsPageHasLoaded() throws Exception {
    CoreRecorder core = new CoreRecorder();
    // For this type the key is a JSON string with section and secret fields, and both come back as
    // request parameters.
    LeadboltAdapter adapter = (LeadboltAdapter) startAdapter(layout, 89,
        "{\"section_id\":\"sec89\",\"secret_key\":\"secret\"}", core);
    AdServer.Request request = awaitRequest("the ad request", r -> r.path().equals("/api/ad_feed"));
    assertEquals("api.leadbolt.net", request.host());
    assertEquals("sec89", request.param("section_id"));
    assertEquals("secret", request.param("secret_key"));

    await("the ad's web view", () -> adapter.webView != null);
    assertTrue(loadedHtml(adapter.webView).contains("src='http://api.leadbolt.net/img/320x50/sec89.png'"));
    // Nothing is reported while the page is still loading; success follows only the pageFinished
    // call.
    assertNull(core.view);
    pageFinished(adapter.webView);
    await("success", () -> core.view != null);
    assertSame(adapter.webView, core.view);
    assertEquals(89, core.type);
  }

  @Test
  public void xmlBannerShowsTheServedAdOnceItsPageHasLoaded() throws Exception {
    CoreRecorder core = new CoreRecorder();
    MobFoxBannerApiAdapter adapter = (MobFoxBannerApiAdapter) startAdapter(layout, 90, "site90", core);
    AdServer.Request request = awaitRequest("the ad request", r -> r.path().equals("/request.php"));
    assertEquals("my.mobfox.com", request.host());
    assertEquals("site90", request.param("s"));

    await("the ad's web view", () -> adapter.webView != null);
    assertTrue(loadedHtml(adapter.webView).contains("XML banner for site site90"));
    // The click URL is parsed from the XML answer into the adapter's response, and the tap below
    // sends the user there instead of to the URL tapped.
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
    CoreRecorder core = new CoreRecorder();
    MojivaAdapter adapter = (MojivaAdapter) startAdapter(layout, 91, "zone91", core);
    AdServer.Request request = awaitRequest("the ad request", r -> r.path().equals("/ad"));
    assertEquals("ads.mojiva.com", request.host());
    assertEquals("zone91", request.param("zone"));

    await("the ad's web view", () -> adapter.webView != null);
    assertTrue(loadedHtml(adapter.webView).contains("src='http://ads.mojiva.com/img/320x50/zone91.png'"));
    pageFinished(adapter.webView);
    await("success", () -> core.view != null);
    assertSame(adapter.webView, core.view);
    assertEquals(91, core.type);
  }

  @Test
  public void adSpaceBannerSucceedsWhenItsScriptReportsTheImageLoaded() throws Exception {
    CoreRecorder core = new CoreRecorder();
    SXmXaXaXtXoAdapter adapter = (SXmXaXaXtXoAdapter) startAdapter(layout, 35,
        "{\"adspace\":\"space35\",\"pub\":\"pub35\"}", core);
    AdServer.Request request = awaitRequest("the ad request", r -> r.path().equals("/oapi/reqAd.jsp"));
    assertEquals("soma.smaato.net", request.host());
    assertEquals("space35", request.param("adspace"));
    assertEquals("pub35", request.param("pub"));

    await("the ad's web view", () -> readField(adapter, "bannerWebView") != null);
    WebView web = (WebView) readField(adapter, "bannerWebView");
    // The markup is read through getLastLoadData, and its image path joins pub and adspace with a
    // hyphen.
    assertTrue(shadowOf(web).getLastLoadData().data.contains("/img/320x50/pub35-space35.png"));
    assertNull(core.view);
    // Success waits on the script's onload report, not on the page finishing; 320 and 50 are the
    // size that report gives.
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, String.format(SMAATO_ONLOAD, 320, 50));
    await("success", () -> core.view != null);
    assertSame(web, core.view);
    assertEquals(35, core.type);
  }

  @Test
  public void adSpaceInterstitialShowsTheServedAdAtItsImageSize() throws Exception {
    ListenerRecorder recorder = new ListenerRecorder();
    XInterstitial interstitial = newInterstitial(activity, "httpitl35", recorder);
    AdServer.Request request = awaitRequest("the ad request", r -> r.path().equals("/oapi/reqAd.jsp"));
    assertEquals("httpitl35", request.param("adspace"));
    // The interstitial asks for the medrect dimension, and its app key doubles as the adspace.
    assertEquals("medrect", request.param("dimension"));

    SXmXaXaXtXoInterstitialAdapter adapter = awaitAdapter(SXmXaXaXtXoInterstitialAdapter.class,
        a -> readField(a, "interstitialWebView") != null);
    WebView web = (WebView) readField(adapter, "interstitialWebView");
    // The reported size, scaled by screen density, sets adWidth and adHeight and marks the ad
    // ready before any show.
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, String.format(SMAATO_ONLOAD, 300, 250));
    assertTrue(adapter.adReady);
    double density = XScreenCalc.getDensity(activity);
    assertEquals(XScreenCalc.convertToScreenPixels(300, density), (int) adapter.adWidth);
    assertEquals(XScreenCalc.convertToScreenPixels(250, density), (int) adapter.adHeight);

    interstitial.showInterstitialAd(true);
    Dialog dialog = awaitDialog();
    assertSame(web, find(dialog.getWindow().getDecorView(), WebView.class));
    // The dialog gives the web view the scaled width recorded from the onload report.
    assertEquals((int) adapter.adWidth, web.getLayoutParams().width);
    assertTrue(shadowOf(web).getLastLoadData().data.contains("/img/300x250/pub35-httpitl35.png"));
    await("onShowInterstitialScreen", () -> recorder.has("show sm interstitial"));
  }

  @Test
  public void desBannerShowsTheDecryptedAdOnceItsPageHasLoaded() throws Exception {
    CoreRecorder core = new CoreRecorder();
    RenrenApiAdapter adapter = (RenrenApiAdapter) startAdapter(layout, 110,
        "{\"publisher ID\":\"pub110\",\"adzoneid\":\"zone110\"}", core);
    AdServer.Request request = awaitRequest("the ad request", r -> r.path().equals("/ad"));
    assertEquals("api.desad.example", request.host());
    // The request is a POST with an encoded data field in its body, so the plain publisher id must
    // not appear there.
    assertEquals("POST", request.method());
    assertTrue(request.body(), request.body().startsWith("data="));
    assertFalse(request.body(), request.body().contains("pub110"));

    await("the ad's web view", () -> adapter.webView != null);
    assertTrue(loadedHtml(adapter.webView).contains("DES ad for pub110-zone110"));
    // The view stays invisible while its page loads and becomes visible only when success is
    // reported.
    assertEquals(View.INVISIBLE, adapter.webView.getVisibility());
    pageFinished(adapter.webView);
    await("success", () -> core.view != null);
    assertSame(adapter.webView, core.view);
    assertEquals(110, core.type);
    assertEquals(View.VISIBLE, adapter.webView.getVisibility());
  }

  @Test
  public void desInterstitialShowsTheDecryptedAdInItsDialog() throws Exception {
    ListenerRecorder recorder = new ListenerRecorder();
    XInterstitial interstitial = newInterstitial(activity, "httpitl110", recorder);
    awaitRequest("the ad request", r -> r.host().equals("api.desad.example") && r.path().equals("/ad"));
    RenrenInterstitialApiAdapter adapter = awaitAdapter(RenrenInterstitialApiAdapter.class, a -> a.webView != null);
    assertTrue(adapter.adHtml, adapter.adHtml.contains("DES ad for pub110-itl-httpitl110"));

    interstitial.showInterstitialAd(true);
    // The show loads the decrypted HTML into the web view but opens no dialog until that page has
    // finished loading.
    await("the ad loaded for the show", () -> shadowOf(adapter.webView).getLastLoadDataWithBaseURL() != null);
    assertNull(ShadowDialog.getLatestDialog());
    pageFinished(adapter.webView);
    Dialog dialog = awaitDialog();
    assertSame(adapter.webView, find(dialog.getWindow().getDecorView(), WebView.class));
    assertEquals(adapter.dialogWidth, adapter.webView.getLayoutParams().width);
    // The dialog height is 250 scaled by density; the view's width matches the adapter's
    // dialogWidth.
    assertEquals(XScreenCalc.convertToScreenPixels(250, XScreenCalc.getDensity(activity)), adapter.dialogHeight);
    await("onShowInterstitialScreen", () -> recorder.has("show des interstitial"));
  }

  @Test
  public void contentBannerShowsTheServedContent() throws Exception {
    CoreRecorder core = new CoreRecorder();
    startAdapter(layout, 50, "key50", core);
    AdServer.Request request = awaitRequest("the ad request", r -> r.path().equals("/ad"));
    assertEquals("api.adcontent.example", request.host());
    assertEquals("key50", request.param("key"));

    await("success", () -> core.view != null);
    assertEquals(50, core.type);
    // No cast is needed here: the view reported to the core is the web view that holds the served
    // content.
    assertTrue(loadedHtml((WebView) core.view).contains("Content banner for key50"));
  }

  @Test
  public void statusBannerShowsTheServedAdInItsViewInTheLayout() throws Exception {
    // The adapter's web view goes into the layout before the request, and the ad is shown on
    // that view's thread: the layout must be on screen.
    activity.setContentView(layout);
    CoreRecorder core = new CoreRecorder();
    AnMobAPIAdapter adapter = (AnMobAPIAdapter) startAdapter(layout, 39, "key39", core);
    // The adapter's view is already in the layout when startAdapter returns, before the request is
    // checked.
    assertSame(layout, adapter.adView.getParent());
    AdServer.Request request = awaitRequest("the ad request", r -> r.path().equals("/ad"));
    assertEquals("api.statusad.example", request.host());
    assertEquals("key39", request.param("key"));

    await("success", () -> core.view != null);
    assertSame(adapter.adView, core.view);
    assertEquals(39, core.type);
    // The answer's status, kept as a string, is 0 on success; the refusal test serves status 1 for
    // this type.
    assertEquals("0", adapter.adData.status);
    assertTrue(loadedHtml(find(adapter.adView, WebView.class))
        .contains("src='http://api.statusad.example/img/320x50/key39.png'"));
  }

  @Test
  public void clickLogInterstitialShowsTheServedAdAndOpensTheLoggedClick() throws Exception {
    ListenerRecorder recorder = new ListenerRecorder();
    XInterstitial interstitial = newInterstitial(activity, "httpitl44", recorder);
    AdServer.Request request = awaitRequest("the ad request", r -> r.host().equals("api.itlad.example"));
    assertEquals("httpitl44", request.param("id"));

    BaiDuInterstitialApiAdapter adapter = awaitAdapter(BaiDuInterstitialApiAdapter.class,
        a -> readField(a, "webView") != null);
    WebView web = (WebView) readField(adapter, "webView");
    assertTrue(loadedHtml(web).contains("http://api.itlad.example/img/300x250/httpitl44.png"));
    // The adapter is not marked successful until its page finishes, and the next call supplies
    // that finish.
    assertFalse(adapter.isRequestSucceed());
    pageFinished(web);
    assertTrue(adapter.isRequestSucceed());

    interstitial.showInterstitialAd(true);
    Dialog dialog = awaitDialog();
    assertSame(web, find(dialog.getWindow().getDecorView(), WebView.class));
    await("onShowInterstitialScreen", () -> recorder.has("show click-log interstitial"));

    // A tap: the click URL answers with the landing page, which opens in the in-app browser.
    assertTrue(shadowOf(web).getWebViewClient()
        .shouldOverrideUrlLoading(web, "http://api.itlad.example/click/httpitl44"));
    awaitRequest("the click", r -> r.path().equals("/click/httpitl44"));
    // A one-element array lets the lambda store the started intent, because a lambda may capture
    // only effectively final locals.
    Intent[] browser = new Intent[1];
    // The in-app browser starts only after the click request is answered, so its intent has to be
    // awaited.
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
    // Each row pairs a ration type with a key the server answers with one of the refusals listed
    // above, in that order. Each adapter must end in a core failure with no view.
    for (Object[] banner : banners) {
      // A fresh recorder per row keeps one adapter's failure from satisfying the next row's wait.
      CoreRecorder core = new CoreRecorder();
      startAdapter(layout, (Integer) banner[0], (String) banner[1], core);
      await("the failure of type " + banner[0] + " on " + banner[1], () -> core.failed);
      assertNull(core.view);
    }
    // The ad-space banner without an image: its script reports the failure.
    CoreRecorder core = new CoreRecorder();
    SXmXaXaXtXoAdapter adSpace = (SXmXaXaXtXoAdapter) startAdapter(layout, 35,
        "{\"adspace\":\"noimg35\",\"pub\":\"p\"}", core);
    await("the ad's web view", () -> readField(adSpace, "bannerWebView") != null);
    WebView web = (WebView) readField(adSpace, "bannerWebView");
    // The served markup has no img tag; the fail URL then makes the adapter report failure.
    assertFalse(shadowOf(web).getLastLoadData().data.contains("<img"));
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, SMAATO_FAIL);
    await("the failure of the image-less banner", () -> core.failed);
    assertNull(core.view);

    // Interstitials, built as XInterstitialCore builds them, on an app key without configuration.
    XInterstitial interstitial = newInterstitial(activity, "httpitlnone", new ListenerRecorder());
    Object[][] itls = {
        {35, "{\"adspace\":\"noad35\",\"pub\":\"p\"}"},
        {110, "{\"publisher ID\":\"p\",\"adzoneid\":\"noad110\"}"},
        {110, "{\"publisher ID\":\"p\",\"adzoneid\":\"garbled110\"}"}, {44, "noad44"}};
    for (Object[] itl : itls) {
      CoreRecorder itlCore = new CoreRecorder();
      XAdapter adapter = startAdapter(interstitial, (Integer) itl[0], (String) itl[1], itlCore);
      await("the failure of interstitial type " + itl[0] + " on " + itl[1], () -> itlCore.failed);
      // Beyond the failure, only the class is checked, showing that an interstitial adapter was
      // built for each type.
      assertTrue(adapter instanceof SXmXaXaXtXoInterstitialAdapter
          || adapter instanceof RenrenInterstitialApiAdapter
          || adapter instanceof BaiDuInterstitialApiAdapter);
    }
    // The ad-space interstitial's script reports a failure too.
    CoreRecorder itlCore = new CoreRecorder();
    SXmXaXaXtXoInterstitialAdapter itlSpace = (SXmXaXaXtXoInterstitialAdapter) startAdapter(interstitial, 35,
        "{\"adspace\":\"noimg35\",\"pub\":\"p\"}", itlCore);
    await("the ad's web view", () -> readField(itlSpace, "interstitialWebView") != null);
    WebView itlWeb = (WebView) readField(itlSpace, "interstitialWebView");
    // As with the banner, the image-less interstitial fails only when its script's fail URL
    // arrives.
    shadowOf(itlWeb).getWebViewClient().shouldOverrideUrlLoading(itlWeb, SMAATO_FAIL);
    await("the failure of the image-less interstitial", () -> itlCore.failed);
  }
}
