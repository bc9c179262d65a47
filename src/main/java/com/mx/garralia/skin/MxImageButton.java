package com.mx.garralia.skin;

import android.content.Context;
import android.widget.ImageButton;

/**
 * A toolbar button that keeps the resource id of its skinned icon.
 */
public class MxImageButton extends ImageButton {
	private int iconId;

	public MxImageButton(Context context, int iconId) {
		super(context);
		this.iconId = iconId;
	}

	public final void setIconId(int iconId) {
		this.iconId = iconId;
	}
}
