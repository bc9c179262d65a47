/*
 * Feeds the launcher grid, where each cell shows the icon and label of one entry in the owning
 * view's launchers list. getView fills cells from AppInfoCache. On a miss, the cache schedules a
 * load and the cell shows a loading text with no icon. When the load posts back, the adapter is
 * notified, getView runs again and finds the cached entry.
 */
package com.mx.garralia.clientviews;

import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garralia.tablet.R;

public final class AppGridAdapter extends BaseAdapter {
	final DesktopAPPClientView view;
	/**
	 * Each adapter has its own cache, so a new adapter made by a reload starts with no cached
	 * entries.
	 */
	private AppInfoCache cache;
	private AppViewHolder holder;

	public AppGridAdapter(DesktopAPPClientView desktopAPPClientView) {
		super();
		this.view = desktopAPPClientView;
		cache = new AppInfoCache(view);

	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
		{
			// A cell is inflated only when the grid offers no recycled one, and its holder keeps
			// the two view lookups for later reuse.
			convertView = view.inflater.inflate(R.layout.desktop_grid_item, null);
			holder = new AppViewHolder(view);
			holder.title = (TextView) convertView.findViewById(R.id.item_title);
			holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
			convertView.setTag(holder);
		}
		else {
			holder = (AppViewHolder) convertView.getTag();
		}
		ResolveInfo info = (ResolveInfo) view.launchers.get(position);
		String className = info.activityInfo.name;
		holder.icon.setTag(className);
		holder.title.setTag(className);
		AppInfo appInfo = cache.getAppInfo(position, className);
		if (appInfo == null)
		{
			// Clearing the icon matters for recycled cells, which would otherwise still show the
			// previous app's picture while loading.
			holder.icon.setImageDrawable(null);
			holder.title.setText(view.context.getResources().getString(R.string.desktop_app_loading));
		}
		else {
			holder.icon.setImageDrawable(appInfo.icon);
			holder.title.setText(appInfo.label);
		}

		return convertView;
	}

	@Override
	public final int getCount() {
		return view.launchers.size();
	}

	@Override
	public final Object getItem(int position) {
		return view.launchers.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}
}
