/*
 * Drives the ad web view's page events. A finished load refreshes the navigation buttons, marks
 * adWebView loaded and sends it a JavaScript notice, and a started load shows the pause button.
 * Every link is routed by scheme: web links stay in the WebView with the current page as Referer,
 * while mailto, sms, tel and other schemes go to outside apps through the XWebView's
 * startActivity.
 */
package c.r.x.adview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

final class XWebViewClient extends WebViewClient
{
	private XWebView webView;

	XWebViewClient(XWebView xwebview)
	{
		super();
		webView = xwebview;
	}

	public final void onPageFinished(WebView webview, String url)
	{
		super.onPageFinished(webview, url);
		webView.refreshAdNavButtons();
		if (webView.adWebView != null)
			webView.adWebView.setLoaded(true);
		// The script fires the event only if the page defines sdkDeviceInfo, so pages without it
		// are unaffected.
		if (webView.adWebView != null)
			webView.adWebView
					.loadUrl("javascript:if(typeof sdkDeviceInfo != 'undefined'){sdkDeviceInfo.fireEvent('notice', {'action':'setDisplay','display':'android'});}");
	}

	public final void onPageStarted(WebView webview, String url, Bitmap bitmap)
	{
		super.onPageStarted(webview, url, bitmap);
		webView.showPauseButton();
	}

	public final boolean shouldOverrideUrlLoading(WebView webview, String url)
	{
		System.out.println("Sam Lee  Test  shouldOverrideUrlLoading  ");
		try {
			Uri uri = Uri.parse(url);
			if (url.toLowerCase().startsWith("https://")
					|| (url.toLowerCase().startsWith("http://"))) {
				// Loading the URL here lets a Referer header be added; the header is left out when
				// the view has no current URL.
				Map map = new HashMap();
				if (webview.getUrl() != null)
					map.put("Referer", webview.getUrl());
				webview.loadUrl(url, map);
			}
			else if (uri.getScheme().equalsIgnoreCase("mailto")) {
				MailTo mailto = MailTo
						.parse(url);
				Intent intent = new Intent("android.intent.action.SEND");
				intent.setType("text/plain");
				intent.putExtra(
						"android.intent.extra.EMAIL",
						new String[] { mailto.getTo() });
				intent.putExtra("android.intent.extra.SUBJECT",
						mailto.getSubject());
				intent.putExtra("android.intent.extra.CC",
						mailto.getCc());
				intent.putExtra("android.intent.extra.TEXT",
						mailto.getBody());
				webView.startActivity(intent);
			}
			else if (uri.getScheme().equalsIgnoreCase("sms")) {
				try {
					String decodedUrl = URLDecoder.decode(url, "utf-8");
					Intent intent = new Intent("android.intent.action.VIEW");
					String sms = "";
					String smscontent = "";
					intent.setType("vnd.android-dir/mms-sms");
					// Takes everything after a 4-character prefix, so "sms:123?body=hi" gives
					// address "123" and body "hi", which is everything after the first '='.
					if (decodedUrl.indexOf("?") > 0)
						sms = decodedUrl.substring(4, decodedUrl.indexOf("?"));
					else
						sms = decodedUrl.substring(4);
					if (decodedUrl.indexOf("=") > 0)
						smscontent = decodedUrl.substring(decodedUrl.indexOf("=") + 1);
					else
						smscontent = "";
					intent.putExtra("address", sms);
					intent.putExtra("sms_body", smscontent);
					webView.startActivity(intent);
				}
				catch (Exception exception) {
					// Any decoding or parsing failure falls back to a plain VIEW of the sms URI in
					// a new task.
					Intent intent = new Intent("android.intent.action.VIEW", uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					webView.startActivity(intent);
				}
			} else if (uri.getScheme().equalsIgnoreCase("tel")) {
				Intent intent = new Intent("android.intent.action.DIAL");
				intent.setData(uri);
				webView.startActivity(intent);
			} else {
				// Any other scheme opens in whichever app handles the URI, as a new task.
				Intent intent = new Intent("android.intent.action.VIEW", uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				webView.startActivity(intent);
			}

		} catch (Exception e) {}
		// Always true, so the WebView never loads a URL on its own, even when a step above threw
		// and the exception was swallowed.
		return true;

	}
}
