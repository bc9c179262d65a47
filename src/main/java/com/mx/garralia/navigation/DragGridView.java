package com.mx.garralia.navigation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.mx.calnovan.ReflectException;
import com.mx.calnovan.ReflectionUtils;
import com.mx.garralia.quickdial.QuickDialGridView;

public class DragGridView extends QuickDialGridView {

	private String TAG = "DragGridView";
	int dragPosition;
	private NavigationMarker moveListener;
	DragLifecycleListener dropListener;
	private NavigationValidator dragGuard;
	private int dragSrcPosition;
	private int selectedPosition;
	private int previousSelected;
	private boolean cancelled = false;

	WindowManager.LayoutParams dragLayoutParams;
	WindowManager windowManager;
	private int touchOffsetY;
	private int touchOffsetX;
	private int rawOffsetY;
	private int rawOffsetX;
	ImageView dragImageView;
	private int itemHeight;
	boolean dragging;
	private int downX;
	private int downY;
	int topEdge;
	int bottomEdge;
	PopupMenuHolder popupProvider;
	PopupWindow popupWindow;

	public DragGridView(Context context) {
		super(context);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOnItemLongClickListener(new GridItemLongClickListener(this));

	}

	// Shows the dragged item's image as a floating window at the given screen position.
	void startDrag(Bitmap bitmap, int x, int y) {
		removeDragView();
		dragLayoutParams = new WindowManager.LayoutParams();
		dragLayoutParams.gravity = 51; // Gravity.TOP | Gravity.LEFT
		dragLayoutParams.x = x;
		dragLayoutParams.y = y;
		dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// not touchable, not focusable, keep screen on, layout in screen
		dragLayoutParams.flags = 408;
		dragLayoutParams.format = -3; // PixelFormat.TRANSLUCENT
		dragLayoutParams.windowAnimations = 0;
		ImageView imageView = new ImageView(getContext());
		imageView.setImageBitmap(bitmap);
		windowManager = (WindowManager) getContext().getSystemService("window");
		windowManager.addView(imageView, dragLayoutParams);
		dragImageView = imageView;
	}

