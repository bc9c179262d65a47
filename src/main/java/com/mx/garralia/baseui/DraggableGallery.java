/*
 * Gallery whose selected item can be dragged upward out of the strip into a delete zone. A DOWN
 * records the start point; an upward, mostly vertical MOVE over the selected item starts a drag,
 * which asks that item, as a DragSource, for a DragView and adds it as a window overlay. Later
 * MOVEs place the overlay, switch the delete-zone styling and tell the ValueListener whether a
 * drop would delete. UP removes the overlay through stopDrag and, inside the zone, reports the
 * selected position with setIndex.
 */
package com.mx.garralia.baseui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garralia.AppConfig;
import com.mx.garralia.tablet.R;

public class DraggableGallery extends Gallery {


    private DragView dragView;
    private DragSource dragSource;
    /**
     * Set during each upward MOVE of a drag and read on UP to decide whether the drop deletes.
     */
    private boolean inDeleteZone;
    private WindowManager windowManager;
    private boolean isDragging;
    private int deleteTipHeight;
    private ValueListener dragListener;
    /**
     * Screen y of the gallery's top; 0 means not yet measured.
     */
    private int galleryTopY;
    int startRawY = 0;
    int startRawX = 0;
    boolean dragStarted = false;
    int selectedViewX, selectedViewY;

    public DraggableGallery(Context context) {
        super(context);
        initView();
    }

