/*
 * Builds the request from the ration's key, device identifiers and fixed banner settings, fetches
 * on the calling thread, and reposts itself for the UI pass, which calls loadBannerHtml. Failures
 * report notifyAdResult(false, null). The timeout is sent in whole seconds, because integer
 * division drops the remainder; for example, 15500 would send 15.
 */
package c.r.x.adp.a2;

import android.os.Handler;

import ads.controller.XNetWorkHelper;
import ads.util.GetUserInfo;
import ads.util.Logger;

import java.net.URLEncoder;
import java.security.MessageDigest;

// Request task of MojivaAdapter. The ration's key is the zone. It runs twice: on the scheduler it
// fetches the banner's HTML, then posts itself to the UI thread, where it hands the HTML to the
// adapter's web view. The answer is loaded as it is; an empty answer is no ad.
final class MojivaRequestTask implements Runnable {
	private MojivaAdapter adapter;
	/**
	 * Null before the fetch and holding the page after it, so it tells run() which pass is
	 * running.
	 */
	private String html;

	MojivaRequestTask(MojivaAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		if (html != null) {
			MojivaAdapter.loadBannerHtml(adapter, html);
			return;
		}
		try {
			// The Android id is read once because the request sends it both hashed and
			// URL-encoded.
			String androidId = GetUserInfo.getAndroidId(adapter.activity);
			// zone, ip, ua, udid, macaddress, odin1 (SHA-1 of the Android id), androidid, key=1,
			// type=3, adstype=3, size_x, size_y, size_required=1, timeout (seconds)
			String url = String.format(adapter.urlFormat, URLEncoder.encode(adapter.getRation().key, "UTF-8"),
					URLEncoder.encode(GetUserInfo.getIpAddress(), "UTF-8"), adapter.userAgent,
					URLEncoder.encode(GetUserInfo.getDeviceID(adapter.activity), "UTF-8"),
					URLEncoder.encode(GetUserInfo.getIDByMAC(adapter.activity), "UTF-8"), sha1(androidId),
					URLEncoder.encode(androidId, "UTF-8"), "1", "3", "3", "320", "50", "1",
					"" + MojivaAdapter.TIMEOUT_TIME / 1000);
			Logger.d("Kestrel Mediation", "mojiva request url:" + url);
			html = new XNetWorkHelper(MojivaAdapter.TIMEOUT_TIME).getContentByGetType(url);
			Handler handler = adapter.configInterface.getHandler();
			// A page of only whitespace counts as empty, as does a null download.
			if (html == null || html.trim().length() == 0 || handler == null) {
				Logger.w("Kestrel Mediation", "mojiva request Fail, no ad");
				html = null;
				adapter.notifyAdResult(false, null);
				return;
			}
			// Posting the same instance reruns run() on the handler's thread, where the non-null
			// html selects the loading branch.
			handler.post(this);
		} catch (Exception e) {
			// Encoding, hashing and network exceptions all end as no ad, with html cleared.
			Logger.w("Kestrel Mediation", "mojiva request Fail :" + e);
			html = null;
			adapter.notifyAdResult(false, null);
		}
	}

	/**
	 * Returns the lowercase hex SHA-1 of the text's UTF-8 bytes; the 20 digest bytes give a
	 * 40-character string.
	 */
	private static String sha1(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// Masking with 0xff gives a value from 0 to 255, and %02x pads it to two digits: -1
			// becomes "ff" and 10 becomes "0a".
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
