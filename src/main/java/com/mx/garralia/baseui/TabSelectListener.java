package com.mx.garralia.baseui;

/**
 * Tab click callback
 *
 */
interface TabSelectListener {

    /**
     * called when tab is selected
     *
     * @param index target index
     */
    public void onTabSelected(int index);

}
