/*
 * A GridView that sizes itself to all its rows instead of scrolling.
 */
package com.mx.garralia.baseui;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

final class MenuGridView extends GridView {
    final MainMenuPanel panel;

    MenuGridView(MainMenuPanel panel, Context context) {
        super(context);
        this.panel = panel;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度按内容展开，不滚动
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }
}
