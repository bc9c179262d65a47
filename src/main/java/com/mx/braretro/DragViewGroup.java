/*
 * LinearLayout subclass whose only constructor is protected and passes a null Context.
 */
package com.mx.braretro;

import android.widget.LinearLayout;

public class DragViewGroup extends LinearLayout {
    
    protected DragViewGroup() {
        super(null);
    }
}
