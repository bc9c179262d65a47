/*
 * A floating panel that, after the device turns, briefly shows a tip letting the user lock or
 * unlock the activity's orientation. A WindowOrientationListener is built in init but only works
 * between startOrientationListener and stopOrientationListener. It maps raw values to landscape or
 * portrait, and when the result differs from mLastOrientation, changeScreenPanelStatus shows a
 * lock or unlock tip based on mScreenState. A Handler message hides the tip three seconds later.
 * Tapping the tip toggles mScreenState and sets the requested orientation of the activity given to
 * setActivity, so setActivity must run before the first tap.
 */
package com.mx.garralia;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.garralia.tablet.R;
import android.util.Log;

public class FloatScreenPanel extends LinearLayout {
	protected static final String LOGTAG = null;
	/**
	 * 0 means no reading has been seen yet; otherwise it holds a Configuration orientation
	 * constant.
	 */
	private int mLastOrientation = 0;
	public final static int DELAY = 3 * 1000;
	private static final int MSG_DISMISS = 0x100;
	public static final int SCREEN_LOCK_PORTRAIT = 0;
	public static final int SCREEN_LOCK_LANDSCAPE = 1;
	public static final int SCREEN_UNLOCK_PORTRAIT = 2;
	public static final int SCREEN_UNLOCK_LANDSCAPE = 3;
	private static final int SCREEN_LOCK_STATE = 0;
	private static final int SCREEN_UNLOCK_STATE = 1;
	/**
	 * The panel starts unlocked, so the first tip offers locking.
	 */
	private int mScreenState = SCREEN_UNLOCK_STATE;
	private Activity mActivity;
	private WindowOrientationListener mOrientationListener = null;
	/**
	 * Created with no Looper argument, so dismiss messages run on the thread that built this view.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DISMISS:
				dismiss();
				break;
			}
		}
	};
	private TextView mScreenPanelView;

	public FloatScreenPanel(Context context) {
		super(context);
		init();
	}

	public FloatScreenPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	protected void dismiss() {
		mScreenPanelView.setVisibility(View.GONE);
	}

	/**
	 * A non-negative delay replaces any pending dismissal, so only the latest timer counts; a
	 * negative delay hides the tip at once.
	 */
	public void dismiss(long delay) {
		if (delay >= 0) {
			mHandler.removeMessages(MSG_DISMISS);
			mHandler.sendEmptyMessageDelayed(MSG_DISMISS, delay);
		} else {
			dismiss();
		}
	}

	private void init() {
		mScreenPanelView = new TextView(getContext());
		mScreenPanelView.setBackgroundResource(R.drawable.screen_bg);
		mScreenPanelView.setTextColor(Color.WHITE);
		mScreenPanelView.setGravity(Gravity.CENTER);
		int padding = getContext().getResources().getDimensionPixelSize(R.dimen.screen_padding);
		mScreenPanelView.setPadding(padding, padding, padding, padding);
	    mScreenPanelView.setShadowLayer(3, 0, 0, Color.WHITE);
		// Stays hidden until an orientation change shows a tip.
		mScreenPanelView.setVisibility(View.GONE);
		this.addView(mScreenPanelView);
		mScreenPanelView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mScreenState == SCREEN_UNLOCK_STATE) {
					setScreenState(SCREEN_LOCK_STATE);
					// This locks to the last orientation the listener reported, not the current
					// configuration; if nothing has been seen yet (0), it locks to portrait.
					if (mLastOrientation == Configuration.ORIENTATION_LANDSCAPE) {
						mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					} else {
						mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					Toast.makeText(getContext(), R.string.screen_lock_tip,
							Toast.LENGTH_SHORT).show();
				} else {
					setScreenState(SCREEN_UNLOCK_STATE);
					// Hands the choice of orientation back to the user's setting.
					mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
					Toast.makeText(getContext(), R.string.screen_unlock_tip,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		setupOrientationListener();
	}

	public void setupEvent() {
	}

	private void setScreenState(int state) {
		this.mScreenState = state;
	}

	private void setScreenTip(int imageRes, int textRes) {
		mScreenPanelView.setVisibility(View.VISIBLE);
		mScreenPanelView.setCompoundDrawablesWithIntrinsicBounds(0, imageRes, 0, 0);
		mScreenPanelView.setText(textRes);
		// Each new tip restarts the 3000 ms countdown.
		dismiss(DELAY);
	}
	
	public void setActivity(Activity activity) {
		this.mActivity = activity;
	}

	private void changeScreenPanelStatus(int orientation) {
		// While unlocked, the tip offers a lock in the new orientation; while locked, it offers an
		// unlock.
		if (mScreenState == SCREEN_UNLOCK_STATE) {
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setScreenTip(R.drawable.screen_lock_landscape, R.string.screen_lock_landscape);
			} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				setScreenTip(R.drawable.screen_lock_portrait, R.string.screen_lock_portrait);
			}
		} else if (mScreenState == SCREEN_LOCK_STATE) {
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setScreenTip(R.drawable.screen_unlock_landscape, R.string.unlock_screen);
			} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				setScreenTip(R.drawable.screen_unlock_landscape, R.string.unlock_screen);
			}
		}
	}
	private boolean isOrientationChanged(int orientation) {
		boolean bool = false;
		// The first reading is only recorded and then compares equal, so the first event never
		// shows a tip.
		if (mLastOrientation == 0) {
			mLastOrientation = orientation;
		}
		if (mLastOrientation != orientation) {
			mLastOrientation = orientation;
			bool = true;
		}
		return bool;
	}
	private void setupOrientationListener() {
		mOrientationListener = new WindowOrientationListener(getContext()) {
			@Override	
			public void onOrientationChanged(int orientation) {
				int curentOrientation;
				// Raw values 1 and 3 map to landscape and all others to portrait. For example, 1
				// followed by 0 is a change from landscape to portrait and shows a tip, while 0
				// followed by 2 does not.
				if (orientation == 1 || orientation == 3) {
					curentOrientation = Configuration.ORIENTATION_LANDSCAPE;
				} else {
					curentOrientation = Configuration.ORIENTATION_PORTRAIT;
				}
				if (isOrientationChanged(curentOrientation)) {
					changeScreenPanelStatus(curentOrientation);
				}
				Log.e(LOGTAG, "onOrientationChanged="+orientation+",device orientation="+SCREEN_UNLOCK_PORTRAIT);
			}
		};
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.e(LOGTAG, "event="+event);
		switch (event.getKeyCode()) {
		// Back and Menu are reported as handled here, so they go no further along the dispatch
		// path through this panel.
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MENU:
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	/**
	 * Calls should be paired with stopOrientationListener; the listener gets no updates until this
	 * is called.
	 */
	public void startOrientationListener(){
		if (mOrientationListener != null) {
			mOrientationListener.enable();
		}
	}
	public void stopOrientationListener(){
		if (mOrientationListener != null) {
			mOrientationListener.disable();
		}
	}
}
