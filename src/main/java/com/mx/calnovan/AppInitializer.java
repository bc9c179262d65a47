package com.mx.calnovan;

public final class AppInitializer {

	/** Nothing to prepare before the application's first class loads. */
	public static void init() {
	}
}
