/*
 * Horizontal tool bar of skinned image buttons, each forwarding clicks through a
 * ToolBarClickListener to a CommandHandler with a command id. Each constructor runs init, which
 * registers the bar for the skin broadcast. Each broadcast repaints the bar and every button
 * background from SkinManager. needsRefresh marks the bar as changed after replaceButton or
 * resetButtons until clearDirty is called; adding buttons does not set it.
 */
package com.mx.braretro;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.mx.garralia.AppConfig;
import com.mx.garralia.skin.MxImageButton;
import com.mx.garralia.tablet.R;

public class MxToolBar extends LinearLayout implements ActionReceiver {
    /**
     * Starts true, so the first isDirty call reports a change.
     */
    protected boolean needsRefresh = true;

    public MxToolBar(Context context) {
        super(context);
        init();
    }

    public MxToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        refreshSkin();

        BroadcastManager.getInstance().register("skin_broadcast", this);

        this.setOnLongClickListener(null);
    }

    public final void addButton(int id, int resid, CommandHandler handler) {
        // Uses weight 1 and a wrap-content width.
        addButtonWeighted(id, resid, handler, 1, LayoutParams.WRAP_CONTENT);
    }

    public final void addButton(int id, int resid, CommandHandler handler, int weight, int width) {
        addButtonWeighted(id, resid, handler, weight, width);
    }

    public final void addButtonWeighted(int id, int resid, CommandHandler handler, float weigt, int width) {
        // Each button fills the bar's height, and its weight shares out the leftover width among
        // the buttons.
        LayoutParams lp = new LayoutParams(width, LayoutParams.FILL_PARENT);
        lp.weight = weigt;

        MxImageButton btn = new MxImageButton(getContext(), resid);
        // resid is given both to the button and to SkinManager for the image, and the background
        // comes from the skin.
        btn.setImageDrawable(SkinManager.getInstance().getDrawable(resid));
        btn.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tb_btn_bg));

        btn.setOnClickListener(new ToolBarClickListener(this, handler, id));

        addView(btn, lp);
    }
    
    public final void replaceButton(int btnIndex, int id, int resid, CommandHandler handler) {
        // The cast expects each child to be an MxImageButton; an index past the end gives null.
        MxImageButton button = (MxImageButton)getChildAt(btnIndex);
        if(button == null){
            // A missing button throws only when primaryFlag is set; otherwise the call does
            // nothing.
            if (AppConfig.getInstance().primaryFlag) {
                throw new IllegalStateException("invalid button index:" + btnIndex);
            }
        } else {
            button.setImageDrawable(SkinManager.getInstance().getDrawable(resid));
            button.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tb_btn_bg));

            button.setOnClickListener(new ToolBarClickListener(this, handler, id));
            button.setIconId(resid);
            needsRefresh = true;
        }
    }

    // state: 0 = invisible, 1 = visible, 2 = shadowed, 3 = enabled, 4 = gone
    public final void setButtonState(int btnIndex, int state) {
        // Out-of-range indexes are ignored. State 2 leaves visibility as it is, and state 3 also
        // restores full alpha.
        ImageButton button = (ImageButton) this.getChildAt(btnIndex);
        if (button != null) {
            if (0 == state) {
                button.setVisibility(View.INVISIBLE);
            } else if (1 == state) {
                button.setVisibility(View.VISIBLE);
            } else if (2 == state) {
                button.setAlpha(100);
                button.setEnabled(false);
                button.setFocusable(false);
            } else if (3 == state) {
                button.setVisibility(View.VISIBLE);
                button.setAlpha(255);
                button.setFocusable(true);
                button.setEnabled(true);
            } else if (4 == state) {
                button.setVisibility(View.GONE);
            }
        }
    }

    public final boolean isDirty() {
        return needsRefresh;
    }

    public final void clearDirty() {
        needsRefresh = false;
    }

    /**
     * Removes every button and marks the bar dirty.
     */
    public final void resetButtons() {
        this.removeAllViews();
        needsRefresh = true;
    }

    public void onReceiveAction(Context context, Intent intent) {
        // Every delivered action refreshes the skin, since the action is not checked.
        refreshSkin();
    }

    private void refreshSkin() {
        this.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tb_bg));
        
        // Only the backgrounds are reset here; button images keep their current drawables.
        for (int i = 0; i < this.getChildCount(); i++) {
            this.getChildAt(i).setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tb_btn_bg));
        }
    }
}
