/*
 * Checks the audience report that AudienceSender sends, using the test server's record of requests
 * to the cfg. host's /Audiance.ashx, picked out by the app key in aid. It looks at the device
 * fields the report carries, how often it goes out, and the geocode look-up made when the location
 * is on. setUp marks the banner and splash classes as not yet loaded, so each test's first ad
 * starts a report. The once-per-hour rule is driven by writing the mark with markAt, then counting
 * reports at the server and the SDK's log lines.
 */
package c.r.x.controller.audience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ads.splash.XSplash;
import ads.util.GetUserInfo;
import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import c.r.x.adview.XLayout;
import com.garteza.leo.AdTestSupport;
import com.garteza.leo.MainActivity;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Predicate;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import stubserver.AdServer;

/**
 * The audience report (AudienceSender) against the stand-in ad server: sent once the first banner
 * or splash has its configuration, with the app key and the device's fields, at most once per
 * hour (XUtilTool.checkMark); with the location on, after a geocode look-up at the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AudienceSenderTest extends AdTestSupport {
  /**
   * The log tag of the SDK's messages; count() filters ShadowLog by it, so "sendAudiance start"
   * and "Do not send audianceUrl" are seen only under this exact tag.
   */
  private static final String TAG = "AdsMOGO SDK";

  @Before
  public void setUp() throws Exception {
    // Echoes the log to the console as well; ShadowLog still keeps every line for count().
    ShadowLog.stream = System.out;
    // The first banner and the first splash of the process start the report; earlier tests in
    // this JVM may have been first.
    setFirstLoad(XLayout.class);
    // firstLoad is static, so setting it here undoes whatever an earlier test in the same JVM
    // left.
    setFirstLoad(XSplash.class);
  }

  @Test
  public void appStartSendsTheReportWithTheDevicesFields() throws Exception {
    MainActivity activity = newActivity(MainActivity.class);

    // Runs the main looper until a report with aid=leoappkey arrives, failing after TIMEOUT_MS
    // with the list of requests received.
    AdServer.Request report = awaitReport("leoappkey");
    Context app = RuntimeEnvironment.getApplication();
    assertEquals("cfg.adkit.test", report.host());
    assertEquals(GetUserInfo.getDeviceID(app), report.param("uid"));
    assertEquals("1.5.5", report.param("vr"));
    assertEquals("com.garteza.leo", report.param("pn"));
    assertEquals("1.0", report.param("uv"));
    assertEquals("1", report.param("uc"));
    assertEquals(GetUserInfo.getNetworkType(app), report.param("nt"));
    assertEquals(GetUserInfo.getOperators(app), report.param("mn"));
    assertEquals(Build.VERSION.RELEASE, report.param("os"));
    assertEquals(Build.MODEL, report.param("dn"));
    // The screen size with the processor's name right after it (the template's "si=%s%s"), the
    // memory as ra: the same fields as the older AudienceReporter sends.
    assertEquals(GetUserInfo.getScreenSize(activity)
        + URLDecoder.decode(GetUserInfo.GetxCxPxUxIxnxfxox(), StandardCharsets.UTF_8), report.param("si"));
    assertEquals(GetUserInfo.getMemoryInfo(activity), report.param("ra"));
    assertEquals("us", report.param("cn"));
    // The app's configuration keeps the location off: no look-up, empty city and position.
    assertEquals("", report.param("lc"));
    assertEquals("", report.param("ll"));
    assertEquals("1", report.param("new"));
    // A wait of 0, as the polling helper in AdTestSupport also passes, looks for a maps. request
    // among those received so far.
    assertNull(server.awaitRequest(r -> r.host().startsWith("maps."), 0));

    // The banner and the splash each start the sender once; the second finds the hour's mark and
    // sends nothing.
    await("both starts", () -> count("sendAudiance start") == 2 && count("Do not send audianceUrl") == 1);
    // Gives a late second report time to reach the server before reports are counted.
    Thread.sleep(500);
    assertEquals(1, reports("leoappkey"));
  }

  @Test
  public void reportIsSentOncePerPeriod() throws Exception {
    // Taken before the first report, so the Assume below can tell whether the hour rolled over,
    // which would allow a second report.
    String hour = currentDateHour();
    Activity activity = newActivity();
    XLayout layout = placeInContent(activity, new XLayout(activity, "leoappkey"));
    assertEquals("1", awaitReport("leoappkey").param("new"));

    // Again within the hour (as a second banner's or the splash's start would): nothing is sent.
    new AudienceSender(layout).sendAudience();
    Thread.sleep(500);
    // An hour change allows a second report, so the test is skipped rather than failed.
    Assume.assumeTrue("the hour changed during the test", hour.equals(currentDateHour()));
    assertEquals(1, reports("leoappkey"));
    assertTrue(count("Do not send audianceUrl") >= 1);

    // The mark of the day before: a new day, the report goes again, marked 2.
    server.clearRequests();
    // A yyMMddHH value from before any current day, so the stored day differs from today's and the
    // counter in "new" moves to 2.
    markAt(activity, "leoappkey", "00010100");
    new AudienceSender(layout).sendAudience();
    assertEquals("2", awaitReport("leoappkey").param("new"));
    new AudienceSender(layout).sendAudience();
    Thread.sleep(500);
    assertEquals(1, reports("leoappkey"));

    // The mark of an earlier hour of the same day: a new hour, marked 3.
    Assume.assumeTrue("no earlier hour today", !hour.endsWith("00"));
    server.clearRequests();
    // Keeps today's yyMMdd (the first six characters) and sets the hour to 00: with the current HH
    // at 13, the mark's HH becomes 00 on the same day.
    markAt(activity, "leoappkey", hour.substring(0, 6) + "00");
    new AudienceSender(layout).sendAudience();
    assertEquals("3", awaitReport("leoappkey").param("new"));
  }

  @Test
  public void locationOnLooksUpTheCityAtTheStandIn() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // Without both location permissions the last known fix could not be read; the GPS fix at
    // 39.9,116.4 set below is what the geocode request must carry.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION);
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(39.9);
    location.setLongitude(116.4);
    location.setTime(System.currentTimeMillis());
    LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

    Activity activity = newActivity();
    XLayout layout = placeInContent(activity, new XLayout(activity, "audiencegeo"));

    AdServer.Request report = awaitReport("audiencegeo");
    // The report is awaited first, and the look-up comes before it, so the geocode request is
    // already recorded and is fetched without waiting.
    AdServer.Request geocode = server.awaitRequest(r -> r.host().startsWith("maps."), 0);
    assertNotNull("no geocode request; requests: " + server.requests(), geocode);
    assertEquals("/maps/api/geocode/json", geocode.path());
    assertEquals("39.9,116.4", geocode.param("latlng"));
    assertEquals("zh-cn", geocode.param("language"));
    // The stand-in's answer, as the sender reads it: country, "province,city", the position.
    assertEquals("cn", report.param("cn"));
    // The server builds its answer from the coordinates, so this value shows they arrived:
    // "Province_" with the latitude, a comma, then "City_" with latitude and longitude.
    assertEquals("Province_39.9,City_39.9_116.4", report.param("lc"));
    assertEquals("39.9,116.4", report.param("ll"));
    // The geocoded country also reaches the layout's configuration center, unlike the "us"
    // reported with the location off.
    assertEquals("cn", layout.getXConfigCenter().getCountryCode());
  }

  // ---- helpers ----

  private static Predicate<AdServer.Request> isReport(String appKey) {
    // Matches on host prefix, path and aid only, so reports for other app keys in the same test
    // are not counted.
    return r -> r.host().startsWith("cfg.") && r.path().equals("/Audiance.ashx") && appKey.equals(r.param("aid"));
  }

  private static AdServer.Request awaitReport(String appKey) throws InterruptedException {
    return awaitRequest("the audience report for " + appKey, isReport(appKey));
  }

  private static long reports(String appKey) {
    // Counts every matching request held since the last clearRequests; the period test clears the
    // server before each new period for that reason.
    return server.requests().stream().filter(isReport(appKey)).count();
  }

  private static long count(String message) {
    // Counts exact message matches under TAG over the whole test's log, not only new lines.
    return ShadowLog.getLogsForTag(TAG).stream().filter(l -> message.equals(l.msg)).count();
  }

  /** Stores the mark checkMark keeps for the app key, as if written at yyMMddHH. */
  private static void markAt(Context context, String appKey, String yyMMddHH) {
    // Rebuilds the name of the preferences file that holds the mark: package name, app key, then
    // the MAC-based id with its colons removed.
    String name = GetUserInfo.getPackageName(context) + appKey
        + GetUserInfo.getIDByMAC(context).replaceAll(":", "");
    // The mark's value is the file name, "Delimiter", then the time; commit() writes
    // synchronously, so the next sendAudience() already sees it.
    context.getSharedPreferences(name, Context.MODE_PRIVATE).edit()
        .putString("mark", name + "Delimiter" + yyMMddHH).commit();
  }

  private static String currentDateHour() {
    // Local time with two-digit fields, in the same yyMMddHH form as the mark, so the two can be
    // compared and cut with substring.
    return new SimpleDateFormat("yyMMddHH").format(new Date());
  }

  private static void setFirstLoad(Class<?> type) throws Exception {
    // Looked up on the class itself with getDeclaredField, whatever its access; setAccessible lets
    // the test write it.
    Field field = type.getDeclaredField("firstLoad");
    field.setAccessible(true);
    // The null target works because the field is static.
    field.setBoolean(null, true);
  }
}
