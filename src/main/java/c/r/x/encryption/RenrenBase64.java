/*
 * Static wrapper over android.util.Base64 that fixes the flags for each direction.
 */
package c.r.x.encryption;

import android.util.Base64;

/**
 * Plain Base64 codec for the DES-encrypted request and answer of the type-110 adapters
 * (RenrenSuperAdapter): encode gives one line without breaks; decode accepts line breaks.
 */
public class RenrenBase64 {

	/**
	 * NO_WRAP leaves no newline inside or after the output, so it can go into a request as one
	 * value.
	 */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String data) {
		return Base64.decode(data, Base64.DEFAULT);
	}
}
