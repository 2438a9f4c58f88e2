/*
 * Builds ad network adapters for configuration rations, and saves, reloads and parses the
 * mediation configuration JSON. It also has helpers that open URLs in a browser and build the
 * animations used when ad views change. createAdapter looks up a Ration's type in PlatformInfo,
 * picks an Sdk, Api, S2S or listener-supplied class by mode and ad type, and creates it by
 * reflection through instantiateAdapter, returning null when no class fits. saveConfigToPrefs
 * writes the config JSON, loadConfigFromPrefs reads it back, and parseConfig turns it into
 * XConfigData with parseExtra and parseRations. refreshBrowserList downloads a browser package
 * list that loadBrowserList reads for openUrlInBrowser, and the last package that launched is
 * shared through the static lastBrowserPackage.
 */
package ads.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.CellLocation;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import c.r.x.adview.XLayout;
import c.r.x.animation.FlipAnimation;
import sdk.controller.adsmogoconfigsource.XConfigData;
import c.r.x.controller.listener.XListener;
import c.r.x.itl.XConfigInterface;
import c.r.x.itl.XInterstitial;
import c.r.x.itl.XInterstitialListener;
import c.r.x.model.PlatformInfo;
import c.r.x.model.obj.Extra;
import c.r.x.model.obj.Ration;
import ads.util.L;
import ads.util.XRequestDomain;
import ads.util.XScreenCalc;
import ads.util.XUtilTool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static except createAnimation and the field it writes, so animation state
 * belongs to one factory instance while the remembered browser is shared by every caller.
 */
public class NetworkAdapterFactory {
	
	/**
	 * Holds the animation most recently built by createAnimation; each call overwrites it and also
	 * returns it.
	 */
	private Animation currentAnimation;
	
	
	/**
	 * Package of the last browser that openWithBrowserCandidates launched, tried first by
	 * openUrlInBrowser. Null or blank means no browser has been remembered yet, and code here only
	 * ever assigns it a package whose launch did not throw.
	 */
	public static String lastBrowserPackage = null;

