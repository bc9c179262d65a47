/*
 * Base class for a horizontal toolbar with left, center and right groups, which subclasses build
 * in initUI; both constructors call initUI. Buttons are looked up by using their command id as
 * their view id. changeViewState maps the STATE_ constants onto visibility, alpha, enabled and
 * focus. onReceiveAction from ActionReceiver is left to subclasses.
 */
package com.mx.garralia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.CommandHandler;

public abstract class MxAbstractToolbar extends LinearLayout implements ActionReceiver {

	protected LinearLayout mLeftToolBar;
	protected ViewGroup mCenterToolBar;
	protected LinearLayout mRightToolBar;
	protected static final String TAG = "AbstractToolbar";
	
	public static final int STATE_INVISBLE = 0;
	public static final int STATE_VISBLE = 1;
	public static final int STATE_DISABLE = 2;
	public static final int STATE_ENABLED = 3;
	public static final int STATE_GONE = 4;
	
	public static final int FIRST = 0;
	public static final int LEFT = 1;
	public static final int RIGHT = 2;
	public static final int LAST = 3;
	
	public MxAbstractToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
		
	}

	public MxAbstractToolbar(Context context) {
		super(context);
		initUI(context);
	}

	/**
	 * Runs inside the constructor, before subclass field initializers. It must set mLeftToolBar,
	 * mCenterToolBar and mRightToolBar itself, because addCenterView relies on mCenterToolBar.
	 */
	protected abstract void initUI(Context context);
	public abstract void addImageView(int commandId, int drawableId, int tipId, final CommandHandler handler, int position);
	
	public void changeViewState(int commandId, int state) {
		ImageView btn = (ImageView)findViewById(commandId);
		if (btn != null) {
			changeViewState(btn, state);
		}
	}
	
	/**
	 * DISABLE dims the button to alpha 100 of 255 without changing its visibility. ENABLED also
	 * makes the button visible again at full alpha. Values outside the five states are ignored.
	 */
	public void changeViewState(ImageView btn, int state) {
		if (state == STATE_INVISBLE) {
			btn.setVisibility(View.INVISIBLE);
		} else if (state == STATE_VISBLE) {
			btn.setVisibility(View.VISIBLE);
		} else if (state == STATE_DISABLE) {
			btn.setAlpha(100);
			btn.setEnabled(false);
			btn.setFocusable(false);
		} else if (state == STATE_ENABLED) {
			btn.setVisibility(View.VISIBLE);
			btn.setAlpha(255);
			btn.setFocusable(true);
			btn.setEnabled(true);
		} else if (state == STATE_GONE) {
			btn.setVisibility(View.GONE);
		}
	}
	
	protected boolean existImageView(int commandId) {
		return findViewById(commandId) != null;
	}
	
	/**
	 * The view is only set to GONE and stays a child, so existImageView still returns true and a
	 * later VISBLE or ENABLED shows it again.
	 */
	public void removeImageView(int commandId) {
		if (existImageView(commandId)) {
			findViewById(commandId).setVisibility(View.GONE);
		}
	}
	public void addCenterView(View view){
		mCenterToolBar.addView(view);
	}

}
