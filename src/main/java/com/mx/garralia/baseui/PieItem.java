/*
 * Holds one ring segment of a circular menu: its view, selection state, start and sweep angles,
 * and inner and outer radii. setGeometry stores the numbers without checking them, and setSelected
 * pushes the state to the view and the toggle listener.
 */
package com.mx.garralia.baseui;

import android.view.View;

public class PieItem {
    public ViewToggleListener listener;
    private boolean enabled;
    private boolean selected;
    private View view;
    private float start;
    private float sweep;
    private int innerRadius;
    private int outerRadius;

    public PieItem(View v) {
        view = v;
        enabled = true;
    }

    public void setOnSelectedListener(ViewToggleListener listener) {
        this.listener = listener;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The flag is stored even when the view is null, but the view and listener are only updated
     * when a view exists.
     */
    public void setSelected(boolean b) {
        selected = b;
        if (view != null) {
            view.setSelected(b);
            if (listener != null) {
                listener.onViewToggled(view, b);
            }
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public void setGeometry(float start, float sweep, int inside, int outside) {
        this.start = start;
        this.sweep = sweep;
        innerRadius = inside;
        outerRadius = outside;
    }

    public float getStart() {
        return start;
    }

    /**
     * Returns the same value as getStart.
     */
    public float getStartAngle() {
        return start;
    }

    public float getSweep() {
        return sweep;
    }

    public int getInnerRadius() {
        return innerRadius;
    }

    public int getOuterRadius() {
        return outerRadius;
    }

    public View getView() {
        return view;
    }
}
