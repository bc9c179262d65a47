/*
 * Thin wrappers over Android's Base64 that all use NO_WRAP, so encoded output carries no line
 * breaks.
 */
package com.mx.calnovan;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public final class Base64Util {

    /**
     * Decodes Base64 text into a string in the given charset, or in the platform default when
     * encoding is null. An unknown charset name prints a stack trace and returns null.
     */
    public static String decodeBase64(String encodeString, String encoding) {
        String decodeURL = null;
        if (encoding == null) {
            decodeURL = new String(Base64.decode(encodeString, Base64.NO_WRAP));
        } else {
            try {
                decodeURL = new String(Base64.decode(encodeString, Base64.NO_WRAP), encoding);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return decodeURL;
    }

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
