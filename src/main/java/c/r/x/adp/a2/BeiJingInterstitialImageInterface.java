/*
 * A JavaScript bridge for BeiJingMobileInterstitialApiAdapter's ad page. The image's onerror and
 * onload handlers call these methods, which report the interstitial request as failed or as
 * succeeded.
 */
package c.r.x.adp.a2;

import android.webkit.JavascriptInterface;

import ads.util.Logger;

public final class BeiJingInterstitialImageInterface {
  final BeiJingMobileInterstitialApiAdapter adapter;

  public BeiJingInterstitialImageInterface(BeiJingMobileInterstitialApiAdapter adapter)
  {
    this.adapter = adapter;
  }

  @JavascriptInterface
  public final void adsmogoImageOnError() {
    Logger.e("Sample SDK", "image err");
    adapter.sendInterstitialRequestResult(false);
  }

  @JavascriptInterface
  public final void adsmogoImageOnload() {
    adapter.sendInterstitialRequestResult(true);
  }
}
