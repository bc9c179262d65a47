/*
 * Root layout of the login screen that reports a height decrease to one registered callback as
 * event 3.
 */
package com.mx.garralia.account;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 登录界面的根布局: 软键盘弹出(高度变小)时通知监听者
 */
public class KeyboardLayout extends LinearLayout {
	private IntCallback listener;

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEventListener(IntCallback listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldh > 0 skips the first layout, where the old height is 0, and only shrinking reports,
		// so the keyboard hiding sends nothing.
		if (listener != null && oldh > 0 && h < oldh) {
			listener.onEvent(3);
		}
	}
}
