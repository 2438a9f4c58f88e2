/*
 * Defers adapter.loadAdHtml(html) to whatever thread runs it, carrying the page captured at
 * construction.
 */
package c.r.x.adp.a2;

final class LoadHtmlRunnable implements Runnable {
	private PublicCustomAdapter adapter;
	private String html;

	LoadHtmlRunnable(PublicCustomAdapter adapter, String html) {
		this.adapter = adapter;
		this.html = html;
	}

	@Override
	public final void run() {
		adapter.loadAdHtml(html);
	}
}