	// Platform types: 0 = Sdk class only, 2 = Sdk class else Api class,
	// 1 = Api class only, 3 = custom event adapter supplied by the listener.
	public static XAdapter createAdapter(XConfigInterface configInterface, Ration ration,
			boolean isXLayout) {
		// Returns an adapter or null, and may change ration.type on the way: the S2S offset is
		// removed for the PlatformInfo lookup and added back only on paths that build an S2S
		// adapter. For example a ration of type 1023 is looked up as 23; if it ends on an S2S
		// class its type is 1023 again, otherwise the caller sees 23.
		XAdapter xAdapter = null;
		
		// Types 1000..1499 are server-to-server variants of the base type
		if ((ration.type >= 1000)&&(ration.type < 1500)) {
			ration.type -= 1000;
		}
		
		// A null result means the type has no platform entry, and the block below settles that
		// case before any mode field is read.
		PlatformInfo platformInfo = XUtilTool.getPlatformInfo(ration.type);
		
		if (platformInfo == null) {
			// Without platform info only S2S rations get an adapter: the generic S2S class for a
			// layout, the generic interstitial class for ad type 128, and null for every other ad
			// type.
			if (ration.isS2s) {
				ration.type += 1000;
				if (isXLayout) {
					xAdapter = instantiateAdapter("c.r.x.adp.a2.XS2sAdapter", configInterface, ration);
				} else {
					if (configInterface.getXConfigCenter().getAdType() == 128) {
						xAdapter = instantiateAdapter("c.r.x.adp.a2.XItlAdapter", configInterface, ration);
					}
				}
				if (xAdapter != null) {
					// setS2s is called only on a non-null adapter because instantiateAdapter
					// returns null when the class cannot be loaded or constructed.
					xAdapter.setS2s(true);
				}
			} else {
				xAdapter = unsupportedRation(ration);
			}
			return xAdapter;
		}
		// isXLayout selects the banner fields of PlatformInfo; otherwise the ad type from the
		// config center chooses the splash, video or interstitial fields, and the interstitial
		// fields also serve any other ad type.
		if (isXLayout) {
			if (platformInfo.bannerType == 0) {
				try {
					// An Sdk class missing from the build makes Class.forName throw, so the catch
					// block carries the fallback path for this mode.
					Class clazz = Class.forName(platformInfo.bannerSdkClass);
					if (clazz != null) {
						L.i("MediationKit","getNetworkAdapter classes != null");
						xAdapter = instantiateAdapter(platformInfo.bannerSdkClass, configInterface, ration);
					} else {
						L.i("MediationKit","getNetworkAdapter classes == null");
						xAdapter = unsupportedRation(ration);
					}
				} catch (Exception e) {
					// Only an S2S ration survives a missing Sdk class in mode 0; its type regains
					// the 1000 offset before the S2S adapter is built, so that adapter is
					// constructed with the original type.
					if (ration.isS2s) {
						ration.type += 1000;
						xAdapter = instantiateAdapter(platformInfo.bannerS2sClass, configInterface, ration);
						if (xAdapter != null) {
							xAdapter.setS2s(true);
						}						
					} else {
						xAdapter = unsupportedRation(ration);
					}
				}
			} else if (platformInfo.bannerType == 2) {
				// Mode 2 prefers the Sdk class. When it is absent, an S2S ration goes to the S2S
				// class, and any other ration goes to the Api class only if isRationAllowed
				// agrees.
				try {
					Class clazz = Class.forName(platformInfo.bannerSdkClass);
					if (clazz != null) {
						xAdapter = instantiateAdapter(platformInfo.bannerSdkClass, configInterface, ration);
					} else {
						xAdapter = instantiateAdapter(platformInfo.bannerApiClass, configInterface, ration);
					}
				} catch (Exception e) {
					if (ration.isS2s) {
						ration.type += 1000;
						xAdapter = instantiateAdapter(platformInfo.bannerS2sClass, configInterface, ration);
						if (xAdapter != null) {
							xAdapter.setS2s(true);
						}						
					} else if (isRationAllowed(configInterface, ration)) {
						xAdapter = instantiateAdapter(platformInfo.bannerApiClass, configInterface, ration);
					} else {
						xAdapter = unsupportedRation(ration);
					}

				}
			} else if (platformInfo.bannerType == 1) {
				// Mode 1 never tries the Sdk class and skips isRationAllowed for the Api class.
				if (ration.isS2s) {
					ration.type += 1000;
					xAdapter = instantiateAdapter(platformInfo.bannerS2sClass, configInterface, ration);
					if (xAdapter != null) {
						xAdapter.setS2s(true);
					}					
				} else {
					xAdapter = instantiateAdapter(platformInfo.bannerApiClass, configInterface, ration);
				}
			} else if (platformInfo.bannerType == 3) {
				// Mode 3 casts configInterface to XLayout to reach its listener, so the banner
				// config object has to be an XLayout here; a null listener gives null.
				XListener xListener = ((XLayout) configInterface).getXListener();
				if (xListener == null) {
					xAdapter = unsupportedRation(ration);
					return xAdapter;
				} else {
					XCustomEventPlatformEnum customEventPlatformEnum = null;
					// Only the three custom event network types map to an enum value; any other
					// type leaves it null and the method returns null.
					switch (ration.type) {
					case XAdapter.NETWORK_TYPE_CUSTOM_EVENT_PLATFORM_1:
						customEventPlatformEnum = XCustomEventPlatformEnum.XCustomEventPlatform_1;
						break;
					case XAdapter.NETWORK_TYPE_CUSTOM_EVENT_PLATFORM_2:
						customEventPlatformEnum = XCustomEventPlatformEnum.XCustomEventPlatform_2;
						break;
					case XAdapter.NETWORK_TYPE_CUSTOM_EVENT_PLATFORM_3:
						customEventPlatformEnum = XCustomEventPlatformEnum.XCustomEventPlatform_3;
						break;
					}
					if (customEventPlatformEnum == null) {
						xAdapter = unsupportedRation(ration);
						return xAdapter;
					} else {
						// The listener supplies the adapter class; if it returns null, getName
						// throws inside the try below and the ration is reported unsupported.
						Class clazz = xListener.getCustomEvemtPlatformAdapterClass(customEventPlatformEnum);
						try {
							xAdapter = instantiateAdapter(clazz.getName(), configInterface, ration);
						} catch (Exception e) {
							L.w("MediationKit", "CustomEvemtPlatformClass newInstance,error= " + e.getMessage());
							xAdapter = unsupportedRation(ration);
						}
					}
				}
			} else {
				xAdapter = unsupportedRation(ration);
			}
		} else if (configInterface.getXConfigCenter().getAdType() == 32) {
			// Ad type 32 has no S2S path. Without an Sdk class in mode 0, or without permission in
			// mode 2, it yields null.
			if (platformInfo.splashType == 0) {
				try {
					Class clazz = Class.forName(platformInfo.splashSdkClass);
					if (clazz != null) {
						L.i("MediationKit","getNetworkAdapter classes != null");
						xAdapter = instantiateAdapter(platformInfo.splashSdkClass, configInterface, ration);
					} else {
						L.i("MediationKit","getNetworkAdapter classes == null");
						xAdapter = unsupportedRation(ration);
					}
				} catch (Exception e) {
					xAdapter = unsupportedRation(ration);
				}
			} else if (platformInfo.splashType == 2) {
				try {
					Class clazz = Class.forName(platformInfo.splashSdkClass);
					if (clazz != null) {
						xAdapter = instantiateAdapter(platformInfo.splashSdkClass, configInterface, ration);
					} else {
						xAdapter = instantiateAdapter(platformInfo.splashApiClass, configInterface, ration);
					}
				} catch (Exception e) {
					if (isRationAllowed(configInterface, ration)) {
						xAdapter = instantiateAdapter(platformInfo.splashApiClass, configInterface, ration);
					} else {
						xAdapter = unsupportedRation(ration);
					}

				}
			} else if (platformInfo.splashType == 1) {
				// Splash mode 1 builds the Api class directly, without the isRationAllowed check
				// that mode 2 applies to its fallback.
				xAdapter = instantiateAdapter(platformInfo.splashApiClass, configInterface, ration);
			} else {
				xAdapter = unsupportedRation(ration);
			}
		} else if (configInterface.getXConfigCenter().getAdType() == 8) {
			// Video adapters follow the same Sdk and Api choice as splash, and videoLoadMode 0
			// also turns load support off on whichever adapter was built.
			if (platformInfo.videoType == 0) {
				try {
					Class clazz = Class.forName(platformInfo.videoSdkClass);
					if (clazz != null) {
						L.i("MediationKit","getNetworkAdapter classes != null");
						xAdapter = instantiateAdapter(platformInfo.videoSdkClass, configInterface, ration);
						if (xAdapter != null && platformInfo.videoLoadMode == 0)
							xAdapter.setSupportLoad(false);
					} else {
						L.i("MediationKit","getNetworkAdapter classes == null");
						xAdapter = unsupportedRation(ration);
					}
				} catch (Exception e) {
					xAdapter = unsupportedRation(ration);
				}
			} else if (platformInfo.videoType == 2) {
				try {
					Class clazz = Class.forName(platformInfo.videoSdkClass);
					if (clazz != null) {
						xAdapter = instantiateAdapter(platformInfo.videoSdkClass, configInterface, ration);
						if (xAdapter != null && platformInfo.videoLoadMode == 0)
							xAdapter.setSupportLoad(false);
					} else {
						xAdapter = instantiateAdapter(platformInfo.videoApiClass, configInterface, ration);
						if (xAdapter != null && platformInfo.videoLoadMode == 0)
							xAdapter.setSupportLoad(false);
					}
				} catch (Exception e) {
					if (isRationAllowed(configInterface, ration)) {
						xAdapter = instantiateAdapter(platformInfo.videoApiClass, configInterface, ration);
						if (xAdapter != null && platformInfo.videoLoadMode == 0)
							xAdapter.setSupportLoad(false);
					} else {
						xAdapter = unsupportedRation(ration);
					}

				}
			} else if (platformInfo.videoType == 1) {
				xAdapter = instantiateAdapter(platformInfo.videoApiClass, configInterface, ration);
				if (xAdapter != null && platformInfo.videoLoadMode == 0)
					xAdapter.setSupportLoad(false);
			} else {
				xAdapter = unsupportedRation(ration);
			}
		} else if (configInterface.getXConfigCenter().getAdType() == 128) {
			// Interstitial modes match the banner modes, S2S fallbacks included, and
			// interstitialLoadMode 0 turns load support off on every adapter built here, S2S ones
			// too.
			if (platformInfo.interstitialType == 0) {
				try {
					Class clazz = Class.forName(platformInfo.interstitialSdkClass);
					if (clazz != null) {
						L.i("MediationKit","getNetworkAdapter classes != null");
						xAdapter = instantiateAdapter(platformInfo.interstitialSdkClass, configInterface, ration);
						if (xAdapter != null && platformInfo.interstitialLoadMode == 0)
							xAdapter.setSupportLoad(false);
					} else {
						L.i("MediationKit","getNetworkAdapter classes == null");
						xAdapter = unsupportedRation(ration);
					}
				} catch (Exception e) {
					if (ration.isS2s) {
						ration.type += 1000;
						xAdapter = instantiateAdapter(platformInfo.interstitialS2sClass, configInterface, ration);
						if (xAdapter != null) {
							xAdapter.setS2s(true);
							if (platformInfo.interstitialLoadMode == 0)
								xAdapter.setSupportLoad(false);
						}
					} else {
						xAdapter = unsupportedRation(ration);
					}
				}
			} else if (platformInfo.interstitialType == 2) {
				try {
					Class clazz = Class.forName(platformInfo.interstitialSdkClass);
					if (clazz != null) {
						xAdapter = instantiateAdapter(platformInfo.interstitialSdkClass, configInterface, ration);
						if (xAdapter != null && platformInfo.interstitialLoadMode == 0)
							xAdapter.setSupportLoad(false);
					} else {
						xAdapter = instantiateAdapter(platformInfo.interstitialApiClass, configInterface, ration);
						if (xAdapter != null && platformInfo.interstitialLoadMode == 0)
							xAdapter.setSupportLoad(false);
					}
				} catch (Exception e) {
					if (ration.isS2s) {
						ration.type += 1000;
						xAdapter = instantiateAdapter(platformInfo.interstitialS2sClass, configInterface, ration);
						if (xAdapter != null) {
							xAdapter.setS2s(true);
							if (platformInfo.interstitialLoadMode == 0)
								xAdapter.setSupportLoad(false);
						}
					} else if (isRationAllowed(configInterface, ration)) {
						xAdapter = instantiateAdapter(platformInfo.interstitialApiClass, configInterface, ration);
						if (xAdapter != null && platformInfo.interstitialLoadMode == 0)
							xAdapter.setSupportLoad(false);
					} else {
						xAdapter = unsupportedRation(ration);
					}

				}
			} else if (platformInfo.interstitialType == 1) {
				// As in banner mode 1, an S2S ration never reaches the Api class, even when the
				// S2S adapter comes back null.
				if (ration.isS2s) {
					ration.type += 1000;
					xAdapter = instantiateAdapter(platformInfo.interstitialS2sClass, configInterface, ration);
					if (xAdapter != null) {
						xAdapter.setS2s(true);
						if (platformInfo.interstitialLoadMode == 0)
							xAdapter.setSupportLoad(false);
					}
				} else {
					xAdapter = instantiateAdapter(platformInfo.interstitialApiClass, configInterface, ration);
					if (xAdapter != null && platformInfo.interstitialLoadMode == 0)
						xAdapter.setSupportLoad(false);
				}
			} else if (platformInfo.interstitialType == 3) {
				// The listener comes from casting configInterface to XInterstitial, mirroring the
				// banner mode 3 branch.
				XInterstitialListener interstitialListener = ((XInterstitial) configInterface).getListener();
				if (interstitialListener == null) {
					xAdapter = unsupportedRation(ration);
					return xAdapter;
				} else {
					XCustomEventPlatformEnum customEventPlatformEnum = null;
					switch (ration.type) {
					case XAdapter.NETWORK_TYPE_CUSTOM_EVENT_PLATFORM_1:
						customEventPlatformEnum = XCustomEventPlatformEnum.XCustomEventPlatform_1;
						break;
					case XAdapter.NETWORK_TYPE_CUSTOM_EVENT_PLATFORM_2:
						customEventPlatformEnum = XCustomEventPlatformEnum.XCustomEventPlatform_2;
						break;
					case XAdapter.NETWORK_TYPE_CUSTOM_EVENT_PLATFORM_3:
						customEventPlatformEnum = XCustomEventPlatformEnum.XCustomEventPlatform_3;
						break;
					}
					if (customEventPlatformEnum == null) {
						xAdapter = unsupportedRation(ration);
						return xAdapter;
					} else {
						Class clazz = interstitialListener.getCustomEvemtPlatformAdapterClass(customEventPlatformEnum);
						try {
							xAdapter = instantiateAdapter(clazz.getName(), configInterface, ration);
						} catch (Exception e) {
							L.w("MediationKit", "CustomEvemtPlatformClass newInstance,error= " + e.getMessage());
							xAdapter = unsupportedRation(ration);
						}

					}
				}
			} else {
				xAdapter = unsupportedRation(ration);
			}
		} else {
			// Any other ad type reuses the interstitial fields but, like the splash branch, has no
			// S2S path, no load mode handling and no mode 3 branch, so mode 3 gives null here.
			if (platformInfo.interstitialType == 0) {
				try {
					Class clazz = Class.forName(platformInfo.interstitialSdkClass);
					if (clazz != null) {
						L.i("MediationKit","getNetworkAdapter classes != null");
						xAdapter = instantiateAdapter(platformInfo.interstitialSdkClass, configInterface, ration);
					} else {
						L.i("MediationKit","getNetworkAdapter classes == null");
						xAdapter = unsupportedRation(ration);
					}
				} catch (Exception e) {
					xAdapter = unsupportedRation(ration);
				}
			} else if (platformInfo.interstitialType == 2) {
				try {
					Class clazz = Class.forName(platformInfo.interstitialSdkClass);
					if (clazz != null) {
						xAdapter = instantiateAdapter(platformInfo.interstitialSdkClass, configInterface, ration);
					} else {
						xAdapter = instantiateAdapter(platformInfo.interstitialApiClass, configInterface, ration);
					}
				} catch (Exception e) {
					if (isRationAllowed(configInterface, ration)) {
						xAdapter = instantiateAdapter(platformInfo.interstitialApiClass, configInterface, ration);
					} else {
						xAdapter = unsupportedRation(ration);
					}

				}
			} else if (platformInfo.interstitialType == 1) {
				xAdapter = instantiateAdapter(platformInfo.interstitialApiClass, configInterface, ration);
			} else {
				xAdapter = unsupportedRation(ration);
			}
		}
		
		return xAdapter;
	}
	
	
	/**
	 * Logs the type and returns null, so callers can assign its result directly as the no-adapter
	 * value; the logged type already has the S2S offset removed.
	 */
	private static XAdapter unsupportedRation(Ration ration) {
			L.w("MediationKit", "Unsupported ration type: " + ration.type);
			return null;
	}
	
