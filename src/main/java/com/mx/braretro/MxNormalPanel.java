/*
 * Panel inflated from a layout with left, center and right sections, chosen by index 0, 1 and 2.
 * Views added through addToPanel get a PanelClickListener that forwards clicks, with the id given
 * when they were added, to the CommandHandler passed to the constructor. Views added through
 * addToCenterPanel get no click handler.
 */
package com.mx.braretro;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.mx.garralia.tablet.R;

public class MxNormalPanel extends LinearLayout {
    private ViewGroup leftPanel;
    private ViewGroup centerPanel;
    private ViewGroup rightPanel;
    CommandHandler commandListener;

    public MxNormalPanel(Context context, CommandHandler listener) {
        super(context);

        View view = View.inflate(context, R.layout.mx_normal_panel, null);
        leftPanel = (ViewGroup) view.findViewById(R.id.mx_left_panel);
        centerPanel = (ViewGroup) view.findViewById(R.id.mx_center_panel);
        rightPanel = (ViewGroup) view.findViewById(R.id.mx_right_panel);

        commandListener = listener;

        // The inflated layout fills this panel in both directions.
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }

    public final void addToPanel(View view, ViewGroup.LayoutParams lp, int panel, int id) {
        ViewGroup p = getPanel(panel);
        p.addView(view, lp);

        // The handler gets the id passed here, not the view's own id.
        view.setOnClickListener(new PanelClickListener(this, id));
    }

    /**
     * id is used both as the view id and as the image resource, so it must be a drawable resource
     * id.
     */
    public final ImageButton createButton(int id) {
        ImageButton leftButton = new ImageButton(getContext());
        leftButton.setId(id);
        leftButton.setImageResource(id);
        leftButton.setBackgroundResource(R.drawable.tb_btn_bg);

        return leftButton;
    }

    public final void addToCenterPanel(View view, ViewGroup.LayoutParams lp) {
        ViewGroup panel = getPanel(1);
        panel.addView(view, lp);
    }

    private ViewGroup getPanel(int panel) {
        ViewGroup p = null;
        if (panel == 0) {
            p = leftPanel;
        } else if (panel == 1) {
            p = centerPanel;
        } else if (panel == 2) {
            p = rightPanel;
        } else {
            // Any index outside 0 to 2 throws.
            throw new IllegalStateException("it's not support");
        }

        return p;
    }

    /**
     * State 0 dims the button to alpha 100 and disables it without hiding it. State 1 shows it
     * fully opaque and enabled. Any other value changes nothing.
     */
    public static void setButtonState(ImageButton button, int state) {
        if (state == 0) {
            button.setAlpha(100);
            button.setEnabled(false);
            button.setFocusable(false);
        } else if (state == 1) {
            button.setVisibility(VISIBLE);
            button.setAlpha(255);
            button.setFocusable(true);
            button.setEnabled(true);
        }
    }
}
