/*
 * Drives XWebView's shared UI state from the page: progress goes to progressBar, full-screen views
 * go through customView, customViewCallback and customViewContainer, and bookmark prompts go to
 * addBookmark. A non-null customView is what marks the full-screen state, so the show and hide
 * callbacks have to pair.
 */
package c.r.x.adview;

import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONObject;

final class AdChromeClient extends WebChromeClient {

	private XWebView webView;

	AdChromeClient(XWebView webView) {
		super();
		this.webView = webView;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		// progressBar may be null; the progress then only reaches the base class.
		if (webView.progressBar != null) {
			webView.progressBar.setProgress(newProgress);
		}
		super.onProgressChanged(view, newProgress);
	}

	/**
	 * A full-screen view of the page (a video) is shown in customViewContainer over the web view;
	 * closeBrowser hides it again.
	 */
	@Override
	public final void onShowCustomView(View view, CustomViewCallback callback) {
		// Only one full-screen view can show at a time. A second request is refused by telling its
		// callback at once that the view is hidden.
		if (webView.customView != null) {
			callback.onCustomViewHidden();
			return;
		}
		webView.customView = view;
		webView.customViewCallback = callback;
		webView.customViewContainer.addView(view);
		webView.customViewContainer.setVisibility(View.VISIBLE);
		webView.adWebView.setVisibility(View.GONE);
	}

	@Override
	public final void onHideCustomView() {
		// A hide with no full-screen view showing is ignored, so repeated hides change nothing.
		if (webView.customView == null) {
			return;
		}
		webView.customView.setVisibility(View.GONE);
		webView.customViewContainer.removeView(webView.customView);
		webView.customView = null;
		webView.customViewContainer.setVisibility(View.GONE);
		// The callback stored by onShowCustomView is told last, after the view is removed and the
		// container hidden.
		webView.customViewCallback.onCustomViewHidden();
		if (webView.adWebView != null) {
			webView.adWebView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A prompt whose message is a bookmark {"title","icon","url"} adds the bookmark shortcut
	 * (AddBookmarkThread); other prompts are left to the web view.
	 */
	@Override
	public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
			JsPromptResult result) {
		try {
			// A message that is not JSON throws and falls through to the default handling. A JSON
			// message needs both icon and url; title is not checked.
			JSONObject json = new JSONObject(message);
			if (json.has("icon") && json.has("url")) {
				webView.addBookmark(message);
				result.confirm();
				return true;
			}
		} catch (Exception e) {
		}
		return super.onJsPrompt(view, url, message, defaultValue, result);
	}
}
