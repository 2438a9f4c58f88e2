/*
 * Adds drawing to the page-loading shadow. Each HTML load, whether passed in directly or fetched
 * over http on a background thread, goes to render. render picks the background colour, reduces
 * the markup to plain text and starts a thread to fetch the first img's src. Results are posted
 * back to the main looper, where the image, text and background fields are set for onMeasure and
 * onDraw to read. The img's onload or onerror handler is then called on a registered JavaScript
 * interface. setMeasuredDimension and setFrame are reached through reflection so that View's own
 * code runs on the real WebView.
 */
package com.garteza.leo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.webkit.WebView;
import java.io.InputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the browser engine, for the start command: Robolectric's WebView runs no page.
 * Beside the page load that PageLoadingWebViewShadow reports, this one fetches the page's image
 * (an img with onload/onerror handlers that call a Java interface, as the ads' pages do), calls
 * that handler as the page's script would, measures the page at its image's size and draws the
 * image and the page's text, so that the screenshot shows what the ad shows.
 */
@Implements(WebView.class)
public class RenderingWebViewShadow extends PageLoadingWebViewShadow {
  private static final Pattern IMG = Pattern.compile("<img([^>]*)>", Pattern.CASE_INSENSITIVE);
  /**
   * Matches attributes of the form onload="window.name.method();" with the semicolon optional.
   * Group 2 is the interface name and group 3 a no-argument method.
   */
  private static final Pattern HANDLER =
      Pattern.compile("(onload|onerror)=\"window\\.(\\w+)\\.(\\w+)\\(\\);?\"");
  /**
   * Only six-digit hex colours after background or background-color are recognised; anything else
   * leaves the background white.
   */
  private static final Pattern BACKGROUND =
      Pattern.compile("background(?:-color)?:\\s*(#[0-9a-fA-F]{6})");
  private static final Pattern SRC = Pattern.compile("src=['\"]([^'\"]+)['\"]");

  @RealObject private WebView webView;
  private Bitmap image;
  private String text = "";
  /**
   * This value also decides the text colour in onDraw.
   */
  private int background = Color.WHITE;

  @Implementation
  @Override
  protected void loadDataWithBaseURL(
      String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
    // The parent posts the page-load callbacks, so they arrive on a later looper step, while
    // render runs now.
    super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    render(baseUrl, data);
  }

  @Implementation
  @Override
  protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
    super.loadUrl(url, additionalHttpHeaders);
    // Only URLs starting with http, which includes https, are fetched; other schemes get only the
    // parent's handling.
    if (url == null || !url.startsWith("http")) {
      return;
    }
    Handler main = new Handler(Looper.getMainLooper());
    new Thread(() -> {
      try (InputStream in = new URL(url).openStream()) {
        // The page is read as UTF-8 whatever charset it declares, and render is posted so it runs
        // on the main thread.
        String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        main.post(() -> render(url, page));
      } catch (Exception e) {
        System.out.println("renderer: page " + url + " not loaded: " + e);
      }
    }, "renderer").start();
  }

  /** Lays out the page: its text, and its first image, fetched, with its handlers run. */
  private void render(String base, String data) {
    // A null body leaves the previous text, image and background in place.
    if (data == null) {
      return;
    }
    webView.setWillNotDraw(false);
    Matcher color = BACKGROUND.matcher(data);
    background = color.find() ? Color.parseColor(color.group(1)) : Color.WHITE;
    // Script and style blocks are removed with their contents, then every other tag, then runs of
    // whitespace collapse to one space: <p>Hi <b>you</b></p> gives "Hi you".
    text = data.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", " ").replaceAll("<[^>]*>", " ")
        .replaceAll("\\s+", " ").trim();
    // This redraws the text now; the image arrives later and triggers its own layout and redraw.
    webView.invalidate();
    Matcher img = IMG.matcher(data);
    if (!img.find()) {
      return;
    }
    String attributes = img.group(1);
    Matcher src = SRC.matcher(attributes);
    if (!src.find()) {
      return;
    }
    String url;
    try {
      // A relative src such as img.png is resolved against the page URL's directory. If the base
      // isn't a valid URL, the src is used unchanged.
      url = base == null ? src.group(1) : new URL(new URL(base), src.group(1)).toString();
    } catch (java.net.MalformedURLException e) {
      url = src.group(1);
    }
    String imageUrl = url;
    Handler main = new Handler(Looper.getMainLooper());
    new Thread(() -> {
      Bitmap bitmap = null;
      try (InputStream in = new URL(imageUrl).openStream()) {
        bitmap = BitmapFactory.decodeStream(in);
      } catch (Exception e) {
        System.out.println("renderer: image " + imageUrl + " not loaded: " + e);
      }
      Bitmap loaded = bitmap;
      main.post(() -> {
        image = loaded;
        webView.requestLayout();
        webView.invalidate();
        // onerror is chosen when the fetch failed or BitmapFactory returned null because it
        // couldn't decode the data.
        callHandler(attributes, loaded != null ? "onload" : "onerror");
      });
    }, "renderer").start();
  }

  /** Runs the img's onload or onerror handler: a call into the page's Java interface. */
  private void callHandler(String attributes, String event) {
    Matcher handler = HANDLER.matcher(attributes);
    // Every attribute that matches the event is run, so an img with two onload calls runs both.
    while (handler.find()) {
      if (!handler.group(1).equals(event)) {
        continue;
      }
      Object target = getJavascriptInterface(handler.group(2));
      if (target == null) {
        // An unregistered interface name ends the search, including for any later handlers of the
        // same event.
        return;
      }
      try {
        // getMethod finds only public methods, here with no arguments. setAccessible lets a public
        // method of a non-public class be invoked.
        Method method = target.getClass().getMethod(handler.group(3));
        method.setAccessible(true);
        method.invoke(target);
      } catch (ReflectiveOperationException e) {
        System.out.println("renderer: " + event + " handler failed: " + e);
      }
    }
  }

  @Implementation
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    float density = webView.getResources().getDisplayMetrics().density;
    // The image's pixel size is scaled by the display density: a 320x50 image at density 2 asks
    // for 640x100, and with no image the request is 0x0. resolveSize then fits the request to the
    // parent's measure spec.
    int width = image == null ? 0 : Math.round(image.getWidth() * density);
    int height = image == null ? 0 : Math.round(image.getHeight() * density);
    reflectSetMeasuredDimension(
        View.resolveSize(width, widthMeasureSpec), View.resolveSize(height, heightMeasureSpec));
  }

  private void reflectSetMeasuredDimension(int width, int height) {
    try {
      // setMeasuredDimension is protected on View, so it is invoked reflectively on the real
      // object, and a failure becomes an unchecked error.
      Method set = View.class.getDeclaredMethod("setMeasuredDimension", int.class, int.class);
      set.setAccessible(true);
      set.invoke(webView, width, height);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The engine takes the frame that the layout gives (the framework's own View.setFrame). */
  @Implementation
  protected boolean setFrame(int left, int top, int right, int bottom) {
    try {
      // findSpecial, with WebView as the caller class, binds to View's own setFrame and skips any
      // override, so the call doesn't come back into this shadow.
      MethodHandle viewSetFrame = MethodHandles.privateLookupIn(WebView.class, MethodHandles.lookup())
          .findSpecial(View.class, "setFrame",
              MethodType.methodType(boolean.class, int.class, int.class, int.class, int.class),
              WebView.class);
      return (boolean) viewSetFrame.invoke(webView, left, top, right, bottom);
    } catch (Throwable e) {
      throw new IllegalStateException(e);
    }
  }

  @Implementation
  protected void onDraw(Canvas canvas) {
    canvas.drawColor(background);
    float density = webView.getResources().getDisplayMetrics().density;
    int top = 0;
    if (image != null) {
      // The image fills the top-left at its density-scaled size, and the text starts just below
      // it, moved 4 pixels in from the left.
      top = Math.round(image.getHeight() * density);
      canvas.drawBitmap(image, null, new Rect(0, 0, Math.round(image.getWidth() * density), top), null);
    }
    canvas.translate(4, top);
    TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    // The text is black on backgrounds with luminance above 0.5 and white on darker ones.
    paint.setColor(Color.luminance(background) > 0.5f ? Color.BLACK : Color.WHITE);
    paint.setTextSize(14 * density);
    // The text wraps at the view's width minus 4 pixels on each side. The width is at least 1, so
    // a view 8 pixels wide or narrower still gets a valid layout width.
    StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(1, webView.getWidth() - 8))
        .build().draw(canvas);
  }
}
