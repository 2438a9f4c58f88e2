/*
 * Reports one audience record for an app id. sendAudience gathers device and app details (device
 * ID, package, version name and code, network, operator, OS release, model, screen size, memory)
 * into a GET URL on a randomly chosen request domain. It sends the URL through XNetWorkHelper and
 * logs only the returned status code. Without an activity it returns at once.
 */
package app.audience;

import android.app.Activity;
import android.os.Build;

import ads.util.GetUserInfo;
import ads.controller.XNetWorkHelper;
import ads.util.Logger;
import ads.util.XRequestDomain;

import java.net.URLEncoder;
import java.util.Random;

import org.apache.http.client.methods.HttpGet;

public final class AudienceReporter {
	private Activity activity;
	private String aid;

	public AudienceReporter(Activity context, String _aid) {
		activity = context;
		aid = _aid;
	}

	public final void sendAudience() {
		Logger.i("AdsMOGO SDK", "sendAudiance start");
		if (activity == null) {
			return;
		}
		// pick one of the request domains at random
		int random = Math.abs(new Random().nextInt());
		// The index is the random value modulo the domain count; for example, 7 with 3 domains
		// picks index 1.
		String host = (String) XRequestDomain.getThirdDomains().get(
				random % XRequestDomain.getThirdDomains().size());
		String uid = GetUserInfo.getDeviceID(activity);
		String pkgn = GetUserInfo.getPackageName(activity);
		String uv = GetUserInfo.getVersionName(activity);
		String uc = GetUserInfo.getVersionCode(activity) + "";
		String nt = GetUserInfo.getNetworkType(activity);
		String mn = GetUserInfo.getOperators(activity);
		// The OS release and model are URL-encoded because they can contain spaces or other
		// reserved characters.
		String os = URLEncoder.encode(Build.VERSION.RELEASE);
		String dn = URLEncoder.encode(Build.MODEL);
		String si = GetUserInfo.getScreenSize(activity);
		String suffix = GetUserInfo.GetxCxPxUxIxnxfxox();
		String ra = GetUserInfo.getMemoryInfo(activity);
		// The host is cfg., then the second-level domain, then the chosen domain. The screen size
		// and the extra suffix are joined with no separator, and vr and cn are fixed values.
		String audianceUrl = String
				.format("http://" + "cfg." +  XRequestDomain.getSecondDomain() + host + "/Audiance.ashx?aid=%s&uid=%s&vr=%s&pn=%s&uv=%s&uc=%s&nt=%s&mn=%s&os=%s&dn=%s&si=%s%s&ra=%s&cn=%s",
						aid, uid, "1.4.1", pkgn, uv, uc, nt,
						mn, os, dn, si, suffix, ra, "cn");

		Logger.i("AdsMOGO SDK", "audianceUrl>>>>>" + audianceUrl);
		XNetWorkHelper httpGetExecutor = new XNetWorkHelper();
		HttpGet httpGet = new HttpGet(audianceUrl);
		int statusCode = httpGetExecutor.getStatusCodeByGetType(audianceUrl);
		Logger.i("AdsMOGO SDK",
				"sendAudiance finish status code-->" + statusCode);
	}



}
