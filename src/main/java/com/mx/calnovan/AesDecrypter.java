/*
 * Decrypts AES bytes with a 16-character password and returns the plaintext as a string cut at its
 * first zero byte. decryptAes runs the cipher with no padding removal, so trailing zero fill
 * survives decryption, and trimNull strips it afterwards. Every failure comes back as null instead
 * of an exception.
 */
package com.mx.calnovan;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AesDecrypter {

    /**
     * Returns the text before the first zero byte of the UTF-8 encoding, e.g. bytes 61 62 63 00 00
     * give "abc". If no zero is found, or the very first byte is zero, the string is returned
     * unchanged, because index 0 also serves as the not-found marker.
     */
    private static String trimNull(String orgString) {
        int length = orgString.getBytes().length;
        int firstNullIndex;
        byte[] tmpByteArrayNew;
        try {
            byte[] tmpByteArraySource = orgString.getBytes("UTF-8");
            firstNullIndex = 0;
            while (true) {
                if (firstNullIndex >= length) {
                    firstNullIndex = 0;
                    break;
                }
                if (tmpByteArraySource[firstNullIndex] == 0)
                    break;
                firstNullIndex++;
            }
            if (firstNullIndex != 0) {
                tmpByteArrayNew = new byte[firstNullIndex];
                System.arraycopy(tmpByteArraySource, 0, tmpByteArrayNew, 0, firstNullIndex);
                orgString = new String(tmpByteArrayNew);
            }
            return orgString;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return orgString;
    }

    /**
     * Needs a password of exactly 16 characters, whose UTF-8 bytes become the AES key. With ECB
     * and NoPadding the input length must be a multiple of 16 bytes, or doFinal throws and null is
     * returned.
     */
    public static String decryptAes(final byte[] encryptedContent, final String password) {
        String result = null;
        if (password == null || password.length() != 16)
            return result;
        try {
            byte[] passByteArray = password.getBytes("UTF-8");
            SecretKeySpec keySpec2 = new SecretKeySpec(passByteArray, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec2);
            byte[] decrypted = cipher.doFinal(encryptedContent);
            result = new String(decrypted);
            result = AesDecrypter.trimNull(result);
        } catch (Exception e) {
            // decryption failed: result stays null
        }
        return result;
    }
}
