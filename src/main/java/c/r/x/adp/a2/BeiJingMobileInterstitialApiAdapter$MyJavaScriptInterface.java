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
    BeiJingMobileInterstitialApiAdapter.access$5000(adapter, false);
  }

  @JavascriptInterface
  public final void adsmogoImageOnload() {
    BeiJingMobileInterstitialApiAdapter.access$4900(adapter, true);
  }
}
