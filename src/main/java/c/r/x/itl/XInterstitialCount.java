/*
 * A report is filled through its setters, cloned so the core's batch map can be reused, and sent
 * on a worker thread by InterstitialCountTask calling send. send builds the query from whichever
 * fields are set and picks the domains and the URL segment for the kind. It makes one blocking
 * GET, then, for impressions and clicks only, one GET to each of the ad's own tracker URLs.
 */
package c.r.x.itl;

import android.content.Context;
import android.text.TextUtils;

import ads.controller.XNetWorkHelper;
import ads.util.L;
import ads.util.XRequestDomain;
import ads.util.XUtil;
import c.r.x.model.obj.Ration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One interstitial stats report: the batch of requested "nid_type" keys, or the ration shown,
 * with the app's id, the config's country, the ad type and the report's kind (urlType).
 * urlType is 1 for a batch that succeeded, 2 for a batch that failed, 3 for a show asked for,
 * 4 for an impression and 5 for a click. adtype is 6 for ad type 128, 11 for ad type 8.
 * Server-to-server ads add their sid, key and type and their own impression and click trackers.
 */
public class XInterstitialCount implements Cloneable {
	/** The report URL: second domain, third domain, kind (see KINDS), query. */
	static final String COUNT_URL = "http://imp.%s%s/itl/%s?%s";
	/** The report's kind in the URL, by urlType 1 to 5. */
	static final String[] KINDS = { "ok", "fail", "show", "imp", "click" };

	private Context context;
	private String thirdDomain;
	/**
	 * Filled by the core through getNidAndType; XUtil.formatNidAndType turns it into the nt
	 * parameter.
	 */
	private HashMap<String, String> nidAndType = new HashMap<String, String>();
	private Ration showRation;
	private String aid;
	private String cn;
	private int adtype;
	private int urlType;
	/**
	 * Holds tracker URLs; send casts each element to String.
	 */
	private ArrayList impList;
	private ArrayList clickList;
	private String s2sSid;
	private String s2sKey;
	private String s2sType;

	public XInterstitialCount(Context context) {
		this.context = context;
	}

	public HashMap<String, String> getNidAndType() {
		return nidAndType;
	}

	public void setThirdDomain(String thirdDomain) {
		this.thirdDomain = thirdDomain;
	}

	public void setShowRation(Ration showRation) {
		this.showRation = showRation;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public void setAdtype(int adtype) {
		this.adtype = adtype;
	}

	public void setUrlType(int urlType) {
		this.urlType = urlType;
	}

	public ArrayList getImpList() {
		return impList;
	}

	public void setImpList(ArrayList impList) {
		this.impList = impList;
	}

	public void setClickList(ArrayList clickList) {
		this.clickList = clickList;
	}

	public void setS2sSid(String s2sSid) {
		this.s2sSid = s2sSid;
	}

	public void setS2sKey(String s2sKey) {
		this.s2sKey = s2sKey;
	}

	public void setS2sType(String s2sType) {
		this.s2sType = s2sType;
	}

	/**
	 * A copy with its own batch map, so the core can reset its batch while the copy is sent.
	 */
	@Override
	public XInterstitialCount clone() {
		try {
			// super.clone copies the fields shallowly, so the copy shares impList, clickList and
			// showRation with the original; only the batch map is duplicated.
			XInterstitialCount copy = (XInterstitialCount) super.clone();
			copy.nidAndType = new HashMap<String, String>(nidAndType);
			return copy;
		} catch (CloneNotSupportedException e) {
			// Cannot happen: this class is Cloneable.
			throw new AssertionError(e);
		}
	}

	/**
	 * Sends the report with a blocking GET, then, for an impression or a click, pings the ad's own
	 * trackers of that kind. Runs on its own thread (InterstitialCountTask).
	 */
	final void send(Context ctx) {
		// A null argument falls back to the context given at construction. If both are null, the
		// pkg parameter is left out.
		if (ctx == null) {
			ctx = context;
		}
		StringBuilder query = new StringBuilder();
		// The query keeps this order: aid, cn, adtype, pkg, nt, then the shown ration's nid and
		// type, then the server-to-server fields, each present only when non-empty.
		append(query, "aid", aid);
		append(query, "cn", cn);
		// adtype is always sent, because an int never yields an empty string; 0 gives adtype=0.
		append(query, "adtype", String.valueOf(adtype));
		if (ctx != null) {
			append(query, "pkg", ctx.getPackageName());
		}
		append(query, "nt", XUtil.formatNidAndType(nidAndType));
		if (showRation != null) {
			append(query, "nid", showRation.nid);
			append(query, "type", String.valueOf(showRation.type));
		}
		append(query, "sid", s2sSid);
		append(query, "key", s2sKey);
		append(query, "s2stype", s2sType);
		// A null or empty thirdDomain falls back to the shared default from XRequestDomain.
		String third = !TextUtils.isEmpty(thirdDomain) ? thirdDomain : XRequestDomain.getThirdDomain();
		// Maps urlType to its URL segment: 1 gives "ok" and 4 gives "imp". A value outside 1 to 5,
		// such as 0, is written as its number.
		String kind = urlType >= 1 && urlType <= KINDS.length ? KINDS[urlType - 1] : String.valueOf(urlType);
		String url = String.format(COUNT_URL, XRequestDomain.getSecondDomain(), third, kind, query);
		L.d("Sample SDK", "interstitial count urlType:" + urlType + " url:" + url);
		XNetWorkHelper helper = new XNetWorkHelper();
		helper.getContentByGetType(url);
		// Only an impression (4) or a click (5) pings trackers; other kinds, and a null list, send
		// just the report.
		ArrayList trackers = urlType == 4 ? impList : (urlType == 5 ? clickList : null);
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
		// The separator goes before every pair but the first, so aid=1 followed by cn=x gives
		// aid=1&cn=x.
		query.append(query.length() > 0 ? "&" : "").append(name).append('=').append(value);
	}
}
