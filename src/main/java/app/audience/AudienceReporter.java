package app.audience;

import android.app.Activity;
import android.os.Build;

import ads.informationflow.util.DeviceInfo;
import ads.informationflow.util.HttpGetExecutor;
import ads.informationflow.util.Logger;
import ads.informationflow.util.XRequestDomain;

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

	/**
	 * Sends one GET with device and app details to a randomly chosen request domain and only logs
	 * the status code; nothing is retried or returned.
	 */
	public final void sendAudience() {
		Logger.i("AdsMOGO SDK", "sendAudiance start");
		// Every DeviceInfo lookup below needs the activity, so with none nothing is sent.
		if (activity == null) {
			return;
		}
		// pick one of the request domains at random
		int o = Math.abs(new Random().nextInt());
		// The index is taken modulo the list size, so an empty domain list throws here.
		String host = (String) XRequestDomain.getDomains().get(
				o % XRequestDomain.getDomains().size());
		String uid = DeviceInfo.getUid(activity);
		String pkgn = DeviceInfo.getPackageName(activity);
		String uv = DeviceInfo.getUv(activity);
		String uc = DeviceInfo.getUc(activity) + "";
		String nt = DeviceInfo.getNetworkType(activity);
		String mn = DeviceInfo.getMn(activity);
		// Release and model strings are URL-encoded because they can hold spaces or other
		// characters not allowed in a query.
		String os = URLEncoder.encode(Build.VERSION.RELEASE);
		String dn = URLEncoder.encode(Build.MODEL);
		String si = DeviceInfo.getSi(activity);
		String suffix = DeviceInfo.getSuffix();
		String ra = DeviceInfo.getRa(activity);
		// The suffix is appended right after the si value with no separator, so any separator it
		// needs must come from the suffix itself.
		String audianceUrl = String
				.format("http://" + "cfg." +  XRequestDomain.getHost() + host + "/Audiance.ashx?aid=%s&uid=%s&vr=%s&pn=%s&uv=%s&uc=%s&nt=%s&mn=%s&os=%s&dn=%s&si=%s%s&ra=%s&cn=%s",
						aid, uid, "1.4.1", pkgn, uv, uc, nt,
						mn, os, dn, si, suffix, ra, "cn");

		Logger.i("AdsMOGO SDK", "audianceUrl>>>>>" + audianceUrl);
		HttpGetExecutor httpGetExecutor = new HttpGetExecutor();
		HttpGet httpGet = new HttpGet(audianceUrl);
		int statusCode = httpGetExecutor.getStatusCode2(httpGet);
		Logger.i("AdsMOGO SDK",
				"sendAudiance finish status code-->" + statusCode);
	}



}
