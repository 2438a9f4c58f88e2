/*
 * Runs the app end to end under Robolectric. main starts an ad server on the port given by
 * stubserver.port (80 by default), runs the launch test through JUnit, prints any failure traces
 * and exits with 0 or 1. The test starts MainActivity and advances the main looper in 100 ms steps
 * through run, which also takes the splash screenshot once MainActivity has logged
 * onSplashSucceed. It then taps, opens any started browser activity and takes screenshots through
 * the helpers below. The png and splashShot fields are shared by these helpers within one run, and
 * every screenshot name is derived from png.
 */
package com.garteza.leo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;
import c.r.x.adview.XLayout;
import c.r.x.adview.XWebView;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;
import stubserver.AdServer;

/**
 * The app's start on this machine: starts the stand-in ad server, runs the launcher Activity under
 * Robolectric (the Android host here), runs its main looper for launch.seconds, prints the log, the
 * listener callbacks (MainActivity logs them) and the view tree, and writes screenshots: launch.png
 * at the end, launch-splash.png while the splash shows, launch-banner.png half-way. Half-way it taps the app's buttons (the
 * interstitial's "show"); with launch.click=true it first taps the banner's ad. The in-app browser
 * that a click or a video interstitial starts is run and shown (launch-browser.png). Started by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RenderingWebViewShadow.class)
public class Launcher {

  public static void main(String[] args) throws Exception {
    AdServer server = AdServer.start(Integer.getInteger("stubserver.port", 80)).setPrintRequests(true);
    org.junit.runner.Result result = JUnitCore.runClasses(Launcher.class);
    for (Failure failure : result.getFailures()) {
      System.out.println(failure.getTrace());
    }
    // The server is stopped only after JUnit returns, since the test's requests need it until
    // then.
    server.stop();
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  private String png;
  /**
   * This is set once the splash screenshot is taken, so run takes that screenshot at most once.
   */
  private boolean splashShot;

  @Test
  public void launch() throws Exception {
    // Sending the Android log to standard output makes MainActivity's callback lines appear in the
    // printed run.
    ShadowLog.stream = System.out;
    png = System.getProperty("launch.png", "launch.png");
    ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
    // The house splash shows the image that an earlier start stored: on the first start there is
    // none yet, so once that splash has closed the app is started a second time.
    for (int t = 0; t < 100 && !logged("onSplashClose"); t++) {
      // The loop runs up to 100 rounds of 100 ms, about ten seconds, waiting for onSplashClose.
      // The activity is passed so that run can take the splash screenshot meanwhile.
      run(100, app.get());
    }
    if (!logged("onSplashSucceed")) {
      System.out.println("launcher: no stored splash image on the first start; starting the app again");
      // The first activity goes through its full teardown before the second is built, so the two
      // instances don't overlap.
      app.pause().stop().destroy();
      app = Robolectric.buildActivity(MainActivity.class).setup();
    }
    MainActivity activity = app.get();
    // launch.seconds defaults to 10, which gives 10000 ms: 5000 before the taps and 5000 after
    // them.
    long millis = Long.getLong("launch.seconds", 10) * 1000;
    run(millis / 2, activity);
    // replaceFirst inserts -banner before a trailing .png, or appends it when there is none:
    // launch.png gives launch-banner.png, and shot gives shot-banner.png.
    screenshot(activity, png.replaceFirst("(\\.png)?$", "-banner.png"));
    if (Boolean.getBoolean("launch.click")) {
      click(activity);
    }
    // Half-way, the user taps the app's buttons (the interstitial's "show").
    tap(activity.getWindow().getDecorView());
    run(2000, activity);
    // peekNextStartedActivity leaves the intent queued, so openBrowser can still take it with
    // getNextStartedActivity.
    if (shadowOf(activity).peekNextStartedActivity() != null) {
      openBrowser(activity);
    }
    run(millis - millis / 2, activity);
    screenshot(activity, png);
  }

  /** Taps the banner's ad; the in-app browser that the click starts is run and shown. */
  private void click(Activity activity) throws Exception {
    // Only a WebView inside an XLayout counts, so WebViews elsewhere in the tree are never tapped
    // as the ad.
    WebView ad = find(activity.getWindow().getDecorView(), XLayout.class, WebView.class);
    if (ad == null) {
      System.out.println("launcher: no banner ad to tap");
      return;
    }
    System.out.println("launcher: tapping the banner's ad");
    long now = SystemClock.uptimeMillis();
    // A down and an up at the same moment at (10, 10) make one tap. Each event is recycled after
    // dispatch because obtain takes it from a pool.
    for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
      MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
      ad.dispatchTouchEvent(event);
      event.recycle();
    }
    // No splash host is passed, so no splash screenshot can be taken after the launch phase.
    run(3000, null);
    openBrowser(activity);
  }

  /**
   * Robolectric records the activities that the app starts without running them: the in-app
   * browser (a click's landing page, or a video interstitial) is run here and shown.
   */
  private void openBrowser(Activity activity) throws Exception {
    Intent intent = shadowOf(activity).getNextStartedActivity();
    // Any other started activity, or none at all, is only printed, and a null intent prints as
    // null.
    if (intent == null || intent.getComponent() == null
        || !XWebView.class.getName().equals(intent.getComponent().getClassName())) {
      System.out.println("launcher: started " + intent);
      return;
    }
    // The recorded intent is handed to the new controller, so the browser sees the extras the app
    // put in it.
    XWebView browser = Robolectric.buildActivity(XWebView.class, intent).setup().get();
    run(3000, null);
    VideoView video = find(browser.getWindow().getDecorView(), null, VideoView.class);
    ShadowVideoView player = video == null ? null : shadowOf(video);
    // The video branch is taken only when a path or URI was set on the view. Otherwise the page is
    // shot as a web page and the activity is finished.
    if (player != null && (player.getVideoPath() != null || player.getVideoURIString() != null)) {
      // Robolectric's video view decodes nothing: the video is reported ready, then played through.
      System.out.println("launcher: playing " + video);
      // The prepared listener is called first, and the completion listener a second later. The
      // screenshot falls between them, so it shows the playing state.
      player.getOnPreparedListener().onPrepared(new MediaPlayer());
      run(1000, null);
      screenshot(browser, png.replaceFirst("(\\.png)?$", "-browser.png"));
      player.getOnCompletionListener().onCompletion(new MediaPlayer());
      run(1000, null);
      return;
    }
    screenshot(browser, png.replaceFirst("(\\.png)?$", "-browser.png"));
    browser.finish();
  }

  /** Runs the main looper in step with the clock, so that background threads' posts are served. */
  private void run(long millis, Activity splashHost) throws Exception {
    for (long t = 0; t < millis; t += 100) {
      // Each step advances the looper's clock by 100 ms and then sleeps 100 ms of real time, so
      // threads that post from outside have time to do it before the next step.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(100);
      // This is checked on every step so the splash is caught while it shows, not after it has
      // closed.
      if (!splashShot && splashHost != null && logged("onSplashSucceed")) {
        splashShot = true;
        screenshot(splashHost, png.replaceFirst("(\\.png)?$", "-splash.png"));
      }
    }
  }

  private static boolean logged(String callback) {
    // A log entry matches only when its whole message equals the callback name; a message that
    // merely contains the name doesn't count.
    return ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(log -> log.msg.equals(callback));
  }

  /** Prints the activity's view tree and its dialogs', and draws them into a PNG. */
  private static void screenshot(Activity activity, String file) throws Exception {
    View root = activity.getWindow().getDecorView();
    System.out.println("---- view tree of " + activity.getClass().getName() + " ----");
    print(root, "");
    // The bitmap takes the root view's laid-out size.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    root.draw(canvas);
    // Dialogs (the interstitial) have windows of their own, over the activity's.
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      // Dialogs owned by another activity are skipped, while a dialog with no owner is drawn on
      // every screenshot.
      if (dialog.isShowing() && dialog.getOwnerActivity() != null
          && dialog.getOwnerActivity() != activity) {
        continue;
      }
      if (dialog.isShowing()) {
        System.out.println("---- dialog ----");
        print(dialog.getWindow().getDecorView(), "");
        // Each dialog's decor view is drawn onto the same canvas at its origin, over the
        // activity's pixels.
        dialog.getWindow().getDecorView().draw(canvas);
      }
    }
    try (FileOutputStream out = new FileOutputStream(file)) {
      // PNG is lossless, so the quality argument of 100 doesn't change the output.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("screenshot: " + file);
  }

  /** The first view of the given type inside a view of the container type. */
  private static <T extends View> T find(View view, Class<?> container, Class<T> type) {
    // Until a container view is found, the container test repeats at every level. Below one, null
    // is passed so every view counts. With a null container, the first view of the type in a
    // depth-first walk is returned.
    boolean inside = container == null || container.isInstance(view);
    if (inside && type.isInstance(view)) {
      return type.cast(view);
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        T found = find(group.getChildAt(i), inside ? null : container, type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /**
   * Clicks every Button in the tree in depth-first order, not just the first one. A Button's own
   * children are not visited.
   */
  static void tap(View view) {
    if (view instanceof Button) {
      System.out.println("launcher: tapping \"" + ((Button) view).getText() + "\"");
      view.performClick();
    } else if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        tap(group.getChildAt(i));
      }
    }
  }

  /**
   * Prints one line per view, indented two spaces per level, with its class, "(hidden)" when it
   * isn't VISIBLE, its size, a TextView's text, and a WebView's last URL and HTML as Robolectric
   * recorded them.
   */
  static void print(View view, String indent) {
    StringBuilder line = new StringBuilder(indent).append(view.getClass().getName())
        .append(view.getVisibility() == View.VISIBLE ? "" : " (hidden)")
        .append(" ").append(view.getWidth()).append("x").append(view.getHeight());
    if (view instanceof TextView) {
      line.append(" text=\"").append(((TextView) view).getText()).append('"');
    }
    if (view instanceof WebView) {
      ShadowWebView web = shadowOf((WebView) view);
      line.append(" url=").append(web.getLastLoadedUrl());
      if (web.getLastLoadDataWithBaseURL() != null) {
        line.append(" html=").append(web.getLastLoadDataWithBaseURL().data);
      }
    }
    System.out.println(line);
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        print(group.getChildAt(i), indent + "  ");
      }
    }
  }
}
