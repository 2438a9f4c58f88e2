/*
 * Decrypts a byte array with DES, rebuilding the key from the class's stored key bytes on every
 * call and rethrowing any failure unchecked through a generic cast, so callers need no throws
 * clause.
 */
package com.garteza.leo;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

class DESDecrypt {

  public static byte[] doDecrypt(byte abyte0[]) {

    try {
      SecureRandom securerandom = new SecureRandom();
      DESKeySpec deskeyspec = new DESKeySpec(desKey);
      SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(deskeyspec);
      Cipher cipher1 = Cipher.getInstance("DES");
      // 2 = Cipher.DECRYPT_MODE
      cipher1.init(2, secretKey, securerandom);
      // doFinal processes the whole input in one step, and the mode and padding are the provider
      // defaults for the bare "DES" name.
      return cipher1.doFinal(abyte0);
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  // Rethrows any throwable without declaring checked exceptions.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t)
      throws T {
    throw (T) t;
  }

  private static byte desKey[] = "".getBytes();
}
