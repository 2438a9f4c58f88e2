/*
 * Base adapter that builds an encrypted ad request and posts it over HTTP. getRequestParams
 * gathers device, screen, network, carrier and location data into a JSON object, DES-encrypts it
 * with a fixed key and the class IV, and Base64-encodes the result. postRequest form-posts the
 * given pairs and reverses that encoding on a 200 response. Subclasses must set activity,
 * configCenter, userAgent and screenScale before calling getRequestParams, because it reads them
 * directly. The handle, click and finish overrides do nothing at this level.
 */
package c.r.x.adp.a2;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebView;

import ads.adapter.XAdapter;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import c.r.x.encryption.RenrenBase64;
import c.r.x.itl.XConfigInterface;
import c.r.x.model.obj.Ration;
import ads.util.GetUserInfo;
import ads.util.Logger;
import ads.util.XScreenCalc;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RenrenSuperAdapter extends XAdapter {
	protected XConfigInterface configInterface;
	protected XConfigCenter configCenter;
	protected Activity activity;
	protected String userAgent;
	/**
	 * Eight bytes, the block size DES needs for a CBC initialization vector; encryptDes and
	 * decryptDes both use it, so requests and decrypted replies share one IV.
	 */
	private byte[] cipherIv = {-0x47, -0x55, -0x28, 0x42, 0x66, 0x45, -0x0D, 0x13};
	/**
	 * Filled by getRequestParams and sent as width and height; both stay 0 if the screen size
	 * array has fewer than two entries.
	 */
	private int screenWidth;
	private int screenHeight;
	protected double screenScale;
	protected String adHtml;
	
	public RenrenSuperAdapter(XConfigInterface adsMogoConfigInterface, Ration ration) {
		super(adsMogoConfigInterface, ration);
	}

	
	
	@Override
	public void handle() {

	}

	@Override
	public Ration click() {
		return null;
	}

	@Override
	public void finish() {

	}

	/**
	 * Reads the ro.serialno system property by reflection on the hidden SystemProperties class,
	 * passing "unknown" as the property default; any reflection failure is swallowed and the
	 * initial empty string is returned.
	 */
	private static String getSerialNumber() {
		String ret = "";
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c
					.getMethod("get", String.class, String.class);
			ret = (String) (get.invoke(c, "ro.serialno", "unknown"));
		} catch (Exception ignored) {
		}
		return ret;
	}


	/**
	 * Spaces become '+' and reserved characters become %XX escapes; if UTF-8 is reported
	 * unsupported, the input is returned unchanged.
	 */
	private static String urlEncode(String str) {
		try {
			str = URLEncoder.encode(str, "utf-8");;
		} catch (UnsupportedEncodingException e) {
			
		}
		return str;
	}
	
	/**
	 * Uses DES/CBC/PKCS5Padding with a key built from the first eight key bytes and cipherIv.
	 * Padding rounds up to a multiple of 8, so a 20-byte input gives 24 bytes. Returns null if
	 * either argument is null or any crypto step throws, so callers get null rather than an
	 * exception.
	 */
	private byte[] encryptDes(byte[] content, byte[] key) {
		byte[] encryptByte = null;
		try {
			if(content != null && key != null) {
				DESKeySpec keySpec = new DESKeySpec(key);
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
				SecretKey secretKey = keyFactory.generateSecret(keySpec);
				IvParameterSpec spec = new IvParameterSpec(cipherIv);
				Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, secretKey, spec);
				encryptByte = cipher.doFinal(content);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encryptByte;
	}
	
	/**
	 * Maps the active connection to a code: "1" for wifi, "2" for GPRS, EDGE, CDMA, 1xRTT and
	 * iDEN, "3" for the UMTS, EVDO, HSPA-family, eHRPD and LTE subtypes, and "4" for other mobile
	 * subtypes or no active network. Any other connection type returns its type name as it stands,
	 * for example "ETHERNET".
	 */
	private static String getNetworkType(Context context) {
		String networkType = "4";
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null) {
				String type = ni.getTypeName();
				networkType = type;
				if (type.equalsIgnoreCase("mobile")) {
					switch (ni.getSubtype()) {
					case TelephonyManager.NETWORK_TYPE_GPRS:
						networkType = "2";
						break;
					case TelephonyManager.NETWORK_TYPE_CDMA:
						networkType = "2";
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
						networkType = "3";
						break;
					case TelephonyManager.NETWORK_TYPE_EDGE:
						networkType = "2";
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
						networkType = "3";
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
						networkType = "3";
						break;
					case TelephonyManager.NETWORK_TYPE_1xRTT:
						networkType = "2";
						break;
					case TelephonyManager.NETWORK_TYPE_EHRPD:
						networkType = "3";
						break;
					case TelephonyManager.NETWORK_TYPE_HSDPA:
						networkType = "3";
						break;
					case TelephonyManager.NETWORK_TYPE_HSPA:
						networkType = "3";
						break;
					case TelephonyManager.NETWORK_TYPE_HSUPA:
						networkType = "3";
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						networkType = "3";
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
						networkType = "3";
						break;
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						networkType = "3";
						break;
					case TelephonyManager.NETWORK_TYPE_IDEN:
						networkType = "2";
						break;
					default:
						networkType = "4";
					}
				} else if (type.equalsIgnoreCase("wifi")) {
					networkType = "1";
				}
			} else {
				networkType = "4";
			}
		} catch(Exception e) {
			
		}
		return networkType;
	}
	
	/**
	 * Inverse of encryptDes with the same key handling and IV; returns null on null input or when
	 * the cipher throws, for example on bad padding or a non-matching key.
	 */
	private byte[] decryptDes(byte[] content, byte[] key) {
		byte[] decryptByte = null;
		try {
			if(content != null && key != null) {
				DESKeySpec keySpec = new DESKeySpec(key);
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
				SecretKey secretKey = keyFactory.generateSecret(keySpec);
				IvParameterSpec spec = new IvParameterSpec(cipherIv);
				Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, secretKey, spec);
				decryptByte = cipher.doFinal(content);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decryptByte;
	}
	
	/**
	 * Classifies the carrier by IMSI prefix: 46000 or 46002 gives 1, 46001 gives 2, 46003 gives 3.
	 * Any other prefix, or an exception while reading or testing the IMSI, leaves 4.
	 */
	private static int getMobileOperator(Context context) {
		int mobileOperator = 4; // UNKNOW MOBILEOPERATOR 4
        try {
        	String imsi = GetUserInfo.getImsi(context);
            if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
            	mobileOperator = 1; // CMCC
            } else if (imsi.startsWith("46001")) {
            	mobileOperator = 2; // China UNICOM
            } else if (imsi.startsWith("46003")) {
            	mobileOperator = 3; // China TELECOM
            }
        } catch (Exception e) {
		}
        return mobileOperator;
    }
	
	/**
	 * Creates a throwaway WebView only to read its default user-agent string, then URL-encodes it
	 * for use as a request parameter.
	 */
	protected final String getUserAgent(Context context) {
		WebView webView = new WebView(context);
		String ua = webView.getSettings().getUserAgentString();
		return urlEncode(ua);
	}

	/**
	 * Returns the Base64 text of the encrypted JSON payload, or null if building or encrypting it
	 * throws. Also updates screenWidth and screenHeight as a side effect.
	 */
	protected final String getRequestParams(String adspace, String pub) {
		String landscape = (XScreenCalc.getScreenIsHorizontal(activity)) ? "1" : "0";
		String longt = "0";
    	String lat = "0";
    	// Location is split on a comma with the first part taken as latitude, so "39.9,116.4"
    	// gives lat 39.9 and longt 116.4; fewer than two parts leaves both at "0".
    	String laln = configCenter.getLatitudeAndlongitude();
    	if (!TextUtils.isEmpty(laln)) {
    		String[] temp = laln.split(",");
    		if (temp.length > 1) {
    			longt = temp[1];
    			lat = temp[0];
    		}
    	}
    	// In landscape the two values are swapped, so {1080, 1920} sends width 1920 and height
    	// 1080; in portrait they are sent in order.
    	int[] values = XScreenCalc.getWidthAndHeight(activity);
    	if (values.length > 1) {
    		if (landscape.equals("1")) {
    			screenWidth = values[1];
    			screenHeight = values[0];
    		} else {
    			screenWidth = values[0];
    			screenHeight = values[1];
    		}
    	}
		String result = null;
		try {
			JSONObject paramsObject = new JSONObject();
			
			paramsObject.put("mac", GetUserInfo.getIDByMAC(activity));
			paramsObject.put("uniqid", GetUserInfo.getImei(activity));
			paramsObject.put("sn", getSerialNumber());
			paramsObject.put("deviceid", GetUserInfo.getImei(activity));
			paramsObject.put("androidid", GetUserInfo.getAndroidId(activity));
			paramsObject.put("model", android.os.Build.MODEL);
			paramsObject.put("brand", android.os.Build.BRAND);
			paramsObject.put("osVersion", "Android " + android.os.Build.VERSION.RELEASE);
			paramsObject.put("width", screenWidth);
			paramsObject.put("height", screenHeight);
			Logger.d("AdsMOGO SDK", "density:" + screenScale);
			paramsObject.put("screen_scale", screenScale);
			paramsObject.put("landscape", landscape);
			paramsObject.put("access_type", getNetworkType(activity));
			paramsObject.put("mobile_operator", getMobileOperator(activity));
			paramsObject.put("appVersion", "mogo1.5.0");
			paramsObject.put("longtitude", longt);
			paramsObject.put("latitude", lat);
			paramsObject.put("t", System.currentTimeMillis());
			paramsObject.put("publisherid", adspace);
			paramsObject.put("adzoneid", pub);
			paramsObject.put("ua", userAgent);
			
			// getBytes uses the platform default charset; Base64 then turns the binary ciphertext
			// back into text that can travel as a form value.
			byte[] params = paramsObject.toString().getBytes();
			// postRequest decrypts replies with the same key literal, so the two must be changed
			// together.
			byte[] encodeParams = encryptDes(params, "YOUR_DES_KEY".getBytes());
			result = RenrenBase64.encode(encodeParams);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d("AdsMOGO SDK", "renren api getRequestParams e:" + e.getMessage());
		}
		return result;
	}
	
	/**
	 * Form-posts pairs as UTF-8, with TIMEOUT_TIME as both connect and read timeout. On status 200
	 * with a non-empty body, the body is Base64-decoded and DES-decrypted into the returned
	 * string; any other status, an empty body or an exception gives null. The finally block shuts
	 * the client down, so every call builds and discards its own client.
	 */
	protected final String postRequest(String url, ArrayList<NameValuePair> pairs) {
		String result = null;
		
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_TIME);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_TIME);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpPost httpPost = new HttpPost(url);
		try {
			HttpEntity entity = new UrlEncodedFormEntity(pairs, "UTF-8");
			httpPost.setEntity(entity);
			HttpResponse response = httpClient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == 200) {
				String resultStr = EntityUtils.toString(response.getEntity());
				if (!TextUtils.isEmpty(resultStr)) {
					byte[] resultByte = RenrenBase64.decode(resultStr);
					byte[] decryptByte = decryptDes(resultByte, "YOUR_DES_KEY"
							.getBytes());
					// Decoded with the platform default charset.
					result = new String(decryptByte);
				} 
			} else {
				Logger.e("AdsMOGO SDK", "renren api StatusCode :" + response.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("AdsMOGO SDK", "renren api  err:" + e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
}
