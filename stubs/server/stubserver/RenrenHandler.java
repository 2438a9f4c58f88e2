/*
 * Stand-in for the ad server of c.r.x.adp.a2.RenrenApiAdapter and RenrenInterstitialApiAdapter
 * (ration type 110): the host of RenrenRequestTask.requestUrl. Both adapters POST the form field
 * "data": Base64 of the request JSON (RenrenSuperAdapter.getRequestParams) encrypted with DES/CBC
 * under the key and IV the adapters use. The answer is encrypted the same way. Routed by that
 * host, every path:
 *   POST /ad          one ad, built from the decrypted request: {"status":0, "html", "width",
 *                     "height"} with an image of width x height dp (300x250 when the adzoneid
 *                     contains "itl", the interstitial's, else 320x50) linked to a landing page and
 *                     a line naming the publisherid and adzoneid it was asked for. When the adzoneid
 *                     contains "noad": {"status":1,"msg":"no ad"} (refused); when it contains
 *                     "garbled", a plain text that does not decrypt (refused);
 *   /img/<w>x<h>/... (placeholder PNGs) and /land/... (landing pages) are AdServer's shared routes.
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

final class RenrenHandler implements StubHandler {

	static final String HOST = "api.desad.example";

	/** Every path of that host. */
	static final String PATH = "/";

	/** The adapters' DES key (the placeholder RenrenSuperAdapter gives) and IV. */
	private static final byte[] KEY = "YOUR_DES_KEY".getBytes(StandardCharsets.UTF_8);
	private static final byte[] IV = {-0x47, -0x55, -0x28, 0x42, 0x66, 0x45, -0x0D, 0x13};

	@Override
	public Answer handle(AdServer.Request request) throws IOException {
		List<String> parts = request.segments();
		if (parts.isEmpty() || !parts.get(0).equals("ad") || !request.method().equals("POST")) {
			return null;
		}
		try {
			JSONObject params = new JSONObject(new String(des(Cipher.DECRYPT_MODE,
					Base64.getMimeDecoder().decode(formField(request.body(), "data"))), StandardCharsets.UTF_8));
			String publisher = params.optString("publisherid");
			String adzone = params.optString("adzoneid");
			if (adzone.contains("garbled")) {
				return Answer.text("garbled");
			}
			JSONObject answer = new JSONObject();
			if (adzone.contains("noad")) {
				answer.put("status", 1).put("msg", "no ad");
			} else {
				boolean itl = adzone.contains("itl");
				int w = itl ? 300 : 320;
				int h = itl ? 250 : 50;
				String host = "http://" + request.host();
				String name = publisher + "-" + adzone;
				answer.put("status", 0).put("width", w).put("height", h).put("html",
						"<a href='" + host + "/land/" + name + "'><img width='" + w + "' height='" + h + "' src='" + host
								+ "/img/" + w + "x" + h + "/" + name + ".png'></img></a><p>DES ad for " + name + "</p>");
			}
			return Answer.text(Base64.getEncoder().encodeToString(
					des(Cipher.ENCRYPT_MODE, answer.toString().getBytes(StandardCharsets.UTF_8))));
		} catch (JSONException | GeneralSecurityException | IllegalArgumentException e) {
			return Answer.text(400, "text/plain", "bad request: " + e);
		}
	}

	private static String formField(String body, String name) {
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(name)) {
				return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	private static byte[] des(int mode, byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)), new IvParameterSpec(IV));
		return cipher.doFinal(data);
	}
}
