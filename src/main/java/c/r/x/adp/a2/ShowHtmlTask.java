/*
 * The adapter and HTML are fixed at construction, so the page loaded is the one given then.
 */
package c.r.x.adp.a2;

// Hands AXdXuXuAdapter's ad HTML to its web view, on the UI thread.
final class ShowHtmlTask implements Runnable {
	private AXdXuXuAdapter adapter;
	private String html;

	ShowHtmlTask(AXdXuXuAdapter adapter, String html) {
		this.adapter = adapter;
		this.html = html;
	}

	@Override
	public final void run() {
		adapter.loadHtml(html);
	}
}
