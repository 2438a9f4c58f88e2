/*
 * Runs on a worker thread to turn a JSON description into a home-screen shortcut request. It reads
 * title, icon and url, downloads the icon over HTTP, and broadcasts the launcher's
 * install-shortcut intent, using the XWebView as the Context. Any failure is only logged.
 */
package c.r.x.adview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import c.r.x.ycm.android.ads.util.HttpUtil;
import c.r.x.ycm.android.ads.util.LogUtil;
import c.r.x.ycm.android.ads.util.Utils;

import org.json.JSONObject;

final class AddBookmarkThread extends Thread
{
	private String jsonData;
	private XWebView webView;

	AddBookmarkThread(XWebView xwebview, String json)
	{
		super();
		webView = xwebview;
		jsonData = json;
	}

	public final void run()
	{
		try {
			JSONObject jsonobject = new JSONObject(jsonData);
			String title = Utils.getJsonValue(jsonobject,"title");
		    String icon = Utils.getJsonValue(jsonobject,"icon");
		    String url= Utils.getJsonValue(jsonobject,"url");
			// The icon download blocks, which is why this runs on its own thread; an exception
			// here skips the broadcast.
			Bitmap bitmap = Utils.convertStreamToBitmap(
					HttpUtil.requestGet(icon));
			Uri uri = Uri.parse(url);
			Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON,bitmap);
			// The shortcut's launch intent carries only the data URI and sets no action.
			Intent intent1 = new Intent();
			intent1.setData(uri);
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent1);
			webView.sendBroadcast(intent);
		}
		catch (Exception exception) {
			LogUtil.addErrorLog((new StringBuilder())
					.append("addbaseBookmark error:")
					.append(exception.toString()).toString());
		}
	}
}
