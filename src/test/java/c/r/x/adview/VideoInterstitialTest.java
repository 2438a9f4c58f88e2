package c.r.x.adview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ads.adapter.XAdapter;
import ads.adapter.XCustomEventPlatformEnum;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import c.r.x.itl.InterstitialAdapterRegistry;
import c.r.x.itl.XInterstitial;
import c.r.x.itl.XInterstitialListener;
import c.r.x.model.obj.AdSpec;
import com.garteza.leo.PageLoadingWebViewShadow;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowVideoView;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import stubserver.AdServer;

/**
 * The server-to-server video interstitial against the stand-in ad server, whose configuration for
 * the app key "videokey" gives the interstitial one server-to-server ration with the key "video":
 * the stand-in serves a video ad (type 8) that names a small MP4 file it also serves.
 * The show starts XWebView with the ad (an AdSpec) and the adapter's key in the registry; XWebView
 * caches the file and plays it. Robolectric's video view decodes nothing: the tests give its
 * listeners the player's prepared, completion and error events themselves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageLoadingWebViewShadow.class)
public class VideoInterstitialTest {
  private static final String APP_KEY = "videokey";
  private static final String RATION = "s2s video";
  private static final String VIDEO_URL = "http://api2.adkit.test/video/" + APP_KEY + ".mp4";
  private static final long TIMEOUT_MS = 15000;

  private static AdServer server;

  private final List<XInterstitial> interstitials = new ArrayList<>();
  private final List<String> events = new ArrayList<>();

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
    InterstitialAdapterRegistry.getMap().clear();
    server.clearRequests();
  }

  @After
  public void tearDown() {
    for (XInterstitial interstitial : interstitials) {
      interstitial.clear();
    }
    XAdapter.mogoAdapterList.clear();
  }

  @Test
  public void videoIsDownloadedPlayedAndItsCompletionReportedToTheAdapter() throws Exception {
    Intent intent = showVideoAd();
    XWebView web = Robolectric.buildActivity(XWebView.class, intent).setup().get();
    String key = intent.getStringExtra("adsMogoInterstitialSendCount");

    // XWebView plays the served video and caches the file for the next show.
    assertNotNull(web.videoView);
    ShadowVideoView video = shadowOf(web.videoView);
    assertEquals(VIDEO_URL, video.getVideoURIString());
    File cached = new File(web.videoPath);
    await("the cached video", () -> cached.length() == servedVideo().length);
    assertArrayEquals(servedVideo(), Files.readAllBytes(cached.toPath()));

    // Prepared: the video starts, and the adapter reports the show.
    video.getOnPreparedListener().onPrepared(new MediaPlayer());
    assertTrue(web.videoStarted);
    assertEquals(View.VISIBLE, web.closeButton.getVisibility());
    await("onShowInterstitialScreen", () -> has("show " + RATION));

    // Completion: the adapter hears the end and the close, leaves the registry; XWebView finishes.
    XAdapter adapter = InterstitialAdapterRegistry.getMap().get(key);
    assertNotNull(adapter);
    video.getOnCompletionListener().onCompletion(new MediaPlayer());
    assertFalse(InterstitialAdapterRegistry.getMap().containsKey(key));
    assertEquals(1, adapter.getRation().videoend);
    assertTrue(web.isFinishing());
    await("onInterstitialCloseAd", () -> has("close false"));
  }

  @Test
  public void videoErrorIsReportedToTheAdapterAndDropsTheCachedFile() throws Exception {
    Intent intent = showVideoAd();
    XWebView web = Robolectric.buildActivity(XWebView.class, intent).setup().get();
    String key = intent.getStringExtra("adsMogoInterstitialSendCount");
    File cached = new File(web.videoPath);
    await("the cached video", () -> cached.length() == servedVideo().length);
    ShadowVideoView video = shadowOf(web.videoView);

    video.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
    // The adapter's failure answer takes it out of the registry; XWebView finishes and deletes
    // the file that could not be played.
    assertFalse(InterstitialAdapterRegistry.getMap().containsKey(key));
    assertTrue(web.isFinishing());
    await("the deleted video", () -> !cached.exists());
    assertFalse(has("show " + RATION));
  }

  // ---- helpers ----

  /** Loads the app key's video ad, shows it and returns the intent that starts XWebView. */
  private Intent showVideoAd() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    XInterstitial interstitial = new XInterstitial(activity, APP_KEY);
    interstitial.setXInterstitialListener(new Recorder());
    interstitials.add(interstitial);
    await("the configuration", () -> core(interstitial) != null);
    interstitial.showInterstitialAd(true);
    await("the video activity", () -> shadowOf(activity).peekNextStartedActivity() != null);
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(XWebView.class.getName(), intent.getComponent().getClassName());
    assertTrue(intent.getBooleanExtra("isItl", false));

    // The ad goes as the AdSpec that XWebView reads; the adapter waits in the registry under the
    // key the intent carries.
    AdSpec ad = (AdSpec) intent.getSerializableExtra("s2s");
    assertEquals(8, ad.getVideoType());
    assertEquals(VIDEO_URL, ad.getVideoUrl());
    assertEquals("mp4", ad.getVideoExt());
    assertEquals(1, ad.getVideoClosable());
    String key = intent.getStringExtra("adsMogoInterstitialSendCount");
    XAdapter adapter = InterstitialAdapterRegistry.getMap().get(key);
    assertNotNull("the adapter is not in the registry", adapter);
    assertEquals(VIDEO_URL, ((AdSpec) adSpecOf(adapter)).getVideoUrl());
    return intent;
  }

  /** The ad entity the adapter holds. */
  private static Object adSpecOf(XAdapter adapter) throws ReflectiveOperationException {
    Field field = adapter.getClass().getDeclaredField("adEntity");
    field.setAccessible(true);
    return field.get(adapter);
  }

  private static Object core(XInterstitial interstitial) {
    try {
      Field field = XInterstitial.class.getDeclaredField("core");
      field.setAccessible(true);
      return field.get(interstitial);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** The video file as the stand-in serves it. */
  private static byte[] servedVideo() {
    try (InputStream in = new URL(VIDEO_URL).openStream()) {
      return in.readAllBytes();
    } catch (IOException e) {
      throw new AssertionError(e);
    }
  }

  private boolean has(String event) {
    synchronized (events) {
      return events.contains(event);
    }
  }

  /** Runs the main looper, its clock moving with the wait, until the condition holds. */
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

  /** Records the interstitial's callbacks. */
  private final class Recorder implements XInterstitialListener {
    private void add(String event) {
      synchronized (events) {
        events.add(event);
      }
    }

    @Override
    public void onShowInterstitialScreen(String adName) {
      add("show " + adName);
    }

    @Override
    public boolean onInterstitialStaleDated(String adName) {
      return false;
    }

    @Override
    public void onInterstitialRealClickAd(String adName) {
      add("realClick " + adName);
    }

    @Override
    public void onInterstitialClickAd(String adName) {
      add("click " + adName);
    }

    @Override
    public boolean onInterstitialClickCloseButton() {
      add("closeButton");
      return false;
    }

    @Override
    public void onInterstitialCloseAd(boolean isAutomatic) {
      add("close " + isAutomatic);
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
