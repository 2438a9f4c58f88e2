/*
 * Stand-in for the ad services' servers: one area of the stand-in ad server (AdServer).
 * Each area (configuration, browser list, counts, house ads, ...) is one class implementing this
 * interface, registered in AdServer by host and path.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Answers the requests that AdServer routes to it. */
public interface StubHandler {

	/** The answer to one request; null means "not mine", which the server answers with 404. */
	Answer handle(AdServer.Request request) throws IOException;

	/** Status, content type and body of an answer. */
	record Answer(int status, String contentType, byte[] body) {

		public static Answer json(String json) {
			return text(200, "application/json; charset=utf-8", json);
		}

		public static Answer text(String text) {
			return text(200, "text/plain; charset=utf-8", text);
		}

		public static Answer text(int status, String contentType, String text) {
			return new Answer(status, contentType, text.getBytes(StandardCharsets.UTF_8));
		}

		public static Answer status(int status) {
			return new Answer(status, "text/plain", new byte[0]);
		}
	}
}
