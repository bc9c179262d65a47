/*
 * Shows installed launcher activities as a grid of icons. loadApps queries the package manager and
 * drops entries from excluded packages. It then inflates the grid layout on first use and attaches
 * a fresh AppGridAdapter and click listener. The context, inflater, launchers and adapter fields
 * are read by those helpers and by the load and refresh classes.
 */
package com.mx.garralia.clientviews;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.mx.garralia.BrowserTabCallback;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.net.BrowserUtils;
import com.mx.garralia.tablet.R;
import com.mx.braretro.MxActivity;
import com.mx.braretro.SkinManager;

import java.util.List;

public class DesktopAPPClientView extends MxBrowserClientView {
	
	/**
	 * Entries whose package equals one of these names are removed from the grid.
	 */
	private String[] excludedPackages = { "com.mx.garralia" };

	Context context;
	LayoutInflater inflater;
	List launchers;
	AppGridAdapter adapter;

	public DesktopAPPClientView(MxActivity activity, BrowserTabCallback callback) {
		super(activity, callback);
		context = activity;
		inflater = LayoutInflater.from(activity);
		setBackgroundDrawable(BrowserUtils.createBackground(SkinManager.getInstance().getSkinResources(), SkinManager
				.getInstance().getDrawable(R.drawable.list_bg)));
	}

	@Override
	public String getTitle() {
		return context.getResources().getString(R.string.desktop_app_title);
	}

	@Override
	protected void doLoadUrl(String url) {
		loadApps();

	}

	private void loadApps() { // 加载应用程序到对象launchers中
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		// The result replaces the previous list, and the adapter created below reads it directly.
		launchers = getContext().getPackageManager().queryIntentActivities(mainIntent, 32);

		int size = launchers.size();
		for (int i = 0; i < size; i++)
		{
			ResolveInfo info = (ResolveInfo) launchers.get(i);
			String pkg = info.activityInfo.packageName;
			for (int j = 0; j < excludedPackages.length; j++)
			{
				if (pkg.equals(excludedPackages[j]))
				{
					// After index i is removed, the next entry shifts into i, so size and i are
					// both lowered. With the list [A excluded, B], the loop removes A, sets i to
					// -1 and then checks B at index 0.
					launchers.remove(i);
					size--;
					i--;
					break;
				}
			}
		}
		
		GridView grid = (GridView) findViewById(R.id.desktop_grid);
		// Inflation happens only the first time; later loads reuse the grid and only replace its
		// adapter.
		if (grid == null)
		{
			inflate(getContext(), R.layout.desktop_app_grid, this);
			grid = (GridView) findViewById(R.id.desktop_grid);
		}
		adapter = new AppGridAdapter(this);
		grid.setAdapter(adapter);
		grid.setFastScrollEnabled(true);
		grid.setOnItemClickListener(new AppItemClickListener(this));
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Loads only if nothing was loaded yet, whereas doLoadUrl reloads every time.
		if (launchers == null)
			loadApps();
	}
}
