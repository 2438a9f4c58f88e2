/*
 * Drives the house-ad adapter that the factory picks for ration type 9 against the test ad server.
 * The ration key, sent as parameter p, chooses what the server answers: an image ad, an HTML ad,
 * an app-opening ad or no ad. Each test builds the adapter through request on the shared layout
 * with the test's CoreRecorder, then waits for the web view, a success or a failure. An image ad
 * succeeds only after its image onload runs, and an HTML ad only after its page finishes loading;
 * until then core.view stays null.
 */
package c.r.x.adp.a2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import c.r.x.adview.XLayout;
import com.garteza.leo.AdTestSupport;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubserver.AdServer;

/**
 * The house ad (ration type 9) as the banner builds it: NetworkAdapterFactory on an XLayout, the ad
 * fetched from the stand-in ad server, its HTML in the ad web view, the result reported to the core.
 * The app key has no configuration, so the layout rotates nothing by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicCustomAdapterTest extends AdTestSupport {
  /**
   * Sent as the appid parameter and used by the server to name the image, so the expected image
   * URL is built from it.
   */
  private static final String APP_KEY = "houseadkey";

  private XLayout layout;
  private final CoreRecorder core = new CoreRecorder();

  @Before
  public void setUp() throws InterruptedException {
    layout = new XLayout(newActivity(), APP_KEY);
    layouts.add(layout);
    // No adapter is built until the layout's configuration center exists, which the constructor
    // does not provide on return.
    await("the layout's configuration center", () -> layout.getXConfigCenter() != null);
  }

  @Test
  public void imageAdReachesTheWebViewAndSucceedsOnceItsImageLoads() throws Exception {
    PublicCustomAdapter adapter = request("image");
    await("the ad's web view", () -> adapter.webView != null);

    // Only the first request to this host is checked; its scheme, path and parameters show the
    // adapter's endpoint and key.
    AdServer.Request request = server.awaitRequest(r -> r.host().equals("cus.adkit.test"), 0);
    assertEquals("https", request.scheme());
    assertEquals("/custom/banner", request.path());
    assertEquals(APP_KEY, request.param("appid"));
    assertEquals("image", request.param("p"));
    String html = loadedHtml(adapter.webView);
    String image = "http://cus.adkit.test/img/320x50/" + APP_KEY + ".png";
    assertTrue(html, html.contains("src='" + image + "'"));
    assertNull(core.view);

    // What the browser does: load the image, then run the img tag's onload.
    assertEquals("image/png", contentType(image));
    ((MyJavaScriptInterface) shadowOf(adapter.webView).getJavascriptInterface("javaScriptInterface"))
        .adsmogoImageOnload();
    await("success", () -> core.view != null);
    assertSame(adapter.webView, core.view);
    assertEquals(9, core.type);
  }

  @Test
  public void htmlAdSucceedsWhenItsPageHasLoaded() throws Exception {
    PublicCustomAdapter adapter = request("html");
    await("the ad's web view", () -> adapter.webView != null);

    String html = loadedHtml(adapter.webView);
    assertTrue(html, html.contains("house ad for " + APP_KEY + " / html"));
    // An HTML ad has no image onload; the page-finished event on the shadowed web view is what
    // leads it to report success.
    pageFinished(adapter.webView);
    await("success", () -> core.view != null);
    assertSame(adapter.webView, core.view);
  }

  @Test
  public void openAppAdWithASchemeLinkOpensTheLink() throws Exception {
    // The banner's house ration opens an app (stubs/config/houseopenapp.json: the key "openapp").
    Activity activity = newActivity();
    // The ration comes from the key's own configuration here, so the layout is placed in the
    // activity's content and its window shown before the test waits for the adapter.
    placeInContent(activity, new XLayout(activity, "houseopenapp"));
    showWindow(activity);
    PublicCustomAdapter adapter = awaitAdapter(PublicCustomAdapter.class, a -> a.webView != null);

    // A click on the app-opening ad starts an ACTION_VIEW intent on the ad's link, here a market
    // URI.
    adapter.handleClick();
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertNotNull("nothing opened", started);
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    assertEquals(Uri.parse("market://details?id=org.example.houseopenapp"), started.getData());
  }

  @Test
  public void answerWithoutAnAdFails() throws Exception {
    PublicCustomAdapter adapter = request("noad");
    await("the failure", () -> core.failed);
    // Without an ad, the adapter keeps no parsed ad and builds no web view.
    assertNull(adapter.customAd);
    assertNull(adapter.webView);
    assertNull(core.view);
  }

  /** Builds the adapter for a type-9 ration with this key, as XCore does, and starts its request. */
  private PublicCustomAdapter request(String key) {
    // The ration named "house-test" has type 9, and the given key becomes the p parameter of the
    // request.
    return (PublicCustomAdapter) startAdapter(layout, ration("house-test", 9, "house", key), core);
  }

  private static String contentType(String url) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    try (InputStream in = connection.getInputStream()) {
      // The whole body is read before the content type is taken, and the try block closes the
      // stream either way.
      in.readAllBytes();
      return connection.getContentType();
    }
  }
}
