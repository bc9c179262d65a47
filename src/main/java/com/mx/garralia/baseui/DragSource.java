/*
 * Implemented by draggable items: gives a drag view, resets, hears drag end.
 */
package com.mx.garralia.baseui;

public interface DragSource {

    public void reset();

    public DragView getDragView();

    public void onDragEnd();
}
