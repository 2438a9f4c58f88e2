package ads.mriad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ads.adapter.XAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.VideoView;
import c.r.x.adview.XLayout;
import c.r.x.itl.XInterstitial;
import com.garteza.leo.AdTestSupport;
import com.garteza.leo.PageLoadingWebViewShadow;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stubserver.AdServer;

/**
 * Rich-media ads in XRMWebView, against the stand-in ad server, whose configuration for the app key
 * "richmediakey" gives the banner a house ration and the interstitial a server-to-server ration,
 * both with the key "richmedia" (the stand-in then serves a page that loads "mraid.js").
 * Robolectric runs no JavaScript: the tests play the page's part by giving the view's
 * WebViewClient the "mraid://" calls the page's bridge would make.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageLoadingWebViewShadow.class)
public class RichMediaTest extends AdTestSupport {
  private static final String APP_KEY = "richmediakey";

  @Test
  public void houseAdShowsInTheBannerExpandsAndClosesThroughItsCloseButton() throws Exception {
    Activity activity = newActivity();
    // The layout sits in the activity's content view, which later becomes the parent of the
    // expanded container.
    XLayout layout = placeInContent(activity, new XLayout(activity, APP_KEY));
    showWindow(activity);
    await("the rich-media ad in the banner", () -> find(layout, XRMWebView.class) != null);
    XRMWebView web = find(layout, XRMWebView.class);
    // The banner's request: a splash request of the test class before may still reach the server.
    AdServer.Request request = server.awaitRequest(
        r -> r.host().startsWith("cus.") && r.path().equals("/custom/banner"), 0);
    assertEquals(APP_KEY, request.param("appid"));
    assertEquals("richmedia", request.param("p"));

    // The served page, its "mraid.js" replaced by the server's bridge scripts.
    String html = loadedHtml(web);
    assertTrue(html, html.contains("house ad for " + APP_KEY + " / richmedia"));
    assertTrue(html, html.contains("android_mraid.js"));
    assertFalse(html, html.contains("\"mraid.js\""));
    // The page was told it is ready, inline.
    assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("inline"));

    // The page expands: the ad fills the activity, over a background, with a close button.
    ViewGroup bannerParent = (ViewGroup) web.getParent();
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mraid://expand");
    // Expanding moves the view object itself out of the layout, so the layout no longer finds it,
    // while the same instance gains a new parent.
    assertNull(find(layout, XRMWebView.class));
    ViewGroup expanded = (ViewGroup) web.getParent();
    assertNotSame(bannerParent, expanded);
    assertSame(activity.findViewById(android.R.id.content), expanded.getParent());
    assertTrue(shadowOf(web).getLastLoadedUrl().contains("expanded"));
    ImageButton close = find(expanded, ImageButton.class);
    assertNotNull("the expanded ad has no close button", close);

    // Its close button puts it back in the banner.
    close.performClick();
    // Closing restores the same view object into the same banner container and detaches the
    // expanded container from the content view.
    assertSame(web, find(layout, XRMWebView.class));
    assertSame(bannerParent, web.getParent());
    assertNull(expanded.getParent());
    assertTrue(shadowOf(web).getLastLoadedUrl().contains("default"));

    // The page plays a video over the screen; when it ends, the player goes and the ad is back.
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
        "mraid://playvideo?url=" + java.net.URLEncoder.encode("http://api2.adkit.test/video/" + APP_KEY + ".mp4", "UTF-8"));
    View player = web.getRootView().findViewById(XRMWebView.PLAYER_LAYOUT_ID);
    assertNotNull("no player over the screen", player);
    assertEquals(View.INVISIBLE, web.getVisibility());
    VideoView video = find(player, VideoView.class);
    assertEquals("http://api2.adkit.test/video/" + APP_KEY + ".mp4", shadowOf(video).getVideoURIString());
    // Robolectric plays no media, so completion is signalled by calling the player's listener
    // directly with a fresh MediaPlayer.
    shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());
    assertNull(web.getRootView().findViewById(XRMWebView.PLAYER_LAYOUT_ID));
    assertEquals(View.VISIBLE, web.getVisibility());
    assertTrue(shadowOf(web).getLastLoadedUrl().contains("ended"));

    // The page's own close hides the inline ad.
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mraid://close");
    assertEquals(View.GONE, web.getVisibility());
    assertTrue(shadowOf(web).getLastLoadedUrl().contains("hidden"));
  }

  @Test
  public void interstitialShowsInTheDialogAndClosesThroughItsCloseButton() throws Exception {
    ListenerRecorder recorder = new ListenerRecorder();
    XInterstitial interstitial = newInterstitial(newActivity(), recorder);
    interstitial.showInterstitialAd(true);

    Dialog dialog = awaitDialog();
    XRMWebView web = find(dialog.getWindow().getDecorView(), XRMWebView.class);
    assertNotNull("the dialog shows no rich-media view", web);
    String html = loadedHtml(web);
    assertTrue(html, html.contains(APP_KEY));
    assertTrue(html, html.contains("android_mraid.js"));
    await("onShowInterstitialScreen", () -> recorder.has("show s2s rich media"));
    // Shown: the page hears it is viewable.
    assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"viewable\":true"));

    ImageButton close = find(dialog.getWindow().getDecorView(), ImageButton.class);
    assertNotNull("the dialog has no close button", close);
    // idle runs the click's queued work on the main looper before the recorder and the dialog are
    // checked; the close callback is awaited separately after that.
    close.performClick();
    idle();
    assertTrue(recorder.has("closeButton"));
    assertFalse(dialog.isShowing());
    await("onInterstitialCloseAd", () -> recorder.has("close false"));
  }

  @Test
  public void interstitialWithItsOwnCloseClosesThroughThePage() throws Exception {
    ListenerRecorder recorder = new ListenerRecorder();
    XInterstitial interstitial = newInterstitial(newActivity(), recorder);
    // The view is taken from the adapter before any show, so the custom-close call reaches it
    // while it is not yet in a dialog.
    XRMWebView web = awaitLoadedView();
    // The page draws its own close button: the dialog shows none.
    shadowOf(web).getWebViewClient()
        .shouldOverrideUrlLoading(web, "mraid://usecustomclose?shouldUseCustomClose=true");
    assertTrue(web.getUseCustomClose());
    // The flag was set before the show, and the dialog built afterwards leaves out its own close
    // button.
    interstitial.showInterstitialAd(true);

    Dialog dialog = awaitDialog();
    assertSame(web, find(dialog.getWindow().getDecorView(), XRMWebView.class));
    assertNull(find(dialog.getWindow().getDecorView(), ImageButton.class));
    await("onShowInterstitialScreen", () -> recorder.has("show s2s rich media"));

    // A link of the page is the ad's click.
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mraid://open?url="
        + java.net.URLEncoder.encode("http://land.adkit.test/itl/" + APP_KEY, "UTF-8"));
    idle();
    assertTrue(recorder.events().toString(), recorder.has("click s2s rich media"));

    // The page's close asks the listener, then closes the dialog; the page hears it is hidden.
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mraid://close");
    idle();
    assertTrue(recorder.has("closeButton"));
    assertFalse(dialog.isShowing());
    // This time the page, not a button, closes the dialog, yet the recorder still logs the
    // closeButton event.
    assertTrue(shadowOf(web).getLastLoadedUrl().contains("hidden"));
    await("onInterstitialCloseAd", () -> recorder.has("close false"));
  }

  // ---- helpers ----

  private XInterstitial newInterstitial(Activity activity, ListenerRecorder recorder)
      throws InterruptedException {
    // Waiting for configuration means the ration and its adapter exist before a test shows the
    // interstitial or looks for its view.
    XInterstitial interstitial = newInterstitial(activity, APP_KEY, recorder);
    awaitConfiguration(interstitial);
    return interstitial;
  }

  /** The rich-media view of the server-to-server adapter once its page has loaded. */
  private static XRMWebView awaitLoadedView() throws InterruptedException {
    // The adapter is matched by its class name as a string, with webView read reflectively, and
    // only after its request succeeded, so the returned view already holds its page.
    XAdapter adapter = awaitAdapter(XAdapter.class,
        each -> each.getClass().getName().equals("c.r.x.adp.a2.XItlAdapter")
            && readField(each, "webView") instanceof XRMWebView && each.isRequestSucceed());
    return (XRMWebView) readField(adapter, "webView");
  }
}
