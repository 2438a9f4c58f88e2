/*
 * Downloads a video from url to path on whatever thread runs it, so the caller's thread never
 * waits on the network.
 */
package c.r.x.adview;

import java.io.File;

final class VideoDownloadThread implements Runnable {

	private XWebView webView;
	private String url;
	private String path;

	VideoDownloadThread(XWebView webView, String url, String path) {
		super();
		this.webView = webView;
		this.url = url;
		this.path = path;
	}

	/**
	 * Caches the video at path for the next showing; a failed download leaves no partial file
	 * (setupVideo takes an existing file as cached).
	 */
	@Override
	public final void run() {
		if (!XWebView.downloadFile(url, path)) {
			// A partly written file would look complete on the next showing.
			new File(path).delete();
		}
	}
}
