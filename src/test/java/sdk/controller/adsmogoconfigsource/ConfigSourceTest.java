/*
 * Robolectric tests that create XLayout banners against the ad server field inherited from
 * AdTestSupport and inspect the XConfigCenter each banner builds. waitForConfig advances the main
 * looper until the layout's config list has an entry. isConfigRequest picks configuration requests
 * out of the server's recorded requests by host and by the last path segments. The tests read the
 * three places a configuration can live: XConfigCenter.registry, the SharedPreferences file named
 * after the app key, and the server's request log.
 */
package sdk.controller.adsmogoconfigsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import c.r.x.adview.XLayout;
import c.r.x.model.obj.Ration;
import com.garteza.leo.AdTestSupport;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubserver.AdServer;

/**
 * The banner's configuration chain (memory, stored copy, server, offline file) against the
 * stand-in ad server, through the real XLayout.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigSourceTest extends AdTestSupport {
  /**
   * The first tests expect the answer for this key to carry one ration, house-2.
   */
  private static final String APP_KEY = "leoappkey";

  private Activity activity;

  @Before
  public void setUp() {
    activity = newActivity();
  }

  @Test
  public void configFromServerReachesConfigCenterAndIsStored() throws Exception {
    XConfigCenter center = waitForConfig(newBanner(APP_KEY));
    String country = center.getCountryCode();

    AdServer.Request request = server.awaitRequest(r -> isConfigRequest(r, APP_KEY, country), 0);
    assertNotNull(request);
    // The configuration must have been fetched over https.
    assertEquals("https", request.scheme());
    XConfigData data = center.adsMogoConfigDataList.getCurConfigData();
    assertEquals(1, data.getConfigList().size());
    Ration ration = (Ration) data.getConfigList().get(0);
    assertEquals("house-2", ration.nid);
    assertEquals(9, ration.type);
    assertEquals(APP_KEY, ration.key);
    assertEquals("1", data.getExtra().timestamp);
    assertEquals(30, data.getExtra().cycleTime);
    assertFalse(data.getExtra().cl);
    // The RGB colour: each channel two hex digits, 5 as "05".
    assertEquals("0580FF", data.getExtra().bgColor);
    assertEquals(country, data.getCn());
    assertEquals(Arrays.asList("com.android.browser", "org.example.browser"), data.getLinkConfig());

    // The registry key joins the app key, 2 and the country code, so leoappkey with country c
    // gives leoappkey2c. The stored copy uses that key plus "config" in the preferences file named
    // after the app key.
    assertSame(data, XConfigCenter.registry.get(APP_KEY + 2 + country));
    String stored = activity.getSharedPreferences(APP_KEY, Context.MODE_PRIVATE)
        .getString(APP_KEY + 2 + country + "config", "");
    assertTrue(stored, stored.contains("house-2"));
  }

  @Test
  public void secondLoadComesFromMemoryThenFromTheStoredCopy() throws Exception {
    XConfigCenter first = waitForConfig(newBanner(APP_KEY));
    String country = first.getCountryCode();
    XConfigData fetched = first.adsMogoConfigDataList.getCurConfigData();

    // Clearing the recorded requests means the final check sees only requests from the second and
    // third banners.
    server.clearRequests();
    XConfigCenter second = waitForConfig(newBanner(APP_KEY));
    // The same object means the second banner took the configuration from the in-memory registry.
    assertSame(fetched, second.adsMogoConfigDataList.getCurConfigData());

    // With the registry emptied, the third banner must fall back to the stored copy, which is
    // parsed anew: a different object with the same content, registered again.
    XConfigCenter.registry.clear();
    XConfigCenter third = waitForConfig(newBanner(APP_KEY));
    XConfigData stored = third.adsMogoConfigDataList.getCurConfigData();
    assertNotSame(fetched, stored);
    assertEquals("house-2", ((Ration) stored.getConfigList().get(0)).nid);
    assertSame(stored, XConfigCenter.registry.get(APP_KEY + 2 + country));

    // Neither later banner asked the server for its configuration.
    assertNull(server.awaitRequest(r -> isConfigRequest(r, APP_KEY, country), 0));
  }

  @Test
  public void offlineFileServesWhenServerIsDown() throws Exception {
    // With the server stopped, the chain falls through to the offline file, whose ration has nid
    // offline-house.
    server.stop();
    try {
      XConfigCenter center = waitForConfig(newBanner(APP_KEY));
      Ration ration = (Ration) center.adsMogoConfigDataList.getCurConfigData().getConfigList().get(0);
      assertEquals("offline-house", ration.nid);
      assertEquals(9, ration.type);
    } finally {
      // The server is restarted on port 80 in finally, so the field holds a running server even if
      // an assertion failed.
      server = AdServer.start(80);
    }
  }

  @Test
  public void answerWithoutRationsIsRefused() throws Exception {
    String appKey = "norations";
    XLayout layout = newBanner(appKey);
    // The country isn't known until the answer is read, so any country matches here.
    assertNotNull(server.awaitRequest(r -> isConfigRequest(r, appKey, null), TIMEOUT_MS));
    // The refused answer leads on to the offline source, which has no file for this key.
    Thread.sleep(1000);
    // The sleep gives the background work time to finish, then idle runs whatever it posted to the
    // main looper.
    idle();

    XConfigCenter center = layout.getXConfigCenter();
    // A refused answer adds nothing to the list, the registry or the app key's preferences.
    assertEquals(0, center.adsMogoConfigDataList.size());
    assertNull(XConfigCenter.registry.get(appKey + 2 + center.getCountryCode()));
    assertTrue(activity.getSharedPreferences(appKey, Context.MODE_PRIVATE).getAll().isEmpty());
  }

  private XLayout newBanner(String appKey) {
    XLayout layout = new XLayout(activity, appKey);
    layouts.add(layout);
    return layout;
  }

  /** Runs the main looper until the layout's config list has an entry. */
  private static XConfigCenter waitForConfig(XLayout layout) throws InterruptedException {
    return awaitValue("the configuration", () -> {
      XConfigCenter center = layout.getXConfigCenter();
      // Gives null while there is no center or its list is empty, and the center itself once an
      // entry exists.
      return center != null && center.adsMogoConfigDataList.size() > 0 ? center : null;
    });
  }

  /** A configuration request for this app key and banner type (and country, when given). */
  private static boolean isConfigRequest(AdServer.Request request, String appKey, String country) {
    List<String> parts = request.segments();
    // Segments are counted from the end, so any path prefix is allowed. The app key, the country
    // and "2" must be fourth, third and second from last; the last segment isn't checked.
    return request.host().equals("cfg.adkit.test") && parts.size() >= 5
        && parts.get(parts.size() - 4).equals(appKey)
        && (country == null || parts.get(parts.size() - 3).equals(country))
        && parts.get(parts.size() - 2).equals("2");
  }
}
