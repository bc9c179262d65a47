/*
 * Abstract FrameLayout base offering the three standard view constructors; the attribute-set
 * constructor delegates with a default style of 0.
 */
package com.sytadex.go.launcherex.gowidget.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * GoWidget顶级Frame布局
 * 
 */
public abstract class GoWidgetFrame extends FrameLayout {

	public GoWidgetFrame(Context context) {
		super(context);
	}

	public GoWidgetFrame(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public GoWidgetFrame(Context context, AttributeSet attrs, int defStyles) {
		super(context, attrs, defStyles);
	}

}
