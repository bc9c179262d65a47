/*
 * Wraps a focusable PopupWindow around a LinearLayout container with the popupwindow_bg
 * background, for showing any view over a parent container. Callers set the content with setView,
 * then show it at a gravity and offset within the parent; show does nothing if the popup is
 * already up. The container dismisses the popup on the back key, on a down touch outside its
 * bounds, and on ACTION_OUTSIDE. Unlike the menu container in MxMenuBase, it does not handle the
 * menu key.
 */
package com.mx.braretro;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.mx.garralia.tablet.R;

public class MxPopupWindow 
{
	private ViewGroup mParent;

	MxPopupWindowConatiner mPWContaier;

    protected Context mContext;
    
    private PopupWindow mMenuPopWin;
    
    public MxPopupWindow(ViewGroup mainContainer)
    {
    	this(mainContainer, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public MxPopupWindow(ViewGroup mainContainer, int width, int height)
    {       
        mParent = mainContainer;
        
        mPWContaier = new MxPopupWindowConatiner(mainContainer.getContext());

        // Focusable, so that the container receives the back key.
        mMenuPopWin = new PopupWindow(mPWContaier, width,height, true);
        
        mContext = mainContainer.getContext();
    }
    
    public void show(int gravirty,int x,int y)
    {
        if(isShowing())
            return;

        mMenuPopWin.showAtLocation(mParent, gravirty, x, y);
    }

    class MxPopupWindowConatiner extends LinearLayout
    {

        public MxPopupWindowConatiner(Context context)
        {
            super(context);
            setBackgroundResource(R.drawable.popupwindow_bg);
        }

        public boolean dispatchKeyEvent(KeyEvent event)
        {
            // Back is consumed on both the down and up actions of the key.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            {
                hide();
                return true;
            }

            return super.dispatchKeyEvent(event);
        }

        public boolean onTouchEvent(MotionEvent event)
        {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Uses the same bounds check as the menu container: coordinates are relative to the
            // container, so x < 0 or x >= getWidth() means outside.
            if (event.getAction() == MotionEvent.ACTION_DOWN && (x < 0 || x >= getWidth() || y < 0 || y >= getHeight()))
            {
                hide();
                return true;
            }
            else if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
            {
                hide();
                return true;
            }

            return super.onTouchEvent(event);
        }
    }
    
    public void setView(View view)
    {
        // Replaces any earlier content view.
        mPWContaier.removeAllViews();
        mPWContaier.addView(view);
    }
    
    public boolean isShowing() 
    { 
    	return mMenuPopWin.isShowing();        
    } 

    public void hide()
    {
        if(mMenuPopWin.isShowing())
            mMenuPopWin.dismiss();
    }

    public void setPopupWindowAnimation(int animationStyle)
    {
        mMenuPopWin.setAnimationStyle(animationStyle);
    }
}
