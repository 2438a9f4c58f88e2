/*
 * Builds one query string from an AdsCount and sends it to an imp. host made from XRequestDomain.
 * It then requests each of the ad's own tracker URLs with the same helper, one after another on
 * the calling thread. sendRound and sendClick share the common fields (aid, cn, adtype, lc, pkg)
 * and each adds its own. The responses of the GETs are not read.
 */
package app.ads.controller.count;

import android.content.Context;
import android.text.TextUtils;

import ads.controller.XNetWorkHelper;
import ads.util.L;
import ads.util.XRequestDomain;
import ads.util.XUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Sends a banner's counts to the count server with blocking GETs; called on the count tasks' own
 * threads. A round report lists, in nt, the "nid|type" keys of the rations requested in the round;
 * bk 0 means the round ended with an ad shown (one impression, whose own impression trackers are
 * pinged after), bk 1 that it ended with none (a block). A click report names the clicked ad's
 * ration in nid and type, and the ad's own click trackers are pinged after.
 */
public final class CountSender {
	/** The report URL: second domain, third domain, kind ("round" or "click"), query. */
	static final String COUNT_URL = "http://imp.%s%s/count/%s?%s";

	private CountSender() {
	}

	public static void sendRound(AdsCount count, Context context) {
		StringBuilder query = query(count, context);
		// bk is always sent, as "0" or "1", because the number text is never empty.
		append(query, "bk", String.valueOf(count.getBk()));
		append(query, "nt", XUtil.formatNidAndType(count.getNidAndType()));
		// A blocked round showed no ad, so it pings no impression trackers.
		send("round", query, count.getBk() == 1 ? null : count.getImpList());
	}

	public static void sendClick(AdsCount count, Context context) {
		StringBuilder query = query(count, context);
		append(query, "nid", count.getNid());
		append(query, "type", count.getType());
		send("click", query, count.getClickList());
	}

	/**
	 * The ad type code the count server knows, from the config's ad type: 8 gives 11, 16 gives
	 * 10, 128 gives 6 and any other 1 (the banner's).
	 */
	public static int reportAdType(int configAdType) {
		// Examples: a config ad type of 128 is reported as 6, and 2 or 0 fall to the default 1.
		switch (configAdType) {
		case 8:
			return 11;
		case 16:
			return 10;
		case 128:
			return 6;
		default:
			return 1;
		}
	}

	private static StringBuilder query(AdsCount count, Context context) {
		StringBuilder query = new StringBuilder();
		append(query, "aid", count.getAid());
		append(query, "cn", count.getCn());
		// adtype is always present, as 0 when never set; the text fields drop out when null or
		// empty.
		append(query, "adtype", String.valueOf(count.getAdtype()));
		append(query, "lc", count.getLc());
		if (context != null) {
			append(query, "pkg", context.getPackageName());
		}
		return query;
	}

	private static void send(String kind, StringBuilder query, List trackers) {
		// A third part is drawn at random for each report, so successive reports may go to
		// different hosts.
		String url = String.format(COUNT_URL, XRequestDomain.getSecondDomain(),
				XRequestDomain.getThirdDomain(), kind, query);
		L.d("AdKit SDK", "banner count " + kind + " url:" + url);
		XNetWorkHelper helper = new XNetWorkHelper();
		helper.getContentByGetType(url);
		if (trackers != null) {
			for (int i = 0; i < trackers.size(); i++) {
				Object tracker = trackers.get(i);
				// Each tracker is sent by its toString(); null entries and empty strings are
				// skipped.
				if (tracker != null && !TextUtils.isEmpty(tracker.toString())) {
					helper.getContentByGetType(tracker.toString());
				}
			}
		}
	}

	/** Adds name=value, URL-encoded; null and empty values are left out. */
	private static void append(StringBuilder query, String name, String value) {
		if (TextUtils.isEmpty(value)) {
			return;
		}
		try {
			// Encodes form-style, so "a b&c" becomes "a+b%26c" and a value cannot add its own & or
			// = separators.
			value = URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported.
		}
		// The first pair gets no "&", so the query never begins with one.
		query.append(query.length() > 0 ? "&" : "").append(name).append('=').append(value);
	}
}
