/*
 * The adapter is registered under its toString() before the activity starts, so the browser can
 * find it by the key passed in the "sendClickSingleton" extra. On any failure that entry is
 * removed again. The fallback start lies outside the try, so if it fails, the exception reaches
 * the caller.
 */
package c.r.x.adp.a2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ads.adapter.XAdapter;
import ads.controller.SendClickSingleton;
import c.r.x.adview.XWebView;

// Opens an ad's click link in the in-app browser, which finds the adapter in SendClickSingleton
// under the adapter's toString() and reports the click through onPageComplete. If that fails, the
// link opens in an external browser and open returns false: the caller then counts the click.
final class ClickLinkOpener {
	private ClickLinkOpener() {
	}

	static boolean open(XAdapter adapter, Context context, String link) {
		String key = adapter.toString();
		try {
			SendClickSingleton.getMap().put(key, adapter);
			Intent intent = new Intent(context, XWebView.class);
			intent.putExtra("link", link);
			intent.putExtra("sendClickSingleton", key);
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			SendClickSingleton.getMap().remove(key);
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
			return false;
		}
	}
}
