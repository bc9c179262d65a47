package com.mx.garralia;

import java.util.List;

/**
 * 手势序列监听
 */
public class GestureSequenceListener {
    /**
     * Called with the detected sequence of touch gesture directions.
     *
     * @param sequence the touch gesture directions as integers
     */
    public void onSequence(List sequence) {
    }

}
