/*
 * Loads the host parts once, on first use of the class, from a properties file beside the class.
 * It exposes them with fixed path templates that callers fill with String.format. A missing or
 * unreadable file stops class loading with an IllegalStateException, so no later call can see
 * half-loaded parts. The path templates are compile-time constants and hold no host; only
 * urlBrowserList is built from the loaded parts.
 */
package ads.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Random;

/**
 * The SDK's server names and request paths. A host is "http://" ("https://" for the configuration
 * and the house ads) + service prefix (cfg., cus., imp., ins., api2.) + {@link #getSecondDomain()}
 * + one of {@link #getThirdDomains()}; the domain
 * parts come from ads/util/domain.properties on the class path. The path constants are appended
 * to such a host; the %s slots are filled in the order each comment lists.
 */
public final class XRequestDomain {

	private static final String SECOND;
	private static final ArrayList<String> THIRDS = new ArrayList<String>();

	static {
		Properties props = new Properties();
		// A relative resource name resolves against this class's own package, so the file must sit
		// at ads/util/domain.properties among the resources.
		InputStream in = XRequestDomain.class.getResourceAsStream("domain.properties");
		if (in == null) {
			throw new IllegalStateException("ads/util/domain.properties is missing");
		}
		try {
			props.load(in);
			in.close();
		} catch (IOException e) {
			throw new IllegalStateException("ads/util/domain.properties unreadable", e);
		}
		// Values are trimmed here because Properties strips only leading spaces; a missing key
		// becomes an empty part rather than an error.
		SECOND = props.getProperty("second", "").trim();
		// third is a comma list and blank entries are dropped, so "a, ,b," yields [a, b]. At least
		// one entry must remain, since urlBrowserList reads entry 0 while the class loads.
		for (String third : props.getProperty("third", "").split(",")) {
			if (third.trim().length() > 0) {
				THIRDS.add(third.trim());
			}
		}
	}

	/** Configuration (cfg. host): aid, appid, country, ad type; the caller appends "/" + timestamp. */
	public static final String urlConfig = "/config/%s/%s/%s/%s";

	/** Browser package list (full URL, cfg. host): the caller appends the list's date + ".txt". */
	public static final String urlBrowserList = "http://cfg." + SECOND + THIRDS.get(0) + "/browser/";

	// House ads (cus. host). Slots: appid, country, p (the ration's parameter), type (1 banner,
	// 10 custom size, 12 splash), os ("2"), nt (network type), cn (city), w/h (request size),
	// dens (density with "_" for "."), uuid (device id), adps, ori (1 portrait, 2 landscape).

	/** App owner's own ads, banner: appid, country, p, type, w, h, dens, uuid. */
	public static final String urlCustom = "/custom/banner?appid=%s&cc=%s&p=%s&type=%s&w=%s&h=%s&dens=%s&uuid=%s";
	/** App owner's own ads, custom size: appid, country, p, type, w, h, uuid. */
	public static final String urlCustom_defind = "/custom/defined?appid=%s&cc=%s&p=%s&type=%s&w=%s&h=%s&uuid=%s";
	/** App owner's own ads, splash: appid, country, p, type, w, h, uuid, adps, ori. */
	public static final String urlCustom_splash = "/custom/splash?appid=%s&cc=%s&p=%s&type=%s&w=%s&h=%s&uuid=%s&adps=%s&ori=%s";
	/** Ad exchange, banner: appid, country, type, os, nt, cn, w, h, dens, uuid. */
	public static final String urlExchange = "/exchange/banner?appid=%s&cc=%s&type=%s&os=%s&nt=%s&cn=%s&w=%s&h=%s&dens=%s&uuid=%s";
	/** Ad exchange, splash: appid, country, type, os, nt, cn, uuid, adps, ori. */
	public static final String urlExchange_splash = "/exchange/splash?appid=%s&cc=%s&type=%s&os=%s&nt=%s&cn=%s&uuid=%s&adps=%s&ori=%s";
	/** The platform's own ads (type 27, signed in header "c"): appid, country, p, type, os, nt, cn, uuid. */
	public static final String urlPlatform = "/platform/ad?appid=%s&cc=%s&p=%s&type=%s&os=%s&nt=%s&cn=%s&uuid=%s";
	/** Premium ads, banner: appid, country, p, type, os, nt, cn, w, h, dens, uuid. */
	public static final String urlPremium = "/premium/banner?appid=%s&cc=%s&p=%s&type=%s&os=%s&nt=%s&cn=%s&w=%s&h=%s&dens=%s&uuid=%s";
	/** Premium ads, custom size: appid, country, p, type, os, nt, cn, w, h, uuid. */
	public static final String urlPremium_defind = "/premium/defined?appid=%s&cc=%s&p=%s&type=%s&os=%s&nt=%s&cn=%s&w=%s&h=%s&uuid=%s";
	/** Premium ads, splash: appid, country, p, type, os, nt, cn, w, h, uuid, adps, ori. */
	public static final String urlPremium_splash = "/premium/splash?appid=%s&cc=%s&p=%s&type=%s&os=%s&nt=%s&cn=%s&w=%s&h=%s&uuid=%s&adps=%s&ori=%s";
	/** Recommended apps, banner: appid, country, p, type, os, nt, cn, w, h, dens, uuid. */
	public static final String urlRecommend = "/recommend/banner?appid=%s&cc=%s&p=%s&type=%s&os=%s&nt=%s&cn=%s&w=%s&h=%s&dens=%s&uuid=%s";
	/** Recommended apps, splash: appid, country, p, type, os, nt, cn, uuid, adps, ori. */
	public static final String urlRecommend_splash = "/recommend/splash?appid=%s&cc=%s&p=%s&type=%s&os=%s&nt=%s&cn=%s&uuid=%s&adps=%s&ori=%s";

	private XRequestDomain() {
	}

	/** The part after the service prefix, ending with a dot. */
	public static String getSecondDomain() {
		return SECOND;
	}

	/** The top-level parts the servers answer under. */
	public static ArrayList<String> getThirdDomains() {
		// Returns the list itself, not a copy, so a caller that changes it changes the parts used
		// by every later host.
		return THIRDS;
	}

	/** One of the top-level parts, picked at random. */
	public static String getThirdDomain() {
		// A fresh Random on each call, so two hosts built one after the other may end in different
		// top-level parts.
		return THIRDS.get(new Random().nextInt(THIRDS.size()));
	}
}
