/*
 * Posted to the layer's handler to hide the overlay, clear the fade flag and redraw the gesture
 * view.
 */
package com.mx.garralia;

import android.view.View;

/**
 * 定时隐藏
 */
final class LayerHideTask implements Runnable {
    final MainViewLayer layer;

    LayerHideTask(MainViewLayer layer) {
        this.layer = layer;
    }

    @Override
    public final void run() {
        View v = layer.getOverlayView();
        if (v != null) {
            v.setVisibility(View.INVISIBLE);
        }
        layer.layerAnimating = false;
        layer.gestureView.invalidate();
    }
}
