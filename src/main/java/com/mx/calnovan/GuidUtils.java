/*
 * Makes a random 16-byte identifier from a version 4 UUID, high 64 bits first, big-endian.
 */
package com.mx.calnovan;

import java.nio.ByteBuffer;
import java.util.UUID;

public final class GuidUtils {

	public static byte[] newGuid() {
		UUID u = UUID.randomUUID();
		// ByteBuffer is big-endian by default, so byte 0 is the top byte of the most significant
		// half.
		return ByteBuffer.allocate(16).putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits()).array();
	}
}