	boolean beginDragging() {
		dragging = true;
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean b = true;
		if (cancelled)
			return b;

		if (ev.getAction() != MotionEvent.ACTION_DOWN) {
			return super.onInterceptTouchEvent(ev);
		} else {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			downX = x;
			downY = y;
			dragSrcPosition = dragPosition = pointToPosition(x, y);
			if (dragPosition == -1)
				return super.onInterceptTouchEvent(ev);
			View item = getChildAt(dragPosition
					- getFirstVisiblePosition());
			touchOffsetX = x - item.getLeft();
			touchOffsetY = y - item.getTop();
			rawOffsetX = (int) (ev.getRawX() - x);
			rawOffsetY = (int) (ev.getRawY() - y);
			itemHeight = item.getHeight();
			return b;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean b = true;
		if (cancelled) {
        	dismissPopup();
		} else if (dragging && dragImageView != null && dragPosition != -1) {
			int action = ev.getAction();
			int x = (int) ev.getX();
			int y = (int) ev.getY();

			switch (action) {
			case MotionEvent.ACTION_UP:
				if(popupWindow != null && popupWindow.isShowing()) {
					cancelled = true;
				}
				removeDragView();
				int shiftDown = touchOffsetY;
				int yOffset = rawOffsetY;
				if (dragGuard == null
						|| !dragGuard.isValid()) {
					int dest = pointToPosition(x, y);
					if (dest == -1) {
						int last = getChildCount() - 2;
						if (y < getChildAt(0).getTop()) {
							dest = 0;
						} else if (y > getChildAt(last).getBottom()) {
							dest = getAdapter().getCount() - 2;
						} else if (y > getChildAt(last).getTop()
								&& x > getChildAt(last).getRight()) {
							dest = getAdapter().getCount() - 2;
						}
					}
					dragPosition = dest;
					QuickDialAdapter adapter = (QuickDialAdapter) getAdapter();
					if (dragPosition != dragSrcPosition && dragPosition >= 0 && dragPosition < getAdapter().getCount() - 1) {
						
						Cursor dragSrcCursor = (Cursor) adapter.getItem(dragSrcPosition);
						String dragSrcTitle = dragSrcCursor.getString(dragSrcCursor.getColumnIndex("title"));
						int dragSrcId = dragSrcCursor.getInt(dragSrcCursor.getColumnIndex("_id"));
						int dragSrcDbPosition = dragSrcCursor.getInt(dragSrcCursor.getColumnIndex("position"));

						Cursor dragDestCursor = (Cursor) adapter.getItem(dragPosition);
						String dragDestTitle = dragDestCursor.getString(dragDestCursor.getColumnIndex("title"));
						int dragDestId = dragDestCursor.getInt(dragDestCursor.getColumnIndex("_id"));
						int dragDestDbPosition = dragDestCursor.getInt(dragDestCursor.getColumnIndex("position"));

						// swap the stored positions of the two items
						ContentValues dragSrcValues = new ContentValues();
						dragSrcValues.put("position", dragDestDbPosition);
						QuickDialDao.updateValues(dragSrcValues, dragSrcId);
						ContentValues dragDestValues = new ContentValues();
						dragDestValues.put("position", dragSrcDbPosition);
						QuickDialDao.updateValues(dragDestValues, dragDestId);						
					}
				}
				dragging = false;
				if (dropListener != null) {
					dropListener.onEnd();
				}
				break;
			case MotionEvent.ACTION_DOWN:

				break;
			case MotionEvent.ACTION_OUTSIDE:

				break;
			case MotionEvent.ACTION_MOVE:
				x = (int) ev.getX();
				y = (int) ev.getY();
				if((Math.abs(x-downX) > 20) || (Math.abs(y-downY) > 20)) {
					dismissPopup();
				}
				if (dragImageView != null) {
					dragLayoutParams.alpha = 0.8f;
					dragLayoutParams.x = x - touchOffsetX + rawOffsetX;
					dragLayoutParams.y = y - touchOffsetY + rawOffsetY;

					windowManager.updateViewLayout(dragImageView,
							dragLayoutParams);
				}

				if (y > topEdge && y < bottomEdge) {
					int position = pointToPosition(x, y);
					previousSelected = selectedPosition;
					selectedPosition = position;
					View selectedView = getChildAt(previousSelected
							- getFirstVisiblePosition());
					if (selectedView != null) {
						selectedView.setSelected(false);
					}
					selectedView = getChildAt(selectedPosition
							- getFirstVisiblePosition());
					if (selectedView != null)
						selectedView.setSelected(true);
				} else if (y < topEdge) {
					try {
						Class[] paramClass = new Class[1];
						paramClass[0] = int.class;
						Object[] param = new Object[1];
						param[0] = getFirstVisiblePosition() - 1;
						ReflectionUtils.invokeMethod(AbsListView.class, this,
								"smoothScrollToPosition", paramClass, param);
					} catch (ReflectException e) {
						setSelection(getFirstVisiblePosition() - 1);
						e.printStackTrace();
					}
				} else if (y > bottomEdge) {
					try {
						Class[] paramClass = new Class[1];
						paramClass[0] = int.class;
						Object[] param = new Object[1];
						param[0] = getLastVisiblePosition() + 1;
						ReflectionUtils.invokeMethod(AbsListView.class, this,
								"smoothScrollToPosition", paramClass, param);
					} catch (ReflectException e) {
						setSelection(getLastVisiblePosition() + 1);
						e.printStackTrace();
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			default:
				break;
			}
		} else
			b = super.onTouchEvent(ev);
		return b;
	}
	
    final void removeDragView()
    {
        if (dragImageView != null)
        {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }

	public final void dismissPopup() {
		popupWindow.dismiss();
		cancelled = false;
	}
	
	public final boolean isPopupShowing() {
		return (popupWindow != null && popupWindow.isShowing());
	}

	public final void setDropListener(DragLifecycleListener dropListener) {
		this.dropListener = dropListener;
	}

	public final void setPopupProvider(PopupMenuHolder popupProvider) {
		this.popupProvider = popupProvider;
	}

	public final void showPopup() {
		this.popupWindow = popupProvider.getPopupWindow();
	}
}
