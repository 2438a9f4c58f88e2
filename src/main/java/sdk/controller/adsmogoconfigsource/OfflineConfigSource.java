/*
 * Loads a config bundled in the app's assets as "<appid>.config" and turns one of its JSON
 * sections into config data. start reaches the activity and config center through configInterface,
 * opens the asset and reads it into a string. parseOfflineConfig then looks up the same references
 * again, picks a section by ad type and country code, and parses it. The result goes into the
 * shared registry and the config list, and the raw section is saved to prefs. A missing asset ends
 * in the IOException handler and is only logged.
 */
package sdk.controller.adsmogoconfigsource;

import android.app.Activity;
import android.text.TextUtils;

import ads.adapter.NetworkAdapterFactory;
import c.r.x.itl.XConfigInterface;
import ads.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public final class OfflineConfigSource extends ConfigSource {
	public OfflineConfigSource(XConfigInterface xci) {
		super(xci);
	}

	/**
	 * Every line is appended with "\n", so input "a\nb" comes back as "a\nb\n". The finally block
	 * closes the stream on every path, and a read failure yields null.
	 */
	private static String convertStreamToString(InputStream inputstream) {
		BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream),8192);
		StringBuilder stringbuilder = new StringBuilder();
		try {
			do {
				String line = bufferedreader.readLine();
				if (line != null)
					stringbuilder.append(line).append("\n");
				else
					return stringbuilder.toString();
			} while (true);
		} catch (IOException ioexception) {
			// After a read failure the stream is still closed, and control then reaches the final
			// return null.
			Logger.e("AdsMOGO SDK", "Caught IOException in convertStreamToString()", ioexception);
		} finally {
			try {
				inputstream.close();
			} catch (IOException ioexception1) {
				Logger.e("AdsMOGO SDK", "Caught IOException in convertStreamToString()", ioexception1);
				// a failed close discards the content read so far
				return null;
			}
		}
		return null;
	}

	@Override
	public final void start() {
		try {
			InputStream inputstream = null;
			Logger.v("AdsMOGO SDK", "read Offline File");
			String result = null;
			if (configInterface == null)
			{
				Logger.i("AdsMOGO SDK","XConfigSourceOfflineFile refreshConfig adsMogoConfigInterface is null");
				return;
			}

			WeakReference weakReference = configInterface.getActivityReference();
			Activity activity = null;
			if (weakReference == null)
			{
				Logger.e("AdsMOGO SDK", "weakReference is null");
				return;
			}else{
			 activity = (Activity) weakReference.get();
			}
			if (activity == null) {
				Logger.e("AdsMOGO SDK", "activity is null");
				return;
			}
			XConfigCenter configCenter = configInterface.getXConfigCenter();
			if (configCenter == null) {
				Logger.e("AdsMOGO SDK", "configCenter is null");
				return;
			}
			String appid = configCenter.getAppid();
			int adType = configCenter.getAdType();
		
				// For appid "abc" the asset opened is "abc.config". When no such asset exists, the
				// IOException skips reading and parsing.
				inputstream = activity.getAssets().open(appid + ".config");
				result = convertStreamToString(inputstream);
				parseOfflineConfig(result, appid, adType);
			
		} catch (IOException ioexception) {
			Logger.v("AdsMOGO SDK", "No Offline File");
		}
	}

	private void parseOfflineConfig(String configString, String appid, int adType) {
		if (configInterface == null)
		{
			Logger.i("AdsMOGO SDK","XConfigSourceOfflineFile parseOfflineConfigurationString adsMogoConfigInterface is null");
			return;
		}
		
		WeakReference weakReference = configInterface.getActivityReference();
		Activity activity = null;
		if (weakReference == null)
		{
			Logger.e("AdsMOGO SDK", "weakReference is null");
			return;
		}else{
			 activity = (Activity) weakReference.get();
		}
		if (activity == null) {
			Logger.e("AdsMOGO SDK", "activity is null");
			return;
		}
		XConfigCenter configCenter = configInterface.getXConfigCenter();
		if (configCenter == null) {
			Logger.e("AdsMOGO SDK", "configCenter is null");
			return;
		}

		try {
			JSONObject json = new JSONObject(configString);
			JSONObject section = null;
			String countryCode = configCenter.getCountryCode();
			// Ad type 128 selects a fullscreen section and any other type selects a banner
			// section. The country code is compared ignoring case, so "CN" picks "fullscreen_cn"
			// and "us" picks "fullscreen_en". A missing section key throws JSONException, which is
			// caught below.
			if (adType == 128) {
				if (countryCode.equalsIgnoreCase("cn")) {
					section = json.getJSONObject("fullscreen_cn");
				} else {
					section = json.getJSONObject("fullscreen_en");
				}
			} else {
				if (countryCode.equalsIgnoreCase("cn")) {
					section = json.getJSONObject("banner_cn");
				} else {
					section = json.getJSONObject("banner_en");
				}
			}
			if (!TextUtils.isEmpty(section.toString())) {
				XConfigData configData = NetworkAdapterFactory.parseConfig(section.toString(), countryCode);
				if (configData != null) {
					// The key joins appid, ad type and country code, so "abc", 128, "cn" gives
					// "abc128cn". The RAM, ROM and service sources use the same key format.
					XConfigCenter.registry.put(appid + adType + countryCode,
							configData);
					configCenter.adsMogoConfigDataList.addConfigData(configData);
				}

				// The section is written to prefs even when parseConfig returned null, so the ROM
				// source can read it on a later start.
				NetworkAdapterFactory.saveConfigToPrefs(activity, appid,
						adType + "", countryCode,
						section.toString());
			}
		} catch (JSONException jsonexception) {
			Logger.e("AdsMOGO SDK",
					"Unable to parse response from JSON. This may or may not be fatal.",
					jsonexception);
		} catch (NullPointerException nullpointerexception) {
			Logger.e("AdsMOGO SDK",
					"Unable to parse response from JSON. This may or may not be fatal.",
					nullpointerexception);
		}
	}
}
