/*
 * Grid view that lets the user drag one cell onto another and then swaps the two rows' stored
 * positions. onInterceptTouchEvent records the pressed cell and its offsets on each press. Once
 * dragging is set by startDragging, onTouchEvent moves the floating ImageView created by
 * showDragView, highlights the hovered cell, scrolls at the edges, and on release writes the
 * swapped positions through TabPositionStore before reloading through TabSyncManager. The
 * cancelled flag is set when an optional popup is still showing at release; while it is set, the
 * next touches only dismiss that popup.
 */
package com.mx.garralia.navigation;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import com.mx.calnovan.Logger;

public class DragGridViewTablet10
  extends GridView
{
  ImageView dragView;
  private int dragOffsetX;
  private int dragOffsetY;
  private int downRawX;
  private int downRawY;
  private boolean cancelled = false;
  boolean dragging;
  private int dragItemHeight;
  DragCallback dragCallback;
  private SwapPolicy swapPolicy;
  PopupFactory popupFactory;
  PopupWindow popupWindow;
  private int dragThreshold;
  WindowManager windowManager;
  WindowManager.LayoutParams windowParams;
  private int hoverPosition;
  int targetPosition;
  private int touchOffsetX;
  private int touchOffsetY;
  private int lastHoverPosition;
  private int startPosition;
  private DragScrollListener scrollCallback;
  private String tag = "DragGridView";

  // Replaces any floating drag image with a new one showing the given bitmap at the given screen position.
  static void showDragView(DragGridViewTablet10 tablet, Bitmap bitmap, int x, int y) {
    // Only one floating image exists at a time, because any earlier one is removed before the new
    // one is added.
    tablet.removeDragView();
    tablet.windowParams = new WindowManager.LayoutParams();
    // 51 is Gravity.TOP | Gravity.LEFT, so x and y are measured from the screen's top-left corner.
    tablet.windowParams.gravity = 51;
    tablet.windowParams.x = x;
    tablet.windowParams.y = y;
    // -2 is WRAP_CONTENT, which sizes the window to the bitmap.
    tablet.windowParams.width = -2;
    tablet.windowParams.height = -2;
    // 408 combines FLAG_NOT_FOCUSABLE, FLAG_NOT_TOUCHABLE, FLAG_KEEP_SCREEN_ON and
    // FLAG_LAYOUT_IN_SCREEN, so the image never takes touches away from the grid; -3 below is
    // PixelFormat.TRANSLUCENT.
    tablet.windowParams.flags = 408;
    tablet.windowParams.format = -3;
    tablet.windowParams.windowAnimations = 0;
    ImageView view = new ImageView(tablet.getContext());
    view.setImageBitmap(bitmap);
    tablet.windowManager = (WindowManager) tablet.getContext().getSystemService("window");
    tablet.windowManager.addView(view, tablet.windowParams);
    tablet.dragView = view;
  }

  /**
   * Sets the flag that onTouchEvent checks before it handles moves and drops; returning true lets
   * this serve as a consumed long-click result.
   */
  static boolean startDragging(DragGridViewTablet10 tablet) {
    tablet.dragging = true;
    return true;
  }
  
  public DragGridViewTablet10(Context context) {
// This constructor installs no long-click listener and leaves dragThreshold at 0, so any movement
// at all dismisses the popup.
super(context);
}

public DragGridViewTablet10(Context context, AttributeSet attrs) {
super(context, attrs);
    setOnItemLongClickListener(new LongClickStartListener(this));
    Resources m = getResources();
    DisplayMetrics d = m.getDisplayMetrics();
        // The threshold is 30 dp in pixels, for example 60 px at density 2.0.
        dragThreshold = (int) (30.0F * d.density);
}

/**
 * On a press over a cell this records the start position and offsets but still returns false, so
 * children keep receiving the gesture. While cancelled is set, every event is intercepted so that
 * onTouchEvent can dismiss the popup.
 */
@Override
  public boolean onInterceptTouchEvent(MotionEvent  motionEvent) {
    boolean handled;
    handled = false;
    if(!cancelled){
        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            downRawX = (int) motionEvent.getRawX();
            downRawY = (int) motionEvent.getRawY();
            startPosition = targetPosition = pointToPosition(x, y);
            if(targetPosition == -1){
                handled = super.onInterceptTouchEvent(motionEvent);
            }else{
                lastHoverPosition = targetPosition;
                // Children exist only for visible positions, so the adapter position is shifted by
                // the first visible one.
                View childAt = getChildAt(targetPosition - getFirstVisiblePosition());
                touchOffsetX = x -  childAt.getLeft();
                touchOffsetY = y - childAt.getTop();
                // dragOffset reduces to the raw coordinate minus the local one, which is the
                // grid's screen origin. Example: with the grid at screen x 100, a touch at local x
                // 250 (raw 350) in a cell whose left is 200 gives touchOffsetX 50 and dragOffsetX
                // 100.
                dragOffsetX = (int)(motionEvent.getRawX() - (float)touchOffsetX - childAt.getLeft());
                dragOffsetY = (int)(motionEvent.getRawY() - (float)touchOffsetY - childAt.getTop());
                dragItemHeight = childAt.getHeight();
            }
        } else{
            handled = super.onInterceptTouchEvent(motionEvent);
        }
    } else{
        handled = true;
    }
    return handled;
}

