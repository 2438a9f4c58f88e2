/*
 * Extends Robolectric's WebView shadow so that every load still passes through the parent's
 * recording, then posts onPageStarted followed by onPageFinished to the main looper. The callbacks
 * run only when the looper is advanced, and they use whichever WebViewClient is set at that
 * moment.
 */
package com.garteza.leo;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView loads nothing and reports no page load; a real one tells its
 * WebViewClient when a page has started and finished. This shadow does that, on the main looper
 * after each load (URL or data), as a page that loads at once would; "javascript:" loads run in
 * the page and report nothing. Used where an ad must become ready by itself (the start command,
 * the interstitial's tests): @Config(shadows = PageLoadingWebViewShadow.class).
 */
@Implements(WebView.class)
public class PageLoadingWebViewShadow extends ShadowWebView {
  /**
   * This is the real WebView being shadowed, passed to the client callbacks as their view
   * argument.
   */
  @RealObject private WebView webView;

  @Implementation
  @Override
  protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
    super.loadUrl(url, additionalHttpHeaders);
    pageLoaded(url);
  }

  @Implementation
  @Override
  protected void loadDataWithBaseURL(
      String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
    super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    // With no base URL the callbacks report about:blank, as loadData does.
    pageLoaded(baseUrl != null ? baseUrl : "about:blank");
  }

  @Implementation
  @Override
  protected void loadData(String data, String mimeType, String encoding) {
    super.loadData(data, mimeType, encoding);
    pageLoaded("about:blank");
  }

  private void pageLoaded(String url) {
    // A null URL doesn't count as javascript, so it still reports a load.
    if (url != null && url.startsWith("javascript:")) {
      return;
    }
    new Handler(Looper.getMainLooper()).post(() -> {
      WebViewClient client = getWebViewClient();
      // With no client set, the posted task does nothing and the load goes unreported.
      if (client != null) {
        client.onPageStarted(webView, url, null);
        client.onPageFinished(webView, url);
      }
    });
  }
}
