/*
 * Root FrameLayout that replaces the platform context menu with popup menus placed at the last
 * touch-down point. dispatchTouchEvent records the ACTION_DOWN coordinates, and
 * showContextMenuForChild uses them to place the menu. For a child view it tries several routes in
 * order. EditText gets the platform menu. An MxContextMenuListener view gets a one-off
 * MxContextMenu. A ContextMenuListener view, or failing that the layout's own menuListener, gets
 * the shared MainFrameContextMenu. If none of them fills a menu, the platform menu is used.
 */
package com.mx.braretro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.mx.garralia.tablet.R;
import com.mx.calnovan.ReflectException;
import com.mx.calnovan.ReflectionUtils;

public class MxMainFrameLayout extends FrameLayout {
	ContextMenuListener menuListener;
	ContextMenuView menu;
	/**
	 * Info of the view whose menu is showing; MainFrameContextMenu passes it to the item callback.
	 */
	ContextMenuInfo contextMenuInfo = null;
	
	/**
	 * Coordinates of the last ACTION_DOWN, relative to this layout.
	 */
	int touchX = 0;
	int touchY = 0;

	public MxMainFrameLayout(Context context) {
		super(context);
	}

	public MxMainFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MxMainFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean showContextMenuForChild(View originalView) {
		String msg = "call mxMainFrame showContextMenuForChild; originalView=" + originalView;
		
		boolean ret = false;
		
		// Reset first so info from an earlier view cannot reach this menu.
		contextMenuInfo = null;
		
		// The shared menu is created once with the listener set at that moment and emptied on
		// every later request, so items never pile up.
		if (menu == null) {
            menu = new MainFrameContextMenu(this, this, menuListener, (int)this.getResources().getDimension(R.dimen.context_menu_width));
		} else {
			menu.clearItems();
		}
		
		// Text fields keep the platform menu; the shared menu has already been cleared by this
		// point.
		if(originalView instanceof EditText){
			return super.showContextMenuForChild(originalView);
		}

        if (originalView instanceof MxContextMenu.MxContextMenuListener) { // lists with the MxContextMenu kind (jokes, navigation, quick dial)
            final MxContextMenu.MxContextMenuListener l = (MxContextMenu.MxContextMenuListener) originalView;
            try {
                // getContextMenuInfo is protected on View, so it is called through reflection; a
                // failure leaves the info null.
                contextMenuInfo = (ContextMenuInfo)ReflectionUtils.invokeMethod(View.class, originalView, "getContextMenuInfo", new Class[] {}, new Object[]{});
            } catch (ReflectException e) {
                contextMenuInfo = null;
            }
            final ContextMenuInfo info = contextMenuInfo;
            // Built per request so its click handler captures this view's listener and info.
            MxContextMenu m = new MxContextMenu(this, l, (int)getResources().getDimension(R.dimen.context_menu_width), LayoutParams.WRAP_CONTENT) {
                @Override
                protected void onContextMenuItemClick(MxMenuItem item) {
                    l.onMxMenuItemClick(item, info);
                }
            };
            // If the listener declines to fill the menu, control falls through to the checks
            // below.
            if (l.onCreateMxContextMenu(m, originalView, info)) {
                m.showMenu(Gravity.TOP|Gravity.LEFT, touchX, touchY);
                return true;
            }
        }

        if (originalView instanceof ContextMenuListener) {
            ContextMenuListener l = (ContextMenuListener) originalView;
            // The callback is switched to the view's listener so item clicks go back to that view.
            menu.setCallback(l);
            
            try {
                contextMenuInfo = (ContextMenuInfo)ReflectionUtils.invokeMethod(View.class, originalView, "getContextMenuInfo", new Class[] {}, new Object[]{});
            } catch (ReflectException e) {
            	msg = "getContextMenuInfo;" + e;
            	
                contextMenuInfo = null;
            }
            ret = l.onCreateMxContextMenu(menu, originalView, contextMenuInfo);

        } else if (menuListener != null) {
            menu.setCallback(menuListener);
            // The layout-wide listener gets null info, since no view supplied any.
            ret = menuListener.onCreateMxContextMenu(menu, originalView, null);
        } 

		msg = "return=" + ret + ",ret==true" + (ret == true);
        if (ret) {
            menu.show(Gravity.TOP|Gravity.LEFT, touchX, touchY);
        } else {
        	// With no menu filled, the platform's own context menu handling takes over.
        	ret = super.showContextMenuForChild(originalView);
        }	
		
		return ret;
	}
	
	public final void setMenuListener(ContextMenuListener mListener){
		this.menuListener = mListener;
	}

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	// Only ACTION_DOWN updates the position, so the menu opens where the press began rather
    	// than where the finger was at the long press.
    	if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchX = (int) ev.getX();
			touchY = (int) ev.getY();
    	}
    	return super.dispatchTouchEvent(ev);
    }
}
