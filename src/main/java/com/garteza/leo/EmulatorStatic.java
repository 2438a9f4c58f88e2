/*
 * Converts between hexadecimal strings and byte arrays and turns a hex string into a decrypted
 * string through DESDecrypt.doDecrypt. getkey wraps that path, and main prints the result of
 * getkey.
 */
package com.garteza.leo;

public class EmulatorStatic {
  public static final String K = "";

  /**
   * Only s1 is used, and any failure in hex parsing or decryption yields null rather than an
   * exception; the bytes become text in the platform default charset.
   */
  public static String DESDecrypt(String str, String s1) {
    Object obj;
    try {
      obj = new String(DESDecrypt.doDecrypt(hex2byte(s1)));
    } catch (Throwable throwable) {
      obj = null;
    }
    return ((String) (obj));
  }

  public static String byte2hex(byte abyte0[]) {
    String s = "";
    int i = 0;
    do {
      if (i >= abyte0.length) {
        return s.toUpperCase();
      }
      // Integer.toHexString sign-extends a negative byte, so 0xAB gives "ffffffab" and the
      // substring keeps only "ab".
      String s1 = Integer.toHexString(abyte0[i]);
      if (s1.length() > 2) {
        s1 = s1.substring(-2 + s1.length());
      }
      if (s1.length() < 2) {
        s1 = (new StringBuilder(String.valueOf(""))).append(s1).toString();
      }
      i++;
      s = (new StringBuilder(String.valueOf(s))).append(s1).toString();
    } while (true);
  }

  public static String getkey(String s) {
    Object obj = "";
    String s1;
    try {
      // DESDecrypt catches every Throwable itself, so a failure arrives here as a null result
      // rather than through this catch.
      s1 = DESDecrypt("", s);
    } catch (Exception exception) {
      exception.printStackTrace();
      return ((String) (obj));
    }
    return s1;
  }

  public static byte[] hex2byte(String s) {
    // Each byte takes two hex digits, so an odd-length string is rejected before any parsing.
    if ((s.length() % 2) != 0) {
      throw new IllegalArgumentException();
    }
    char ac[] = s.toCharArray();
    byte abyte0[] = new byte[s.length() / 2];
    int i = s.length();
    int j = 0;
    int k = 0;
    do {
      if (k >= i) {
        return abyte0;
      }
      int l = k + 1;
      String s1 = (new StringBuilder(String.valueOf((new StringBuilder(String.valueOf("")))
          .append(ac[k]).toString()))).append(ac[l]).toString();
      k = l + 1;
      int i1 = j + 1;
      // A pair such as "FF" parses to 255 and byteValue narrows it to -1, while a non-hex
      // character makes parseInt throw NumberFormatException.
      abyte0[j] = (new Integer(0xff & Integer.parseInt(s1, 16))).byteValue();
      j = i1;
    } while (true);
  }

  public static void main(String args[]) {
    System.out.println((new StringBuilder(String.valueOf(""))).append(getkey("")).toString());
  }

}
