/*
 * Holds a reporter and a finished script; posting it to the main handler makes the WebView's
 * loadUrl happen on the main thread.
 */
package ads.util;

/** Runs one event script of a {@link WebViewEventReporter} on the main thread. */
final class JsEventTask implements Runnable {
	private final WebViewEventReporter reporter;
	private final String script;

	JsEventTask(WebViewEventReporter reporter, String script) {
		this.reporter = reporter;
		this.script = script;
	}

	@Override
	public void run() {
		reporter.load(script);
	}
}
