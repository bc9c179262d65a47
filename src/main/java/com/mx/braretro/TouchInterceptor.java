/*
 * Interceptor whose onInterceptTouchEvent always returns false. The class and method are not
 * final, so a subclass can replace that answer.
 */
package com.mx.braretro;

import android.view.MotionEvent;

public class TouchInterceptor {
	
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}	
}
