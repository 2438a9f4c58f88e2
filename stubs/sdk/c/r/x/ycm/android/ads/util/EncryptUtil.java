/*
 * Stand-in for an outside ad SDK embedded under this package name: the encryption helper
 * c.r.x.adview.XWebView uses for the download track file. The stand-in has no cipher and no key:
 * it returns a copy of the bytes as they are.
 */
package c.r.x.ycm.android.ads.util;

public class EncryptUtil {

	public static byte[] encrypt(byte[] data) {
		return data.clone();
	}
}
