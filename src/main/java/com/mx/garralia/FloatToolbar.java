/*
 * A toolbar that floats over the content and hides itself after three seconds without use. show
 * makes an invisible bar visible and schedules a hide. Each button tap runs its command through
 * the given CommandHandler and posts a keep message, which cancels any pending hide and schedules
 * a new one, so the bar stays up while in use. initUI inflates the layout whose left and right
 * containers addImageView fills.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.mx.garralia.tablet.R;
import com.mx.braretro.CommandHandler;
import com.mx.braretro.SkinResource;
import android.util.Log;

public class FloatToolbar extends MxAbstractToolbar {

	private static final int MSG_DISMISS_FLOAT_TOOLBAR = 0x10001;
	private static final int MSG_KEEP_FLOAT_TOOLBAR = 0x10002;

	private static final String TAG = "FloatToobar";
	/**
	 * Runs on the thread that built the toolbar and handles two messages: hide now, or restart the
	 * hide timer.
	 */
	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == FloatToolbar.MSG_DISMISS_FLOAT_TOOLBAR) {
				// Removes any other queued hides, for example one from show and one from a tap, so
				// no later copy hides a bar shown again.
				removeMessages(FloatToolbar.MSG_DISMISS_FLOAT_TOOLBAR);
				FloatToolbar.this.setVisibility(View.INVISIBLE);
			} else if (msg.what == FloatToolbar.MSG_KEEP_FLOAT_TOOLBAR) {
				removeMessages(MSG_KEEP_FLOAT_TOOLBAR);
				removeMessages(MSG_DISMISS_FLOAT_TOOLBAR);
				// Example: taps at 0 s and 2 s leave one hide, due at 5 s.
				sendMessageDelayed(
						obtainMessage(FloatToolbar.MSG_DISMISS_FLOAT_TOOLBAR),
						3000);
			}
		};
	};

	public FloatToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FloatToolbar(Context context) {
		super(context);
	}

	@Override
	protected void initUI(Context context) {
		inflate(context, R.layout.mx_float_bar, this);
		mLeftToolBar = (LinearLayout) this.findViewById(R.id.left_float_bar);
		mRightToolBar = (LinearLayout) this.findViewById(R.id.right_float_bar);
		mCenterToolBar = (LinearLayout) this
				.findViewById(R.id.middle_float_bar);
	}

	public void show() {
		Log.i(TAG, "show: enable visible: " + this.getVisibility());
		// Acts only when INVISIBLE; a bar that is GONE or already visible is left as is, and no
		// timer starts.
		if (this.getVisibility() == View.INVISIBLE) {
			this.setVisibility(View.VISIBLE);
			mhandler.sendMessageDelayed(
					mhandler.obtainMessage(MSG_DISMISS_FLOAT_TOOLBAR), 3000);
		}
	}

	@Override
	public void addImageView(final int commandId, final int btnImageRes,
			int btnBgRes, final CommandHandler cmdHandler, int rect) {
		// The command id doubles as the view id, so adding the same command twice only re-shows
		// the existing button and ignores the new images, handler and rect.
		if (existImageView(commandId)) {
			View v = findViewById(commandId);
			if (v.getVisibility() == GONE || v.getVisibility() == INVISIBLE)
				v.setVisibility(VISIBLE);
			return;
		}
		int width = (int) getResources().getDimension(
				R.dimen.pad_float_bar_item_width);
		int height = (int) getResources().getDimension(
				R.dimen.pad_float_bar_item_height);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,height);
		// Weight 1 lets the buttons share the bar's width equally.
		lp.weight = 1.0f;
		lp.gravity = Gravity.CENTER;
		lp.leftMargin = (int) getResources().getDimension(
				R.dimen.float_bar_marging);
		lp.rightMargin = (int) getResources().getDimension(
				R.dimen.float_bar_marging);

		ImageButton btn = new ImageButton(getContext());
		btn.setId(commandId);
		Drawable image = SkinResource.getInstance().getDrawable(btnImageRes);
		btn.setImageDrawable(image);
		Drawable bgImg = SkinResource.getInstance().getDrawable(btnBgRes);

		btn.setBackgroundDrawable(bgImg);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cmdHandler.handleCommand(commandId, null);
				// Each tap restarts the three-second hide timer.
				mhandler.sendMessage(mhandler
						.obtainMessage(MSG_KEEP_FLOAT_TOOLBAR));
			}
		});

		// rect: 0/1 左侧工具栏的头部/尾部，2/3 右侧工具栏的头部/尾部
		switch (rect) {
		// A rect outside 0 to 3 matches no case, so the button is built but never added.
		case 0:
			mLeftToolBar.addView(btn, 0, lp);
			break;
		case 1:
			mLeftToolBar.addView(btn, lp);
			break;
		case 2:
			mRightToolBar.addView(btn, 0, lp);
			break;
		case 3:
			mRightToolBar.addView(btn, lp);
			break;
		}
	}

	/**
	 * Every action is ignored.
	 */
	@Override
	public void onReceiveAction(Context context, Intent intent) {
		
	}
}
