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
import ads.adapter.XCustomEventPlatformEnum;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.VideoView;
import android.media.MediaPlayer;
import c.r.x.adview.XLayout;
import c.r.x.itl.XInterstitial;
import c.r.x.itl.XInterstitialListener;
import com.garteza.leo.PageLoadingWebViewShadow;
import java.io.IOException;
import java.lang.reflect.Field;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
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
public class RichMediaTest {
  private static final String APP_KEY = "richmediakey";
  private static final long TIMEOUT_MS = 15000;

  private static AdServer server;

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
    server.clearRequests();
  }

  @After
  public void tearDown() {
    for (XLayout layout : layouts) {
      layout.clearThread();
    }
    XLayout.clear();
    for (XInterstitial interstitial : interstitials) {
      interstitial.clear();
    }
    XAdapter.mogoAdapterList.clear();
  }

  @Test
  public void houseAdShowsInTheBannerExpandsAndClosesThroughItsCloseButton() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    XLayout layout = new XLayout(activity, APP_KEY);
    FrameLayout content = new FrameLayout(activity);
    content.addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.WRAP_CONTENT));
    activity.setContentView(content);
    layouts.add(layout);
    // Robolectric leaves the window at visibility GONE; the banner rotates only in a visible one.
    activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
    await("the rich-media ad in the banner", () -> find(layout, XRMWebView.class) != null);
    XRMWebView web = find(layout, XRMWebView.class);
    AdServer.Request request = server.awaitRequest(r -> r.host().startsWith("cus."), 0);
    assertEquals(APP_KEY, request.param("appid"));
    assertEquals("richmedia", request.param("p"));

    // The served page, its "mraid.js" replaced by the server's bridge scripts.
    String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
    assertTrue(html, html.contains("house ad for " + APP_KEY + " / richmedia"));
    assertTrue(html, html.contains("android_mraid.js"));
    assertFalse(html, html.contains("\"mraid.js\""));
    // The page was told it is ready, inline.
    assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("inline"));

    // The page expands: the ad fills the activity, over a background, with a close button.
    ViewGroup bannerParent = (ViewGroup) web.getParent();
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mraid://expand");
    assertNull(find(layout, XRMWebView.class));
    ViewGroup expanded = (ViewGroup) web.getParent();
    assertNotSame(bannerParent, expanded);
    assertSame(activity.findViewById(android.R.id.content), expanded.getParent());
    assertTrue(shadowOf(web).getLastLoadedUrl().contains("expanded"));
    ImageButton close = find(expanded, ImageButton.class);
    assertNotNull("the expanded ad has no close button", close);

    // Its close button puts it back in the banner.
    close.performClick();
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
    List<String> events = new ArrayList<>();
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    XInterstitial interstitial = newInterstitial(activity, events);
    interstitial.showInterstitialAd(true);

    Dialog dialog = awaitDialog();
    XRMWebView web = find(dialog.getWindow().getDecorView(), XRMWebView.class);
    assertNotNull("the dialog shows no rich-media view", web);
    String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
    assertTrue(html, html.contains(APP_KEY));
    assertTrue(html, html.contains("android_mraid.js"));
    await("onShowInterstitialScreen", () -> has(events, "show s2s rich media"));
    // Shown: the page hears it is viewable.
    assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"viewable\":true"));

    ImageButton close = find(dialog.getWindow().getDecorView(), ImageButton.class);
    assertNotNull("the dialog has no close button", close);
    close.performClick();
    idle();
    assertTrue(has(events, "closeButton"));
    assertFalse(dialog.isShowing());
    await("onInterstitialCloseAd", () -> has(events, "close false"));
  }

  @Test
  public void interstitialWithItsOwnCloseClosesThroughThePage() throws Exception {
    List<String> events = new ArrayList<>();
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    XInterstitial interstitial = newInterstitial(activity, events);
    await("the rich-media ad", () -> loadedView() != null);
    XRMWebView web = loadedView();
    // The page draws its own close button: the dialog shows none.
    shadowOf(web).getWebViewClient()
        .shouldOverrideUrlLoading(web, "mraid://usecustomclose?shouldUseCustomClose=true");
    assertTrue(web.getUseCustomClose());
    interstitial.showInterstitialAd(true);

    Dialog dialog = awaitDialog();
    assertSame(web, find(dialog.getWindow().getDecorView(), XRMWebView.class));
    assertNull(find(dialog.getWindow().getDecorView(), ImageButton.class));
    await("onShowInterstitialScreen", () -> has(events, "show s2s rich media"));

    // A link of the page is the ad's click.
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mraid://open?url="
        + java.net.URLEncoder.encode("http://land.adkit.test/itl/" + APP_KEY, "UTF-8"));
    idle();
    assertTrue(events.toString(), has(events, "click s2s rich media"));

    // The page's close asks the listener, then closes the dialog; the page hears it is hidden.
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mraid://close");
    idle();
    assertTrue(has(events, "closeButton"));
    assertFalse(dialog.isShowing());
    assertTrue(shadowOf(web).getLastLoadedUrl().contains("hidden"));
    await("onInterstitialCloseAd", () -> has(events, "close false"));
  }

  // ---- helpers ----

  private XInterstitial newInterstitial(Activity activity, List<String> events)
      throws InterruptedException {
    XInterstitial interstitial = new XInterstitial(activity, APP_KEY);
    interstitial.setXInterstitialListener(new InterstitialRecorder(events));
    interstitials.add(interstitial);
    await("the configuration", () -> core(interstitial) != null);
    return interstitial;
  }

  /** The interstitial's core, set once its configuration is in. */
  private static Object core(XInterstitial interstitial) {
    try {
      Field field = XInterstitial.class.getDeclaredField("core");
      field.setAccessible(true);
      return field.get(interstitial);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** The rich-media view of the server-to-server adapter once its page has loaded; else null. */
  private static XRMWebView loadedView() {
    for (Object adapter : new ArrayList<Object>(XAdapter.mogoAdapterList)) {
      if (adapter != null && adapter.getClass().getName().equals("c.r.x.adp.a2.XItlAdapter")) {
        try {
          Field field = adapter.getClass().getDeclaredField("webView");
          field.setAccessible(true);
          Object web = field.get(adapter);
          if (web instanceof XRMWebView && ((XAdapter) adapter).isRequestSucceed()) {
            return (XRMWebView) web;
          }
        } catch (ReflectiveOperationException e) {
          throw new AssertionError(e);
        }
      }
    }
    return null;
  }

  private static Dialog awaitDialog() throws InterruptedException {
    await("the ad's dialog", () -> ShadowDialog.getLatestDialog() != null
        && ShadowDialog.getLatestDialog().isShowing());
    return ShadowDialog.getLatestDialog();
  }

  private static synchronized boolean has(List<String> events, String event) {
    synchronized (events) {
      return events.contains(event);
    }
  }

  private static void add(List<String> events, String event) {
    synchronized (events) {
      events.add(event);
    }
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

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Runs the main looper until the condition holds. */
  private static void await(String what, BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + TIMEOUT_MS;
    while (System.currentTimeMillis() < end) {
      // The clock moves with the wait, so that the views' layout passes (frames) run too.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      if (condition.getAsBoolean()) {
        return;
      }
      Thread.sleep(20);
    }
    throw new AssertionError("no " + what + " within " + TIMEOUT_MS + " ms; requests: " + server.requests());
  }

  /** Records the interstitial's callbacks; the close button lets the ad close. */
  private static final class InterstitialRecorder implements XInterstitialListener {
    private final List<String> events;

    InterstitialRecorder(List<String> events) {
      this.events = events;
    }

    @Override
    public void onShowInterstitialScreen(String adName) {
      add(events, "show " + adName);
    }

    @Override
    public boolean onInterstitialStaleDated(String adName) {
      return false;
    }

    @Override
    public void onInterstitialRealClickAd(String adName) {
      add(events, "realClick " + adName);
    }

    @Override
    public void onInterstitialClickAd(String adName) {
      add(events, "click " + adName);
    }

    @Override
    public boolean onInterstitialClickCloseButton() {
      add(events, "closeButton");
      return false;
    }

    @Override
    public void onInterstitialCloseAd(boolean isAutomatic) {
      add(events, "close " + isAutomatic);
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
