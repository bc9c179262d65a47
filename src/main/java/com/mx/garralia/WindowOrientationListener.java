package com.mx.garralia;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Tells which way the device is held, as a rotation (0 upright, 1 and 3 on its side,
 * 2 upside down), from the orientation sensor while enabled.
 */
public abstract class WindowOrientationListener {
	private final OrientationEventListener sensorListener;

	public WindowOrientationListener(Context context) {
		sensorListener = new OrientationEventListener(context) {
			@Override
			public void onOrientationChanged(int degrees) {
				if (degrees != ORIENTATION_UNKNOWN) {
					WindowOrientationListener.this.onOrientationChanged(((degrees + 45) / 90) % 4);
				}
			}
		};
	}

	public void enable() {
		sensorListener.enable();
	}

	public void disable() {
		sensorListener.disable();
	}

	public abstract void onOrientationChanged(int rotation);
}
