/*
 * Checks the adapters that work through the SDK classes in stubs/sdk, for types 29, 107 and 21 in
 * each form they support. banner builds an adapter through the factory for a ration made per type
 * on a configured XLayout, listens with a CoreRecorder, calls handle and returns the view reported
 * with success. interstitial and splash instead create the app's XInterstitial or splash and wait
 * for the adapter the core builds from the key's configuration. Each test then reads the text of
 * the first TextView shown, which carries the placement or key the SDK view was given.
 */
package c.r.x.adp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ads.adapter.NetworkAdapterFactory;
import ads.adapter.XAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import c.r.x.adp.a2.AXdXCXhXiXnXaVideoApiAdapter;
import c.r.x.adp.a2.AXdXCXhXiXnXaXInterstitalApiAdapter;
import c.r.x.adp.a2.YcmBannerApiAdapter;
import c.r.x.adview.XLayout;
import c.r.x.itl.XInterstitial;
import com.garteza.leo.AdTestSupport;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubserver.AdServer;

/**
 * The ad networks shown through an outside SDK (stand-ins in stubs/sdk), per network type (29,
 * 107, 21) and form. Interstitial and splash as the app meets them: an XInterstitial or XSplash
 * whose app key's configuration (stubs/config/sdk29.json, sdk107.json, sdk21.json) gives one
 * ration of the type; the core builds the adapter through NetworkAdapterFactory, the stand-in's
 * placeholder shows in its dialog or on the splash, and the app's listener is told; so does the
 * video interstitial's (ad type 8). Banners (the banner core is not driven here): the adapter is
 * built through the factory on an XLayout, as XCore builds it, and reports its view with success
 * to a core listener.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkAdaptersTest extends AdTestSupport {
  // ---- type 29 ----

  @Test
  public void type29BannerShowsInTheLayout() throws Exception {
    // The adapter hands its view to the core, which puts it in the layout.
    ViewGroup view = banner(29, "{\"PublisherId\":\"pub29\",\"PlacementId\":\"place29\"}",
        DomobAdapter.class, cn.domob.android.ads.DomobAdView.class);
    // The PlacementId from the key's JSON appears in the view's text, so the adapter passed its
    // key on to the SDK view.
    assertEquals("Banner ad place29", text(view));
  }

  @Test
  public void type29InterstitialShowsInItsDialog() throws Exception {
    Dialog dialog = interstitial("sdk29", "sdk29 interstitial", DomobInterstitialAdapter.class);
    // The interstitial's text carries the placement from sdk29.json, not from the banner's key
    // above.
    assertEquals("Interstitial ad place-128", text(dialog.getWindow().getDecorView()));
  }

  @Test
  public void type29SplashShowsAndEnds() throws Exception {
    splash("sdk29", "Splash ad place-32");
  }

  // ---- type 107 ----

  @Test
  public void type107BannerShowsInTheLayout() throws Exception {
    // The adapter puts its view in the layout itself.
    ViewGroup view = banner(107, "{\"appid\":\"app107\",\"pid\":\"pid107\"}",
        GuangDianTongAdapter.class, com.qq.e.ads.AdView.class);
    assertEquals("Banner ad pid107", text(view));
    // The parent is checked because this adapter adds its view to the layout itself, while type 29
    // leaves that to the core.
    assertTrue(view.getParent() instanceof XLayout);
  }

  @Test
  public void type107StandardBannerShowsWhenOtherSizesAreOff() throws Exception {
    // The layout's standard size (0) needs no leave for other sizes.
    XLayout layout = newConfiguredLayout(newActivity(), "sdkbannerkey");
    // With other sizes turned off, the type-107 banner must still succeed at the layout's standard
    // size.
    layout.isOtherSizes = false;
    ViewGroup view = banner(layout, 107, "{\"appid\":\"app107\",\"pid\":\"pid107\"}",
        GuangDianTongAdapter.class, com.qq.e.ads.AdView.class);
    assertEquals("Banner ad pid107", text(view));
  }

  @Test
  public void type107InterstitialShowsInItsDialog() throws Exception {
    Dialog dialog = interstitial("sdk107", "sdk107 interstitial", GuangDianTongInterstitialAdapter.class);
    assertEquals("Interstitial ad pid-128", text(dialog.getWindow().getDecorView()));
  }

  @Test
  public void type107SplashShowsAndEnds() throws Exception {
    splash("sdk107", "Splash ad pid-32");
  }

  // ---- type 21 ----

  @Test
  public void type21BannerShowsInTheLayout() throws Exception {
    // The adapter puts its view in the layout itself.
    ViewGroup view = banner(21, "key21", YcmBannerApiAdapter.class,
        c.r.x.ycm.android.ads.api.AdView.class);
    assertEquals("Banner ad key21", text(view));
    assertTrue(view.getParent() instanceof XLayout);
  }

  @Test
  public void type21InterstitialShowsInItsDialog() throws Exception {
    Dialog dialog = interstitial("sdk21", "sdk21 interstitial", AXdXCXhXiXnXaXInterstitalApiAdapter.class);
    assertEquals("Interstitial ad key-sdk21-128", text(dialog.getWindow().getDecorView()));
  }

  @Test
  public void type21SplashShowsAndEnds() throws Exception {
    // YcmSplashApiAdapter's full-screen ad, laid over the activity.
    splash("sdk21", "Splash ad key-sdk21-32");
  }

  @Test
  public void type21VideoPlaysInItsDialog() throws Exception {
    // The app's video interstitial: ad type 8 of stubs/config/sdk21.json gives the type-21 ration.
    ListenerRecorder recorder = new ListenerRecorder();
    // Built by hand rather than through newInterstitial because this form takes a third argument;
    // it is still added to interstitials like the others.
    XInterstitial interstitial = new XInterstitial(newActivity(), "sdk21", true);
    interstitial.setXInterstitialListener(recorder);
    interstitials.add(interstitial);
    // The show comes only after the video adapter reports a successful request.
    awaitAdapter(AXdXCXhXiXnXaVideoApiAdapter.class, XAdapter::isRequestSucceed);
    interstitial.showInterstitialAd(true);
    Dialog dialog = awaitDialog();
    assertEquals("Video ad key-sdk21-8", text(dialog.getWindow().getDecorView()));
    await("onShowInterstitialScreen", () -> recorder.has("show sdk21 video"));
    // The impression count goes to a host starting with "imp." and is matched by its path and by
    // the app key sent as aid.
    AdServer.Request imp = awaitRequest("the impression count", r -> r.host().startsWith("imp.")
        && r.path().equals("/itl/imp") && "sdk21".equals(r.param("aid")));
    assertEquals("11", imp.param("adtype"));
  }

  // ---- helpers ----

  /**
   * A ration of the type and key for the banner, built through the factory on an XLayout and
   * started as XCore does; returns the view the adapter reports with its success.
   */
  private ViewGroup banner(int type, String key, Class<? extends XAdapter> adapterClass,
      Class<? extends ViewGroup> sdkView) throws InterruptedException {
    // XCore runs once the layout's configuration is in; so does this.
    return banner(newConfiguredLayout(newActivity(), "sdkbannerkey"), type, key, adapterClass, sdkView);
  }

  private ViewGroup banner(XLayout layout, int type, String key, Class<? extends XAdapter> adapterClass,
      Class<? extends ViewGroup> sdkView) throws InterruptedException {
    // The factory picks the adapter class from the ration's type; the ration's name and title are
    // made from the type.
    XAdapter adapter = NetworkAdapterFactory.createAdapter(layout,
        ration("sdk-banner-" + type, type, "sdk" + type + " banner", key), true);
    // On a wrong class, the failure message shows the adapter the factory returned.
    assertTrue(String.valueOf(adapter), adapterClass.isInstance(adapter));
    CoreRecorder core = new CoreRecorder();
    // The listener is set before handle, so a result reported during handle still reaches the
    // recorder.
    adapter.setXCoreListener(core);
    adapter.handle();

    // Waiting for either outcome ends the wait as soon as a failure arrives, and the next line
    // then fails the test with a clear message.
    await("the banner's request result", () -> core.succeeded || core.failed);
    assertTrue("the banner's request failed", core.succeeded);
    assertEquals(type, core.type);
    // The reported view must be the SDK's own view class, not a wrapper around it.
    assertTrue(String.valueOf(core.view), sdkView.isInstance(core.view));
    return core.view;
  }

  /** The app's interstitial with the key: preloaded by the adapter, then shown; returns its dialog. */
  private Dialog interstitial(String appKey, String adName, Class<? extends XAdapter> adapterClass)
      throws InterruptedException {
    ListenerRecorder recorder = new ListenerRecorder();
    XInterstitial interstitial = newInterstitial(newActivity(), appKey, recorder);
    // The interstitial is shown only after the adapter's preload has succeeded.
    awaitAdapter(adapterClass, XAdapter::isRequestSucceed);
    interstitial.showInterstitialAd(true);
    Dialog dialog = awaitDialog();
    // The show event names the ad, so a show by a different adapter would not match.
    await("onShowInterstitialScreen " + adName, () -> recorder.has("show " + adName));
    return dialog;
  }

  /** The app's splash with the key: the placeholder shows, the app is told, and it ends by itself. */
  private void splash(String appKey, String text) throws InterruptedException {
    Activity activity = newActivity();
    ListenerRecorder recorder = new ListenerRecorder();
    newSplash(activity, appKey, recorder);

    // The placeholder is looked for after success and before close, while it is still in the
    // content view.
    await("onSplashSucceed", () -> recorder.has("succeed"));
    View content = activity.findViewById(android.R.id.content);
    assertNotNull("the splash's placeholder is not on screen",
        find(content, TextView.class, view -> text.equals(view.getText().toString())));
    await("onSplashClose", () -> recorder.has("close"));
    // Exactly these two events in this order: no failure and no second close.
    assertEquals(List.of("succeed", "close"), recorder.events());
  }

  /** The text of the first TextView in the view. */
  private static String text(View view) {
    // find returns the first match; a null result becomes an assertion failure that names the
    // view.
    TextView text = find(view, TextView.class);
    assertNotNull("no text in " + view, text);
    return text.getText().toString();
  }
}
