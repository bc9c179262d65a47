/*
 * Computes the MD4 digest of a string and returns it as 32 lowercase hex digits. md4 pads the
 * message and passes each 64-byte block through loadWords into a 16-word buffer. processBlock then
 * mixes that buffer into the four state words over three rounds built from transformF, transformG
 * and transformH. All of these share the static state fields and the words array: md4 sets the
 * state first and clears it after writing the digest, so one call must finish before another
 * begins.
 */
package com.mx.calnovan;

public final class Md4Util {
    /**
     * Index n holds the hex character for nibble value n.
     */
    private static final char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    // Shift amounts for the three rounds.
    private static final int S11 = 3;
    private static final int S12 = 7;
    private static final int S13 = 11;
    private static final int S14 = 19;
    private static final int S21 = 3;
    private static final int S22 = 5;
    private static final int S23 = 9;
    private static final int S24 = 13;
    private static final int S31 = 3;
    private static final int S32 = 9;
    private static final int S33 = 11;
    private static final int S34 = 15;

    // Hash state.
    private static int stateA;
    private static int stateB;
    private static int stateC;
    private static int stateD;
    private static int[] words = new int[16];

    /**
     * Rotates i left by j bits within 32 bits. Because >> sign-extends, the mask Integer.MAX_VALUE
     * >> (k - 1) has exactly j low bits set and keeps only the bits that wrapped around; for j =
     * 3, k is 29 and the mask is 7.
     */
    private static final int rotateLeft(int i, int j) {
        if (j != 0) {
            int k = 32 - j;
            i = ((i << j) & ~0) | ((i >> k) & (Integer.MAX_VALUE >> (k - 1)));
        }
        return i;
    }

    /**
     * Round-one step: for each bit, take t2 where t1 is 1 and t3 where it is 0, add t0 and the
     * message word, then rotate by p4.
     */
    private static int transformF(int t0, int t1, int t2, int t3, int idx, int p4) {
        return rotateLeft(((t1 & t2) | (~t1 & t3)) + t0 + words[idx], p4);
    }

    /**
     * Round-two step: the bitwise majority of t1, t2 and t3, plus t0, the message word and a fixed
     * round constant, rotated by p4.
     */
    private static int transformG(int t0, int t1, int t2, int t3, int idx, int p4) {
        return rotateLeft(((t1 & t2) | (t1 & t3) | (t2 & t3)) + t0 + words[idx] + 1518500249, p4);
    }

    /**
     * Round-three step: the XOR of t1, t2 and t3, plus t0, the message word and a fixed round
     * constant, rotated by p4.
     */
    private static int transformH(int t0, int t1, int t2, int t3, int idx, int p4) {
        return rotateLeft(((t1 ^ t2) ^ t3) + t0 + words[idx] + 1859775393, p4);
    }

    /**
     * Copies the block into words and runs 48 steps in which a, d, c and b take turns as the value
     * being updated. Rounds two and three visit the message words in the index orders written out
     * below.
     */
    private static void processBlock(int[] dwBuffer) {
        for (int i = 0; i < 16; i++) {
            words[i] = dwBuffer[i];
        }

        int a = stateA;
        int b = stateB;
        int c = stateC;
        int d = stateD;

        a = transformF(a, b, c, d, 0, S11);
        d = transformF(d, a, b, c, 1, S12);
        c = transformF(c, d, a, b, 2, S13);
        b = transformF(b, c, d, a, 3, S14);
        a = transformF(a, b, c, d, 4, S11);
        d = transformF(d, a, b, c, 5, S12);
        c = transformF(c, d, a, b, 6, S13);
        b = transformF(b, c, d, a, 7, S14);
        a = transformF(a, b, c, d, 8, S11);
        d = transformF(d, a, b, c, 9, S12);
        c = transformF(c, d, a, b, 10, S13);
        b = transformF(b, c, d, a, 11, S14);
        a = transformF(a, b, c, d, 12, S11);
        d = transformF(d, a, b, c, 13, S12);
        c = transformF(c, d, a, b, 14, S13);
        b = transformF(b, c, d, a, 15, S14);
        a = transformG(a, b, c, d, 0, S21);
        d = transformG(d, a, b, c, 4, S22);
        c = transformG(c, d, a, b, 8, S23);
        b = transformG(b, c, d, a, 12, S24);
        a = transformG(a, b, c, d, 1, S21);
        d = transformG(d, a, b, c, 5, S22);
        c = transformG(c, d, a, b, 9, S23);
        b = transformG(b, c, d, a, 13, S24);
        a = transformG(a, b, c, d, 2, S21);
        d = transformG(d, a, b, c, 6, S22);
        c = transformG(c, d, a, b, 10, S23);
        b = transformG(b, c, d, a, 14, S24);
        a = transformG(a, b, c, d, 3, S21);
        d = transformG(d, a, b, c, 7, S22);
        c = transformG(c, d, a, b, 11, S23);
        b = transformG(b, c, d, a, 15, S24);
        a = transformH(a, b, c, d, 0, S31);
        d = transformH(d, a, b, c, 8, S32);
        c = transformH(c, d, a, b, 4, S33);
        b = transformH(b, c, d, a, 12, S34);
        a = transformH(a, b, c, d, 2, S31);
        d = transformH(d, a, b, c, 10, S32);
        c = transformH(c, d, a, b, 6, S33);
        b = transformH(b, c, d, a, 14, S34);
        a = transformH(a, b, c, d, 1, S31);
        d = transformH(d, a, b, c, 9, S32);
        c = transformH(c, d, a, b, 5, S33);
        b = transformH(b, c, d, a, 13, S34);
        a = transformH(a, b, c, d, 3, S31);
        d = transformH(d, a, b, c, 11, S32);
        c = transformH(c, d, a, b, 7, S33);
        b = transformH(b, c, d, a, 15, S34);

        // The working values are added back onto the state from before this block, so each block
        // builds on all earlier ones.
        a += stateA;
        b += stateB;
        c += stateC;
        d += stateD;
        a &= ~0;
        b &= ~0;
        c &= ~0;
        d &= ~0;
        stateA = a;
        stateB = b;
        stateC = c;
        stateD = d;
    }