	/**
	 * Loads clsName and calls its public constructor taking XConfigInterface and Ration. A missing
	 * class, a missing or inaccessible constructor, an abstract class or an exception thrown
	 * inside the constructor all give null without any log entry.
	 */
	private static XAdapter instantiateAdapter(String clsName, XConfigInterface configInterface, Ration ration) {
		XAdapter xAdapter = null;
		try {
			Class clazz = Class.forName(clsName);
			xAdapter = (XAdapter) clazz.getConstructor(XConfigInterface.class, Ration.class).newInstance(configInterface,
			ration);
		} catch (ClassNotFoundException e) {
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}

		return xAdapter;
	}
	
	/**
	 * Reads the JSON stored by saveConfigToPrefs from the preference file named refAppKey, under
	 * refAppKey+platform_id+adView_id+"config"; with refAppKey "k", platform_id "1" and adView_id
	 * "2" the key is "k12config". A missing entry or an empty adView_id returns null, and
	 * adView_id is passed on to parseConfig as the tag.
	 */
	public static XConfigData loadConfigFromPrefs(Context context, String refAppKey, String platform_id, String adView_id) {
		SharedPreferences prefs = context.getSharedPreferences(
				refAppKey,
				Context.MODE_PRIVATE);
		String configData = prefs.getString(
				refAppKey+platform_id+adView_id+"config",
				"");

		if (!TextUtils.isEmpty(configData) && !TextUtils.isEmpty(adView_id))
			return parseConfig(configData, adView_id);
		else
			return null;
	}
	
