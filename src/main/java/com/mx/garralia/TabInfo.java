/*
 * Records a tab's index and whether it is selected.
 */
package com.mx.garralia;

class TabInfo {
    public boolean isSelected;
    public int index;
}
