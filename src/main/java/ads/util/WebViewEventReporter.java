/*
 * Every public method ends in send, which does nothing when disabled and otherwise packs its
 * key/value pairs into a JSON object and posts a JsEventTask to a handler on the main looper; that
 * task calls back load, which hands the script to the WebView. So events can be reported from any
 * thread, and the page sees them in the order the posts reach the handler. The typeof guard lets a
 * page without sdkEvent ignore the call.
 */
package ads.util;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells a web ad what happens to it, so that the page can count by itself (the configuration's
 * JS counting; the handshake gave it the tracking URLs). Each event becomes
 * "javascript:sdkEvent(id, {details})", run on the main thread when the page defines sdkEvent.
 * With JS counting off nothing is sent. Where the banner/house-ad code and the interstitial code
 * name one event differently, one method sends it and the other calls that one.
 */
public final class WebViewEventReporter {

	static final int EVENT_LOADED = 1;
	static final int EVENT_SHOWN = 2;
	static final int EVENT_CLICK = 3;
	static final int EVENT_OPEN_MODE = 4;
	static final int EVENT_DOWNLOAD_PROMPT = 5;
	static final int EVENT_OVERLAY_SHOW = 6;
	static final int EVENT_BROWSER_OPEN = 7;
	static final int EVENT_BROWSER_JUMP = 8;
	static final int EVENT_BROWSER_FINISH = 9;
	static final int EVENT_BROWSER_CLOSE = 10;
	static final int EVENT_CLOSED = 11;
	static final int EVENT_CANCELLED = 12;
	static final int EVENT_WAITING = 13;
	/** The outgoing banner has scrolled half out and is removed. */
	static final int EVENT_HALF_OUT = 15;
	/** Extended event: a transition is about to run (sent to pages told "24" in the handshake). */
	static final int EVENT_TRANSITION_PREPARE = 24;
	static final int EVENT_TRANSITION_START = 25;

	/**
	 * Static and bound to the main looper, so every reporter posts onto the main thread whatever
	 * thread calls it.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final WebView webView;
	/**
	 * Fixed at construction; when false, send returns before building anything, so no script is
	 * ever posted.
	 */
	private final boolean enabled;

	/** enabled: the configuration's JS counting (XConfigCenter.getIsJsCount). */
	public WebViewEventReporter(WebView webView, boolean enabled) {
		this.webView = webView;
		this.enabled = enabled;
	}

	private void send(int event, Object... keysAndValues) {
		if (!enabled) {
			return;
		}
		JSONObject details = new JSONObject();
		try {
			// Arguments are read as key, value pairs: ("sid", "s1", "type", "t") gives
			// {"sid":"s1","type":"t"}. An odd last argument has no partner and is skipped by the i
			// + 1 bound.
			for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
				// Values go in as given: Integer and Boolean arrive as JSON numbers and booleans,
				// and a null value leaves its key out.
				details.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			L.e("AdKit SDK", "event " + event, e);
		}
		// Example: reportOpenMode(1) posts javascript:if(typeof sdkEvent ==
		// 'function'){sdkEvent(4,{"mode":1});}
		mainHandler.post(new JsEventTask(this, "javascript:if(typeof sdkEvent == 'function'){sdkEvent("
				+ event + "," + details.toString() + ");}"));
	}

	final void load(String script) {
		// Runs on the main thread, since only JsEventTask calls it.
		webView.loadUrl(script);
	}

	/** The ad loaded (banner/house ad form; adView is the view that holds it). */
	public void reportShow(ViewGroup adView, String sid, String type) {
		send(EVENT_LOADED, "sid", sid, "type", type);
	}

	/** The ad loaded (interstitial form). */
	public void onAdLoaded(WebView view, String sid, String type) {
		// Forwards, so both naming schemes send the same event 1 with the same details.
		reportShow(view, sid, type);
	}

	/** The banner is on screen. */
	public void onAdDisplayed() {
		send(EVENT_SHOWN);
	}

	/** The interstitial is on screen. */
	public void onAdShow() {
		onAdDisplayed();
	}

	public void reportClick(String url, String sid, String type) {
		send(EVENT_CLICK, "url", url, "sid", sid, "type", type);
	}

	/** How a click is opened: 1 in the in-app browser, 2 otherwise (download, external). */
	public void reportOpenMode(int mode) {
		send(EVENT_OPEN_MODE, "mode", mode);
	}

	/** Interstitial form of {@link #reportOpenMode(int)}. */
	public void onClickAction(int mode) {
		reportOpenMode(mode);
	}

	/** A download prompt was shown for the app the ad promotes. */
	public void reportDownloadPrompt(String sid, String type, String appName, String promptInstall) {
		send(EVENT_DOWNLOAD_PROMPT, "sid", sid, "type", type, "name", appName, "prompt", promptInstall);
	}

	/** Interstitial form of {@link #reportDownloadPrompt}. */
	public void reportDownloadDialog(String sid, String type, String appName, String promptInstall) {
		reportDownloadPrompt(sid, type, appName, promptInstall);
	}

	/** The house ad's overlay opened at the touch point "x,y". */
	public void reportOverlayShow(String point, String sid, String type, String format) {
		send(EVENT_OVERLAY_SHOW, "point", point, "sid", sid, "type", type, "format", format);
	}

	public void onBrowserOpen() {
		send(EVENT_BROWSER_OPEN);
	}

	public void onBrowserJump() {
		send(EVENT_BROWSER_JUMP);
	}

	public void onBrowserFinish() {
		send(EVENT_BROWSER_FINISH);
	}

	public void onBrowserClose() {
		send(EVENT_BROWSER_CLOSE);
	}

	/** The banner's close button; kept: the app's listener kept the banner visible. */
	public void onAdClosed(boolean kept) {
		// kept reaches the page as a JSON boolean; the interstitial form always sends false.
		send(EVENT_CLOSED, "kept", kept);
	}

	/** The interstitial closed. */
	public void onAdClose() {
		onAdClosed(false);
	}

	public void onAdCancel() {
		send(EVENT_CANCELLED);
	}

	public void setWaiting(boolean waiting) {
		send(EVENT_WAITING, "waiting", waiting);
	}

	public void reportHalfOut() {
		send(EVENT_HALF_OUT);
	}

	/** Before the banner's transition transNum runs (result: the follow-up shake, 0 none). */
	public void prepareTransition(WebView view, int transNum, int result) {
		// Sends the same two fields as startTransition, under event 24 instead of 25.
		send(EVENT_TRANSITION_PREPARE, "transition", transNum, "result", result);
	}

	/** The banner's transition transNum starts. */
	public void startTransition(WebView view, int transNum, int result) {
		send(EVENT_TRANSITION_START, "transition", transNum, "result", result);
	}
}