@Override
  public boolean onTouchEvent(MotionEvent  motionEvent) {
    boolean handled;
    handled = false;
    if(cancelled){
        dismissPopup();
        handled = true;
    } else if(motionEvent.getPointerCount() >= 2 && dragging){
        cancelDrag();
        handled = true;
    } else if(dragging && dragView != null && targetPosition != -1){
            int action = motionEvent.getAction();
            int rawX = (int) motionEvent.getRawX() - dragOffsetX;
            int rawY = (int) motionEvent.getRawY();
            // Action 1 is ACTION_UP and 2 is ACTION_MOVE. rawX is already in grid coordinates
            // here, while rawY is converted only later, for the drop.
            switch(action){
            case 1:
                // A popup still showing at release sets cancelled, so the next touch only
                // dismisses it.
                if(popupWindow != null &&  popupWindow.isShowing())
                    cancelled = true;
                removeDragView();
                int dropY = rawY - dragOffsetY;
                int dropPosition = pointToPosition(rawX, dropY);
                if(dropPosition == -1) {
                    // Dropped outside any cell: snap to the first or the last movable item.
                    int  lastIndex = this.getChildCount() - 2;
                    // If neither branch below matches, dropPosition stays -1 and the check that
                    // follows skips the swap.
                    if(dropY < this.getChildAt(0).getTop()) {
                        dropPosition = 0;
                    } else if(dropY > this.getChildAt(lastIndex).getBottom() || dropY > this.getChildAt(lastIndex).getTop() && rawX > this.getChildAt(lastIndex).getRight()) {
                        dropPosition = this.getAdapter().getCount() - 2;
                    }
                }
                targetPosition = dropPosition;
                // Swaps only between two different positions and never onto the last adapter item;
                // for example, with 10 items, drops on 0 through 8 qualify.
                if(targetPosition != startPosition && targetPosition >= 0 && targetPosition < this.getAdapter().getCount() - 1) {
                    // A swap policy can veto the swap; the drag still ends and the callback still
                    // fires.
                    if(this.swapPolicy != null && this.swapPolicy.interceptSwap()) {
                        this.dragging = false;
                        if(this.dragCallback != null) {
                            this.dragCallback.onDragEnd();
                        }

                        return true;
                    }

                    Adapter adapter = this.getAdapter();
                    // Adapter items must be Cursors with title, _id and position columns.
                    Cursor srcCursor = (Cursor)adapter.getItem(startPosition);
                    String srcTitle = srcCursor.getString(srcCursor.getColumnIndex("title"));
                    int srcId = srcCursor.getInt(srcCursor.getColumnIndex("_id"));
                    int srcDbPosition = srcCursor.getInt(srcCursor.getColumnIndex("position"));
                    Cursor dstCursor = (Cursor)adapter.getItem(targetPosition);
                    String dstTitle = dstCursor.getString(dstCursor.getColumnIndex("title"));
                    int dstId = dstCursor.getInt(dstCursor.getColumnIndex("_id"));
                    int dstDbPosition = dstCursor.getInt(dstCursor.getColumnIndex("position"));
                    String logTag = this.tag;
                    Logger.debug();
                    // Swap the stored positions of the two items.
                    ContentValues srcValues = new ContentValues();
                    // Each row takes the other's stored position, so a source at 3 and a target at
                    // 7 become 7 and 3.
                    srcValues.put("position", Integer.valueOf(dstDbPosition));
                    TabPositionStore.updateItem(srcValues, srcId);
                    ContentValues dstValues = new ContentValues();
                    dstValues.put("position", Integer.valueOf(srcDbPosition));
                    TabPositionStore.updateItem(dstValues, dstId);
                    // The reload runs after both writes and before listeners are notified.
                    TabSyncManager.reload();
                    TabSyncManager.notifyListeners();
                }

                this.dragging = false;
                if(this.dragCallback != null) {
                    this.dragCallback.onDragEnd();
                }
                break;
            case 2:
                int moveRawX = (int) motionEvent.getRawX();
                int moveRawY = (int) motionEvent.getRawY();
                // A move beyond dragThreshold from the press point on either axis dismisses the
                // popup.
                if(Math.abs(moveRawX - this.downRawX) > this.dragThreshold || Math.abs(moveRawY - this.downRawY) > this.dragThreshold) {
                    this.dismissPopup();
                }

                // Subtracting the in-cell offset keeps the finger at the same spot on the floating
                // image as it was on the cell.
                int viewX = moveRawX - this.touchOffsetX;
                int viewY = moveRawY - this.touchOffsetY;
                if(this.dragView != null) {
                    this.windowParams.alpha = 0.8F;
                    this.windowParams.x = viewX;
                    this.windowParams.y = viewY;
                    this.windowManager.updateViewLayout(this.dragView, this.windowParams);
                }

                int hoverX = moveRawX - this.dragOffsetX;
                int hoverY = moveRawY - this.dragOffsetY;
                // The edges are tested in grid coordinates, by removing the grid's screen offset
                // from the image's top and bottom.
                int dragTop = viewY - this.dragOffsetY;
                int dragBottom = viewY + this.dragView.getHeight() - this.dragOffsetY;
                if(dragTop <= 0 || dragBottom >= this.getHeight()) {
                    // Dragged past an edge: scroll the grid by one item height.
                    if(dragTop < 0) {
                        // Scrolls by the floating image's height over 500 ms; the break skips
                        // hover tracking for this move.
                        this.smoothScrollBy(-this.dragView.getHeight(), 500);
                    } else if(dragBottom > this.getHeight()) {
                        this.smoothScrollBy(this.dragView.getHeight(), 500);
                    }
                    break;
                }

                // Off-screen positions and -1 give null children, hence the null checks. The
                // previous cell is cleared before the new one is marked.
                this.hoverPosition = this.pointToPosition(hoverX, hoverY);
                View previousChild = this.getChildAt(this.lastHoverPosition - this.getFirstVisiblePosition());
                if(previousChild != null) {
                    previousChild.setSelected(false);
                    previousChild.setPressed(false);
                }

                this.lastHoverPosition = this.hoverPosition;
                View hoverChild = this.getChildAt(this.hoverPosition - this.getFirstVisiblePosition());
                if(hoverChild != null) {
                    hoverChild.setSelected(true);
                    hoverChild.setPressed(true);
                }
                break;
            default:
                break;
            }

            handled = true;
    } else {
        handled = super.onTouchEvent(motionEvent);
    }
    return handled;
}

/**
 * Nulling the field makes repeated calls do nothing.
 */
final void removeDragView() {
if(this.dragView != null) {
this.windowManager.removeView(this.dragView);
this.dragView = null;
}

}

/**
 * Removes the floating image, hides any showing popup and fires onDragEnd.
 */
public final void cancelDrag() {
this.removeDragView();
if(this.isPopupShowing()) {
this.dismissPopup();
}

if(this.dragCallback != null) {
this.dragCallback.onDragEnd();
}

}

/**
 * popupWindow must already exist, set by createPopup(). Clearing cancelled returns touch handling
 * to normal.
 */
public final void dismissPopup() {
this.popupWindow.dismiss();
this.cancelled = false;
}

public final boolean isPopupShowing() {
return this.popupWindow != null && this.popupWindow.isShowing();
}

public final void setDragCallback(DragCallback  setDragCallback) {
this.dragCallback = setDragCallback;
}

public final void setPopupFactory(PopupFactory  setPopupFactory) {
this.popupFactory = setPopupFactory;
}

/**
 * popupFactory must be set through setPopupFactory first.
 */
public final void createPopup() {
this.popupWindow = this.popupFactory.createPopupWindow();
}
}
