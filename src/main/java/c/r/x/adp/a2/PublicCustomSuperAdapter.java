/*
 * Turns a custom ad's JSON response into a CustomAdData and records its id and tag on the ration.
 * parseCustom reads a few required keys, where any miss fails the whole parse, and fills optional
 * ones with defaults. It caches fetched ad scripts per URL in shared preferences, and can recurse
 * into a replacement ad when the promoted app is already installed. After parsing, the ad's
 * impression and click URL lists go to whichever inherited counter, RIBAdcount or
 * RIBInterstitialCount, is set. The other adapter hooks are empty, so subclasses override only
 * what they need.
 */
package c.r.x.adp.a2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import ads.adapter.XAdapter;
import ads.controller.XNetWorkHelper;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import c.r.x.itl.XConfigInterface;
import c.r.x.model.obj.CustomAdData;
import c.r.x.model.obj.Ration;
import ads.util.L;
import ads.util.RepeatCheck;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicCustomSuperAdapter extends XAdapter {

	public int requestHeight;
	public int requestWidth;
	/**
	 * Both config fields are refreshed from the weak config reference on every parseCustom call.
	 */
	private XConfigCenter configCenter;
	private XConfigInterface configInterface;
	/**
	 * Set only when an installed app's ad is swapped for its adc material, and holds that app's
	 * package name.
	 */
	protected String pendingPackage;

	public PublicCustomSuperAdapter(XConfigInterface adsMogoConfigInterface,
			Ration ration) {
		super(adsMogoConfigInterface, ration);
	}

	/**
	 * Copies each string element into a new list; if any element can't be read it returns null
	 * rather than a partial list.
	 */
	private static List parseStringArray(JSONArray jsonarray) {
		List list = null;
		try {
			list = new ArrayList();
			for (int i = 0; i < jsonarray.length(); i++) {
				String s = jsonarray.getString(i);
				if (s != null)
					list.add(s);
			}

		} catch (JSONException jsonexception) {
			L
					.e("AdsMOGO SDK",
							"JSONException in parsing image JSON. This may or may not be fatal.",
							jsonexception);
			return null;
		}
		return list;
	}

	/**
	 * Returns null when id, img, img1, type, size or lnt is missing, or when the config interface
	 * or config center is gone; every other key falls back to a default instead.
	 */
	protected final CustomAdData parseCustom(String jsonString) {
		L.i("AdsMOGO SDK", "jsonString:" + jsonString);
		CustomAdData custom = new CustomAdData();
		try {
			JSONObject ad = new JSONObject(jsonString);
			custom.cid = ad.getString("id");
			custom.imageLink = ad.getString("img");
			custom.imageLink1 = ad.getString("img1");

			configInterface = adsMogoConfigInterfaceReference
					.get();
			if (configInterface == null) {
				return null;
			}
			configCenter = configInterface.getXConfigCenter();

			if (configCenter == null) {
				return null;
			}

			// Load the ad scripts, caching each one in shared preferences
			if (configCenter.getAdType() == 2
					|| configCenter.getAdType() == 128
					|| configCenter.getAdType() == 16) {
				// Any failure in script loading, including a missing jsurl array, is swallowed, so
				// the ad is still parsed without scripts.
				try {
					JSONArray jsUrlsArray = ad.getJSONArray("jsurl");
					SharedPreferences preferences = ((Activity) adsMogoConfigInterfaceReference
							.get().getActivityReference().get())
							.getSharedPreferences("adomogojs", 0);
					if (jsUrlsArray != null && jsUrlsArray.length() > 0) {
						for (int i = 0; i < jsUrlsArray.length(); i++) {
							String jsUrl = jsUrlsArray.getString(i);
							L.e("AdsMOGO SDK", "ad js url ==  " + jsUrl);
							String adjsString;
							// An empty cached value counts as a miss, so a URL whose earlier
							// download came back empty is fetched again on every parse.
							if (TextUtils.isEmpty(preferences.getString(jsUrl,
									""))) {
								L.e("AdsMOGO SDK", "ad js 从网络获取并缓存");
								XNetWorkHelper xNetWorkHelper = new XNetWorkHelper(
										5000);
								adjsString = xNetWorkHelper
										.getContentByGetType(jsUrl);
								// commit writes synchronously on whatever thread is running
								// parseCustom.
								preferences.edit().putString(jsUrl, adjsString)
										.commit();
							} else {
								L.e("AdsMOGO SDK", "ad js 缓存中读取");
								adjsString = preferences.getString(jsUrl, "");
							}
							// One empty script clears the list and stops the loop, so the ad keeps
							// all its scripts or none; for example, three URLs with the second
							// empty leave ad_js_list empty.
							if (TextUtils.isEmpty(adjsString)) {
								L.e("AdsMOGO SDK", "ad js 存在异常");
								custom.ad_js_list = new ArrayList<String>();
								break;
							} else {
								custom.ad_js_list.add(adjsString);
							}

						}
					}
				} catch (Exception e) {
				}
			}

			// Each optional key is read in its own try, so one absent key leaves the others
			// intact; numbers default to 0 and strings to empty, except dr, which defaults to "1".
			try {
				custom.promptInstall = ad.getInt("pit");
			} catch (Exception e) {
				custom.promptInstall = 0;
			}

			try {
				custom.cpapkg = ad.getString("cpapkg");
			} catch (Exception e) {
				custom.cpapkg = "";
			}

			try {
				custom.cparurl = ad.getString("cparurl");
			} catch (Exception e) {
				custom.cparurl = "";
			}

			try {
				custom.cpadurl = ad.getString("cpadurl");
			} catch (Exception e) {
				custom.cpadurl = "";
			}

			try {
				custom.cpaiurl = ad.getString("cpaiurl");
			} catch (Exception e) {
				custom.cpaiurl = "";
			}

			try {
				custom.cW = ad.getInt("cw");
			} catch (Exception e) {
				custom.cW = 0;
			}

			try {
				custom.cH = ad.getInt("ch");
			} catch (Exception e) {
				custom.cH = 0;
			}

			try {
				custom.dR = ad.getString("dr");
			} catch (Exception e) {
				custom.dR = "1";
			}

			// The popup counts as a dialog only if all eight keys are present; a partial ad_pop
			// sets isDialog false but keeps the fields read before the missing one.
			try {
				JSONObject popJSONObject = ad.getJSONObject("ad_pop");
				custom.title = popJSONObject.getString("title");
				custom.desc = popJSONObject.getString("desc");
				custom.logo_h = popJSONObject.getString("logo_H");
				custom.logo_l = popJSONObject.getString("logo_L");
				custom.confirm = popJSONObject.getString("confirm");
				custom.cancel = popJSONObject.getString("cancel");
				custom.clk = popJSONObject.getString("clk");
				custom.clktype = popJSONObject.getInt("clktype");
				custom.isDialog = true;
			} catch (Exception e) {
				custom.isDialog = false;
			}

			// Inside ad_res only clkUrl is optional; any other missing key sets ad_res_type back
			// to 0, which marks the resource as unusable while earlier ad_res fields keep their
			// values.
			try {
				JSONObject resJSONObject = ad.getJSONObject("ad_res");
				custom.ad_res_type = resJSONObject.getInt("type");
				custom.ad_res_url = resJSONObject.getString("url");
				custom.ad_res_closable = resJSONObject.getInt("closable");
				custom.ad_res_ext = resJSONObject.getString("ext");
				try {
					custom.ad_res_clkUrl = resJSONObject.getString("clkUrl");
				} catch (Exception e) {
					custom.ad_res_clkUrl = "";
				}
			} catch (Exception e) {
				L.w("AdsMOGO SDK",
						"parsePublicCustomJsonString is ad_res error" + e);
				custom.ad_res_type = 0;
			}

			try {
				custom.ach = ad.getInt("ach");
			} catch (Exception e) {
				custom.ach = 0;
			}

			try {
				custom.link = ad.getString("lnk");
			} catch (Exception e) {
				custom.link = "";
			}

			// Unlike the keys around them, type, size and lnt have no fallback: a missing one
			// throws to the outer catch and the whole parse returns null.
			custom.type = ad.getInt("type");
			custom.ad_size = ad.getString("size");

			custom.linkType = ad.getInt("lnt");

			try {
				custom.pw = ad.getInt("pw");
			} catch (Exception e) {
				custom.pw = 0;
			}

			try {
				custom.ph = ad.getInt("ph");
			} catch (Exception e) {
				custom.ph = 0;
			}

			// text and lat have no default, so on a miss they keep whatever CustomAdData starts
			// with.
			try {
				custom.adText = ad.getString("text");
			} catch (Exception e) {
			}

			try {
				custom.launchType = ad.getInt("lat");
			} catch (Exception e) {
			}

			// adt falls back to the DisplayTime key, then to an empty string.
			try {
				custom.adt = ad.getString("adt");
			} catch (Exception e) {
				try {
					custom.adt = ad.getString("DisplayTime");
				} catch (Exception ex) {
					custom.adt = "";
				}
			}

			try {
				custom.ade = ad.getString("ade");
			} catch (Exception e) {
				custom.ade = "";
			}

			// apk holds a nested JSON document as a string; the first missing key aborts the rest,
			// so a missing des leaves imageUrlList unset while al, pn, appName and iconLink stay
			// filled.
			try {
				String appJSONString = ad.getString("apk");
				if (!TextUtils.isEmpty(appJSONString)) {
					JSONObject appJSONObject = new JSONObject(appJSONString);
					custom.al = appJSONObject.getInt("cpa");
					custom.pn = appJSONObject.getString("pn");
					custom.appName = appJSONObject.getString("name");
					custom.iconLink = appJSONObject.getString("icon");
					custom.appDes = appJSONObject.getString("des");
					List imgList = parseStringArray(appJSONObject
							.getJSONArray("img"));
					custom.imageUrlList = imgList;
				}
			} catch (Exception e) {
			}

			// The raw iurl string is kept as well as the parsed list; the list replaces impUrls
			// only when it is non-empty, so "[]" leaves impUrls as constructed.
			try {
				String imp_urls_str = ad.getString("iurl");
				if (!TextUtils.isEmpty(imp_urls_str)) {
					custom.impUrlStrings = imp_urls_str;
					JSONArray jsarray = new JSONArray(imp_urls_str);
					int jslen = jsarray.length();
					ArrayList<String> impurls = new ArrayList<String>();
					for (int i = 0; i < jslen; i++) {
						impurls.add(jsarray.getString(i));
					}
					if (impurls.size() > 0) {
						custom.impUrls = impurls;
					}
				}
			} catch (Exception e) {
			}

			// Click URLs in curl follow the same pattern as the impression URLs above.
			try {
				String clk_urls_str = ad.getString("curl");
				if (!TextUtils.isEmpty(clk_urls_str)) {
					custom.clickUrlStrings = clk_urls_str;
					JSONArray jsarray = new JSONArray(clk_urls_str);
					int jslen = jsarray.length();
					ArrayList clkurls = new ArrayList();
					for (int i = 0; i < jslen; i++) {
						clkurls.add(jsarray.getString(i));
					}
					if (clkurls.size() > 0)
						custom.clickUrls = clkurls;
				}
			} catch (Exception e) {
			}

			// isCc records only whether the cc key was present at all.
			try {
				custom.cc = ad.getString("cc");
				custom.isCc = true;
			} catch (Exception e) {
				custom.isCc = false;
				custom.cc = "";
			}
			try {
				custom.isRm = ad.getBoolean("rm");
			} catch (Exception e) {
				custom.isRm = false;
			}
			// Dedup applies only when the ad names a package with lnt 2 and the host activity
			// still exists. If RepeatCheck reports the package installed, opt 0 reparses spare as
			// a whole new ad. opt 1 reparses adc after copying this ad's id, size, ade and ach
			// into it. Any other opt keeps this ad.
			try {
				if (TextUtils.isEmpty(custom.pn) || custom.linkType != 2) {
					// nothing to do
				} else {
					Activity context = ((Activity) adsMogoConfigInterfaceReference
							.get().getActivityReference().get());
					if (context == null) {
						// nothing to do
					} else {
						int opt = ad.getInt("opt");
						custom.isExtend = true;
						if (RepeatCheck.isAppInstalled(context, custom.pn)) {
							L.d("AdsMOGO SDK", "this app is installed,opt:"
									+ opt);
							if (opt == 0) {
								String spareJSONString = ad.getString("spare");
								L.d("AdsMOGO SDK", "排重:" + spareJSONString);
								// The recursive result is returned as is, so icon sizing, the
								// ration update and the counter lists below apply to the
								// replacement ad, not this one.
								return parseCustom(spareJSONString);
							} else if (opt == 1) {
								String adcJSONString = ad.getString("adc");
								JSONObject adcJSONObject = new JSONObject(
										adcJSONString);
								adcJSONObject.put("id", custom.cid);
								adcJSONObject.put("size", custom.ad_size);
								adcJSONObject.put("ade", custom.ade);
								adcJSONObject.put("ach", custom.ach);
								String new_ad_json = adcJSONObject.toString();
								pendingPackage = custom.pn;
								L.d("AdsMOGO SDK", "使用另一个物料:"
										+ new_ad_json);
								return parseCustom(new_ad_json);
							}
						}
					}
				}
			} catch (Exception e) {
				// A missing opt, spare or adc key lands here, so the original ad is kept with
				// isExtend false.
				custom.isExtend = false;
			}
			// Image sizing by getPngSize is skipped entirely when getAdType is 128.
			if (adsMogoConfigInterfaceReference.get()
					.getXConfigCenter().getAdType() == 128) {
				// nothing to do
			} else {
				switch (adsMogoConfigInterfaceReference
						.get().getXConfigCenter().getPngSize()) {
				// Sizes 1 and 2 both swap 76x76 for 38x38 by plain text replacement, so an icon
				// URL without that substring is left unchanged.
				case 1:
					if (custom.iconLink != null) {
						custom.iconLink = custom.iconLink.replace("76x76", "38x38");
					}
					break;
				case 2:
					if (custom.iconLink != null) {
						custom.iconLink = custom.iconLink.replace("76x76", "38x38");
					}
					break;
				// Size 3 prefers img1 over img when img1 is non-empty, swaps icons to 60x60, and
				// rewrites each screenshot in place, so a URL containing 104x156 becomes one
				// containing 208x312.
				case 3:
					if (!custom.imageLink1.equals("")) {
						custom.imageLink = custom.imageLink1;
					}
					if (custom.iconLink != null) {
						custom.iconLink = custom.iconLink.replace("76x76", "60x60");
					}
					if (custom.imageUrlList != null) {
						int imageCount = custom.imageUrlList.size();
						for (int i = 0; i < imageCount; ++i) {
							custom.imageUrlList.set(i, ((String) custom.imageUrlList
									.get(i)).replace("104x156", "208x312"));
						}
					}
					break;
				default:
					break;
				}
			}
			// The ration takes the ad id as nid, with tag "3" when lnt is 2 and "0" otherwise; an
			// empty id leaves the ration untouched.
			if (!TextUtils.isEmpty(custom.cid)) {
				this.getRation().nid = custom.cid;
				String tag = "0";
				if (custom.linkType == 2) {
					tag = "3";
				}
				this.getRation().tag = tag;
			}
		} catch (JSONException e) {
			L.w("AdsMOGO SDK",
					"parsePublicCustomJson Exception or not have ads " + e);
			e.printStackTrace();
			return null;
		}
		// RIBAdcount wins when both counters are set; a failure here is only logged and the parsed
		// ad is still returned.
		try {
			if (RIBAdcount != null) {
				RIBAdcount.setImpList(custom.impUrls);
				RIBAdcount.setClickList(custom.clickUrls);
			} else if (RIBInterstitialCount != null) {
				RIBInterstitialCount.setImpList(custom.impUrls);
				RIBInterstitialCount.setClickList(custom.clickUrls);
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "e:" + e.getMessage());
		}
		return custom;
	}

	/**
	 * click returns null and finish and handle do nothing here, so each subclass overrides what
	 * its network needs.
	 */
	@Override
	public Ration click() {
		return null;
	}

	@Override
	public void finish() {

	}

	@Override
	public void handle() {
	}

	// No-op by default.
	public void prepareAd() {
	}

	// No-op by default.
	public void releaseAd() {
	}

}
