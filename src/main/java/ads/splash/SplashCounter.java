/*
 * Builds one report URL per count from the counter's fields and the app's package, then requests
 * it and any tracker URLs one after another on the calling thread. The four count methods differ
 * only in the kind word and in whether trackers follow.
 */
package ads.splash;

import android.content.Context;
import android.text.TextUtils;

import ads.controller.XNetWorkHelper;
import ads.util.L;
import ads.util.XRequestDomain;
import app.ads.controller.count.AdsCount;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Sends the splash counts: a request (exrequest), an exposure (exmet), a click and a block (blk),
 * each for the ration whose app id, nid and type the count carries. An exposure also pings the
 * ad's own impression trackers, a click its click trackers. Each call blocks: the count tasks run
 * it on their own thread.
 */
final class SplashCounter {
	/** The report URL: second domain, third domain, kind, query. */
	static final String COUNT_URL = "http://imp.%s%s/splash/%s?%s";

	SplashCounter() {
	}

	final void countExrequest(AdsCount count, Context context) {
		send("exrequest", count, context, null);
	}

	final void countExmet(AdsCount count, Context context) {
		send("exmet", count, context, count.getImpList());
	}

	final void countClick(AdsCount count, Context context) {
		send("click", count, context, count.getClickList());
	}

	final void countBlk(AdsCount count, Context context) {
		send("blk", count, context, null);
	}

	private static void send(String kind, AdsCount count, Context context, List trackers) {
		// Example: with aid "a b", nid "7" and every other field empty, the query is
		// aid=a+b&nid=7, since URLEncoder writes a space as +.
		StringBuilder query = new StringBuilder();
		append(query, "aid", count.getAid());
		append(query, "nid", count.getNid());
		append(query, "type", count.getType());
		append(query, "tag", count.getActionTag());
		append(query, "sid", count.getS2sSid());
		append(query, "key", count.getS2sKey());
		append(query, "s2stype", count.getS2sType());
		// A null context only drops pkg; the rest of the report is still sent.
		if (context != null) {
			append(query, "pkg", context.getPackageName());
		}
		String url = String.format(COUNT_URL, XRequestDomain.getSecondDomain(),
				XRequestDomain.getThirdDomain(), kind, query);
		L.d("Quillon SDK", "splash count " + kind + " url:" + url);
		XNetWorkHelper helper = new XNetWorkHelper();
		helper.getContentByGetType(url);
		// Trackers are requested after the count, all through the same helper; a null list, as for
		// request and block counts, sends only the count.
		if (trackers != null) {
			for (int i = 0; i < trackers.size(); i++) {
				helper.getContentByGetType((String) trackers.get(i));
			}
		}
	}

	/** Adds name=value, URL-encoded; null and empty values are left out. */
	private static void append(StringBuilder query, String name, String value) {
		if (TextUtils.isEmpty(value)) {
			return;
		}
		try {
			value = URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported.
		}
		// The first pair gets no separator, so the query never starts with &.
		query.append(query.length() > 0 ? "&" : "").append(name).append('=').append(value);
	}
}
