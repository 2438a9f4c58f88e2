package c.r.x.adp.a2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import ads.adapter.NetworkAdapterFactory;
import ads.adapter.XAdapter;
import app.ads.controller.count.AdsCount;
import c.r.x.adview.XLayout;
import c.r.x.controller.listener.XCoreListener;
import c.r.x.model.obj.Ration;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import stubserver.AdServer;

/**
 * The house ad (ration type 9) as the banner builds it: NetworkAdapterFactory on an XLayout, the ad
 * fetched from the stand-in ad server, its HTML in the ad web view, the result reported to the core.
 * The app key has no configuration, so the layout rotates nothing by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicCustomAdapterTest {
  private static final String APP_KEY = "houseadkey";
  private static final long TIMEOUT_MS = 10000;

  private static AdServer server;

  private XLayout layout;
  private final CoreListener core = new CoreListener();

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
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    layout = new XLayout(activity, APP_KEY);
    waitFor(() -> layout.getXConfigCenter() != null);
  }

  @After
  public void tearDown() {
    layout.clearThread();
  }

  @Test
  public void imageAdReachesTheWebViewAndSucceedsOnceItsImageLoads() throws Exception {
    PublicCustomAdapter adapter = request("image");
    waitFor(() -> adapter.webView != null);

    AdServer.Request request = server.awaitRequest(r -> r.host().equals("cus.adkit.test"), 0);
    assertEquals("/custom/banner", request.path());
    assertEquals(APP_KEY, request.param("appid"));
    assertEquals("image", request.param("p"));
    String html = shadowOf(adapter.webView).getLastLoadDataWithBaseURL().data;
    String image = "http://cus.adkit.test/img/320x50/" + APP_KEY + ".png";
    assertTrue(html, html.contains("src='" + image + "'"));
    assertNull(core.view);

    // What the browser does: load the image, then run the img tag's onload.
    assertEquals("image/png", contentType(image));
    ((MyJavaScriptInterface) shadowOf(adapter.webView).getJavascriptInterface("javaScriptInterface"))
        .adsmogoImageOnload();
    waitFor(() -> core.view != null);
    assertSame(adapter.webView, core.view);
    assertEquals(9, core.type);
  }

  @Test
  public void htmlAdSucceedsWhenItsPageHasLoaded() throws Exception {
    PublicCustomAdapter adapter = request("html");
    waitFor(() -> adapter.webView != null);

    String html = shadowOf(adapter.webView).getLastLoadDataWithBaseURL().data;
    assertTrue(html, html.contains("house ad for " + APP_KEY + " / html"));
    ShadowWebView webView = shadowOf(adapter.webView);
    webView.getWebViewClient().onPageFinished(adapter.webView, null);
    waitFor(() -> core.view != null);
    assertSame(adapter.webView, core.view);
  }

  @Test
  public void answerWithoutAnAdFails() throws Exception {
    PublicCustomAdapter adapter = request("noad");
    waitFor(() -> core.failed);
    assertNull(adapter.customAd);
    assertNull(adapter.webView);
    assertNull(core.view);
  }

  /** Builds the adapter for a type-9 ration with this key, as XCore does, and starts its request. */
  private PublicCustomAdapter request(String key) {
    Ration ration = new Ration();
    ration.nid = "house-test";
    ration.type = 9;
    ration.name = "house";
    ration.key = key;
    XAdapter adapter = NetworkAdapterFactory.createAdapter(layout, ration.clone(), true);
    assertNotNull(adapter);
    adapter.setAdCount(new AdsCount(layout.getContext()));
    adapter.setXCoreListener(core);
    adapter.handle();
    return (PublicCustomAdapter) adapter;
  }

  private static String contentType(String url) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    try (InputStream in = connection.getInputStream()) {
      in.readAllBytes();
      return connection.getContentType();
    }
  }

  /** Runs the main looper until the condition holds. */
  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + TIMEOUT_MS;
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
      Thread.sleep(20);
    }
    throw new AssertionError("not within " + TIMEOUT_MS + " ms; requests: " + server.requests());
  }

  /** Records what the adapter reports to the core. */
  private static final class CoreListener implements XCoreListener {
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
}
