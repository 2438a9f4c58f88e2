/*
 * Stand-in for the ad service's browser list (what NetworkAdapterFactory.refreshBrowserList
 * fetches as XRequestDomain.urlBrowserList + <br> + ".txt", <br> being the configuration's "br"):
 * the list of that number is the data file browser/<br>.txt (one browser package a line); an
 * unknown number gets 404.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

final class BrowserListHandler implements StubHandler {

	/** Path prefix of XRequestDomain.urlBrowserList. */
	static final String PATH = "/browser/";

	private final File dir;

	BrowserListHandler(File dataDir) {
		dir = new File(dataDir, "browser");
	}

	@Override
	public Answer handle(AdServer.Request request) throws IOException {
		String name = request.path().substring(PATH.length());
		File file = new File(dir, name);
		if (!name.matches("\\d+\\.txt") || !file.isFile()) {
			return null;
		}
		return Answer.text(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}
}
