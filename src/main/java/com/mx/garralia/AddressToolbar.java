/*
 * Address toolbar built from the mx_address_bar layout: initUI binds its left, middle and right
 * sections to the base-class fields, and addImageView adds skinned command buttons to the left or
 * right section. Every button sends its command id to the given CommandHandler when clicked, with
 * no view argument.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.mx.garralia.tablet.R;
import com.mx.braretro.CommandHandler;
import com.mx.braretro.SkinResource;
import android.util.Log;

public class AddressToolbar extends MxAbstractToolbar {

	public AddressToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AddressToolbar(Context context) {
		super(context);
	}

	@Override
	protected void initUI(Context context) {
		View.inflate(context, R.layout.mx_address_bar, this);
		mLeftToolBar = (LinearLayout) findViewById(R.id.left_address_bar);
		mCenterToolBar = (ViewGroup) findViewById(R.id.middle_address_bar);
		mRightToolBar = (LinearLayout) findViewById(R.id.right_address_bar);
	}

	/**
	 * Each button is wrapped in a centred horizontal container sized to the pad button dimensions,
	 * and the container gets weight 1 so buttons in a section share its width. rect 1 adds it to
	 * the left section and 2 to the right; any other value builds the button but attaches it
	 * nowhere.
	 */
	@Override
	public void addImageView(final int commandId, int btnImageRes, int btnBgRes,
			final CommandHandler cmdHandler, int rect) {
		Log.i("AbstractToolbar", "addImageButton: rect " + rect);
		LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(
				(int) getResources().getDimension(
						R.dimen.pad_address_bar_btn_width),
				(int) getResources().getDimension(
						R.dimen.pad_address_bar_btn_height));
		vlp.weight = 1;
		vlp.gravity = Gravity.CENTER;

		LinearLayout itemView = new LinearLayout(getContext());
		LinearLayout.LayoutParams vlp2 = new LinearLayout.LayoutParams(
				(int) getResources().getDimension(
						R.dimen.pad_address_bar_btn_width),
				(int) getResources().getDimension(
						R.dimen.pad_address_bar_btn_height));
		itemView.setOrientation(LinearLayout.HORIZONTAL);
		itemView.setGravity(Gravity.CENTER);

		ImageButton btn = new ImageButton(getContext());
		btn.setId(commandId);
		final Drawable image = SkinResource.getInstance().getDrawable(
				btnImageRes);
		btn.setImageDrawable(image);
		final Drawable bgImg = SkinResource.getInstance().getDrawable(btnBgRes);
		btn.setBackgroundDrawable(bgImg);

		btn.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				// The handler receives a null view, so commands from this toolbar cannot rely on
				// the clicked view.
				cmdHandler.handleCommand(commandId, null);
			}
		});

		itemView.addView(btn, vlp2);
		switch (rect) {
		case 1:
			mLeftToolBar.addView(itemView, vlp);
			break;
		case 2:
			mRightToolBar.addView(itemView, vlp);
			break;
		default:
			break;
		}
	}

	@Override
	public void onReceiveAction(Context context, Intent intent) {
	}
}
