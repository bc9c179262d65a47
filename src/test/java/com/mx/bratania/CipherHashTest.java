package com.mx.bratania;

import static org.junit.Assert.assertEquals;

import com.mx.calnovan.Md4Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CipherHashTest {
	@Test
	public void hashesMatchKnownVectors() {
		// Each result must be 32 lowercase hex characters; the MD5 line checks the same formatting
		// in PasswordChecker.
		assertEquals("31d6cfe0d16ae931b73c59d7e0c089c0", Md4Util.md4(""));
		assertEquals("a448017aaf21d8525fc10ae87aa6729d", Md4Util.md4("abc"));
		assertEquals("d79e1c308aa5bbcdeea8ed63df412da9", Md4Util.md4("abcdefghijklmnopqrstuvwxyz"));
		assertEquals("9098b617171e5464c43a69093fed6963", PasswordChecker.md5Hex("abc".getBytes()));
	}

	@Test
	public void aesDecryptsWhatItEncrypts() throws Exception {
		byte[] enc = AesCipher.encrypt("{\"user\":\"a@b.c\"}", "AES_KEY_16_BYTES");
		// String.trim drops every character up to U+0020, which includes the NUL bytes that fill
		// the last block.
		assertEquals("{\"user\":\"a@b.c\"}", AesCipher.decrypt(enc, "AES_KEY_16_BYTES").trim()); // zero-padded blocks
		// This JSON is 13 characters but 17 UTF-8 bytes, so it needs two 16-byte blocks, not one.
		enc = AesCipher.encrypt("{\"user\":\"张三\"}", "AES_KEY_16_BYTES"); // blocks are counted in UTF-8 bytes
		assertEquals("{\"user\":\"张三\"}", AesCipher.decrypt(enc, "AES_KEY_16_BYTES").trim());
	}

	@Test
	public void passwordCheckerCodes() {
		// An empty pair gets its own code, and a null user name is accepted without throwing.
		assertEquals(12, PasswordChecker.getInputStatusCode("", ""));
		assertEquals(10, PasswordChecker.getInputStatusCode(null, "pw"));
		assertEquals(11, PasswordChecker.getInputStatusCode("13800000000", ""));
		assertEquals(47, PasswordChecker.getInputStatusCode("13800000000", "pw"));
	}
}
