package com.mx.calnovan;

public final class BitUtils {

	/** The index of the lowest set bit. */
	public static int indexOfBit(int flag) {
		return Integer.numberOfTrailingZeros(flag);
	}
}
