/*
 * A demo screen that puts a banner, an interstitial with a show button and a full-screen splash on
 * one activity under the same app key, and logs every callback the three send back. onCreate first
 * runs EmulatorViewInit.init, then builds the views and calls setContentView, and creates the
 * splash last. The activity is the listener for all three, so every interface's callbacks are
 * implemented here. Only a few answers change behaviour: the boolean returns of the close
 * callbacks, the null adapter class and null interstitial view, and onSplashClose, which hides the
 * splash.
 */
package com.garteza.leo;

import ads.adapter.XCustomEventPlatformEnum;
import ads.splash.XSplash;
import ads.splash.XSplashListener;
import ads.util.XSplashMode;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import c.r.x.adview.XLayout;
import c.r.x.controller.listener.XListener;
import c.r.x.itl.XInterstitial;
import c.r.x.itl.XInterstitialListener;

public class MainActivity extends Activity implements XSplashListener, XListener, XInterstitialListener {
  /**
   * Kept in a field because onSplashClose hides it later.
   */
  private XSplash splash;
  /**
   * Kept in a field because the button's click handler reads it long after onCreate returns.
   */
  private XInterstitial interstitial;

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // EmulatorViewInit.init loads the preferences and calls EmulatorProvider.setup. It comes first
    // so that both are done before any ad object below is built.
    EmulatorViewInit.init(this);
    FrameLayout content = new FrameLayout(this);
    // The banner fills the width, takes only the height it needs, and sits at the top of the
    // frame, which is FrameLayout's default placement.
    XLayout banner = new XLayout(this, "leoappkey");
    banner.setXListener(this);
    content.addView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.WRAP_CONTENT));
    // The interstitial preloads its ad; the button shows it (at once, or as soon as it is ready).
    interstitial = new XInterstitial(this, "leoappkey");
    interstitial.setXInterstitialListener(this);
    Button show = new Button(this);
    show.setText("Interstitial");
    show.setOnClickListener(v -> interstitial.showInterstitialAd(true));
    // Placed at the bottom centre, so the button stays clear of the banner at the top.
    content.addView(show, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    setContentView(content);
    // Created as the last step of onCreate, after setContentView. Its results arrive in the
    // onSplash methods below.
    splash = new XSplash(this, "leoappkey", XSplashMode.FULLSCREEN);
    splash.setXSplashListener(this);
  }

  @Override
  public void onSplashSucceed() {
    // The splash callbacks only log under the tag MainActivity, except onSplashClose, which also
    // hides the splash.
    Log.i("MainActivity", "onSplashSucceed");
  }

  @Override
  public void onSplashClickAd(String name) {
    Log.i("MainActivity", "onSplashClickAd " + name);
  }

  @Override
  public void onSplashRealClickAd(String name) {
    Log.i("MainActivity", "onSplashRealClickAd " + name);
  }

  @Override
  public void onSplashError(String message) {
    Log.i("MainActivity", "onSplashError " + message);
  }

  /** The SDK leaves the splash on screen: the app hides it (on the UI thread: this may come from a timer). */
  @Override
  public void onSplashClose() {
    Log.i("MainActivity", "onSplashClose");
    // The method reference reads the splash field here, on the calling thread. The field is set in
    // onCreate before the listener is attached, so it is not null by then.
    runOnUiThread(splash::hideSplash);
  }

  // The banner's callbacks: logged, so that the start command shows them.
  @Override
  public void onRequestAd(String name) {
    Log.i("MainActivity", "onRequestAd " + name);
  }

  @Override
  public void onReceiveAd(ViewGroup adView, String name) {
    Log.i("MainActivity", "onReceiveAd " + name);
  }

  @Override
  public void onFailedReceiveAd() {
    Log.i("MainActivity", "onFailedReceiveAd");
  }

  @Override
  public void onInitFinish() {
    Log.i("MainActivity", "onInitFinish");
  }

  @Override
  public void onClickAd(String name) {
    Log.i("MainActivity", "onClickAd " + name);
  }

  @Override
  public void onRealClickAd() {
    Log.i("MainActivity", "onRealClickAd");
  }

  /** False: the banner hides when its close button is tapped. */
  @Override
  public boolean onCloseAd() {
    Log.i("MainActivity", "onCloseAd");
    return false;
  }

  @Override
  public void onCloseMogoDialog() {
    Log.i("MainActivity", "onCloseMogoDialog");
  }

  /** No app-supplied networks (banner and interstitial). */
  @Override
  public Class getCustomEvemtPlatformAdapterClass(XCustomEventPlatformEnum platform) {
    return null;
  }

  // The interstitial's callbacks: logged, so that the start command shows them.
  @Override
  public void onShowInterstitialScreen(String name) {
    Log.i("MainActivity", "onShowInterstitialScreen " + name);
  }

  @Override
  public boolean onInterstitialStaleDated(String name) {
    Log.i("MainActivity", "onInterstitialStaleDated " + name);
    return false;
  }

  @Override
  public void onInterstitialRealClickAd(String name) {
    Log.i("MainActivity", "onInterstitialRealClickAd " + name);
  }

  @Override
  public void onInterstitialClickAd(String name) {
    Log.i("MainActivity", "onInterstitialClickAd " + name);
  }

  /** False: the close button and BACK close the interstitial. */
  @Override
  public boolean onInterstitialClickCloseButton() {
    Log.i("MainActivity", "onInterstitialClickCloseButton");
    return false;
  }

  @Override
  public void onInterstitialCloseAd(boolean isAutomatic) {
    Log.i("MainActivity", "onInterstitialCloseAd " + isAutomatic);
  }

  @Override
  public View onInterstitialGetView() {
    // Null: the app supplies no view of its own for the interstitial.
    return null;
  }
}