	/**
	 * Builds XConfigData from the JSON text and stores the second argument as its tag. Each
	 * section is read under one key first and another second: app then extra, rts then rations. If
	 * either section cannot be read the whole result is null, never a partly filled object.
	 */
	public static XConfigData parseConfig(String configData, String platform_id) {
		XConfigData result = new XConfigData();

		if (TextUtils.isEmpty(configData) || TextUtils.isEmpty(platform_id)) {
			L.i("MediationKit","parseConfigurationString json or countryCode is null");
			return null;
		}

		Extra extra = null;
		ArrayList<Ration> rations = null;

		try {
			L.d_developer("MediationKit", "parseJson is :" + configData
					+ " \n countryCode is :" + platform_id);
			JSONObject configJson = new JSONObject(configData);
			// The inner catch only tries the other key; if that also fails, the JSONException
			// reaches the outer catch with extra or rations still null.
			try {
				extra = parseExtra(configJson.getJSONObject("app"));
			} catch (Exception e) {
				extra = parseExtra(configJson.getJSONObject("extra"));
			}
			try {
				rations = parseRations(configJson.getJSONArray("rts"));
			} catch (Exception e) {
				rations = parseRations(configJson.getJSONArray("rations"));
			}

		} catch (JSONException e) {
			L.e(
					"MediationKit",
					"Unable to parse response from JSON. This may or may not be fatal.",
					e);
		} catch (NullPointerException e) {
			L.e(
					"MediationKit",
					"Unable to parse response from JSON. This may or may not be fatal.",
					e);
		}

		if (extra == null || rations == null || platform_id == null) {
			result = null;
		} else {
			result.setExtra(extra);
			result.setConfigList(rations);
			result.setTag(platform_id);
		}

		return result;
	}
	
	
	/**
	 * Fills an Extra field by field, each in its own try, so a missing or mistyped key falls back
	 * to another key and then to a fixed default without aborting the remaining fields. The
	 * returned Extra is never null; an object with none of these keys gives all defaults, such as
	 * insc and cycleTime 30, transition 6 and colors 000000 and FFFFFF.
	 */
	public static Extra parseExtra(JSONObject extraJson) {
		Extra extra = new Extra();
		try {

			try {
				// insc and cycleTime both fall back to key c, so a config with only c sets both to
				// the same value.
				extra.insc = extraJson.getInt("insc");
			} catch (Exception e) {
				try {
					extra.insc = extraJson.getInt("c");
				} catch (Exception e2) {
					extra.insc = 30;
				}
			}
			try {
				extra.transitionResult = extraJson.getInt("tr");
			} catch (Exception e) {
				extra.transitionResult = 0;
			}
			try {
				extra.ib = extraJson.getInt("ib");
			} catch (Exception e) {
				extra.ib = 1;
			}
			try {
				// The value is multiplied by 1000, so 5 is stored as 5000; a missing key gives 0.
				extra.ach = extraJson.getInt("ach") * 1000;
			} catch (Exception e) {
				L.w("MediationKit", "No ach node");
				extra.ach = 0;
			}
			try {
				extra.cn = extraJson.getInt("cn");
			} catch (Exception e) {
				extra.cn = 1;
			}
			try {
				// Each jsurl element is cast to String; a non-string element throws and ends the
				// loop, keeping the URLs already added.
				JSONArray jsUrlJsonArray = extraJson.getJSONArray("jsurl");
				for (int i = 0; i < jsUrlJsonArray.length(); i++) {
					extra.js_url.add((String)jsUrlJsonArray.get(i));
				}
			} catch (Exception e) {
				L.w("MediationKit", "jsurl");
			}
			try {
				extra.cycleTime = extraJson.getInt("c"); // cycle_time
			} catch (Exception e) {
				try {
					extra.cycleTime = extraJson.getInt("cycle_time"); // cycle_time
				} catch (Exception e1) {
					extra.cycleTime = 30;
				}
			}
			try {
				extra.bai = extraJson.getInt("bai");
			} catch (Exception e) {
				extra.bai = 1;
			}
			try {
				extra.locationOn = extraJson.getInt("l"); // location_on
			} catch (Exception e) {
				try {
					extra.locationOn = extraJson.getInt("location_on"); // location_on
				} catch (Exception e1) {
					extra.locationOn = 1;
				}

			}
			try {
				extra.transition = extraJson.getInt("t"); // transition
			} catch (Exception e) {
				try {
					extra.transition = extraJson.getInt("transition"); // transition
				} catch (Exception e1) {
					extra.transition = 6;
				}

			}
			try {
				extra.improveClick = extraJson.getInt("clk"); // improve_click
			} catch (Exception e) {
				try {
					extra.improveClick = extraJson.getInt("improve_click"); // improve_click
				} catch (Exception e1) {
					extra.improveClick = 1;
				}
			}
			try {
				extra.closeAdOn = extraJson.getInt("clo"); // closead_on
			} catch (Exception e) {
				try {
					extra.closeAdOn = extraJson.getInt("closead_on"); // closead_on
				} catch (Exception e1) {
					extra.closeAdOn = 0;
				}
			}
			try {
				extra.adFirst = extraJson.getInt("adf"); // adFirst
			} catch (Exception e) {
				extra.adFirst = 0;
			}
			try {
				extra.timestamp = extraJson.getString("ts"); // timestamp
			} catch (Exception e) {
				try {
					extra.timestamp = extraJson.getString("timestamp"); // timestamp
				} catch (Exception e1) {
					extra.timestamp = "";
				}
			}
			try {
				// An empty ver string gives -1; a non-numeric one makes Integer.valueOf throw,
				// which moves on to the version key and finally to -1.
				if (TextUtils.isEmpty(extraJson.getString("ver"))) { // version
					extra.version = -1;
				} else {
					extra.version = Integer.valueOf(extraJson.getString("ver"));
				}
			} catch (Exception e) {
				try {
					if (TextUtils.isEmpty(extraJson.getString("version"))) { // version
						extra.version = -1;
					} else {
						extra.version = Integer.valueOf(extraJson
								.getString("version"));

					}
				} catch (Exception e1) {
					extra.version = -1;
				}

			}
			try { // sdk version
				// sdk and sdkver follow the same rule as the version keys, with 0 as the default.
				if (TextUtils.isEmpty(extraJson.getString("sdk"))) {
					extra.SDKversion = 0;
				} else {
					extra.SDKversion = Integer.valueOf(extraJson
							.getString("sdk"));
				}
			} catch (Exception e) {
				try {
					if (TextUtils.isEmpty(extraJson.getString("sdkver"))) {
						extra.SDKversion = 0;
					} else {

						extra.SDKversion = Integer.valueOf(extraJson
								.getString("sdkver"));
					}
				} catch (Exception e1) {
					extra.SDKversion = 0;
				}

			}
			try {
				extra.packageName = extraJson.getString("pk");
			} catch (Exception e) {
				try {
					extra.packageName = extraJson.getString("package");
				} catch (Exception e1) {
					extra.packageName = "";
				}
			}
			try {
				// When bc is absent, background_color_rgb is parsed as JSON text and its channels
				// are joined by toHexColor, so 255, 0 and 16 give FF0010; any failure leaves
				// 000000.
				extra.bgColor = extraJson.getString("bc"); // background_color
			} catch (Exception e) {
				try {
					String red_green_blue = extraJson
							.getString("background_color_rgb"); // JSON object with red, green and blue values
					JSONObject color_value = new JSONObject(red_green_blue);
					extra.bgColor = toHexColor(color_value.getInt("red"),
							color_value.getInt("green"),
							color_value.getInt("blue"));
					L.i("MediationKit","background_color is :"
							+ extra.bgColor);
				} catch (Exception e1) {
					extra.bgColor = "000000";
				}
			}
			try {
				// Text color uses the same two-step lookup as the background, falling back to
				// FFFFFF.
				extra.textColor = extraJson.getString("tc"); // text_color
			} catch (Exception e) {
				try {
					String red_green_blue = extraJson
							.getString("text_color_rgb"); // JSON object with red, green and blue values
					JSONObject color_value = new JSONObject(red_green_blue);
					extra.textColor = toHexColor(color_value.getInt("red"),
							color_value.getInt("green"),
							color_value.getInt("blue"));
					L.i("MediationKit","text_color is :" + extra.textColor);
				} catch (Exception e2) {
					extra.textColor = "FFFFFF";
				}
			}

			try {
				// Only an explicit 0 turns cl off; a missing or non-integer value leaves it true.
				if (extraJson.getInt("cl") == 0) {
					extra.cl = false;
				} else {
					extra.cl = true;
				}
			} catch (Exception e) {
				extra.cl = true;
			}
			try {
				extra.br = extraJson.getString("br");
			} catch (Exception e) {
				extra.br = "";
			}

		} catch (Exception e) {
			L.e(
					"MediationKit",
					"Exception in parsing config.extra JSON. This may or may not be fatal.",
					e);
		}

		return extra;
	}
	