    /**
     * Packs 64 bytes starting at startPos into 16 little-endian words. The masks strip sign
     * extension from negative bytes, so bytes 01 02 03 04 become 0x04030201.
     */
    private static void loadWords(int[] words, byte[] block, int startPos) {
        for (int i = 0; i < 16; i++) {
            words[i] = (((block[i * 4 + startPos + 3] << 24) & ~0x00ffffff) | ((block[i * 4 + startPos + 2] << 16) & 0x00ff0000) | ((block[i * 4 + startPos + 1] << 8) & 0x0000ff00) | ((block[i * 4 + startPos + 0] << 0) & 0x000000ff));
        }
    }

    /**
     * Stores val as four bytes, lowest byte first.
     */
    private static void writeIntLE(byte[] buf, int pos, int val) {
        buf[pos] = (byte) ((val & (0xFF)));
        buf[pos + 1] = (byte) ((val >> 8) & 0xFF);
        buf[pos + 2] = (byte) ((val >> 16) & 0xFF);
        buf[pos + 3] = (byte) ((val >> 24) & 0xFF);
    }

    /**
     * Computes the MD4 hash of the string's bytes in the default charset.
     * 
     * @param token the string to convert.
     * @return the hash as lowercase hex.
     */
    public static String md4(String token) {
        // Uses the platform default charset, so the same text can hash differently where the
        // defaults differ.
        byte[] buff = token.getBytes();
        byte tail[] = new byte[16];
        byte block[] = new byte[128]; // 64*2

        int i = 0;
        int length = buff.length;
        int[] dwBuffer = new int[16];
        int bitCount = length * 8;

        stateA = 0x67452301;
        stateB = 0xEFCDAB89;
        stateC = 0x98BADCFE;
        stateD = 0x10325476;

        // Full 64-byte blocks are hashed directly. The loop stops at 64 or fewer bytes, so the
        // last 0 to 64 bytes always go through the padding below.
        while (length > 64) {
            loadWords(dwBuffer, buff, i);
            processBlock(dwBuffer);
            i += 64;
            length -= 64;
        }

        // Copies the leftover bytes into the 128-byte area; every position past the message reads
        // as 0.
        for (int j = 0; j < 128; j++) {
            block[j] = (j + i) < (buff.length) ? buff[i + j] : 0;
        }
        // The 0x80 marker follows the last byte. When length is at most 55, the marker and the
        // length field at offset 56 fit in one block: "abc" puts 0x80 at 3 and 24 at 56. Otherwise
        // the length goes at 120 and two blocks are hashed. Only the low 32 bits of the bit count
        // are written; the four bytes above stay zero.
        block[length] = (byte) 0x80;
        if (length <= 55) { // 计算一次
            writeIntLE(block, 56, bitCount);
            loadWords(dwBuffer, block, 0);
            processBlock(dwBuffer);
        } else { // 计算两次
            writeIntLE(block, 120, bitCount);
            loadWords(dwBuffer, block, 0);
            processBlock(dwBuffer);
            loadWords(dwBuffer, block, 64);
            processBlock(dwBuffer);
        }

        // wipe the padded message from the buffers
        for (int j = 0; j < 128; j++) {
            block[j] = 0;
        }
        // Reloading from the zeroed block also clears dwBuffer.
        loadWords(dwBuffer, block, 0);

        // The digest is the four state words, each written little-endian.
        writeIntLE(tail, 0, stateA);
        writeIntLE(tail, 4, stateB);
        writeIntLE(tail, 8, stateC);
        writeIntLE(tail, 12, stateD);

        // The state is cleared after use; the next call sets it again before hashing.
        stateA = 0;
        stateB = 0;
        stateC = 0;
        stateD = 0;

        return toHex2(tail);
    }

    /**
     * Writes two characters per byte, high nibble first, so 0xA5 becomes "a5".
     */
    private static String toHex2(byte[] b) {
        int a = 0;
        int length = b.length;
        char[] buf = new char[length * 2];

        int bit;

        for (int i = 0; i < length;) {
            bit = (b[i++]) & 0x000000F0;
            bit >>>= 4;
            buf[a++] = hexDigits[bit];
            bit = (b[i - 1]) & 0x0000000F;
            buf[a++] = hexDigits[bit];
        }

        return new String(buf);
    }
}
