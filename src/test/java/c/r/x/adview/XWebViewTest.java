/*
 * Tests XWebView, the activity a clicked ad opens, under Robolectric, with the AdServer fixture
 * serving pages, counts, the APK and the browser list. The clicked adapter travels by key: the
 * intent's "sendClickSingleton" extra names an entry in SendClickSingleton's map, possibly also in
 * JsSingleton's. The browser calls onPageComplete on that entry and removes it when destroyed.
 * setUp empties both maps, so entries left by one test cannot satisfy another. Most tests drive
 * the web view's client, chrome client or download listener directly through shadows, then check
 * the resulting intents, services, broadcasts and server requests. OnloadWebViewShadow and
 * RecordingAdapter supply the script execution and the callbacks these paths expect.
 */
package c.r.x.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import ads.adapter.NetworkAdapterFactory;
import ads.adapter.XAdapter;
import ads.controller.JsSingleton;
import ads.controller.SendClickSingleton;
import ads.controller.service.UpdateService;
import com.garteza.leo.AdTestSupport;
import com.garteza.leo.MainActivity;
import com.garteza.leo.PageLoadingWebViewShadow;
import c.r.x.model.obj.Ration;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The ad click's in-app browser XWebView and what it rests on: the registries it calls the
 * clicked adapter back through, links handed to the system, the APK download through
 * UpdateService, the bookmark shortcut, and the external browser picked from the browser list,
 * against the stand-in ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class XWebViewTest extends AdTestSupport {
  /**
   * The key whose house ad the server serves; its landing link is LAND + "/house/" + the key.
   */
  private static final String APP_KEY = "leoappkey";
  /**
   * Base of the landing pages; the server answers for it, so get() can fetch them.
   */
  private static final String LAND = "http://land.adkit.test";

  private Application app;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // Both registries are static maps that outlive a test, so they are emptied before each one.
    SendClickSingleton.getMap().clear();
    JsSingleton.getMap().clear();
  }

  /** The job: a house-ad banner from the stand-in, a tap, the click counted, the browser on the ad's link. */
  @Test
  @Config(shadows = OnloadWebViewShadow.class)
  public void tapOnHouseAdCountsClickAndOpensBrowserOnItsLink() throws Exception {
    MainActivity activity = newActivity(MainActivity.class);
    showWindow(activity);
    XLayout layout = find(activity.getWindow().getDecorView(), XLayout.class);
    layouts.add(layout);
    // Waits until the ad's web view is actually shown, since the tap needs a laid-out view.
    await("house ad shown", () -> find(layout, WebView.class) != null
        && find(layout, WebView.class).isShown());
    WebView ad = find(layout, WebView.class);
    // Cleared after the ad is up, so the click count found below can only come from the tap.
    server.clearRequests();

    tap(ad);

    // Skips any other activity the tap started and takes the first XWebView intent.
    Intent started = nextStarted(XWebView.class);
    assertNotNull("browser started", started);
    String link = started.getStringExtra("link");
    assertEquals(LAND + "/house/" + APP_KEY, link);
    String key = started.getStringExtra("sendClickSingleton");
    // The click registered its adapter under the key it passed in the intent.
    assertTrue(SendClickSingleton.getMap().containsKey(key));
    assertNotNull("click counted", server.awaitRequest(r -> r.host().startsWith("imp.")
        && r.path().equals("/count/click") && APP_KEY.equals(r.param("aid")), TIMEOUT_MS));

    // Builds the browser from the very intent the click started, as the system would.
    ActivityController<XWebView> browser = Robolectric.buildActivity(XWebView.class, started).setup();
    assertEquals(link, shadowOf(browser.get().webView).getLastLoadedUrl());
    String page = get(link);
    assertTrue(page, page.contains("/house/" + APP_KEY));

    // Destroying the browser drops the key from both registries.
    browser.pause().stop().destroy();
    assertFalse(SendClickSingleton.getMap().containsKey(key));
    assertFalse(JsSingleton.getMap().containsKey(key));
  }

  @Test
  public void pageLoadReportsCompleteOnceAndCloseRemovesEntries() throws Exception {
    RecordingAdapter adapter = new RecordingAdapter();
    // Any string serves as the key as long as the intent carries the same one.
    String key = adapter.toString();
    SendClickSingleton.getMap().put(key, adapter);
    String link = LAND + "/page/one?ad=1";

    ActivityController<XWebView> controller = Robolectric.buildActivity(XWebView.class, browserIntent(link, key)).setup();
    XWebView browser = controller.get();

    assertEquals(link, shadowOf(browser.webView).getLastLoadedUrl());
    // Two loads of the same page report completion only once.
    loadPage(browser.webView, link);
    loadPage(browser.webView, link);
    assertEquals(1, adapter.completed);

    controller.pause().stop().destroy();
    assertFalse(SendClickSingleton.getMap().containsKey(key));
  }

  @Test
  public void adapterInBothRegistriesIsCalledOnceThroughJsSingleton() {
    RecordingAdapter adapter = new RecordingAdapter();
    String key = adapter.toString();
    SendClickSingleton.getMap().put(key, adapter);
    JsSingleton.getMap().put(key, adapter);

    ActivityController<XWebView> controller =
        Robolectric.buildActivity(XWebView.class, browserIntent(LAND + "/page/two", key)).setup();
    // Although the adapter is in both maps, completion is delivered a single time.
    loadPage(controller.get().webView, LAND + "/page/two");

    assertEquals(1, adapter.completed);
    // On completion, it leaves JsSingleton at once, while its SendClickSingleton entry lasts until
    // destroy.
    assertFalse(JsSingleton.getMap().containsKey(key));
    controller.pause().stop().destroy();
    assertTrue(SendClickSingleton.getMap().isEmpty());
  }

  @Test
  public void telLinkGoesToTheDialer() {
    RecordingAdapter adapter = new RecordingAdapter();
    SendClickSingleton.getMap().put(adapter.toString(), adapter);

    XWebView browser =
        Robolectric.buildActivity(XWebView.class, browserIntent("tel:10086", adapter.toString())).setup().get();

    // A tel: link never loads a page; it becomes a dial intent, the browser finishes, and
    // completion is still reported once.
    Intent dial = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals(Uri.parse("tel:10086"), dial.getData());
    assertTrue(browser.isFinishing());
    assertEquals(1, adapter.completed);
  }

  @Test
  public void marketLinkGoesToTheMarketApp() {
    String market = "market://details?id=org.example.game";
    ResolveInfo info = new ResolveInfo();
    info.activityInfo = new ActivityInfo();
    info.activityInfo.packageName = "org.example.market";
    info.activityInfo.name = "org.example.market.Details";
    // The market intent is registered with a resolver, so the view intent has an activity to go
    // to.
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(market)), info);

    // No registry key: this path needs no adapter.
    XWebView browser = Robolectric.buildActivity(XWebView.class, browserIntent(market, null)).setup().get();

    Intent view = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals(Uri.parse(market), view.getData());
    assertTrue(browser.isFinishing());
  }

  @Test
  public void apkLinkIsDownloadedThroughUpdateService() throws Exception {
    String apk = LAND + "/app/game.apk";
    Intent intent = browserIntent(LAND + "/page/game", null);
    // Reporting URLs and the package name the download reports against.
    intent.putExtra("promptInstall", 1);
    intent.putExtra("rurl", LAND + "/report/start");
    intent.putExtra("durl", LAND + "/report/done");
    intent.putExtra("iurl", LAND + "/report/installed");
    intent.putExtra("pkg", "org.example.game");
    XWebView browser = Robolectric.buildActivity(XWebView.class, intent).setup().get();

    // The download is triggered directly through the web view's listener, with an APK mime type.
    shadowOf(browser.webView).getDownloadListener()
        .onDownloadStart(apk, "agent", null, "application/vnd.android.package-archive", 100);

    assertTrue(browser.isFinishing());
    Intent service = shadowOf(app).getNextStartedService();
    assertNotNull("UpdateService started", service);
    assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
    // The extra's name is not fixed here, so any extra whose value is the APK URL counts.
    assertTrue(service.getExtras().keySet().stream().anyMatch(k -> apk.equals(service.getExtras().get(k))));

    // Runs the started service by hand, as Robolectric does not start it.
    Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);

    // The reports arrive in this order: start, the APK itself, then done.
    assertNotNull(server.awaitRequest(r -> r.path().equals("/report/start"), TIMEOUT_MS));
    assertNotNull(server.awaitRequest(r -> r.path().equals("/app/game.apk"), TIMEOUT_MS));
    assertNotNull(server.awaitRequest(r -> r.path().equals("/report/done"), TIMEOUT_MS));
    await("installer opened", () -> shadowOf(app).peekNextStartedActivity() != null);
    Intent install = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    assertEquals("application/vnd.android.package-archive", install.getType());
    File file = new File(install.getData().getPath());
    assertEquals("game.apk", file.getName());
    // The served APK is a zip whose request.txt holds the URL it was fetched from, proving the
    // right file was saved.
    assertEquals(apk, zipEntry(file, "request.txt"));

    // Installing the reported package, matching pkg above, triggers the installed report.
    app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.game")));
    idle();
    assertNotNull(server.awaitRequest(r -> r.path().equals("/report/installed"), TIMEOUT_MS));
  }

  @Test
  public void adModeApkDownloadIsSavedUnderTheServedFileName() {
    // External storage must read as mounted for a download to be queued.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    Intent intent = new Intent(app, XWebView.class);
    intent.putExtra("isaXdXcXhXiXnXa", true);
    XWebView browser = Robolectric.buildActivity(XWebView.class, intent).setup().get();

    // The Content-Disposition filename, served.apk, overrides the URL's game.apk as the saved
    // name.
    shadowOf(browser.adWebView).getDownloadListener().onDownloadStart(LAND + "/app/game.apk", "agent",
        "attachment; filename=\"served.apk\"", "application/vnd.android.package-archive", 100);

    DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    assertEquals(1, shadowOf(manager).getRequestCount());
    assertEquals("served.apk",
        shadowOf(shadowOf(manager).getRequest(0)).getDestination().getLastPathSegment());
    assertTrue(browser.isFinishing());
  }

  @Test
  public void bookmarkPromptAddsShortcutWithServedIcon() throws Exception {
    Intent intent = new Intent(app, XWebView.class);
    intent.putExtra("isaXdXcXhXiXnXa", true);
    intent.putExtra("browserurl", LAND + "/page/mark");
    XWebView browser = Robolectric.buildActivity(XWebView.class, intent).setup().get();
    assertEquals(LAND + "/page/mark", shadowOf(browser.adWebView).getLastLoadedUrl());

    // The prompt text is JSON with the shortcut's title, icon URL and target URL.
    String json = "{\"title\":\"Mark\",\"icon\":\"" + LAND + "/page/mark.png\",\"url\":\"" + LAND + "/page/mark\"}";
    boolean[] confirmed = new boolean[1];
    // The result's confirm callback sets the flag, showing the prompt was accepted.
    JsPromptResult result = new JsPromptResult(r -> confirmed[0] = true);
    // true means the browser handled the prompt itself instead of showing a dialog.
    assertTrue(shadowOf(browser.adWebView).getWebChromeClient()
        .onJsPrompt(browser.adWebView, LAND + "/page/mark", json, "", result));
    assertTrue(confirmed[0]);

    // The shortcut is broadcast only after the icon is fetched, so it is waited for.
    await("shortcut broadcast", () -> shortcut() != null);
    Intent shortcut = shortcut();
    assertEquals("Mark", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
    assertNotNull(shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
    assertEquals(Uri.parse(LAND + "/page/mark"),
        ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getData());
    assertNotNull(server.awaitRequest(r -> r.path().equals("/page/mark.png"), 0));
  }

  @Test
  public void adModeBackAndNextMoveBetweenLoadedPages() {
    Intent intent = new Intent(app, XWebView.class);
    intent.putExtra("isaXdXcXhXiXnXa", true);
    intent.putExtra("browserurl", LAND + "/page/one");
    XWebView browser = Robolectric.buildActivity(XWebView.class, intent).setup().get();
    // The first page, then a link to the second: each enters the history and is reported loaded.
    for (String page : List.of(LAND + "/page/one", LAND + "/page/two")) {
      // Each page is pushed into the shadow's history before being reported loaded, as following a
      // link would do.
      shadowOf(browser.adWebView).pushEntryToHistory(page);
      loadPage(browser.adWebView, page);
    }

    tap(browser.backButton);
    assertEquals(LAND + "/page/one", browser.adWebView.getUrl());
    // The back navigation's page is reported loaded before forward is pressed.
    loadPage(browser.adWebView, LAND + "/page/one");
    tap(browser.forwardButton);
    assertEquals(LAND + "/page/two", browser.adWebView.getUrl());
  }

  @Test
  public void externalBrowserIsPickedFromTheServedBrowserList() throws Exception {
    Activity activity = newActivity();
    // Version "1" makes the factory fetch /browser/1.txt from the cfg host.
    NetworkAdapterFactory.refreshBrowserList(activity, "1");
    assertNotNull(server.awaitRequest(r -> r.host().startsWith("cfg.") && r.path().equals("/browser/1.txt"), 0));
    List list = NetworkAdapterFactory.loadBrowserList(activity);
    assertEquals(Arrays.asList("com.android.browser", "org.example.browser"), list);

    // Only the second browser in the list is installed.
    installBrowser("org.example.browser");
    // With checking on, starting an intent that no activity resolves throws, so the started intent
    // shows an installed browser was picked.
    shadowOf(app).checkActivities(true);
    String url = LAND + "/page/outside";
    NetworkAdapterFactory.openUrlInBrowser(activity, list, url);

    Intent view = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("org.example.browser", view.getPackage());
    assertEquals(Uri.parse(url), view.getData());
  }

  // ---- helpers ----

  /** The intent a click sets (APIAdapter, PublicCustomAdapter): link and registry key. */
  private Intent browserIntent(String link, String key) {
    Intent intent = new Intent(app, XWebView.class);
    intent.putExtra("link", link);
    intent.putExtra("sendClickSingleton", key);
    return intent;
  }

  /** What the web view tells its client for a page it loaded. */
  private static void loadPage(WebView view, String url) {
    WebViewClient client = shadowOf(view).getWebViewClient();
    // Started, then finished, as the web view reports a real load.
    client.onPageStarted(view, url, null);
    client.onPageFinished(view, url);
  }

  private Intent shortcut() {
    for (Intent intent : shadowOf(app).getBroadcastIntents()) {
      // The launcher's install-shortcut action identifies the bookmark broadcast among all sent
      // broadcasts.
      if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
        return intent;
      }
    }
    return null;
  }

  private void installBrowser(String packageName) {
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = packageName;
    shadowOf(app.getPackageManager()).installPackage(info);
    ComponentName component = new ComponentName(packageName, packageName + ".Browser");
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
    IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addCategory(Intent.CATEGORY_BROWSABLE);
    filter.addDataScheme("http");
    // A VIEW filter with DEFAULT and BROWSABLE categories for http makes the package's activity
    // resolve http links.
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
  }

  /** A press on the middle of the ad's view (what the ad's own touch listener gets). */
  private static void tap(View ad) {
    // Coordinates are in the ad's own frame, since the events go straight to the ad's view.
    float x = ad.getWidth() / 2f;
    float y = ad.getHeight() / 2f;
    long now = SystemClock.uptimeMillis();
    MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
    MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
    ad.dispatchTouchEvent(down);
    ad.dispatchTouchEvent(up);
    idle();
  }

  private Intent nextStarted(Class<?> activity) {
    // Consumes started intents until a match is found; non-matching intents are dropped from the
    // queue.
    for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null;
        intent = shadowOf(app).getNextStartedActivity()) {
      if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
        return intent;
      }
    }
    return null;
  }

  private static String get(String url) throws Exception {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    // Any status other than 200 fails the test before the body is read.
    assertEquals(200, connection.getResponseCode());
    try (InputStream in = connection.getInputStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  private static String zipEntry(File file, String name) throws Exception {
    try (ZipInputStream zip = new ZipInputStream(new FileInputStream(file))) {
      for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
        if (entry.getName().equals(name)) {
          ByteArrayOutputStream out = new ByteArrayOutputStream();
          zip.transferTo(out);
          return out.toString(StandardCharsets.UTF_8);
        }
      }
    }
    // null when the archive has no entry of that name.
    return null;
  }

  /**
   * A web view that, as a browser would, tells its client when a page has loaded and runs the
   * onload handler of the page's image (window.<interface>.<method>();), which tells the house
   * ad's adapter that its image is there.
   */
  @Implements(WebView.class)
  public static class OnloadWebViewShadow extends PageLoadingWebViewShadow {
    private static final Pattern ONLOAD = Pattern.compile("onload=\"window\\.(\\w+)\\.(\\w+)\\(\\);\"");

    @Implementation
    @Override
    protected void loadDataWithBaseURL(
        String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
      // The page is recorded first, so the shadow's history and data are in place before onload
      // runs.
      super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
      Matcher onload = ONLOAD.matcher(data == null ? "" : data);
      if (onload.find()) {
        String name = onload.group(1);
        String method = onload.group(2);
        // Posted to the main looper, so the handler runs after this load call returns, as a
        // browser would.
        new Handler(Looper.getMainLooper()).post(() -> {
          // The interface the adapter registered under the name given in the onload attribute.
          Object js = getJavascriptInterface(name);
          try {
            js.getClass().getMethod(method).invoke(js);
          } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
          }
        });
      }
    }
  }

  /** A clicked adapter that counts its page-complete calls. */
  static final class RecordingAdapter extends XAdapter {
    /**
     * How many times onPageComplete was called.
     */
    int completed;

    RecordingAdapter() {
      // No first argument and an empty Ration, enough for the registries.
      super(null, new Ration());
    }

    @Override
    public Ration click() {
      // The browser tests never call click, so it returns nothing.
      return null;
    }

    @Override
    public void finish() {
    }

    @Override
    public void handle() {
    }

    @Override
    public void onPageComplete() {
      completed++;
    }
  }
}
