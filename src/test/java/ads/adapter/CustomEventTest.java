/*
 * Robolectric tests checking that an app-supplied network is created from the class the listener
 * names and receives its two ids and its activity. The banner test waits for the layout's
 * configuration, then builds and starts the adapter itself and checks that the app's view ends up
 * in the layout. The interstitial test lets XInterstitial's core do the building, then shows the
 * ad, checks the app's dialog and dismisses it. Both networks publish their newest instance in a
 * static field, which setUp clears, and every result is waited for with await rather than asserted
 * straight away.
 */
package ads.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import c.r.x.adview.XLayout;
import c.r.x.itl.XConfigInterface;
import c.r.x.itl.XInterstitial;
import c.r.x.model.obj.Ration;
import com.garteza.leo.AdTestSupport;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * App-supplied ad networks ("custom events"): the app subclasses XBannerCustomEventPlatformAdapter
 * or XInterstitialCustomEventPlatformAdapter and returns the subclass from its listener's
 * getCustomEvemtPlatformAdapterClass. The interstitial as the app meets it: the configuration of
 * the app key "customevent" (stubs/config/customevent.json) gives it a ration of type 82, keyed by
 * a JSON object with APPID-1 and APPID-2; its core builds the app's subclass, which shows its ad.
 * The banner (its core is not driven here): a ration of type 81 built through the factory on the
 * app's XLayout, as XCore builds it.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomEventTest extends AdTestSupport {
  private static final String APP_KEY = "customevent";

  @Before
  public void setUp() {
    // Cleared before each test because the static fields outlive a test. A leftover instance could
    // let the interstitial test's wait pass at once on another test's object.
    AppBannerNetwork.last = null;
    AppInterstitialNetwork.last = null;
  }

  @Test
  public void appBannerNetworkIsBuiltAndShown() throws Exception {
    // The banner core is not driven here: a ration of type 81 is built through the factory on the
    // app's XLayout and started, as XCore does.
    Activity activity = newActivity();
    AppListener recorder = new AppListener();
    XLayout layout = new XLayout(activity, APP_KEY);
    layout.setXListener(recorder);
    layouts.add(layout);
    // XCore runs once the layout's configuration is in; so does this.
    awaitConfiguration(layout);
    // Type 81 makes the factory ask the listener for XCustomEventPlatform_1, which AppListener
    // maps to AppBannerNetwork. The key's APPID-1 and APPID-2 values reach the network through
    // getAPPID_1 and getAPPID_2.
    XAdapter adapter = NetworkAdapterFactory.createAdapter(layout, ration("custom-2", 81,
        "app banner network", "{\"APPID-1\":\"one-customevent\",\"APPID-2\":\"two-2\"}"), true);
    assertTrue(String.valueOf(adapter), adapter instanceof AppBannerNetwork);
    // The list holds exactly one entry: the listener was asked once, and for platform 1.
    assertEquals(List.of(XCustomEventPlatformEnum.XCustomEventPlatform_1), recorder.platforms);
    CoreRecorder core = new CoreRecorder();
    // Set before handle, so the success the network reports reaches this recorder.
    adapter.setXCoreListener(core);
    adapter.handle();

    // Either outcome ends the wait, so a failure shows up in the asserts below rather than as a
    // timeout.
    await("the banner's request result", () -> core.view != null || core.failed);
    AppBannerNetwork network = (AppBannerNetwork) adapter;
    assertEquals(81, core.type);
    assertEquals("one-customevent", network.appId1);
    assertEquals("two-2", network.appId2);
    assertSame(activity, network.activity);
    // The app's ad view is in the layout, and is the view reported with the success.
    assertSame(layout, core.view.getParent());
    assertTrue("the app's ad is not in the layout", contains(layout, network.adView));
    assertTrue(contains(core.view, network.adView));
    // The text is built from APPID-1, so this also confirms the id reached the network before the
    // view was made.
    assertEquals("App banner one-customevent", network.adView.getText().toString());
  }

  @Test
  public void appInterstitialNetworkIsBuiltShownAndClosed() throws Exception {
    AppListener recorder = new AppListener();
    XInterstitial interstitial = newInterstitial(newActivity(), APP_KEY, recorder);

    // The wait is on the static field because the core, not the test, constructs the network.
    // isRequestSucceed is checked as well, so the wait ends only after the request has reported.
    await("the app's interstitial network ready", () -> AppInterstitialNetwork.last != null
        && AppInterstitialNetwork.last.isRequestSucceed());
    AppInterstitialNetwork network = AppInterstitialNetwork.last;
    // get(0): the first platform the listener was asked for is 2, the interstitial's.
    assertEquals(XCustomEventPlatformEnum.XCustomEventPlatform_2, recorder.platforms.get(0));
    assertEquals("one-customevent", network.appId1);
    // The expected APPID-2 comes from the type-82 ration in the stub configuration, not from the
    // test itself.
    assertEquals("two-128", network.appId2);

    interstitial.showInterstitialAd(true);
    // The dialog is built in startShowInterstitialAd, so it stays null until showInterstitialAd
    // reaches that method.
    await("the app's dialog", () -> network.dialog != null && network.dialog.isShowing());
    // ShadowDialog.getLatestDialog is Robolectric's record of the last dialog shown, so this
    // checks that the network's own dialog is the one on screen.
    assertSame(network.dialog, ShadowDialog.getLatestDialog());
    await("onShowInterstitialScreen", () -> recorder.has("show app interstitial network"));
    // android.R.id.text1 is the id startShowInterstitialAd gives its text view, which is how the
    // test finds it.
    TextView ad = (TextView) network.dialog.findViewById(android.R.id.text1);
    assertEquals("App interstitial one-customevent", ad.getText().toString());

    // Dismissing fires the network's OnDismissListener, which calls notifyAdsmogoAdCloseed. The
    // wait for "close false" expects the close to be reported as not automatic.
    network.dialog.dismiss();
    await("onInterstitialCloseAd", () -> recorder.has("close false"));
  }

  // ---- the app's networks, as an app writes them ----

  /** The app's banner network: its "SDK" answers at once with a text view. */
  public static class AppBannerNetwork extends XBannerCustomEventPlatformAdapter {
    static volatile AppBannerNetwork last;
    String appId1;
    String appId2;
    Activity activity;
    TextView adView;

    public AppBannerNetwork(XConfigInterface configInterface, Ration ration) {
      super(configInterface, ration);
      // Records itself on construction, so the test can reach the instance the factory built.
      last = this;
    }

    @Override
    public void startRequestBannerAd() {
      appId1 = getAPPID_1();
      appId2 = getAPPID_2();
      activity = getXActivity();
      adView = new TextView(activity);
      adView.setText("App banner " + appId1);
      FrameLayout frame = new FrameLayout(activity);
      frame.addView(adView);
      addAdView(frame);
      // The view is added before success is reported, so the core already has it when it hears of
      // the success.
      notifyAdsmogoAdRequestAdSuccess();
    }

    @Override
    public void onFinishClearCache() {
    }
  }

  /** The app's interstitial network: ready at once; shows its ad in a dialog of its own. */
  public static class AppInterstitialNetwork extends XInterstitialCustomEventPlatformAdapter {
    static volatile AppInterstitialNetwork last;
    String appId1;
    String appId2;
    volatile Dialog dialog;

    public AppInterstitialNetwork(XConfigInterface configInterface, Ration ration) {
      super(configInterface, ration);
      last = this;
    }

    @Override
    public void startRequestInterstitialAd() {
      appId1 = getAPPID_1();
      appId2 = getAPPID_2();
      // Ready at once: nothing is loaded at request time, and the ad is built only when shown.
      notifyAdsmogoAdRequestAdSuccess();
    }

    @Override
    public void startShowInterstitialAd() {
      Activity activity = getCurrActivity();
      TextView ad = new TextView(activity);
      ad.setId(android.R.id.text1);
      ad.setText("App interstitial " + appId1);
      dialog = new Dialog(activity);
      dialog.setContentView(ad);
      // The close is reported from the dismiss listener, so any way the dialog goes away counts as
      // a close: dismiss(), BACK, or a touch outside (a cancel also dismisses).
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface d) {
          notifyAdsmogoAdCloseed();
        }
      });
      dialog.show();
      // Show success is reported after dialog.show(), so the dialog is already on screen when
      // onShowInterstitialScreen arrives.
      notifyAdsmogoAdShowSuccess();
    }

    @Override
    public void onFinishClearCache() {
    }
  }

  // ---- helpers ----

  private static boolean contains(View view, View target) {
    // Matches by identity, not equality, so only target itself counts.
    return find(view, View.class, each -> each == target) != null;
  }

  /** The app's listener: names its networks and records what it is told. */
  private static final class AppListener extends ListenerRecorder {
    /**
     * A thread-safe list, so lookups can be appended while the test reads it.
     */
    final List<XCustomEventPlatformEnum> platforms = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Override
    public Class getCustomEvemtPlatformAdapterClass(XCustomEventPlatformEnum platform) {
      // Every lookup is recorded before it is answered, including ones that return null.
      platforms.add(platform);
      switch (platform) {
        case XCustomEventPlatform_1:
          return AppBannerNetwork.class;
        case XCustomEventPlatform_2:
          return AppInterstitialNetwork.class;
        default:
          // Any other platform gets null, meaning the app supplies no network for it.
          return null;
      }
    }
  }
}
