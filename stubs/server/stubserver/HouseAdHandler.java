/*
 * Stand-in for the house-ad server (the cus. host: what PublicCustomAdapter.requestCustomAd fetches
 * with the XRequestDomain templates urlCustom*, urlExchange*, urlPlatform, urlPremium*,
 * urlRecommend*), plus the images its ads name.
 *
 * Answer: one ad in the JSON that PublicCustomSuperAdapter.parseCustom reads, built from the request.
 * The ad names the app key (appid) and the ration's key (p) it was asked for. The kind of ad comes
 * from the ration's key:
 *   key containing "richmedia" -> a rich-media ad (type 6, rm true), an HTML page that loads "mraid.js";
 *   key containing "html" -> an HTML ad (type 6), its text an HTML page;
 *   key containing "text" -> an icon-and-text ad (type 2);
 *   key containing "noad" -> no ad: {"res":"noad"}, which the adapter refuses;
 *   key containing "openapp" -> an image ad whose link opens an app (link type 7) by its scheme link;
 *   otherwise (and the exchange, which sends no key) -> an image ad (type 1).
 * Splash requests (type=12) get an image ad with a display time and an expiry date.
 * Images: /img/<w>x<h>/<name>.png is a plain PNG of that size, one solid colour (placeholder).
 * An ad's link opens http://land.<domain>/house/<appid> (LandingHandler) in the in-app browser.
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class HouseAdHandler implements StubHandler {

	/** Path prefix: the templates' paths (/custom/, /exchange/, ...) and /img/. */
	static final String PATH = "/";

	private static final List<String> AD_PATHS = List.of("custom", "exchange", "platform", "premium", "recommend");

	@Override
	public Answer handle(AdServer.Request request) throws IOException {
		List<String> parts = request.segments();
		if (parts.isEmpty()) {
			return null;
		}
		if (parts.get(0).equals("img") && parts.size() == 3) {
			return image(request);
		}
		if (!AD_PATHS.contains(parts.get(0)) || request.param("appid") == null) {
			return null;
		}
		try {
			return Answer.json(ad(request));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static String ad(AdServer.Request request) throws JSONException {
		String host = "http://" + request.host();
		String appid = request.param("appid");
		String key = request.param("p") == null ? "" : request.param("p");
		String type = request.param("type");
		if (key.contains("noad")) {
			return "{\"res\":\"noad\"}";
		}
		int w = number(request.param("w"), "12".equals(type) ? 640 : 320);
		int h = number(request.param("h"), "12".equals(type) ? 960 : 50);
		String name = "house ad for " + appid + (key.isEmpty() ? "" : " / " + key);
		String image = host + "/img/" + w + "x" + h + "/" + appid + ".png";

		JSONObject ad = new JSONObject();
		ad.put("id", "house-" + appid + (key.isEmpty() ? "" : "-" + key));
		ad.put("img", image);
		ad.put("img1", host + "/img/" + (w * 2) + "x" + (h * 2) + "/" + appid + ".png");
		ad.put("size", w + "x" + h);
		ad.put("lnk", "http://land." + request.host().replaceFirst("^cus\\.", "") + "/house/" + appid);
		ad.put("lnt", 1);
		if ("12".equals(type)) {
			ad.put("type", 1);
			ad.put("adt", "3");
			ad.put("ade", "991231");
			ad.put("dr", request.param("ori") == null ? "1" : request.param("ori"));
		} else if (key.contains("richmedia")) {
			ad.put("type", 6);
			ad.put("rm", true);
			ad.put("text", "<html><head><script type=\"text/javascript\" src=\"mraid.js\"></script></head>"
					+ "<body style='margin:0'><div style='width:" + w + "px;height:" + h
					+ "px;background:#2a6f97;color:#ffffff'>" + name + "</div></body></html>");
		} else if (key.contains("html")) {
			ad.put("type", 6);
			ad.put("text", "<html><body style='margin:0'><div style='width:" + w + "px;height:" + h
					+ "px;background:#2a6f97;color:#ffffff'>" + name + "</div></body></html>");
		} else if (key.contains("text")) {
			ad.put("type", 2);
			ad.put("img", host + "/img/44x44/" + appid + ".png");
			ad.put("img1", host + "/img/88x88/" + appid + ".png");
			ad.put("text", name);
		} else {
			ad.put("type", 1);
			ad.put("text", name);
		}
		if (key.contains("openapp")) {
			ad.put("lnt", 7);
			ad.put("lnk", "market://details?id=org.example." + appid);
		}
		if (!"12".equals(type)) {
			ad.put("pw", w);
			ad.put("ph", h);
		}
		return ad.toString();
	}

	/** /img/<w>x<h>/...: a placeholder PNG of that size. */
	static Answer image(AdServer.Request request) throws IOException {
		String[] size = request.segments().get(1).split("x");
		return new Answer(200, "image/png", png(Integer.parseInt(size[0]), Integer.parseInt(size[1])));
	}

	private static int number(String value, int fallback) {
		try {
			int n = Integer.parseInt(value);
			return n > 0 ? n : fallback;
		} catch (Exception e) {
			return fallback;
		}
	}

	/** Placeholder colours: each image size (banner, splash, icon) gets its own. */
	private static final int[] COLOURS = {0x2a6f97, 0xc0392b, 0x27ae60, 0x8e44ad, 0xd35400, 0x16a085};

	/** A PNG of w x h pixels in one colour (RGB, no filter). */
	static byte[] png(int w, int h) throws IOException {
		w = Math.max(1, Math.min(w, 2048));
		h = Math.max(1, Math.min(h, 2048));
		int colour = COLOURS[((w + h) / 4) % COLOURS.length];
		byte[] raw = new byte[h * (1 + 3 * w)];
		for (int y = 0; y < h; y++) {
			int row = y * (1 + 3 * w);
			for (int x = 0; x < w; x++) {
				raw[row + 1 + 3 * x] = (byte) (colour >> 16);
				raw[row + 2 + 3 * x] = (byte) (colour >> 8);
				raw[row + 3 + 3 * x] = (byte) colour;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		while (!deflater.finished()) {
			zipped.write(buffer, 0, deflater.deflate(buffer));
		}
		deflater.end();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		writeInt(header, w);
		writeInt(header, h);
		header.write(new byte[] {8, 2, 0, 0, 0});
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", zipped.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		writeInt(out, data.length);
		out.write(typeBytes);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value >>> 24);
		out.write(value >>> 16);
		out.write(value >>> 8);
		out.write(value);
	}
}
