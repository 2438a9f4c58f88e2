package com.garteza.leo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The app's start on this machine: runs the launcher Activity under Robolectric (the Android host
 * here), runs its main looper for launch.seconds, prints the log and the view tree, and writes a
 * screenshot to launch.png. Started by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PageLoadingWebViewShadow.class)
public class Launcher {

  public static void main(String[] args) {
    org.junit.runner.Result result = JUnitCore.runClasses(Launcher.class);
    for (Failure failure : result.getFailures()) {
      System.out.println(failure.getTrace());
    }
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void launch() throws Exception {
    ShadowLog.stream = System.out;
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    long millis = Long.getLong("launch.seconds", 10) * 1000;
    run(millis / 2);
    // Half-way, the user taps the app's buttons (the interstitial's "show").
    tap(activity.getWindow().getDecorView());
    run(millis - millis / 2);
    View root = activity.getWindow().getDecorView();
    System.out.println("---- view tree ----");
    print(root, "");
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    root.draw(canvas);
    // Dialogs (the interstitial) have windows of their own, over the activity's.
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      if (dialog.isShowing()) {
        System.out.println("---- dialog ----");
        print(dialog.getWindow().getDecorView(), "");
        dialog.getWindow().getDecorView().draw(canvas);
      }
    }
    String png = System.getProperty("launch.png", "launch.png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("screenshot: " + png);
  }

  /** Runs the main looper in step with the clock, so that background threads' posts are served. */
  static void run(long millis) throws InterruptedException {
    for (long t = 0; t < millis; t += 100) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(100);
    }
  }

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
