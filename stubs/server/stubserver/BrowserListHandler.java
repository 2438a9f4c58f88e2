/*
 * Stand-in for the ad service's browser list (what NetworkAdapterFactory.refreshBrowserList
 * fetches as XRequestDomain.urlBrowserList + <date> + ".txt"): one browser package per line.
 */
package stubserver;

final class BrowserListHandler implements StubHandler {

	/** Path prefix of XRequestDomain.urlBrowserList. */
	static final String PATH = "/browser/";

	static final String PACKAGES = "com.android.browser\norg.example.browser\n";

	@Override
	public Answer handle(AdServer.Request request) {
		return request.path().endsWith(".txt") ? Answer.text(PACKAGES) : null;
	}
}
