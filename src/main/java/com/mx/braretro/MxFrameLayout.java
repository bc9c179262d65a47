package com.mx.braretro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A frame whose touches an interceptor may take before they reach its children.
 */
public class MxFrameLayout extends FrameLayout {
	public interface MxTouchHook {
	}

	protected TouchInterceptor interceptor = null;

	public MxFrameLayout(Context context) {
		super(context);
	}

	public MxFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setTouchInterceptor(TouchInterceptor interceptor) {
		this.interceptor = interceptor;
	}

	/**
	 * hand a copy of an event to the children; the copy is recycled
	 */
	protected boolean processCoreEvent(MotionEvent event) {
		boolean handled = super.dispatchTouchEvent(event);
		event.recycle();
		return handled;
	}

	/**
	 * an event forwarded from outside this view (its interceptor, say) goes to the children,
	 * not through the interceptor again
	 */
	public boolean processTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}
}
