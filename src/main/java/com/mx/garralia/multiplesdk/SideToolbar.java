/*
 * LinearLayout whose only added behaviour is in dispatchTouchEvent.
 */
package com.mx.garralia.multiplesdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 一个控件，当at首次在toolbar上点touch事件时，toolbar获得焦点，这样当窗口不包含parentpanle并没有焦点时也能响应事件。
 */
class SideToolbar extends LinearLayout
{
    
    public SideToolbar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SideToolbar(Context context)
    {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Focus is requested only when the toolbar does not already have it. The event is then
        // dispatched as usual, and the result is whatever LinearLayout returns.
        if (!isFocused()) requestFocus();
        return super.dispatchTouchEvent(ev);
    }
}