	/**
	 * Formats one channel as two uppercase hex digits. The mask keeps the low eight bits, so 5
	 * gives 05, 300 gives 2C and -1 gives FF.
	 */
	private static String toHexByte(int color) {
		String result = "00";
		try {
			StringBuilder sb = new StringBuilder(
					Integer.toHexString(color & 0xFF));
			while (sb.length() < 2) {
				sb.insert(0, "0");
			}
			result = sb.toString().toUpperCase();
		} catch (Exception e) {
		}
		return result;
	}

	private static String toHexColor(int red, int green, int blue) {
		return toHexByte(red) + toHexByte(green) + toHexByte(blue);
	}
	
	/**
	 * Builds one Ration per element and returns them sorted by Collections.sort, so Ration's own
	 * ordering decides the sequence, not the JSON order. ate, testmodel and timeOut are optional;
	 * id, type, name, weight, priority and key must be present under one of their two keys. A
	 * missing required field, or an element that is not an object, throws to the outer catch and
	 * ends the loop, so earlier rations are kept and that one and all later ones are dropped.
	 */
	public static ArrayList<Ration> parseRations(JSONArray rationsJson) {
		ArrayList<Ration> rations = new ArrayList<Ration>();
		try {
			for (int i = 0; i < rationsJson.length(); i++) {
				Ration ration = null;
				JSONObject rationJson = rationsJson.getJSONObject(i);
				if (rationJson != null) {
					ration = new Ration();
					try {
					    ration.ate = rationJson.getInt("ate");
					} catch (Exception e) {
						ration.ate = -1;
					}
					try {
						ration.nid = rationJson.getString("id");
					} catch (Exception e) {
						ration.nid = rationJson.getString("nid");
					}
					try {
						// A type from 1000 up to 1499 marks the ration as S2S but is stored
						// unchanged, and createAdapter removes and restores the offset. For
						// example 1023 sets isS2s and keeps type 1023, while 1500 sets nothing.
						int type = rationJson.getInt("ty");
						if ((type >= 1000)&&(type < 1500)) {
							ration.isS2s = true;
						}
						ration.type = type;
					} catch (Exception e) {
						int type = rationJson.getInt("type");
						if ((type >= 1000)&&(type < 1500)) {
							ration.isS2s = true;
						}
						ration.type = type;
					}
					
					try {
						ration.name = rationJson.getString("n");
					} catch (Exception e) {
						ration.name = rationJson.getString("nname");
					}

					try {
						ration.weight = rationJson.getInt("w");
					} catch (Exception e) {
						ration.weight = rationJson.getInt("weight");
					}
					try {
						ration.priority = rationJson.getInt("p");
					} catch (Exception e) {
						ration.priority = rationJson.getInt("priority");
					}
					try {
						ration.testmodel = rationJson.getInt("t") == 0 ? false
								: true;
					} catch (Exception e) {
						try {
							ration.testmodel = rationJson.getInt("testmodel") == 0 ? false
									: true;
						} catch (Exception e1) {
							ration.testmodel = false;
						}

					}
					try {
						ration.key = rationJson.getString("k");
					} catch (Exception e) {
						ration.key = rationJson.getString("key");
					}
					
					try {
						// When to is absent, timeOut keeps the value the new Ration already holds;
						// otherwise it is to multiplied by 1000.
						ration.timeOut = rationJson.getInt("to") * 1000;
					} catch (Exception e) {
					}
					
					
					rations.add(ration);
				}
			}

		} catch (JSONException e) {
			L.e(
					"MediationKit",
					"JSONException in parsing config.rations JSON. This may or may not be fatal.",
					e);
		}
		Collections.sort(rations);
		return rations;
	}
	
