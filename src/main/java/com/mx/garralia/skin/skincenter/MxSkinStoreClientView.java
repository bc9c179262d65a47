package com.mx.garralia.skin.skincenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.braretro.MxActivity;
import com.mx.braretro.TaskScheduler;
import com.mx.braretro.UiTask;
import com.mx.braretro.xml.XmlStreamReader;
import com.mx.ellalix.SimpleDownloader;
import com.mx.garralia.AppConfig;
import com.mx.garralia.BrowserTabCallback;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.MxBrowserProperties;
import com.mx.garralia.tablet.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * The skin store (mx://skstore): the skins of the store's list, to download, use or open.
 */
public class MxSkinStoreClientView extends MxBrowserClientView
{

	/** The store's skin list: an XML document of item elements. */
	public static String storeUrl = "http://skin.service.example/skin/skinstore.xml";

	public MxSkinStoreClientView(MxActivity activity, BrowserTabCallback callback)
	{
		super(activity, callback);
		// skins is what the adapter shows; parsedSkins is filled by the parser on the worker
		// thread and copied over only in showSkins.
		skins = new ArrayList();
		parsedSkins = new ArrayList();
		bitmapCache = new BitmapCache(this);
		refreshHandler = new StoreRefreshHandler(this);
		iconWidth = getResources().getDimensionPixelSize(R.dimen.skin_store_icon_size);
		// Icons are square: the height is the width.
		iconHeight = iconWidth;
		adapter = new SkinStoreAdapter(this);
		GridView grid = new GridView(activity);
		grid.setNumColumns(GridView.AUTO_FIT);
		grid.setColumnWidth(getResources().getDimensionPixelSize(R.dimen.skin_store_column_width));
		grid.setAdapter(adapter);
		addView(grid);
	}

	protected void doLoadUrl(String url)
	{
		// The list always comes from storeUrl, whatever url is passed.
		final String listUrl = storeUrl;
		TaskScheduler.getInstance().execute(new UiTask(listUrl.hashCode()) {
			protected void execute2()
			{
				// Cleared first so a reload does not append to the previous load's skins.
				parsedSkins.clear();
				try
				{
					InputStream is = new URL(listUrl).openStream();
					try
					{
						new XmlStreamReader(new SkinListXmlParser(MxSkinStoreClientView.this)).parse(is);
					}
					finally
					{
						// The stream is closed even when parsing throws.
						is.close();
					}
				}
				catch(Exception e)
				{
					// Any failure is only printed; whatever was parsed before it is still shown,
					// or an empty list if nothing was.
					e.printStackTrace();
				}
				// A copy, so the next load's clear cannot change the list handed to showSkins.
				final ArrayList list = new ArrayList(parsedSkins);
				// showSkins changes the adapter's data, so it goes through refreshHandler instead
				// of running on this worker thread.
				refreshHandler.post(new Runnable() {
					public void run()
					{
						showSkins(list);
					}
				});
			}
		});
	}

	final void showSkins(ArrayList list)
	{
		PackageManager pm = getActivity().getPackageManager();
		BitmapSaveTask iconTask = new BitmapSaveTask(this, refreshHandler);
		boolean needIcons = false;
		skins.clear();
		for(int i = 0; i < list.size(); i++)
		{
			SkinInfo skin = (SkinInfo)list.get(i);
			try
			{
				// An installed skin is downloadable only when the store's versionCode is higher,
				// e.g. 5 in the store over 4 installed; a missing package leaves downloadable as
				// parsed.
				PackageInfo pkg = pm.getPackageInfo(skin.packageName, 0);
				skin.installed = true;
				skin.downloadable = skin.versionCode > pkg.versionCode;
			}
			catch(PackageManager.NameNotFoundException e)
			{
				skin.installed = false;
			}
			// An icon is fetched only when the store names one and skinDir/<package>.png is not on
			// disk yet.
			if(skin.iconUrl != null && !(new File(AppConfig.skinDir + skin.packageName + ".png")).exists())
			{
				iconTask.enqueue(skin);
				needIcons = true;
			}
			skins.add(skin);
		}
		adapter.notifyDataSetChanged();
		// The icon task runs only when at least one skin was queued.
		if(needIcons)
			TaskScheduler.getInstance().execute(iconTask);
	}

	public final String getPreferenceStringValue(Context context, String key, String defValue)
	{
		return SkinPreferences.getPreferenceStringValue(context, key, defValue);
	}

	static Bitmap loadSkinIcon(MxSkinStoreClientView view, String skinName)
	{
		// Null when the icon file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(AppConfig.skinDir + skinName + ".png");
	}

	/** Downloads the skin package; the skin settings view installs it when the download completes. */
	static void downloadSkin(MxSkinStoreClientView view, SkinInfo skin)
	{
		Resources res = view.getResources();
		SimpleDownloader downloader = new SimpleDownloader(view.getActivity(), MxBrowserProperties.MX_SKIN_DIR);
		downloader.startDownload(skin.url, skin.title + "-" + res.getString(R.string.skin_download),
				res.getDrawable(R.drawable.m_menu_download), res.getString(R.string.download_running),
				new Intent("com.mx.garralia.skin.DOWNLOAD.COMPLETE"));
	}

	/** Uses an installed skin. */
	static void useSkin(MxSkinStoreClientView view, SkinInfo skin)
	{
		// The default skin name is stored before the broadcast, so listeners of "skin_broadcast"
		// read the new skin.
		SkinPreferences.setPreferenceStringValue(view.getActivity(), "default_skin_name", skin.packageName);
		view.getActivity().sendBroadcast(new Intent("skin_broadcast"));
	}

	/** One skin of the store: its icon and name, the use/download button and the update badge. */
	static class ReOfficalSKinItemView extends LinearLayout
	{

		ReOfficalSKinItemView(MxSkinStoreClientView owner, Context context)
		{
			super(context);
			this.owner = owner;
			root = inflate(context, R.layout.skin_store_item, this);
			nameView = (TextView)findViewById(R.id.skin_name);
			actionButton = (ImageView)findViewById(R.id.skin_action);
			downloadBadge = findViewById(R.id.skin_download_badge);
			actionButton.setOnClickListener(new SkinItemClickListener(this));
		}

		final MxSkinStoreClientView owner;
		final View root;
		final TextView nameView;
		final ImageView actionButton;
		final View downloadBadge;
	}

	final ArrayList skins;
	final ArrayList parsedSkins;
	final BitmapCache bitmapCache;
	final StoreRefreshHandler refreshHandler;
	final SkinStoreAdapter adapter;
	final int iconWidth;
	final int iconHeight;
}
