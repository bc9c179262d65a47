package com.mx.garralia.skin.skincenter;

import com.mx.braretro.MxActivity;
import com.mx.garralia.BrowserTabCallback;
import com.mx.garralia.MxBrowserClientView;

/**
 * The skin center: labels (LabelItemView) over its pages (SkinItemList).
 */
public class MxSkinCenterClientView extends MxBrowserClientView
{

	public MxSkinCenterClientView(MxActivity activity, BrowserTabCallback callback)
	{
		super(activity, callback);
	}

	/**
	 * Does nothing, so a URL handed to this view changes nothing.
	 */
	protected void doLoadUrl(String url)
	{
	}

	/**
	 * Nothing to reset here when a new intent arrives.
	 */
	final void prepareForNewIntent()
	{
	}
}