    public DraggableGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public DraggableGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        deleteTipHeight = (int) getResources().getDimension(R.dimen.mw_delete_tip_hight);
        this.setOnItemLongClickListener(new GalleryLongClickListener(this));
    }

    public final void setDragListener(ValueListener l) {
        dragListener = l;
    }

    /**
     * Ignored while an overlay already exists, so a second start cannot add a second window; dragX
     * and dragY are screen coordinates.
     */
    final void startDrag(DragSource dragSource, int dragX, int dragY) {

        if (dragView == null) {
            isDragging = true;
            this.dragSource = dragSource;
            this.dragView = dragSource.getDragView();
            this.dragView.setPosition(dragX, dragY);
            windowManager.addView(this.dragView, this.dragView.getLayoutParams());
        }
    }


    /**
     * Does nothing without an active overlay; the listener is told no deletion is pending, and
     * onDragEnd restores the source item before the window is removed.
     */
    public final void stopDrag() {

        if (dragView != null) {

            dragListener.setActive(false);
            isDragging = false;
            dragSource.onDragEnd();
            windowManager.removeView(dragView);
            dragView = null;
            dragSource = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean consumed = true;

        // Measured on the first touch: the selected item's screen position, with y raised by the
        // delete-tip height, becomes the overlay's start, and the gallery's top bounds the delete
        // zone. If the gallery sits at screen y 0 this repeats on every event.
        if (galleryTopY == 0) {
            int location[] = new int[2];
            getSelectedView().getLocationOnScreen(location);
            selectedViewX = location[0];
            selectedViewY = location[1] - deleteTipHeight;

            int nn[] = new int[2];
            getLocationOnScreen(nn);
            galleryTopY = nn[1];
        }

        final int action = ev.getAction();
        int rawX = (int) ev.getRawX();
        int rawY = (int) ev.getRawY();

        switch (action) {
            case MotionEvent.ACTION_UP: {

                dragStarted = false;
                if (isDragging) {

                    stopDrag();
                    // The index is reported after stopDrag, so the listener learns of the deletion
                    // only once the overlay is gone.
                    if (inDeleteZone) {
                        if (dragListener != null) {
                            dragListener.setIndex(this.getSelectedItemPosition());
                        }
                    }
                    // Returning here keeps the UP from the Gallery.
                    return true;
                }
            }
            break;
            case MotionEvent.ACTION_DOWN:
                startRawY = rawY;
                startRawX = rawX;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragStarted) {
                    if (isDragging) {
                        if (rawY < startRawY) {
                            int x = selectedViewX;
                            // The overlay moves exactly as far as the finger: with startRawY 500,
                            // selectedViewY 400 and rawY 450, y becomes 350. Only moves above the
                            // start point are applied, and x stays at the item's column.
                            int y = rawY - (startRawY - selectedViewY);
                            // Hides the original item while its copy is dragged.
                            dragSource.reset();
                            dragView.setPosition(x, y);
                            // Deletion is armed once the overlay's top is more than one tip height
                            // above the gallery top.
                            boolean inDeletable = (y < (galleryTopY - deleteTipHeight));
                            if (inDeletable) {
                                inDeleteZone = true;
                                dragView.findViewById(R.id.mw_content).setBackgroundResource(
                                        R.drawable.mw_default_item_bg_selected_delete);
                                dragView.findViewById(R.id.delete_tip).setVisibility(View.VISIBLE);
                                dragListener.setActive(true);
                                if (AppConfig.sdkInt > 13) {
                                    {
                                        // When the dimension resource gives 0, the tip's measured
                                        // height is used instead.
                                        if (deleteTipHeight == 0) {
                                            deleteTipHeight = dragView.findViewById(R.id.delete_tip).getHeight();
                                        }
                                        // fade the dragged item out the further it is dragged into the delete zone
                                        boolean decreaseAlpha = (y < galleryTopY - deleteTipHeight * 3 / 2);
                                        if (decreaseAlpha) {
                                            // Fading starts 1.5 tip heights above the gallery top
                                            // and loses two alpha steps per pixel, floored at 20:
                                            // with galleryTopY 300 and tip height 40 the start is
                                            // 240, y 200 gives 175, and y 100 would go negative,
                                            // so 20 is used.
                                            int alpha = 255 - (galleryTopY - deleteTipHeight * 3 / 2 - y) * 2;
                                            alpha = (alpha <= 0) ? 20 : alpha;
                                            ((ImageView) dragView.getChildAt(0).findViewById(R.id.delete_tip)).getBackground()
                                                    .setAlpha(alpha);
                                            ((ImageView) dragView.getChildAt(0).findViewById(R.id.mw_snapshot)).setAlpha(alpha);
                                            dragView.getChildAt(0).findViewById(R.id.mw_content).getBackground().setAlpha(alpha);
                                            ((TextView) dragView.getChildAt(0).findViewById(R.id.mw_title))
                                                    .setTextColor(Color.argb(alpha, 0, 0, 0));
                                        } else {
                                            ((ImageView) dragView.getChildAt(0).findViewById(R.id.delete_tip)).getBackground()
                                                    .setAlpha(255);
                                            ((ImageView) dragView.getChildAt(0).findViewById(R.id.mw_snapshot)).setAlpha(255);
                                            dragView.getChildAt(0).findViewById(R.id.mw_content).getBackground().setAlpha(255);
                                            ((TextView) dragView.getChildAt(0).findViewById(R.id.mw_title)).setTextColor(Color.argb(
                                                    255, 0, 0, 0));
                                        }
                                    }
                                }

                            } else {
                                inDeleteZone = false;
                                dragListener.setActive(false);
                                dragView.findViewById(R.id.mw_content).setBackgroundResource(
                                        R.drawable.mw_default_item_bg_selected);
                                dragView.findViewById(R.id.delete_tip).setVisibility(View.INVISIBLE);
                            }

                            // The new position and styling only reach the screen through this
                            // call.
                            windowManager.updateViewLayout(dragView, dragView.getLayoutParams());
                        }

                        // While dragging, the event is turned into a cancel before it reaches the
                        // Gallery, so the strip neither scrolls nor selects under the drag.
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                    }

                    break;
                }

                // A drag starts only when the finger has moved up and more vertically than
                // sideways, e.g. up 30 and right 10; a sideways swipe goes on to the Gallery.
                boolean isVertical = Math.abs(startRawY - rawY) > Math.abs(startRawX - rawX);
                if ((startRawY - rawY) > 0 && isVertical) {
                    if (isPointOnDraggableItem((int) ev.getX(), (int) ev.getY())) {
                        dragStarted = true;
                        startDrag((DragSource) getSelectedView(), selectedViewX, selectedViewY);
                        // The starting MOVE is consumed and not passed to the Gallery.
                        return true;
                    }
                }

                break;

        }
        consumed = super.onTouchEvent(ev);

        return consumed;
    }


    final Rect hitRect = new Rect();

    /**
     * Checks only the first child whose hit rectangle holds the point: it qualifies when it is the
     * selected view, is a DragSource and is not the adapter's last item, so the last entry can
     * never be dragged.
     */
    private boolean isPointOnDraggableItem(int x, int y) {
        View child = null;
        Rect frame = hitRect;
        for (int i = 0; i < getChildCount(); i++) {
            child = getChildAt(i);
            child.getHitRect(frame);
            if (frame.contains(x, y)) {
                if (child == getSelectedView() && getSelectedItemPosition() != getCount() - 1 && (child instanceof DragSource)) {

                    return true;
                }
                return false;
            }
        }
        return false;
    }


}
