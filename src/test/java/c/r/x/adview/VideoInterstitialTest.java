/*
 * Plays the server-to-server video interstitial of app key "videokey" from start to end.
 * showVideoAd shows the interstitial, takes the intent it starts for XWebView, and checks both the
 * AdSpec the intent carries and that the adapter waits in InterstitialAdapterRegistry under the
 * intent's key. Each test then creates XWebView from that intent with Robolectric and calls the
 * video view's listeners by hand. On completion the adapter reports the end and the close; on
 * error it leaves the registry and the cached file is deleted. The registry is static, so it is
 * cleared before every test.
 */
package c.r.x.adview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ads.adapter.XAdapter;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import c.r.x.itl.InterstitialAdapterRegistry;
import c.r.x.itl.XInterstitial;
import c.r.x.model.obj.AdSpec;
import com.garteza.leo.AdTestSupport;
import com.garteza.leo.PageLoadingWebViewShadow;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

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
public class VideoInterstitialTest extends AdTestSupport {
  private static final String APP_KEY = "videokey";
  /**
   * The ration's name, which the listener's show event carries.
   */
  private static final String RATION = "s2s video";
  /**
   * Built from the app key, as the served AdSpec names it.
   */
  private static final String VIDEO_URL = "http://api2.adkit.test/video/" + APP_KEY + ".mp4";

  private final ListenerRecorder recorder = new ListenerRecorder();

  @Before
  public void setUp() {
    // The registry map outlives a single test, so without this an adapter left by an earlier test
    // could still be found under a key.
    InterstitialAdapterRegistry.getMap().clear();
  }

  @Test
  public void videoIsDownloadedPlayedAndItsCompletionReportedToTheAdapter() throws Exception {
    Intent intent = showVideoAd();
    // setup takes the activity through create, start and resume with the intent from the show.
    XWebView web = Robolectric.buildActivity(XWebView.class, intent).setup().get();
    // The key under which the adapter waits in the registry.
    String key = intent.getStringExtra("adsMogoInterstitialSendCount");

    // XWebView plays the served video and caches the file for the next show.
    assertNotNull(web.videoView);
    ShadowVideoView video = shadowOf(web.videoView);
    assertEquals(VIDEO_URL, video.getVideoURIString());
    File cached = new File(web.videoPath);
    // The file is still being written, so the test waits until its length matches the served size
    // before comparing bytes; comparing earlier could fail on a partial file.
    await("the cached video", () -> cached.length() == servedVideo().length);
    assertArrayEquals(servedVideo(), Files.readAllBytes(cached.toPath()));

    // Prepared: the video starts, and the adapter reports the show.
    video.getOnPreparedListener().onPrepared(new MediaPlayer());
    assertTrue(web.videoStarted);
    assertEquals(View.VISIBLE, web.closeButton.getVisibility());
    await("onShowInterstitialScreen", () -> recorder.has("show " + RATION));

    // Completion: the adapter hears the end and the close, leaves the registry; XWebView finishes.
    XAdapter adapter = InterstitialAdapterRegistry.getMap().get(key);
    assertNotNull(adapter);
    video.getOnCompletionListener().onCompletion(new MediaPlayer());
    assertFalse(InterstitialAdapterRegistry.getMap().containsKey(key));
    // After one completion, videoend on the adapter's ration is 1.
    assertEquals(1, adapter.getRation().videoend);
    assertTrue(web.isFinishing());
    // The listener's close event is recorded with the value false.
    await("onInterstitialCloseAd", () -> recorder.has("close false"));
  }

  @Test
  public void videoErrorIsReportedToTheAdapterAndDropsTheCachedFile() throws Exception {
    Intent intent = showVideoAd();
    XWebView web = Robolectric.buildActivity(XWebView.class, intent).setup().get();
    String key = intent.getStringExtra("adsMogoInterstitialSendCount");
    File cached = new File(web.videoPath);
    // The cache must be complete before the error is sent, so the test can then see the file
    // deleted.
    await("the cached video", () -> cached.length() == servedVideo().length);
    ShadowVideoView video = shadowOf(web.videoView);

    video.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
    // The adapter's failure answer takes it out of the registry; XWebView finishes and deletes
    // the file that could not be played.
    assertFalse(InterstitialAdapterRegistry.getMap().containsKey(key));
    assertTrue(web.isFinishing());
    await("the deleted video", () -> !cached.exists());
    // No show is reported, since the video never started.
    assertFalse(recorder.has("show " + RATION));
  }

  // ---- helpers ----

  /** Loads the app key's video ad, shows it and returns the intent that starts XWebView. */
  private Intent showVideoAd() throws Exception {
    Activity activity = newActivity();
    XInterstitial interstitial = newInterstitial(activity, APP_KEY, recorder);
    // The show waits for the interstitial's configuration, so the video ration is known when
    // showInterstitialAd runs.
    awaitConfiguration(interstitial);
    interstitial.showInterstitialAd(true);
    // peekNextStartedActivity waits without taking the intent; getNextStartedActivity then takes
    // it.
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
    // readField reads the adapter's private adEntity, which must name the same video as the
    // intent.
    assertEquals(VIDEO_URL, ((AdSpec) readField(adapter, "adEntity")).getVideoUrl());
    return intent;
  }

  /** The video file as the stand-in serves it. */
  private static byte[] servedVideo() {
    // The file is fetched again on each call, so each comparison is against what the server serves
    // now.
    try (InputStream in = new URL(VIDEO_URL).openStream()) {
      return in.readAllBytes();
    } catch (IOException e) {
      // The IOException is turned into an AssertionError, so callers, including the lambda passed
      // to await, need not deal with a checked exception.
      throw new AssertionError(e);
    }
  }
}
