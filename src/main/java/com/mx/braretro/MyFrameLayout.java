/*
 * Logs the size a FrameLayout settles on after each measure pass and throws when either dimension
 * is zero.
 */
package com.mx.braretro;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class MyFrameLayout extends FrameLayout {
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int h = getMeasuredHeight();
        int w = getMeasuredWidth();
        Log.i("dimen", ">>>>>>> measue h:" + h + "measure w:" + w);
        // The check runs after super.onMeasure, so it sees the final size; an exact spec of 0 in
        // either direction gives 0 here and the throw aborts layout.
        if (w == 0 || h == 0) {
            throw new IllegalStateException("can't measure child..");
        }
    }

    protected MyFrameLayout(Context context) {
        super(context);
    }
}
