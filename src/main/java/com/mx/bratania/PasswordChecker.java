/*
 * Turns a login form's two inputs into a numeric status code, and produces lowercase hexadecimal
 * MD5 digests of byte arrays.
 */
package com.mx.bratania;

import android.text.TextUtils;

import java.security.MessageDigest;

public final class PasswordChecker {
	public static int getInputStatusCode(String username, String password) {
		// The both-empty case must be tested first, or it would be reported as 10.
		// TextUtils.isEmpty treats null and "" alike.
		if (TextUtils.isEmpty(username) && TextUtils.isEmpty(password)) {
			return 12;
		}
		if (TextUtils.isEmpty(username)) {
			return 10;
		}
		if (TextUtils.isEmpty(password)) {
			return 11;
		}
		// Returned only when both username and password are non-empty.
		return 47;
	}

	public static String md5Hex(byte data[]) {
		final char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'a', 'b', 'c', 'd', 'e', 'f' };

		String result = null;

		try {

			MessageDigest messagedigest = MessageDigest.getInstance("MD5");
			messagedigest.update(data);
			byte md5Byte[] = messagedigest.digest();
			char str[] = new char[16 * 2];
			int k = 0;
			for (int i = 0; i < 16; i++) {
				byte byte0 = md5Byte[i];
				// The byte is widened to a signed int before >>>, so the & 0xf mask is needed:
				// byte 0xAB gives 0xA, then 0xB, which yields "ab".
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			result = new String(str);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null if the digest could not be computed.
		return result;
	}

}
