package com.gfan.demo;

/**
 * Stand-in for the Gfan market SDK's TEA cipher (com.gfan.demo.TEA), which no registry serves.
 * Tiny Encryption Algorithm (Wheeler/Needham): 64-bit blocks, 128-bit key, 32 cycles,
 * big-endian words, blocks enciphered one by one; the data is padded to whole blocks
 * PKCS#5-style (1..8 bytes, each holding the pad length), removed again on decryption.
 */
public class TEA {

	private static final int DELTA = 0x9E3779B9;
	private static final int CYCLES = 32;

	public byte[] encrypt(byte[] data, byte[] key) {
		int[] k = keyWords(key);
		int pad = 8 - data.length % 8;
		byte[] out = new byte[data.length + pad];
		System.arraycopy(data, 0, out, 0, data.length);
		for (int i = data.length; i < out.length; i++) {
			out[i] = (byte) pad;
		}
		for (int off = 0; off < out.length; off += 8) {
			int v0 = getInt(out, off), v1 = getInt(out, off + 4), sum = 0;
			for (int i = 0; i < CYCLES; i++) {
				sum += DELTA;
				v0 += ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
				v1 += ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
			}
			putInt(out, off, v0);
			putInt(out, off + 4, v1);
		}
		return out;
	}

	public byte[] decrypt(byte[] data, byte[] key) {
		if (data == null || data.length == 0 || data.length % 8 != 0) {
			return null;
		}
		int[] k = keyWords(key);
		byte[] buf = data.clone();
		for (int off = 0; off < buf.length; off += 8) {
			int v0 = getInt(buf, off), v1 = getInt(buf, off + 4), sum = DELTA * CYCLES;
			for (int i = 0; i < CYCLES; i++) {
				v1 -= ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
				v0 -= ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
				sum -= DELTA;
			}
			putInt(buf, off, v0);
			putInt(buf, off + 4, v1);
		}
		int pad = buf[buf.length - 1];
		if (pad < 1 || pad > 8) {
			return null;
		}
		byte[] out = new byte[buf.length - pad];
		System.arraycopy(buf, 0, out, 0, out.length);
		return out;
	}

	private static int[] keyWords(byte[] key) {
		byte[] k = new byte[16];
		System.arraycopy(key, 0, k, 0, Math.min(16, key.length));
		return new int[] { getInt(k, 0), getInt(k, 4), getInt(k, 8), getInt(k, 12) };
	}

	private static int getInt(byte[] b, int off) {
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	private static void putInt(byte[] b, int off, int v) {
		b[off] = (byte) (v >>> 24);
		b[off + 1] = (byte) (v >>> 16);
		b[off + 2] = (byte) (v >>> 8);
		b[off + 3] = (byte) v;
	}
}
