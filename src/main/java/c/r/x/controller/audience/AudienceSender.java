package c.r.x.controller.audience;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.text.TextUtils;

import ads.controller.XNetWorkHelper;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import c.r.x.itl.XConfigInterface;
import ads.util.GetUserInfo;
import ads.util.L;
import ads.util.XRequestDomain;
import ads.util.XUtilTool;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AudienceSender {

	private XConfigInterface configInterface;

	public AudienceSender(XConfigInterface adsMogoConfigInterface) {
		configInterface = adsMogoConfigInterface;
	}

	public final void sendAudience() {
		L.d_developer("AdsMOGO SDK", "sendAudiance start");
		if (configInterface == null) {
			L.i("AdsMOGO SDK",
					"XAudiance sendAudiance adsMogoConfigInterface is null");
			return;
		}

		XConfigCenter configCenter = configInterface.getXConfigCenter();
		if (configCenter == null) {
			L.e("AdsMOGO SDK", "configCenter is null");
			return;
		}

		WeakReference<Activity> reference = configInterface
				.getActivityReference();
		if (reference == null)
			return;

		Activity context = reference.get();
		if (context == null)
			return;

		String appid = configCenter.getAppid();
		int mark = XUtilTool.checkMark(context, appid);
		boolean isLocationOn = configCenter.adsMogoConfigDataList
				.getCurConfigData().getExtra().locationOn == 1;

		if (isLocationOn) {
			try {
				if (configInterface == null) {
					L.i("AdsMOGO SDK",
							"XConfigServiceSource  startLocationAndGeocode adsMogoConfigInterface is null");
				} else {
					XConfigCenter configCenterIn = configInterface
							.getXConfigCenter();
					if (configCenterIn == null) {
						L.e("AdsMOGO SDK", "configCenter is null");
					} else {
						WeakReference<Activity> reference2 = configInterface
								.getActivityReference();
						if (reference2 != null) {
							Activity context2 = reference2.get();
							if (context2 != null) {
								Location location;
								LocationManager locationManager = (LocationManager) context2
										.getSystemService(Context.LOCATION_SERVICE);

								location = locationManager
										.getLastKnownLocation(LocationManager.GPS_PROVIDER);
								if (location == null)
									location = locationManager
											.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
								if (location == null) {
									L.w("AdsMOGO SDK", "location is null");
								} else {
									String latitudeAndlongitude = location.getLatitude()
											+ "," + location.getLongitude();
									L.i("AdsMOGO SDK",
											"Location success latitudeAndlongitude-->"
													+ latitudeAndlongitude);
									configCenterIn
											.setLatitudeAndlongitude(latitudeAndlongitude);

									String requestCityJsonUrl = "http://maps.google.com/maps/api/geocode/json?latlng="
											+ latitudeAndlongitude
											+ "&sensor=false&language=zh-cn";

									XNetWorkHelper networkHelper = new XNetWorkHelper();
									String cityJsonString = networkHelper
											.getContentByGetType(requestCityJsonUrl);

									if (TextUtils.isEmpty(cityJsonString)) {
										L.e("AdsMOGO SDK", "adsmogo geocode fail");
									} else {
										String countryCode = parseCountryCode(cityJsonString);
										if (!TextUtils.isEmpty(countryCode)) {
											configCenterIn.setCountryCode(countryCode);
										}

										String cityName = parseCityName(cityJsonString);
										if (!TextUtils.isEmpty(cityName)) {
											configCenterIn.setCityName(cityName);
										}
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				L.w("AdsMOGO SDK", "startLocationAndGeocode is Exception",
						e);
			}
		}
		String thirdDomain = (String) XRequestDomain.getThirdDomains().get(
				Math.abs(new Random().nextInt())
						% XRequestDomain.getThirdDomains().size());

		String aid = appid;
		String uid = GetUserInfo.getDeviceID(context);
		String uv = GetUserInfo.getVersionName(context);
		String pn = GetUserInfo.getPackageName(context);
		String suffix = GetUserInfo.GetxCxPxUxIxnxfxox();
		String uc = GetUserInfo.getVersionCode(context) + "";
		String nt = GetUserInfo.getNetworkType(context);
		String mn = GetUserInfo.getOperators(context);
		String os = URLEncoder.encode(android.os.Build.VERSION.RELEASE);
		String dn = URLEncoder.encode(android.os.Build.MODEL);
		String si = GetUserInfo.getScreenSize(context);
		String mi = GetUserInfo.getMemoryInfo(context);
		String coderegion = configCenter.getCountryCode();
		String city = configCenter.getCityName() == null ? "" : URLEncoder.encode(configCenter
				.getCityName());
		String locationctiy = configCenter.getLatitudeAndlongitude() == null ? ""
				: configCenter.getLatitudeAndlongitude();

		String urlAudianceTemplate = "http://cfg."
				+ XRequestDomain.getSecondDomain()
				+ thirdDomain
				+ "/Audiance.ashx?aid=%s&uid=%s&vr=%s&pn=%s&uv=%s&uc=%s&nt=%s&mn=%s&os=%s&dn=%s&si=%s%s&ra=%s&cn=%s&lc=%s&ll=%s&new=%s";
		if (mark != 0) {
			String audianceUrl = String.format(urlAudianceTemplate, aid, uid,
					"1.5.5", pn, uv, uc, nt, mn, os, dn, si, suffix,
					mi, coderegion, city, locationctiy, mark);

			XNetWorkHelper networkHelper = new XNetWorkHelper();
			L.d("AdsMOGO SDK", audianceUrl);
			int code = networkHelper.getStatusCodeByGetType(audianceUrl);
			L.d_developer("AdsMOGO SDK", "sendAudiance finish status code-->"+code);
		} else {
			L.d_developer("AdsMOGO SDK", "Do not send audianceUrl");
		}
	}

	private static String parseCountryCode(String cityJsonString) {
		String result = "";
		try {
			JSONObject root = new JSONObject(cityJsonString);
			JSONArray results = root.getJSONArray("results");

			JSONObject child = results.getJSONObject(0);

			JSONArray address_components = child
					.getJSONArray("address_components");

			for (int i = 0; i < address_components.length(); i++) {
				JSONObject address_component = address_components
						.getJSONObject(i);
				JSONArray types = address_component.getJSONArray("types");
				if (types.length() > 1) {
					String type = types.getString(1);
					if (type.equals("political")) {
						result = address_component.getString("short_name");
					}
				}
			}
		} catch (JSONException e) {
			L.e("AdsMOGO SDK",
					"Caught JSONException in parseCityJsonString()", e);
			return "";
		}
		if (TextUtils.isEmpty(result)) {
			return "";
		}
		return result.toLowerCase();
	}

	private static String parseCityName(String cityJsonString) {
		String city = "";
		String province = "";
		String result = "";
		try {
			JSONObject root = new JSONObject(cityJsonString);
			JSONArray results = root.getJSONArray("results");

			JSONObject child = results.getJSONObject(0);

			JSONArray address_components = child
					.getJSONArray("address_components");

			for (int i = 0; i < address_components.length(); i++) {
				JSONObject address_component = address_components
						.getJSONObject(i);
				JSONArray types = address_component.getJSONArray("types");

				String type = types.getString(0);
				if (type.equals("locality")) {
					city = address_component.getString("long_name");
				} else if (type.equals("administrative_area_level_1")) {
					province = address_component.getString("long_name");
				}
			}
		} catch (JSONException e) {
			L.e("AdsMOGO SDK",
					"Caught JSONException in parseCityJsonString()", e);
			return result;
		}
		if (TextUtils.isEmpty(city) || TextUtils.isEmpty(province)) {
			return result;
		} else {
			result = province + "," + city;
			return result;
		}
	}
}
