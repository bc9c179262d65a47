/*
 * Computes the MD5 digest of a byte array as 32 lowercase hex characters, returning null if the
 * digest cannot be computed.
 */
package com.mx.garralia.bookmark;

import java.security.MessageDigest;

public final class Md5Utils {
  public static String md5Hex(byte[] byteArray) {
    char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
      '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    String md5Hex = null;
    try {
      MessageDigest mdInst = MessageDigest.getInstance("MD5");
      mdInst.update(byteArray);
      byte[] md = mdInst.digest();
      char str[] = new char[16 * 2];
      int k = 0;
      for (int i = 0; i < 16; i++) {
        byte byte0 = md[i];
        // High nibble first: byte 0x3c gives '3' then 'c'; masking after the shift drops the sign
        // bits of negative bytes, so -1 gives 'f' twice.
        str[k++] = hexDigits[byte0 >>> 4 & 0xf];
        str[k++] = hexDigits[byte0 & 0xf];
      }
      md5Hex = new String(str);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return md5Hex;
  }
}
