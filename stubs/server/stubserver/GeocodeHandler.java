/*
 * Stand-in for the map service's geocoding API that c.r.x.controller.audience.AudienceSender calls
 * when the configuration turns the location on ("l"/"location_on" = 1):
 *   GET http://maps.<...>/maps/api/geocode/json?latlng=<lat>,<lng>&sensor=false&language=zh-cn
 * (its host is in stubs/hosts). The answer is the JSON the sender reads: results[0]
 * .address_components with a locality, a province (administrative_area_level_1) and a country,
 * in that order, each with "types" [<kind>, "political"]. The names are built from the request:
 * the province "Province_<lat>", the city "City_<lat>_<lng>" (no spaces: the sender puts them into
 * its report URL as they are), the country's short_name the region of the requested language
 * ("zh-cn" gives "CN"; none gives "US"). A missing or malformed latlng gives
 * {"results":[],"status":"INVALID_REQUEST"}.
 */
package stubserver;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GeocodeHandler implements StubHandler {

	/** Host prefix of the map service (the sender's geocode URL). */
	static final String HOST = "maps.";

	static final String PATH = "/maps/api/geocode/json";

	@Override
	public Answer handle(AdServer.Request request) throws IOException {
		if (!request.path().equals(PATH)) {
			return null;
		}
		String latlng = request.param("latlng");
		String[] parts = latlng == null ? new String[0] : latlng.split(",");
		try {
			if (parts.length != 2) {
				return Answer.json(new JSONObject().put("results", new JSONArray()).put("status", "INVALID_REQUEST").toString());
			}
			String lat = String.valueOf(Double.parseDouble(parts[0].trim()));
			String lng = String.valueOf(Double.parseDouble(parts[1].trim()));
			String language = request.param("language");
			int dash = language == null ? -1 : language.indexOf('-');
			// The country comes from the region of the language tag, not from the coordinates as
			// with the public geocoding service, which returns the country the point lies in; the
			// city and province are likewise made from the numbers, so any latlng that parses
			// gives an OK answer.
			String region = dash < 0 ? "US" : language.substring(dash + 1).toUpperCase();

			JSONArray components = new JSONArray();
			components.put(component("City_" + lat + "_" + lng, "City_" + lat + "_" + lng, "locality"));
			components.put(component("Province_" + lat, "Province_" + lat, "administrative_area_level_1"));
			components.put(component("Region_" + region, region, "country"));
			JSONObject result = new JSONObject()
					.put("address_components", components)
					.put("formatted_address", "City_" + lat + "_" + lng + ",Province_" + lat + "," + region)
					.put("geometry", new JSONObject().put("location",
							new JSONObject().put("lat", Double.parseDouble(lat)).put("lng", Double.parseDouble(lng))))
					.put("types", new JSONArray().put("locality").put("political"));
			return Answer.json(new JSONObject().put("results", new JSONArray().put(result)).put("status", "OK").toString());
		} catch (NumberFormatException e) {
			return Answer.json("{\"results\":[],\"status\":\"INVALID_REQUEST\"}");
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static JSONObject component(String longName, String shortName, String kind) throws JSONException {
		return new JSONObject().put("long_name", longName).put("short_name", shortName)
				.put("types", new JSONArray().put(kind).put("political"));
	}
}
