package c.r.x.adp.a2;

import android.webkit.JavascriptInterface;

import ads.util.Logger;

public final class BeiJingMobileInterstitialApiAdapter$MyJavaScriptInterface {
  final BeiJingMobileInterstitialApiAdapter adapter;

  public BeiJingMobileInterstitialApiAdapter$MyJavaScriptInterface(BeiJingMobileInterstitialApiAdapter adapter)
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