	/**
	 * Rebuilds the list written by refreshBrowserList from the browserlist preferences: size gives
	 * the count and br_0 up to br_(size-1) give the package names. A size of zero or less returns
	 * null rather than an empty list, and a missing entry comes back as an empty string.
	 */
	public static List loadBrowserList(Context context) {
		L.i("MediationKit","读取浏览器列表");
		List browserList = null;
		final String BROWSERLIST_NAME = "browserlist";
		
		try{
			SharedPreferences spBrowser = context.getSharedPreferences(BROWSERLIST_NAME,
					Context.MODE_PRIVATE);
			int n = spBrowser.getInt("size", 0);
			if(n <= 0)  return null;
			browserList = new ArrayList();
			for(int i = 0;i < n;i++){
				browserList.add(spBrowser.getString("br_"+i, ""));
				L.i("MediationKit",spBrowser.getString("br_"+i, ""));
			}
		}catch(Exception ex){
			L.e("MediationKit",ex.getMessage());
		}
		 return browserList;
	}
	
	/**
	 * Reads the stream as GBK text and keeps every line that is not blank, without trimming it; a
	 * whitespace-only line is dropped. An IOException ends reading and returns the lines gathered
	 * so far. The stream is left open here and refreshBrowserList closes it after the call.
	 */
	public static List readLines(InputStream in) {
		InputStreamReader inputStreamReader = null;
		try {
			inputStreamReader = new InputStreamReader(in,"gbk");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		BufferedReader reader = new BufferedReader(inputStreamReader);
		 List<String> list = new ArrayList<String>();

		 try {
			String line;
			while ((line = reader.readLine()) != null) {
				if(!line.trim().equals(""))
					list.add(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		 return list;

		 }
	
	/**
	 * Returns base station id, latitude, longitude, network id and system id as strings, or null
	 * when the location is not a CdmaCellLocation, because the cast then throws and the empty
	 * catch swallows it.
	 */
	@TargetApi(5)
	public static Map<String,String> getCellInfo(CellLocation cellLocation) {
		Map<String,String> map = null;
		  try{
		   final String CdmaCellLocationClassName="android.telephony.cdma.CdmaCellLocation";
		   Class.forName(CdmaCellLocationClassName);
		   CdmaCellLocation cellLoc=(CdmaCellLocation)cellLocation;
		   int id=cellLoc.getBaseStationId();
		   
		   int lat=cellLoc.getBaseStationLatitude();
		   int lon=cellLoc.getBaseStationLongitude();
		   int netid=cellLoc.getNetworkId();
		   int sysid=cellLoc.getSystemId();
		   
		   map = new HashMap<String,String>();
		   map.put("baseStationId", String.valueOf(id));
		   map.put("baseStationLatitude", String.valueOf(lat));
		   map.put("baseStationLongitude", String.valueOf(lon));
		   map.put("networkId", String.valueOf(netid));
		   map.put("systemId", String.valueOf(sysid));
		  }catch(Exception ex){}
		  return map ;
		 }
		
	/**
	 * Tries each listed package that isPackageInstalled reports, trimming the names, and stops at
	 * the first launch that does not throw, remembering it in lastBrowserPackage. count gathers
	 * packages that are missing or failed; only when every one fails is the intent started again
	 * with its current package, which is an empty string after any failed launch and otherwise
	 * whatever the caller set. An empty list skips the loop and starts the intent at once.
	 */
	public static void openWithBrowserCandidates(Context context,Intent intent,List browserList){
		int count = 0;
		for(int i = 0;i < browserList.size();i++){
			String packageName = ((String) browserList.get(i)).trim();
			if(isPackageInstalled(context,packageName)){
				try{
					intent.setPackage(packageName);
					context.startActivity(intent);
				}catch(Exception ex){
					L.e("MediationKit",ex.getMessage());
					intent.setPackage("");
					count++;
					continue;
				}
				lastBrowserPackage = packageName;
				break;
			}else{
				count++;
			}
		}
		// Exceptions from this last launch are not caught here and reach the caller, where
		// openUrlInBrowser retries without any package.
		if(count == browserList.size()){
			context.startActivity(intent);
		}
	}
	
	/**
	 * Replaces the stored browser list when the given date label differs from the stored one. The
	 * list is fetched from XRequestDomain.urlBrowserList plus the date plus .txt and read with
	 * readLines on the calling thread. An empty download or any error leaves the old list and date
	 * untouched, so the next call tries again; a null or blank date does nothing.
	 */
	public static void refreshBrowserList(Context context,String date) {
		L.i("MediationKit","写入浏览器列表");
		final String BROWSERLIST_NAME = "browserlist";
		if (date != null && (!date.trim().equals(""))) {
			 SharedPreferences spBrowser = context.getSharedPreferences(BROWSERLIST_NAME,
					Context.MODE_PRIVATE);
			 SharedPreferences.Editor edit = spBrowser.edit();
			 String destDate = spBrowser.getString("date", "");
			 int size = spBrowser.getInt("size", 0);
				if(!destDate.equals(date.trim())){
					String strURL = XRequestDomain.urlBrowserList + date + ".txt";
					try {
						 URL url = new URL(strURL);
						 URLConnection con = url.openConnection();
						 InputStream in = con.getInputStream();
						 List lines = readLines(in);
						 in.close();
						 if(lines.size() > 0){
							 // Old br_ keys are removed up to the previous size, so a shorter new
							 // list leaves no stale entries; going from 5 names to 3 removes br_0
							 // to br_4 and writes br_0 to br_2 again, all in one commit.
							 for (int i = 0; i < size; i++) {
								 edit.remove("br_"+i);
							 }
							edit.remove("size");
							edit.putInt("size", lines.size());
							for (int i = 0; i < lines.size(); i++) {
								edit.putString("br_" + i, (String) lines.get(i));
								L.i("MediationKit",lines.get(i));
							}
							edit.remove("date");
							edit.putString("date", date);
							edit.commit();
						 }
					 } catch (Exception e) {
						 L.e("MediationKit",e.getMessage());
					 }
				}
		}
	}
	
/**
 * Stores configJson under the same file and key scheme that loadConfigFromPrefs reads, replacing
 * any earlier value; commit writes it before returning.
 */
public static void saveConfigToPrefs(Context context, String refAppKey, String platform_id, String adView_id, String configJson) {
		
		SharedPreferences prefs = context.getSharedPreferences(refAppKey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putString(refAppKey+platform_id+adView_id+"config", configJson);
		
		// Commit the edits!
		editor.commit();
	}

	
	/**
	 * Opens url with a VIEW intent, choosing the browser in this order: the system browser package
	 * when no list is given, then lastBrowserPackage if set, then the candidate list through
	 * openWithBrowserCandidates. Anything that escapes those steps lands in the outer catch, which
	 * starts a fresh intent with no package so the system picks the handler; an exception from
	 * that last launch reaches the caller.
	 */
	public static void openUrlInBrowser(Context context,List<String> browserList,String url){
		try{
			final Intent intent = new Intent();  
			intent.setAction("android.intent.action.VIEW"); 
			Uri content_url = Uri.parse(url);   
			intent.setData(content_url);  
	
			// With no list this branch has no fallback of its own: a failed launch goes straight
			// to the outer catch.
			if((browserList == null)||(browserList.size() == 0)){
				intent.setPackage("com.android.browser");//启动系统默认浏览器
				context.startActivity(intent);
			}else if((lastBrowserPackage == null)||lastBrowserPackage.trim().equals("")){
				// When no browser has been remembered yet, the system browser is tried before the
				// list, and the list is used only if that launch throws.
				try{
					intent.setPackage("com.android.browser");//启动系统默认浏览器
					context.startActivity(intent);
				}catch(Exception ex){
					openWithBrowserCandidates(context,intent,browserList);
				}
			}else{
				try{
					intent.setPackage(lastBrowserPackage);
					context.startActivity(intent);
				}catch(Exception ex){
					L.e("MediationKit",ex.getMessage());
					openWithBrowserCandidates(context,intent,browserList);
				}
			}
		}catch(Exception ex){
			L.e("MediationKit",ex.getMessage());
			final Intent intent = new Intent();  
			intent.setAction("android.intent.action.VIEW"); 
			Uri content_url = Uri.parse(url);   
			intent.setData(content_url);  
			context.startActivity(intent);
		}
	}
	
	/**
	 * Decides whether the Api class may be used in mode 2 when the Sdk class is missing. INMOBI is
	 * refused only for ad type 128; ADWO is refused whenever its name is non-empty and also for ad
	 * type 128; every other type is allowed.
	 */
	private static boolean isRationAllowed(XConfigInterface configInterface, Ration ration) {
		switch(ration.type) {
		case XAdapter.NETWORK_TYPE_INMOBI:
			if (configInterface.getXConfigCenter().getAdType() == 128) {
				L.w("MediationKit", ration.type+" api not support full screen AD");
				return false;
			}
			break;
		case XAdapter.NETWORK_TYPE_ADWO:
			if (!TextUtils.isEmpty(ration.name)) {
				return false;
			}
			if (configInterface.getXConfigCenter().getAdType() == 128) {
				L.w("MediationKit", ration.type+" api not support full screen AD");
				return false;
			}
			break;
		}		
		return true;
	}


	/**
	 * Reports whether the package manager knows the package, passing GET_UNINSTALLED_PACKAGES so
	 * the lookup is wider than installed apps alone. Null or empty names return false without a
	 * lookup.
	 */
	public static boolean isPackageInstalled(Context context, String packageName){
	    if(packageName != null && !"".equals(packageName)){
	        try{
	            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
	            return true;
	        }catch (PackageManager.NameNotFoundException e){}
	    }
	    return false;
	}


	
	
	/**
	 * Builds the animation for switching ad views, stores it in currentAnimation and returns it.
	 * forward picks the incoming variant and false the outgoing one; for types 3 to 6 both move
	 * the same way, so type 3 enters from one view height above and leaves one view height
	 * downward, each over 800 ms.
	 */
	public Animation createAnimation(int animationType, ViewGroup adView, Activity activity, boolean forward) {
		int xWidth = adView.getWidth();
		int xHeight = adView.getHeight();
		double density = XScreenCalc.getDensity(activity);
		
		// A width or height under 10 pixels is taken as not yet measured, and 320 or 50 converted
		// with the screen density through XScreenCalc is used instead.
		if (xWidth < 10) {
			xWidth = XScreenCalc.convertToScreenPixels(320, density);
		}
		if (xHeight < 10) {
			xHeight = XScreenCalc.convertToScreenPixels(50, density);
		}
		// 1, 2, 9 and 10 are flips; 3..7 slide or fade in when forward, out otherwise
		if (animationType == 1) {
			// Flips pivot on the center of the view, the two booleans tell types 1, 2, 9 and 10
			// apart, and forward plays no part for them.
			currentAnimation = new FlipAnimation(xWidth / 2,
					xHeight / 2, true, true);
		} else if (animationType == 2) {
			currentAnimation = new FlipAnimation(xWidth / 2,
					xHeight / 2, false, true);
		} else if (animationType == 9) {
			currentAnimation = new FlipAnimation(xWidth / 2,
					xHeight / 2, true, false);
		} else if (animationType == 10) {
			currentAnimation = new FlipAnimation(xWidth / 2,
					xHeight / 2, false, false);
		} else if (forward) {
			switch (animationType) {

			case 3:
				currentAnimation = new TranslateAnimation(0, 0, -xHeight, 0);
				currentAnimation.setDuration(800);
				currentAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
				break;
			case 4:
				currentAnimation = new TranslateAnimation(0, 0, xHeight, 0);
				currentAnimation.setDuration(800);
				currentAnimation
						.setInterpolator(new AccelerateDecelerateInterpolator());
				break;
			case 5:
				currentAnimation = new TranslateAnimation(-xWidth, 0, 0, 0);
				currentAnimation.setDuration(800);
				currentAnimation
						.setInterpolator(new AccelerateDecelerateInterpolator());
				break;
			case 6:
				currentAnimation = new TranslateAnimation(xWidth, 0, 0, 0);
				currentAnimation.setDuration(800);
				currentAnimation
						.setInterpolator(new AccelerateDecelerateInterpolator());
				break;
			case 7:
				currentAnimation = new AlphaAnimation(0.1f, 1.0f);
				currentAnimation.setDuration(800);
				currentAnimation
						.setInterpolator(new AccelerateDecelerateInterpolator());
				break;

			// Types that are neither flips nor 3 to 7, such as 0 or 8, get a fade with zero
			// duration, so the new view appears at once.
			default:
				currentAnimation = new AlphaAnimation(0.1f, 1.0f);
				currentAnimation.setDuration(0);
				currentAnimation
						.setInterpolator(new AccelerateDecelerateInterpolator());
				break;
			}
		} else {
			switch (animationType) {
			case 3:
				currentAnimation = new TranslateAnimation(0, 0, 0, xHeight);
				currentAnimation.setDuration(800);
				currentAnimation
						.setInterpolator(new AccelerateDecelerateInterpolator());
				break;
			case 4:
				currentAnimation = new TranslateAnimation(0, 0, 0, -xHeight);
				currentAnimation.setDuration(800);
				currentAnimation
						.setInterpolator(new AccelerateDecelerateInterpolator());
				break;
			case 5:
				currentAnimation = new TranslateAnimation(0, xWidth, 0, 0);
				currentAnimation.setDuration(800);
				currentAnimation
						.setInterpolator(new AccelerateDecelerateInterpolator());
				break;
			case 6:
				currentAnimation = new TranslateAnimation(0, -xWidth, 0, 0);
				currentAnimation.setDuration(800);
				currentAnimation
						.setInterpolator(new AccelerateDecelerateInterpolator());
				break;
			case 7:
				currentAnimation = new AlphaAnimation(1.0f, 0.1f);
				currentAnimation.setDuration(800);
				currentAnimation
						.setInterpolator(new AccelerateDecelerateInterpolator());
				break;

			// The outgoing default mirrors the incoming one: a zero-duration fade, so the old view
			// is replaced at once.
			default:
				currentAnimation = new AlphaAnimation(1.0f, 0.1f);
				currentAnimation.setDuration(0);
				currentAnimation
						.setInterpolator(new AccelerateDecelerateInterpolator());
				break;
			}
		}
		return currentAnimation;
		
	}
}
