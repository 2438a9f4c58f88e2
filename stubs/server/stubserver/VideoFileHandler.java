/*
 * Stand-in for the server-to-server interstitial's video files (what XWebView plays and caches for
 * a video ad: the <ad_res> url that S2sAdHandler names, http://api2.<domain>/video/<appid>.mp4).
 * The answer is a tiny MP4 (ISO base media file): an "ftyp" box, a "free" box holding the requested
 * path, and a "moov" box whose movie header says one second, with no tracks. Robolectric's video
 * view decodes nothing, so a valid container of a few bytes is enough.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

final class VideoFileHandler implements StubHandler {

	/** Path prefix of the video files on the api2 host. */
	static final String PATH = "/video/";

	@Override
	public Answer handle(AdServer.Request request) {
		List<String> parts = request.segments();
		if (parts.size() != 2 || !parts.get(1).endsWith(".mp4")) {
			return null;
		}
		return new Answer(200, "video/mp4", mp4(request.path()));
	}

	/** ftyp (isom) + free (the name) + moov(mvhd: time scale 1000, duration 1000, next track 1). */
	static byte[] mp4(String name) {
		ByteArrayOutputStream ftyp = new ByteArrayOutputStream();
		ftyp.writeBytes(ascii("isom"));
		writeInt(ftyp, 0x200);
		ftyp.writeBytes(ascii("isomiso2mp41"));

		ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
		writeInt(mvhd, 0); // version 0, flags 0
		writeInt(mvhd, 0); // creation time
		writeInt(mvhd, 0); // modification time
		writeInt(mvhd, 1000); // time scale
		writeInt(mvhd, 1000); // duration: one second
		writeInt(mvhd, 0x00010000); // rate 1.0
		mvhd.write(0x01); // volume 1.0
		mvhd.write(0x00);
		mvhd.writeBytes(new byte[10]); // reserved
		int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
		for (int value : matrix) {
			writeInt(mvhd, value);
		}
		mvhd.writeBytes(new byte[24]); // pre-defined
		writeInt(mvhd, 1); // next track id

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		box(out, "ftyp", ftyp.toByteArray());
		box(out, "free", name.getBytes(StandardCharsets.UTF_8));
		ByteArrayOutputStream moov = new ByteArrayOutputStream();
		box(moov, "mvhd", mvhd.toByteArray());
		box(out, "moov", moov.toByteArray());
		return out.toByteArray();
	}

	private static void box(ByteArrayOutputStream out, String type, byte[] content) {
		writeInt(out, 8 + content.length);
		out.writeBytes(ascii(type));
		out.writeBytes(content);
	}

	private static byte[] ascii(String text) {
		return text.getBytes(StandardCharsets.US_ASCII);
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value >>> 24);
		out.write(value >>> 16);
		out.write(value >>> 8);
		out.write(value);
	}
}
