package com.mx.garralia.baseui;

import android.view.View;

/**
 * A view predicate; implementations return true for a matching view.
 */
public interface ViewTest {

    /**
     * 测试View是否符合条件
     *
     * @param view view to test
     * @return true match
     */
    public boolean test(View view);

}
