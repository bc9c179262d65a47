/*
 * Adapter that shows the owning view's products list as rows, reusing row views and filling each
 * with the entry's text, a cached icon and a download button. The product list lives in the owner,
 * so the adapter and the view share it. Icons are kept in a map keyed by icon URL and filled
 * through putIcon. The button label depends on the installed version from AddonRegistry: download,
 * update, or installed and disabled.
 */
package com.mx.garralia.addons;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mx.garralia.tablet.R;

import java.util.HashMap;

final class AddonListAdapter extends BaseAdapter
{
	final MxAddonsListClientView owner;
	
	/**
	 * Icon URL to Drawable; a missing or null value makes getView show the default icon.
	 */
	HashMap icons = new HashMap();
	View.OnClickListener clickListener;

	AddonListAdapter(MxAddonsListClientView owner)
	{
		super();
		this.owner = owner;
		clickListener = new AddonDownloadClickListener(this);
	}
	@Override
	public final int getCount()
	{
		return owner.products.size();
	}

	@Override
	public final Object getItem(int position)
	{
		return owner.products.get(position);
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}
	
	public final void addItem(AddonInfo item){
		// AddonInfo does not override equals, so contains compares object identity.
		if(!owner.products.contains(item)){
			owner.products.add(item);
			notifyDataSetChanged();
		}
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		AddonListItemView itemView;
		if (convertView == null)
		{
			itemView = new AddonListItemView(owner, owner
					.getContext());
		}
		else
		{
			itemView = (AddonListItemView) convertView;
		}
		
		// Reset because a recycled row may have been disabled for an installed entry.
		itemView.downloadButton.setEnabled(true);
		AddonInfo appInfo = (AddonInfo) getItem(position);
		itemView.setTag(appInfo);
		// The row and its button both carry the entry as tag, which the click listeners read back.
		itemView.downloadButton.setTag(appInfo);
		itemView.nameView.setText(appInfo.name);
		itemView.versionView.setText(appInfo.versionName);
		if (icons.containsKey(appInfo.iconUrl)
				&& icons.get(appInfo.iconUrl)!=null)
		{
			itemView.icon.setImageDrawable((Drawable)icons.get(appInfo.iconUrl));
		}
		else
		{
			itemView.icon
					.setImageResource(R.drawable.plugins_ic_default);
		}
		itemView.descriptionView.setText(appInfo.shortDescription);
		itemView.sizeView.setText(appInfo.appSize);

		// 根据当前版本显示不同的下载按钮样式
		int resId;
		int currentInstalledVersion = -1;
		Addon addon = AddonRegistry.getInstance().findAddon(appInfo.packageName);
		if (addon!=null)
			currentInstalledVersion = addon.getVersionCode();
		// Set before the version check so a recycled row whose listener was removed gets it back.
		itemView.downloadButton.setOnClickListener(clickListener);
		// Example: installed 3 and listed 5 gives update; installed 5 gives installed; not found
		// gives download.
		if (currentInstalledVersion >= 0)
		{
			if (currentInstalledVersion < appInfo.versionCode)
			{
				resId = R.string.update;
			}
			else
			{
				resId = R.string.installed;
				itemView.downloadButton.setEnabled(false);
				itemView.downloadButton.setOnClickListener(null);
			}
		}
		else
		{
			resId = R.string.skin_download;
		}
		itemView.downloadButton.setText(resId);

		return itemView;
	}

	public final void putIcon(String url, Drawable icon)
	{
		icons.put(url, icon);
	}
}
