/*
 * Stand-in for the ad service's configuration server (what ConfigCallService fetches).
 * The answer is built from the data file stubs/config/<appid>.json and the request:
 *   data file: {"app": {...extra keys...}, "rations": {"<adType>": [ {...ration keys...} ], ...}}
 *   answer:    {"app": {...}, "rts": [ the rations listed for the requested ad type ]}
 * In the rations, {appkey}, {adtype} and {country} are replaced by the request's values.
 * An ad type the file lists no rations for gets the "app" block alone (no "rts"), which the
 * client refuses; a request whose timestamp equals the file's "ts" gets ["empty"] (not modified);
 * an app key without a data file gets 404.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

final class ConfigHandler implements StubHandler {

	/** XRequestDomain.urlConfig: /config/{aid}/{appid}/{country}/{adType}, then /{timestamp}. */
	static final String PATH = "/config/";

	private final File dir;

	ConfigHandler(File dataDir) {
		dir = new File(dataDir, "config");
	}

	@Override
	public Answer handle(AdServer.Request request) throws IOException {
		List<String> parts = request.segments();
		if (parts.size() != 6) {
			return null;
		}
		String appid = parts.get(parts.size() - 4);
		String country = parts.get(parts.size() - 3);
		String adType = parts.get(parts.size() - 2);
		String timestamp = parts.get(parts.size() - 1);
		File file = new File(dir, appid + ".json");
		if (appid.startsWith(".") || !file.isFile()) {
			return null;
		}
		try {
			JSONObject data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			JSONObject app = data.getJSONObject("app");
			if (timestamp.equals(app.optString("ts"))) {
				return Answer.json("[\"empty\"]");
			}
			JSONObject answer = new JSONObject();
			answer.put("app", app);
			JSONArray rations = data.optJSONObject("rations") == null ? null
					: data.getJSONObject("rations").optJSONArray(adType);
			if (rations != null) {
				answer.put("rts", new JSONArray(rations.toString()
						.replace("{appkey}", appid).replace("{adtype}", adType).replace("{country}", country)));
			}
			return Answer.json(answer.toString());
		} catch (JSONException e) {
			throw new IOException(file + ": " + e.getMessage(), e);
		}
	}
}
