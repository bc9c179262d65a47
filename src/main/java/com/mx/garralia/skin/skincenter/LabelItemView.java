/*
 * Provides a tab label for the skin center. It inflates its layout into itself, takes an equal
 * share of its row's width, and shows text with a left icon; the text's background marks
 * selection.
 */
package com.mx.garralia.skin.skincenter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.tablet.R;

final class LabelItemView extends LinearLayout
{

	public LabelItemView(MxSkinCenterClientView mxskincenterclientview, Context context)
	{
		super(context);
		clientView = mxskincenterclientview;
		inflate(context, R.layout.skin_center_lable_item_view, this);
		// Width 0 with weight 1 gives every label in the row an equal share of its width, and -1
		// makes the height match the parent.
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(0, -1);
		layoutparams.weight = 1.0F;
		setLayoutParams(layoutparams);
		setOrientation(1);
		setGravity(1);
		setBackgroundResource(R.drawable.sc_lable_item_bg);
		contentView = (TextView)findViewById(R.id.content);
	}

	public final void setLabel(String s, Drawable drawable)
	{
		contentView.setText(s);
		// The icon is bounded to a fixed square dimension, because setCompoundDrawables uses the
		// drawable's bounds instead of its intrinsic size.
		int i = contentView.getContext().getResources().getDimensionPixelSize(R.dimen.diy_skin_label_icon_size);
		drawable.setBounds(0, 0, i, i);
		contentView.setCompoundDrawables(drawable, null, null, null);
	}

	public final void setSelected(boolean flag)
	{
		if(flag)
			contentView.setBackgroundResource(R.drawable.skin_lable_selected);
		else
			contentView.setBackgroundDrawable(null);
	}

	final MxSkinCenterClientView clientView;
	private TextView contentView;
}
