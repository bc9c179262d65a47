/*
 * Singleton that watches system package add and remove broadcasts and keeps add-on enable settings
 * in the addonsettings shared preferences. register must run first: it stores the context,
 * subscribes through BroadcastManager and loads each registered add-on's enabled flag plus the
 * quick-access flag. On an add or remove that concerns a known add-on, it reloads AddonRegistry
 * and rebroadcasts an app-specific intent carrying the package name. It then notifies its
 * Observable observers with that Addon.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;

import java.util.ArrayList;
import java.util.Observable;

/**
 * addon 包监听器，在有addon安装或卸载时会发出广播，并且也可以做UI更新观察者
 * 
 */
public final class AddonPackageMonitor extends Observable implements ActionReceiver
{
	/**
	 * Created lazily on the first getInstance call.
	 */
	private static AddonPackageMonitor instance = null;
	private Context context;
	private boolean quickAccessImported = false;
	/**
	 * Used when an add-on has no saved setting, so add-ons start enabled.
	 */
	private boolean defaultEnabled = true;
	

	public static AddonPackageMonitor getInstance()
	{
		if (instance == null)
			instance = new AddonPackageMonitor();
		return instance;
	}
	
	public final void register(Context context)
	{
		this.context = context;
		final IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
		filter.addAction("android.intent.action.PACKAGE_REMOVED");
		filter.addDataScheme("package");

		BroadcastManager.getInstance().registerFilter(filter, this);
		
		loadSettings();
	}
	
	private void loadSettings() {
		// The preference key for each add-on is its id; the registry must already be scanned, or
		// no flags get applied.
		quickAccessImported = context.getSharedPreferences("addonsettings", 0).getBoolean("quickaccess.extension.imported", quickAccessImported);
		ArrayList<Addon> addonList = AddonRegistry.getInstance().getAddons();
		for (int i=0; i<addonList.size(); i++) {
			Addon addon = addonList.get(i);
			addon.setEnabled(context.getSharedPreferences("addonsettings", 0).getBoolean(addon.getId(), defaultEnabled));
		}
	}
	
	public final void setQuickAccessImported() {
		quickAccessImported = true;
		// commit writes the preference synchronously before returning.
		context.getSharedPreferences("addonsettings", 0).edit().putBoolean("quickaccess.extension.imported", true).commit();
	}
	
	public final boolean isQuickAccessImported() {
		return quickAccessImported;
	}
	
	public final void setAddonEnabled(String addonId, boolean enabled) {
		// Persists first, then updates the in-memory Addon and notifies observers.
		context.getSharedPreferences("addonsettings", 0).edit().putBoolean(addonId, enabled).commit();
		Addon addon = AddonRegistry.getInstance().findAddon(addonId);
		addon.setEnabled(enabled);
		notifyAddonChanged(addon);
	}

	private void notifyAddonChanged(Addon addon) {
		// Observable ignores notifyObservers unless setChanged was called first.
		setChanged();
		notifyObservers(addon);		
	}

	@Override
	public final void onReceiveAction(Context context, Intent intent)
	{
		if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED"))
		{
			// For package: URIs the scheme-specific part is the package name.
			String pkgname = intent.getData().getSchemeSpecificPart();
			// Reload before the lookup so the newly installed package is already in the registry.
			AddonRegistry.getInstance().reload();
			Addon addon = AddonRegistry.getInstance().findAddon(pkgname);
			if (addon!= null ) {
				Intent i = new Intent("com.mx.garralia.addon.PACKAGE_ADDED");
				i.putExtra("package", pkgname);
				BroadcastManager.getInstance().broadcast(i);
				notifyAddonChanged(addon);
			}

		}
		else if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED"))
		{
			String pkgname = intent.getData().getSchemeSpecificPart();
			// Lookup before the reload, since the removed package is gone from the registry after
			// reloading; observers get the old Addon object.
			Addon addon = AddonRegistry.getInstance().findAddon(pkgname);
			if (addon!=null) {
				AddonRegistry.getInstance().reload();
				Intent i = new Intent("com.mx.garralia.addon.PACKAGE_REMOVED");
				i.putExtra("package", pkgname);
				BroadcastManager.getInstance().broadcast(i);
				notifyAddonChanged(addon);
			}
		}
	}
}
