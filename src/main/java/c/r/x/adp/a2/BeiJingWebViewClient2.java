/*
 * WebView client for the interstitial adapter: a finished page reports a successful request when
 * the ad type is 3, and every link tap is swallowed, counting a click for other types.
 */
package c.r.x.adp.a2;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class BeiJingWebViewClient2 extends WebViewClient
{
  private BeiJingMobileInterstitialApiAdapter adapter;

  BeiJingWebViewClient2(BeiJingMobileInterstitialApiAdapter adapter)
  {
    this.adapter = adapter;
  }

  @Override
  public final void onPageFinished(WebView view, String url)
  {
    super.onPageFinished(view, url);
    if ((this.adapter.adData != null) && (this.adapter.adData.getAd_type() == 3))
      this.adapter.sendInterstitialRequestResult(true);
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    if ((this.adapter.adData != null) && (this.adapter.adData.getAd_type() != 3))
      this.adapter.onAdClick();
    // Returning true stops the WebView from loading the tapped URL itself.
    return true;
  }
}
