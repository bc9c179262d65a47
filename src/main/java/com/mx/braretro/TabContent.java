/*
 * Contract for tab content that can render itself into a Picture.
 */
package com.mx.braretro;

import android.graphics.Picture;

public interface TabContent {
	public Picture capturePicture();
}
