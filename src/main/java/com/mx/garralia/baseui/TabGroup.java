package com.mx.garralia.baseui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 可横向滚动的tab容器,TabPanel的左侧部分
 */
public class TabGroup extends HorizontalScrollView {

	public TabGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
	}
}
