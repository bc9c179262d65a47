package com.mx.garralia.baseui;

import android.view.View;

/**
 * View visibility change lisener
 *
 */
public interface ViewToggleListener {

    /**
     * view visibility changed
     *
     * @param view    target view
     * @param visible target visibility
     */
    public void onViewToggled(View view, boolean visible);

}
