package com.mx.garralia.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A horizontal progress bar of a page being loaded.
 */
public class ProgressBar extends android.widget.ProgressBar {

	public ProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		setMax(100);
	}

	public void setProgressValue(int value) {
		setProgress(value);
	}
}
