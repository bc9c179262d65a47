/*
 * Multi-window picker shown as a full-screen popup over an anchor view. A MultiWindowContainer
 * fills the popup, and a second one of the given height sits at its bottom holding the inflated
 * content with the draggable gallery. Callers add windows with addWindow and then call show. The
 * adapter and titles list are kept parallel by index and are read directly by the listener classes
 * in this package. Hiding or dismissing clears both, so windows must be added again before each
 * show.
 */
package com.mx.garralia.baseui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.mx.garralia.tablet.R;
import com.mx.braretro.ClientView;

import java.util.ArrayList;

public final class MultiWindowPanel {
    View contentView;
    MultiWindowCallback callback;
    MultiWindowContainer container;
    DraggableGallery gallery;
    MultiWindowAdapter adapter;
    /**
     * Parallel to the adapter's items by index; addWindow appends to both and reset clears both.
     */
    ArrayList titles = new ArrayList();
    private ViewGroup anchor;
    private Context context;
    private PopupWindow popup;

    public MultiWindowPanel(ViewGroup anchor, int height) {
        this.context = anchor.getContext();
        this.contentView = View.inflate(this.context, R.layout.multiwindow, null);
        this.anchor = anchor;
        this.container = new MultiWindowContainer(this, this.context);
        MultiWindowContainer dragLayer = new MultiWindowContainer(this, this.context);
        // A focusable popup lets the root container receive key events such as Back.
        this.popup = new PopupWindow(dragLayer, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
        // height sizes only the bottom-docked holder; the popup root fills its parent.
        FrameLayout.LayoutParams dragParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height);
        dragParams.gravity = Gravity.BOTTOM;
        dragLayer.addView(this.container, dragParams);
        dragLayer.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.mw_popup_window_bg));
        this.popup.setOnDismissListener(new MultiWindowDismissListener(this));

        this.gallery = (DraggableGallery) this.contentView.findViewById(R.id.gallery);
        this.adapter = new MultiWindowAdapter(this, this.context);
        this.gallery.setAdapter(this.adapter);
        this.gallery.setOnItemClickListener(new MultiWindowItemClickListener(this));
        this.gallery.setDragListener(new MultiWindowDeleteCallback(this));

        int contentHeight = context.getResources().getDimensionPixelOffset(R.dimen.mw_content_height);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, contentHeight);
        params.gravity = Gravity.TOP;
        View view = contentView;
        // The content sits at the top of the holder at a fixed dimension-resource height.
        this.container.removeAllViews();
        this.container.addView(view, params);
    }

    /**
     * 添加一个主/子页面
     * 
     * @param clientView 需要添加的view
     * @param title 标题
     */
    public final void addWindow(ClientView clientView, String title) {
        this.adapter.add(clientView);
        this.titles.add(title);
    }

    /**
     * 设置多窗口面板的回调接口
     * 
     * @param aCallback
     */
    public final void setCallback(MultiWindowCallback aCallback) {
        this.callback = aCallback;
    }

    /**
     * 重置
     */
    final void reset() {
        this.gallery.stopDrag();
        this.adapter.clear();
        this.titles.clear();
    }

    public final void selectItem(int index) {
        if (this.gallery != null) this.gallery.setSelection(index, true);
    }

    public final void hide() {
        if (this.popup.isShowing()) {
            // Stops the delete-tip animation that show started before dismissing.
            View tip = this.contentView.findViewById(R.id.mw_delete_tip);
            final AnimationDrawable stop = (AnimationDrawable) tip.getBackground();
            stop.stop();
            this.popup.dismiss();
            this.reset();
        }
    }

    public final boolean isShowing() {
        return this.popup.isShowing();
    }

    /**
     * 显示
     */
    public final void show() {
        // getCount includes the plus tile, so this passes even with no windows added, and the
        // panel then opens with only the plus tile.
        if (this.adapter.getCount() > 0) {
            if (!popup.isShowing()) {
                // Refreshes the gallery for windows added since the last show.
                this.adapter.notifyDataSetChanged();
                this.popup.showAtLocation(this.anchor, Gravity.BOTTOM, 0, 0);
                ImageView tip = (ImageView) this.contentView.findViewById(R.id.mw_delete_tip);
                final AnimationDrawable startUp = (AnimationDrawable) tip.getBackground();
                // Posted instead of started here, so the animation begins on a later pass of the
                // tip view's queue, after the popup has been shown.
                tip.post(new AnimationStarter(this, startUp));
            }
        }
    }
}
