/*
 * Addon placeholder owned by the installed add-ons view that carries no data. It reports version
 * code 0 and null for id, version name, label and icon, and its uninstall does nothing.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.graphics.drawable.Drawable;

final class EmptyAddon extends Addon
{
	final MxExistsAddonsClientView owner;
	
	EmptyAddon(MxExistsAddonsClientView owner, Context context){
		super(context);
		this.owner = owner;
	}		
	@Override
	public final int getVersionCode()
	{
		return 0;
	}
	@Override
	public final String getVersionName()
	{
		return null;
	}
	@Override
	public final String getLabel()
	{
		return null;
	}
	@Override
	public final Drawable getIcon()
	{
		return null;
	}
	@Override
	public final void uninstall()
	{
	}
	@Override
	public final String getId()
	{
		return null;
	}
	}
