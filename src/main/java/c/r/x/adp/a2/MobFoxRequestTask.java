/*
 * Fetches the banner as XML and keeps the parsed answer in adapter.response, where
 * MobFoxWebViewClient takes its click URL. Failures report notifyAdResult(false, null). On success
 * the answer's HTML goes into html and the task reposts itself; the second pass calls
 * loadBannerHtml, and the task never reports success itself.
 */
package c.r.x.adp.a2;

import android.os.Handler;
import android.text.TextUtils;

import ads.controller.XNetWorkHelper;
import ads.util.GetUserInfo;
import ads.util.Logger;
import ads.util.XUtil;
import com.sdk.ads.model.obj.MobFoxResponse;

import java.net.URLEncoder;

// Request task of MobFoxBannerApiAdapter. The ration's key is the publisher's site id. It runs
// twice: on the scheduler it fetches the XML answer, parses it and keeps it in the adapter, then
// posts itself to the UI thread, where it hands the answer's HTML to the adapter's web view. An
// answer with an error, or without HTML, is no ad.
final class MobFoxRequestTask implements Runnable {
	private MobFoxBannerApiAdapter adapter;
	private String html;

	MobFoxRequestTask(MobFoxBannerApiAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		if (html != null) {
			MobFoxBannerApiAdapter.loadBannerHtml(adapter, html);
			return;
		}
		try {
			// s, u, i, m, c_mraid, o, v (API version and SDK version), width, height
			String url = String.format(adapter.requestUrlFormat,
					URLEncoder.encode(adapter.getRation().key, "UTF-8"), adapter.userAgent,
					URLEncoder.encode(GetUserInfo.getIpAddress(), "UTF-8"), "live", "0",
					URLEncoder.encode(GetUserInfo.getDeviceID(adapter.activity), "UTF-8"), "3.0_",
					XUtil.getSdkVersion(), "320", "50");
			Logger.d("Kestrel Mediation", "MobFox request url:" + url);
			String xml = new XNetWorkHelper(MobFoxBannerApiAdapter.TIMEOUT_TIME).getContentByGetType(url);
			// A null download skips parsing and counts as no ad.
			MobFoxResponse response = xml == null ? null : MobFoxBannerApiAdapter.parseXml(xml);
			// The answer is stored even when it carries no HTML, replacing any earlier one, so
			// clicks always read the latest answer.
			adapter.response = response;
			Handler handler = adapter.configInterface.getHandler();
			// Any of the three conditions ends as no ad. html is still null here, so it needs no
			// reset.
			if (response == null || TextUtils.isEmpty(response.getHtmlString()) || handler == null) {
				Logger.w("Kestrel Mediation", "MobFox request Fail, no ad");
				adapter.notifyAdResult(false, null);
				return;
			}
			// html becomes non-null only just before posting, which switches the next run to the
			// UI-thread pass.
			html = response.getHtmlString();
			handler.post(this);
		} catch (Exception e) {
			Logger.w("Kestrel Mediation", "MobFox request Fail :" + e);
			html = null;
			adapter.notifyAdResult(false, null);
		}
	}
}
