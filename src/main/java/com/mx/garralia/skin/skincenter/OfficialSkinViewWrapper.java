package com.mx.garralia.skin.skincenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.BaseAdapter;

import com.mx.garralia.AppConfig;

/**
 * The list of official skins shown in the skin center.
 */
final class OfficialSkinViewWrapper
{

	OfficialSkinViewWrapper(Context context, BaseAdapter adapter)
	{
		this.context = context;
		this.adapter = adapter;
	}

	static Bitmap loadSkinIcon(OfficialSkinViewWrapper wrapper, String skinName)
	{
		// Reads the same skinDir/<name>.png file as the store; null when it is missing or cannot
		// be decoded.
		return BitmapFactory.decodeFile(AppConfig.skinDir + skinName + ".png");
	}

	static void useSkin(OfficialSkinViewWrapper wrapper, SkinInfo skin)
	{
		// Stores the skin before the broadcast, as the store's useSkin does, but through the
		// wrapper's context.
		SkinPreferences.setPreferenceStringValue(wrapper.context, "default_skin_name", skin.packageName);
		wrapper.context.sendBroadcast(new Intent("skin_broadcast"));
	}

	final Context context;
	final BaseAdapter adapter;
}
