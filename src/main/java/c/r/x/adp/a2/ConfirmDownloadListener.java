/*
 * Starts the download service with the house ad's link, app name, package, its three cpa URLs and
 * the listUrl given to the prompt. It then counts the click, starts the count service for the
 * ration's type and checks for a repeated app, in that order.
 */
package c.r.x.adp.a2;

import android.content.DialogInterface;

import ads.util.XUtilTool;

import java.util.List;

// "Download" in the download prompt: the same as a click that needs no prompt.
final class ConfirmDownloadListener implements DialogInterface.OnClickListener {
	private PublicCustomAdapter adapter;
	private List listUrl;

	ConfirmDownloadListener(PublicCustomAdapter adapter, List listUrl) {
		this.adapter = adapter;
		this.listUrl = listUrl;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		XUtilTool.startDownloadService(adapter.customAd.promptInstall, adapter.customAd.link,
				adapter.customAd.appName, adapter.activity, adapter.customAd.cpapkg,
				adapter.customAd.cpaiurl, adapter.customAd.cparurl, adapter.customAd.cpadurl,
				listUrl);
		adapter.countClick();
		adapter.startCountService(adapter.getRation().type);
		adapter.checkAppRepeated();
	}
}
