/*
 * Tests XInterstitial from the app's button down to the counts: after the configuration loads (the
 * core field is set), the ad appears in a dialog whose web view holds the served HTML. Each test
 * then checks what the listener hears and what the test server counts. showAd builds the common
 * state: an activity kept in the field, an interstitial with a ListenerRecorder, a waited show.
 * The close button and BACK both ask onInterstitialClickCloseButton, whose keep answer decides
 * whether the dialog stays. Every test runs with PageLoadingWebViewShadow as the web view's
 * shadow.
 */
package c.r.x.itl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ads.adapter.XAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import c.r.x.model.obj.Ration;
import com.garteza.leo.AdTestSupport;
import com.garteza.leo.MainActivity;
import com.garteza.leo.PageLoadingWebViewShadow;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import stubserver.AdServer;

/**
 * The interstitial (XInterstitial with XInterstitialCore and the server-to-server XItlAdapter)
 * against the stand-in ad server, whose configuration for the app key gives ad type 128 one
 * server-to-server ration (type 1027): the app's interstitial shown in its dialog and counted,
 * then the close button, BACK, clicks and the show that waits for the ad.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageLoadingWebViewShadow.class)
public class XInterstitialTest extends AdTestSupport {
  private static final String APP_KEY = "leoappkey";
  /**
   * The ration's name, which the listener events carry, e.g. "show s2s interstitial".
   */
  private static final String RATION = "s2s interstitial";
  /** The ad's id that the stand-in serves; for type 1027 it becomes the ration's nid. */
  private static final String AD_ID = "s2s-" + APP_KEY + "-1027";

  /**
   * Set by showAd and the open-app test, so later steps can read the activities this activity
   * started.
   */
  private Activity activity;

  @Test
  public void appInterstitialShowsServedAdInItsDialogAndCountsTheShow() throws Exception {
    MainActivity activity = newActivity(MainActivity.class);
    // MainActivity's own button opens the interstitial; the test presses it as a user would.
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
    // The HTML given to the web view must be the server's page for this app key and type.
    String html = loadedHtml(web);
    assertTrue(html, html.contains(APP_KEY));
    assertTrue(html, html.contains("type 1027"));
    // MainActivity logs its listener calls under its own tag; the show is known once this line
    // appears.
    await("onShowInterstitialScreen", () -> mainActivityLogged("onShowInterstitialScreen " + RATION));

    // The impression, and the batch with the requested ration, reach the count server.
    AdServer.Request show = awaitRequest("the impression count", r -> isCount(r, "imp"));
    assertEquals("6", show.param("adtype"));
    // The impression carries the served ad's id as nid, as set for type 1027 rations.
    assertEquals(AD_ID, show.param("nid"));
    assertEquals("1027", show.param("type"));
    AdServer.Request ok = awaitRequest("the request count", r -> isCount(r, "ok"));
    // The ok count lists requested rations in nt as id_type, so this one appears as AD_ID followed
    // by "_1027".
    assertTrue(ok.param("nt"), ok.param("nt").contains(AD_ID + "_1027"));
  }

  @Test
  public void closeButtonAsksTheListenerFirst() throws Exception {
    // keep is true, so the close-button question is answered "keep the ad".
    ListenerRecorder recorder = new ListenerRecorder(true);
    Dialog dialog = showAd(recorder);
    ImageButton close = find(dialog.getWindow().getDecorView(), ImageButton.class);
    assertNotNull("the dialog has no close button", close);

    close.performClick();
    // Runs the main looper so the click's posted work is done before the checks.
    idle();
    assertEquals(1, recorder.count("closeButton"));
    assertTrue("the listener kept the ad", dialog.isShowing());
    // A kept ad fires no close callback.
    assertFalse(recorder.has("close false"));

    // With keep false the same click closes the dialog, and the close callback follows with
    // isAutomatic false.
    recorder.keep = false;
    close.performClick();
    idle();
    assertEquals(2, recorder.count("closeButton"));
    assertFalse(dialog.isShowing());
    await("onInterstitialCloseAd", () -> recorder.has("close false"));
  }

  @Test
  public void backClosesTheAd() throws Exception {
    ListenerRecorder recorder = new ListenerRecorder(false);
    Dialog dialog = showAd(recorder);

    // A full BACK press, down then up; it goes through the same close-button question, counted
    // once.
    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    idle();
    assertEquals(1, recorder.count("closeButton"));
    assertFalse(dialog.isShowing());
    await("onInterstitialCloseAd", () -> recorder.has("close false"));
  }

  @Test
  public void clickIsReportedOnceAsClickAndEachTimeAsRealClick() throws Exception {
    ListenerRecorder recorder = new ListenerRecorder(false);
    Dialog dialog = showAd(recorder);
    WebView web = find(dialog.getWindow().getDecorView(), WebView.class);
    String link = "http://land.adkit.test/itl/" + APP_KEY;

    // A tap on the ad's link: the web view asks its client whether to open it.
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
    // The same link tapped twice: onInterstitialClickAd is reported only for the first tap,
    // onInterstitialRealClickAd for each.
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
    // Leaves time for a second click count to arrive if one were sent, so the count of one below
    // means something.
    Thread.sleep(500);
    assertEquals(1, server.requests().stream().filter(r -> isCount(r, "click")).count());
  }

  @Test
  public void showWithWaitingShowsTheAdOnceItHasLoaded() throws Exception {
    ListenerRecorder recorder = new ListenerRecorder(false);
    XInterstitial interstitial = newInterstitial(newActivity(), APP_KEY, recorder);
    // The main looper is not run while the configuration loads, so the ad request that the core
    // posts to it has not been made yet.
    long end = System.currentTimeMillis() + TIMEOUT_MS;
    // Polls with sleep instead of idle(), so the ad request posted to the main looper stays
    // pending and the show below finds a core with no ad yet.
    while (interstitial.core == null && System.currentTimeMillis() < end) {
      Thread.sleep(20);
    }
    XInterstitialCore core = interstitial.core;
    assertNotNull("no configuration within " + TIMEOUT_MS + " ms", core);
    List<Boolean> states = new ArrayList<>();
    // Records each change of the core's waiting flag; the first two must be true (set by the show)
    // then false (cleared once the ad is shown).
    core.setStateListener(states::add);

    interstitial.showInterstitialAd(true);
    assertTrue(core.getWaiting());
    // No dialog yet, because the queued ad request has not run.
    assertNull(ShadowDialog.getLatestDialog());

    // awaitDialog runs the looper, which makes the request and then shows the ad without a second
    // call.
    Dialog dialog = awaitDialog();
    assertNotNull(find(dialog.getWindow().getDecorView(), WebView.class));
    await("onShowInterstitialScreen", () -> recorder.has("show " + RATION));
    assertFalse(core.getWaiting());
    assertEquals(List.of(true, false), states.subList(0, 2));
  }

  @Test
  public void showWithWaitingAskedBeforeTheConfigurationIsInIsKept() throws Exception {
    ListenerRecorder recorder = new ListenerRecorder(false);
    XInterstitial interstitial = newInterstitial(newActivity(), APP_KEY, recorder);
    // Asked at once, while the configuration loads: the core that starts later takes the wish.
    interstitial.showInterstitialAd(true);
    // The dialog appears without a second show call, so the early wish was carried over to the
    // core.
    Dialog dialog = awaitDialog();
    assertNotNull(find(dialog.getWindow().getDecorView(), WebView.class));
    await("onShowInterstitialScreen", () -> recorder.has("show " + RATION));
  }

  @Test
  public void openAppAdOpensItsSchemeLinkAndAnUnfetchedRichMediaPageLoadsByItsUrl() throws Exception {
    // Stored in the field so the intents started from this activity can be read.
    activity = newActivity();
    XInterstitial interstitial = newInterstitial(activity, APP_KEY, new ListenerRecorder());
    // The adapters are built only once the configuration is in and the core exists.
    awaitConfiguration(interstitial);
    // An ad that opens an app (la_type 11): a scheme link is opened as a link.
    XAdapter openApp = startAdapter(interstitial, s2sRation("openapp"), new CoreRecorder());
    // The adapter's webView is read by reflection and waited for, because it is set only after the
    // ad has loaded.
    WebView web = awaitValue("the ad's web view", () -> (WebView) readField(openApp, "webView"));
    String link = "market://details?id=org.example.game";
    // The market: link is not loaded in the view; it is started as an ACTION_VIEW intent carrying
    // the same URI.
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertNotNull("nothing opened", started);
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    assertEquals(Uri.parse(link), started.getData());

    // A rich-media ad whose page can't be fetched: the web view loads the page by its URL.
    XAdapter richMedia = startAdapter(interstitial, s2sRation("rmunfetched"), new CoreRecorder());
    WebView page = awaitValue("the rich-media ad's web view", () -> (WebView) readField(richMedia, "webView"));
    // The page's URL is the server's rich-media address for the app key.
    assertEquals("http://api2.adkit.test/rm/" + APP_KEY, shadowOf(page).getLastLoadedUrl());
  }

  // ---- helpers ----

  /** A new activity with an interstitial for the app key whose ad is on screen. */
  private Dialog showAd(ListenerRecorder recorder) throws InterruptedException {
    activity = newActivity();
    XInterstitial interstitial = newInterstitial(activity, APP_KEY, recorder);
    // Waiting for the configuration first means the show below is taken by a core that already
    // exists.
    awaitConfiguration(interstitial);
    interstitial.showInterstitialAd(true);
    Dialog dialog = awaitDialog();
    // Returns only after the listener has heard of the show, so callers count events from a known
    // state.
    await("onShowInterstitialScreen", () -> recorder.has("show " + RATION));
    return dialog;
  }

  /** A server-to-server ration (type 1027) with the key, as the configuration gives it. */
  private static Ration s2sRation(String key) {
    // nid is "s2s-" plus the key, and the name is the shared RATION, which the listener events
    // then carry.
    Ration ration = ration("s2s-" + key, 1027, RATION, key);
    ration.isS2s = true;
    return ration;
  }

  private static boolean isAdRequest(AdServer.Request request) {
    // A POST to an api2. host whose path ends in the app key and type 1027; the 329 segment is
    // matched as written.
    return request.host().startsWith("api2.") && request.method().equals("POST")
        && request.path().equals("/ad/329/" + APP_KEY + "/1027");
  }

  private static boolean isCount(AdServer.Request request, String kind) {
    // Counts go to an imp. host under /itl/, with the kind (imp, ok, click) last in the path and
    // the app key as aid.
    return request.host().startsWith("imp.") && request.path().equals("/itl/" + kind)
        && APP_KEY.equals(request.param("aid"));
  }
}
