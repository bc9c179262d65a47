/*
 * Encrypts strings with AES in ECB mode without cipher padding, and decrypts byte arrays back to
 * strings, using a 16-character key. Before encryption the text's UTF-8 bytes are extended with
 * zero bytes to a multiple of 16, because the NoPadding transformation only accepts whole blocks.
 * Both public methods return null when the key is null or not 16 characters long. Decrypt also
 * returns null when any step throws, and it leaves the zero bytes added during encryption in its
 * result.
 */
package com.mx.bratania;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher
{
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static String padToBlockSize(String data)
    {
        // The length is measured in UTF-8 bytes rather than characters, since the cipher works on
        // bytes; for example, two three-byte characters count as 6.
        int oriSize = data.getBytes(UTF_8).length;
        // 通过利用补位的方式保证需要加密的数据位 AES_BLOCK_SIZE 的整数倍.
        if (oriSize % 16 != 0)
        {
            // Rounds up to the next multiple of 16: 20 bytes gives 16*1+16 = 32. Sizes that are
            // already a multiple of 16 skip this branch and stay unchanged.
            int newSize = 16 * (oriSize / 16) + 16;
            byte[] newData = new byte[newSize];

            // 所有位全部初始化为0.
            for (int j = 0; j < newData.length; j++)
            {
                newData[j] = 0;
            }
            try {
                byte[] tis = data.getBytes("UTF-8");
                for (int i = 0; i < oriSize; i++)
                {
                    newData[i] = tis[i];
                }

                // The trailing zero bytes become NUL characters, so encoding the result as UTF-8
                // again yields exactly newSize bytes.
                data = new String(newData, UTF_8);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                data = null;
            }
        }

        return data;
    }

    public static byte[] encrypt(String toEncrypt, String key) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        if (key == null){
            return null;
        }

        // Counts characters, not bytes; with single-byte characters this gives a 16-byte, 128-bit
        // AES key.
        if (key.length() != 16){
            return null;
        }

        toEncrypt = padToBlockSize(toEncrypt);

        byte[] keybyte = null;
        keybyte = key.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(keybyte, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");

        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

        // After padding, the byte length is a multiple of 16, which doFinal needs under NoPadding;
        // any other length makes it throw IllegalBlockSizeException.
        byte[] encrypted = cipher.doFinal(toEncrypt.getBytes(UTF_8));

        return encrypted;

    }

    public static String decrypt(byte[] encryptBson, String key) {
        String rev = null;
        if (key == null){
            return null;
        }

        if (key.length() != 16){
            return null;
        }

        try{

            byte[] keybyte = null;
            keybyte = key.getBytes("UTF-8");
            SecretKeySpec skeySpec = new SecretKeySpec(keybyte, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");

            cipher.init(Cipher
                            .DECRYPT_MODE,
                    skeySpec);

            // Input whose length is not a multiple of 16 makes doFinal throw, and the catch below
            // turns that into a null result.
            byte[] tmp = cipher.doFinal(encryptBson);
            // Decoded with the platform default charset; any zero padding bytes remain as trailing
            // NUL characters.
            rev = new String(tmp);
        }
        catch(Exception e)
        {

        }

        return rev;

    }
}
