/*
 * Wraps a single TextView in a LinearLayout and paints a progress bar over it, with an animated
 * indicator in the text view's right compound-drawable slot. setTextViewImpl must run before the
 * animation methods or any touch handling, since they all use mTextView. Both drawables are loaded
 * from SkinResource at construction and reloaded when a "skin_broadcast" action arrives through
 * BroadcastManager. The touch and focus wrappers first call any listener the text view already
 * had, then set the pressed or focused state on this layout's background.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.tablet.R;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.SkinResource;
import com.mx.calnovan.ReflectionUtils;

public class ProgressTextView extends LinearLayout implements
		ActionReceiver
{

	TextView mTextView = null;
	private Drawable mProgressDrawable;
	private AnimationDrawable mIndeterminateDrawble;
	/**
	 * True while no indeterminate animation runs; stopIndeterminateAnimation checks it so that a
	 * second stop does nothing.
	 */
	private boolean mStopAnmationState = true;
	/**
	 * Kept as floats so the ratio in dispatchDraw is not integer division: 40 of 100 gives 0.4
	 * rather than 0.
	 */
	private float mProgress = 0;
	private float mMaxProgress = 100;

	public ProgressTextView(Context context)
	{
		super(context);
		loadResource();
	}

	public ProgressTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		loadResource();
	}

	private void loadResource()
	{
		BroadcastManager.getInstance().register(
				"skin_broadcast", this);
		changeSkin();
	}

	public void setProgressDrawable(Drawable drawable)
	{
		this.mProgressDrawable = drawable;
	}

	public void setProgress(int val)
	{
		mProgress = val;
		invalidate();
	}

	private void hideSoftInput()
	{
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mTextView.getWindowToken(), 0);
	}

	public int getProgress()
	{
		return (int) mProgress;
	}

	public int getMaxProgress()
	{
		return (int) mMaxProgress;
	}

	public void setMaxProgress(int val)
	{
		mMaxProgress = val;
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		// The children are drawn first, so the bar is painted on top of the text view.
		super.dispatchDraw(canvas);
		// Progress of 0 or below draws nothing, which is how resetting mProgress to 0 hides the
		// bar.
		if (mProgress > 0)
		{
			float percent = mProgress / mMaxProgress;
			Rect rect = new Rect();
			getDrawingRect(rect);
			// Example: with rect.left 0, rect.right 400 and progress 25 of 100, percent is 0.25
			// and right is 100, so the bar covers the first quarter.
			int right = rect.left + (int) (rect.right * percent);
			mProgressDrawable.setBounds(rect.left, rect.top, right,
					rect.bottom);
			mProgressDrawable.draw(canvas);
		}
	}

	public void setTextViewImpl(TextView textView)
	{
		// Clears the layout so it holds only the new text view.
		removeAllViews();
		mTextView = textView;
		mTextView.setSingleLine();
		mTextView.setBackgroundDrawable(null);
		setGravity(Gravity.CENTER);
		// Fill-parent width with weight 1 lets the text view take the whole row.
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, 1);
		mTextView.setCompoundDrawablePadding(5);
		mTextView.setPadding(8, 0, 8, 0);
		addView(mTextView, lp);
		setupTextViewListener();
	}

	private void setupTextViewListener()
	{
		OnTouchListener l = null;
		try
		{
			// Reads the text view's current touch listener from View's field by name through
			// ReflectionUtils; if that fails, l stays null and the wrapper runs without an
			// original listener.
			l = (OnTouchListener) ReflectionUtils.getFiled(View.class,
					mTextView, "mOnTouchListener");
		}
		catch (ReflectionUtils.ReflectionException e)
		{
		}
		final OnTouchListener origLis = l;
		mTextView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				boolean ret = false;
				if (origLis != null)
				{
					// The original listener's result is returned as is, so the background-state
					// update below never consumes the event by itself.
					ret = origLis.onTouch(v, event);
				}
				/* set default focused state */
				Drawable bg = getBackground();
				if (bg != null)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						// Down shows the pressed, focused and selected state and up returns to
						// focused; other actions such as move or cancel leave the state unchanged.
						bg.setState(PRESSED_FOCUSED_SELECTED_STATE_SET);
					}
					if (event.getAction() == MotionEvent.ACTION_UP)
					{
						bg.setState(FOCUSED_STATE_SET);
					}
				}
				return ret;
			}
		});
		// The existing focus listener is available through a getter, so no reflection is needed
		// here.
		final OnFocusChangeListener fcl = mTextView.getOnFocusChangeListener();
		mTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (fcl != null)
				{
					fcl.onFocusChange(v, hasFocus);
				}
				/* set default focused state */
				Drawable bg = getBackground();
				if (bg != null)
				{
					if (hasFocus)
					{
						bg.setState(FOCUSED_STATE_SET);
					}
					else
					{
						// On focus loss the background takes the layout's own current drawable
						// state.
						bg.setState(getDrawableState());
					}
				}
			}
		});
	}

	public TextView getTextView()
	{
		return mTextView;
	}

	public void startIndeterminateAnimation()
	{
		// Compound drawables come in left, top, right, bottom order; only index 2 is replaced, so
		// the other three are kept.
		Drawable[] d = mTextView.getCompoundDrawables();
		mTextView.setCompoundDrawablesWithIntrinsicBounds(d[0], d[1],
				mIndeterminateDrawble, d[3]);
		mIndeterminateDrawble.start();
		mStopAnmationState = false;
		hideSoftInput();
	}

	public void stopIndeterminateAnimation()
	{
		if (!mStopAnmationState)
		{
			mIndeterminateDrawble.stop();
			Drawable[] d = mTextView.getCompoundDrawables();
			mTextView.setCompoundDrawables(d[0], d[1], null, d[3]);
			mStopAnmationState = true;
			// Progress is reset without invalidate, so the bar disappears on the next redraw.
			mProgress = 0;
		}
	}

	private void changeSkin()
	{
		mProgressDrawable = SkinResource.getInstance().getDrawable(
				R.drawable.addr_progress_bg);
		mIndeterminateDrawble = (AnimationDrawable) SkinResource.getInstance()
				.getAnimationDrawable(R.anim.addr_progress_anim);
	}

	@Override
	public void onReceiveAction(Context context, Intent intent)
	{
		final String action = intent.getAction();
		// Only the skin action is registered, so no other action reaches this method; the new
		// drawables are used the next time they are drawn or started.
		if (action.equals("skin_broadcast"))
		{
			changeSkin();
		}
	}
}
