/*
 * Carries a finished HTML snippet onto the handler's thread and passes it, with the adapter, to
 * the static loadAdHtml.
 */
package c.r.x.adp.a2;

final class HtmlLoadTask implements Runnable {
	private BeiJingMobileInterstitialApiAdapter adapter;
	private String html;

	public HtmlLoadTask(BeiJingMobileInterstitialApiAdapter adapter,
			String html) {
		this.adapter = adapter;
		this.html = html;
	}

	@Override
	public final void run() {
		BeiJingMobileInterstitialApiAdapter.loadAdHtml(adapter, html);
	}
}
