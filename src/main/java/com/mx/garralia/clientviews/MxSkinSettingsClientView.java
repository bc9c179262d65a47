/*
 * Shows a settings list of browser skins that merges a catalog of downloadable skins, parsed from
 * XML, with skin packages already installed, and lets the user select, download, update or
 * uninstall one. The selected skin is stored by package name under "default_skin_name" in the
 * "skin" shared preferences, and a "skin_broadcast" intent announces each change. The constructor
 * registers for package and download broadcasts, then builds the list (which parses the catalog
 * through initData), then starts a background task that fetches remote icons and asks the handler
 * to redraw. onReceiveAction keeps mSkins and the stored choice in step as packages are added or
 * removed, and opens finished downloads in the package installer.
 */
package com.mx.garralia.clientviews;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.garralia.BrowserTabCallback;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.MxBrowserProperties;
import com.mx.garralia.UpdateManager;
import com.mx.garralia.tablet.R;
import com.mx.garralia.utils.AppUtils;
import com.mx.garralia.utils.BitmapUtils;
import com.mx.ellalix.SimpleDownloader;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxAsyncTaskRequest;
import com.mx.braretro.MxContextMenu;
import com.mx.braretro.MxListView;
import com.mx.braretro.MxMenuInflater;
import com.mx.braretro.MxMenuItem;
import com.mx.braretro.MxTaskManager;
import com.mx.braretro.SkinResource;
import com.mx.braretro.xmlhandler.XmlHandlerBase;
import com.mx.braretro.xmlhandler.XmlParser;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MxSkinSettingsClientView extends MxBrowserClientView implements ActionReceiver{
	private static final String LOGTAG = "MxSkinSettings";
    
	/**
	 * Posted by IconGetter after each remote icon is cached, so the list redraws with it.
	 */
	private static final int MSG_UPDATE_SKIN_ICON=1;
	
	MxListView skinListView;
	/**
	 * Rows of the list: catalog-only skins first, then installed ones; built by initData and
	 * edited in place by onReceiveAction.
	 */
	ArrayList<Skin> mSkins;
	BaseAdapter skinAdapter = null;
	/**
	 * Catalog entries filled by MySkinHandler; source of download URLs, sizes and newer version
	 * codes for installed skins.
	 */
	ArrayList<Skin> mDownloadSkin = new ArrayList<Skin>();
	IconHolder mIconHolder;
	IconGetter mIconGetter;
	
	/**
	 * Set when a row's context menu opens; the menu item actions act on this skin.
	 */
	Skin mCurrentTouchSkin;
	
	/**
	 * Runs on the thread that built the view, so IconGetter's background loop can trigger
	 * notifyDataSetChanged without touching the adapter from its own thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_SKIN_ICON) {
            	skinAdapter.notifyDataSetChanged();
            }
		}
	};
	
	public MxSkinSettingsClientView(MxActivity context, BrowserTabCallback listener) {
		super(context, listener);
		
		// Package add/remove intents carry "package:" URIs, so the filter needs this data scheme
		// for them to match.
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		BroadcastManager.getInstance().registerFilter(filter, this);
		// The same action string is put on every download started by downloadSkin, so completed
		// downloads come back to onReceiveAction.
		BroadcastManager.getInstance().register(  
        		"com.mx.garralia.skin.DOWNLOAD.COMPLETE", this);
		
		// Both must exist before getSkinListView runs, since initData queues remote icons on
		// mIconGetter and the adapter reads mIconHolder.
		mIconHolder = new IconHolder();
		mIconGetter = new IconGetter(mHandler);
		skinListView = getSkinListView();
		skinListView.setMxContextMenuListener(new MxContextMenu.MxContextMenuListener() {

            public boolean onCreateMxContextMenu(MxContextMenu menu, View v,
                    ContextMenu.ContextMenuInfo menuInfo) {
               
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				Skin so = (Skin) (info.targetView.getTag());
				mCurrentTouchSkin = so;
				
				Log.e(LOGTAG,"skinname="+so.mPackageName);
				// No menu items for an id of -1, for the built-in skin (the host package), or for
				// rows flagged mNeedsDownload, which covers catalog-only skins and installed skins
				// with a newer catalog version.
				if (!(info.id == -1 || so.mPackageName.equals(getActivity().getPackageName()) || so.mNeedsDownload)) {
					MxMenuInflater inflater = new MxMenuInflater(getContext());
				    inflater.inflate(R.xml.skin_contextmenu, menu);
				}
                return true;
            }

            public void onMxMenuItemClick(MxMenuItem item, ContextMenu.ContextMenuInfo menuInfo) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				Skin so = (Skin) (info.targetView.getTag());
												
				Log.e(LOGTAG,"skinname2="+so.mPackageName + ",mCurrentTouchSkin="+mCurrentTouchSkin.mPackageName);
				
				if (mCurrentTouchSkin == null) return;
				switch (item.getCommandId()) {
	                // Update downloads the catalog APK again; the completion broadcast then opens
	                // the installer.
	                case R.id.skin_update:
	                	downloadSkin(mCurrentTouchSkin);
	                	break;
	                // Uninstall hands the package URI to the system delete screen; the resulting
	                // package-removed broadcast updates the list.
	                case R.id.skin_uninstall:
	                	Uri packageURI = Uri.parse("package:" + mCurrentTouchSkin.mPackageName);
	                	Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
	                	getActivity().startActivity(uninstallIntent);
	                default:
	                	break;
	                
            	}
                
            }

        });
		addView(skinListView);
	
		// Processes only the skins queued on mIconGetter during initData.
		MxTaskManager.getInstance().executeTask(mIconGetter);
	}
	
	
	@Override
	public void destory() {
		
		super.destory();
		BroadcastManager.getInstance().unregister(this);
	}

	@Override
	protected void doLoadUrl(String url) {

	}
	
	/**
	 * Reads the catalog, lists the installed skins, repairs the stored choice, then fills mSkins;
	 * a failure in the fallback parse ends the method, leaving whatever rows were added so far.
	 */
	private void initData() {
		mSkins = new ArrayList<Skin>();
		try {
			XmlParser xmlparser = new XmlParser(new MySkinHandler());
			mDownloadSkin.clear();

			// The downloaded catalog file is tried first; any failure there falls back to the
			// bundled raw skins resource.
			try {
				File skin = new File(UpdateManager.getInstance().getResourceFileName("skin"));
				xmlparser.parse(new FileInputStream(skin));
			} catch (Exception e) {
				e.printStackTrace();
				xmlparser.parse(getActivity().getResources().openRawResource(R.raw.skins));
			}
			
			
			ArrayList<Skin> existSkin = getSkinPkg();
			
			String skinValue = getPreferenceStringValue(getActivity(), "default_skin_name", getActivity().getPackageName());
			Skin default_skin = getSkinFromList(skinValue, existSkin);
			// Stored default is checked against installed skins only; an uninstalled choice resets
			// to the host package.
			if (default_skin == null) {
				// switch skin to default skin.
				setPreferenceStringValue(getContext(), "default_skin_name", getActivity().getPackageName());
			} else if (SkinResource.getInstance().hasIt(skinValue)) {
                // mark this skin maybe is restored from backup.
                SkinResource.getInstance().markAsAvailable(skinValue);
			    setPreferenceStringValue(getContext(), "default_skin_name", getActivity().getPackageName());
			}
			
			// contains uses Skin.equals, which compares package names only, so a catalog entry is
			// skipped whenever that package is installed, at any version.
			for (Skin so : mDownloadSkin) {
				if (!existSkin.contains(so)) {
					so.mNeedsDownload = true;
					// A copy gives the row its own object, so later edits to the row do not change
					// the catalog entry.
					Skin s = new Skin(so);					
					mSkins.add(s);
					
					String path = getIconPath(s.mPackageName);
					s.mIconUrl = path;
					if (path.startsWith("http://"))
						mIconGetter.addSkin(s);
					
				}
			}
			
			// Installed skins follow the downloadable ones in list order.
			for (Skin so : existSkin) {
				mSkins.add(so);
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * initData runs before the adapter is made, so mSkins is filled when getCount is first called.
	 */
	public MxListView getSkinListView() {
		
		MxListView skinSettings = new MxListView(getContext());
		
		initData();
		skinAdapter = new BaseAdapter() {

			public int getCount() {
				
				return mSkins.size();
			}

			// Rows are found by position in mSkins or by the view tag, not through getItem or
			// getItemId.
			public Object getItem(int position) {
				return null;
			}

			public long getItemId(int position) {
				
				return 0;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				LayoutInflater layoutInflater = getActivity().getLayoutInflater();
				View v = null;
				if (convertView != null)
					v = convertView;
				else
					v = layoutInflater.inflate(R.layout.skin_list_item, parent, false);
				// Background is read from the current skin on each bind, so recycled rows follow
				// skin changes.
				v.setBackgroundDrawable(SkinResource.getInstance().getDrawable(R.drawable.bm_bookmark_bg));
				
				Skin so = mSkins.get(position);
				
				TextView tv = (TextView) v.findViewById(R.id.skin_name);
				tv.setText(so.mDisplayName);
				
				TextView pkgSize = (TextView) v.findViewById(R.id.skin_pkgsize);
				if (so.mPkgSize != null) {
					// The catalog's pkgsize text is parsed as a byte count for display.
					pkgSize.setText(AppUtils.getSizeString(v.getContext(), Long.valueOf(so.mPkgSize)));
				} else
					pkgSize.setText(null);

				TextView ver = (TextView) v.findViewById(R.id.skin_version);
				if (so.mVersionName != null)
					ver.setText("v" + so.mVersionName);
				else
					ver.setText(null);
				
				// A pending update replaces the version text with the "has update" label.
				if (so.mHasNewVersion)
					ver.setText(getActivity().getString(R.string.has_update));

				ImageView skin_status = (ImageView) v.findViewById(R.id.skin_status);
				// The current-skin test comes first, so a selected skin with a pending update
				// still shows as checked.
				String skinValue = getPreferenceStringValue(getActivity(), "default_skin_name", getActivity().getPackageName());
				if (so.mPackageName.equals(skinValue))
					skin_status.setImageResource(R.drawable.ctr_radio_bg_checked);
				else if (so.mNeedsDownload)
					skin_status.setImageResource(R.drawable.m_menu_download);
				else
					skin_status.setImageResource(R.drawable.ctr_radio_bg_unchecked);

				ImageView iconView = (ImageView) v.findViewById(R.id.skin_icon);
				// Other icons come from IconHolder, which may decode a file or a package icon on
				// this thread; while a remote icon is still loading, the default icon is shown.
				if (getActivity().getPackageName().equals(so.mPackageName))
					iconView.setImageResource(R.drawable.skin_icon_blue);
				else {
					Bitmap icon = mIconHolder.getIcon(so.mPackageName);
					if (icon != null)
						iconView.setImageBitmap(icon);
					else
						iconView.setImageResource(R.drawable.skin_icon_default);
				}
				
				// The tag lets the context menu listener recover the Skin from the row view.
				v.setTag(so);
				return v;
			}

		};
		
		skinSettings.setAdapter(skinAdapter);
		skinSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Skin so = mSkins.get(position);
				// Rows flagged mNeedsDownload, including installed skins with an update, start a
				// download instead of switching.
				if (!so.mNeedsDownload)
					changeLocalSkin(so);
				else
					downloadSkin(so);
			}

		});

		skinSettings.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		skinSettings.setItemsCanFocus(false);
		
		return skinSettings;
	}
	
	/**
	 * Downloads into the skin directory with a notification titled "<display name>-<label>" and
	 * passes the completion intent this view registered for.
	 */
	private void downloadSkin(Skin so) {
		SimpleDownloader downloader = new SimpleDownloader(getContext(),MxBrowserProperties.MX_SKIN_DIR);
		Intent intent = new Intent("com.mx.garralia.skin.DOWNLOAD.COMPLETE");
		downloader.startDownload(so.mSkinUrl, so.mDisplayName + "-" + getResources().getString(R.string.skin_download), 
								 getResources().getDrawable(R.drawable.m_menu_download), 
								 getResources().getString(R.string.download_running),
								 intent);
	}
	/**
	 * Writes and broadcasts only when the choice changes, so tapping the current skin does
	 * nothing.
	 */
	private void changeLocalSkin(final Skin so) {
		final String skinName = so.mPackageName;
		String skinValue = getPreferenceStringValue(getActivity(), "default_skin_name", getActivity().getPackageName());
		if (!skinName.equals(skinValue)) {
			setPreferenceStringValue(getContext(), "default_skin_name", skinName);
			Intent i = new Intent("skin_broadcast");
        	getActivity().sendBroadcast(i);
		}
	}
 
	/**
	 * Both helpers use the private "skin" preferences file; commit writes synchronously before
	 * returning.
	 */
	public String getPreferenceStringValue(Context context, String key, String defValue) {
        SharedPreferences preferences = context.getSharedPreferences("skin", Context.MODE_PRIVATE);
        return preferences.getString(key, defValue);
	}
	
	public void setPreferenceStringValue(Context context, String key, String defValue) {
        SharedPreferences preferences = context.getSharedPreferences("skin", Context.MODE_PRIVATE);
        preferences.edit().putString(key, defValue).commit();
	}
	
	/**
	 * Keeps apps that have any metadata and either an MX_BROWSER_SKIN value or the host package
	 * name; unlike isSkinPkg, the value need not equal the package name. initInstalledSkin merges
	 * catalog data, so mDownloadSkin must be parsed first.
	 */
	private ArrayList<Skin> getSkinPkg() {
		
		ArrayList<Skin> soList = new ArrayList<Skin>();
		List<ApplicationInfo> appInfos = getActivity().getPackageManager().getInstalledApplications(
				PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_META_DATA);
		for (ApplicationInfo appInfo : appInfos) {
			if (appInfo.metaData != null) {
				String packageName = appInfo.packageName;				
				String metaValue = appInfo.metaData.getString("MX_BROWSER_SKIN");
				if (metaValue != null || packageName.equals(getActivity().getPackageName())) {
					Skin so = new Skin();
					try {
						PackageInfo pkg = getActivity().getPackageManager().getPackageInfo(appInfo.packageName,
								PackageManager.GET_UNINSTALLED_PACKAGES);
						initInstalledSkin(so, pkg);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					soList.add(so);
				}
			}
		}
		return soList;
	}
	public String getTitle() {
		return getActivity().getString(R.string.menu_switch_skin);
	}

	/**
	 * Handles package added, package removed, and skin download complete; every action except a
	 * rejected download is logged at the end.
	 */
	public void onReceiveAction(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			Log.e(LOGTAG, intent.getDataString() + " added");
			String pkgname = intent.getDataString().substring(8);//sizeof("package:") == 8
			Skin skin = new Skin();
			// isSkinPkg fills skin only when the package is a valid skin; an existing catalog row
			// is switched to installed, otherwise the new Skin is appended, and either way it
			// becomes the selected skin.
			if (isSkinPkg(pkgname, skin)) {
				Skin s = getSkinFromList(pkgname, mSkins);
				if (s != null) {
					s.mIconUrl = "pkg://" + pkgname + ".png";
					s.mNeedsDownload = false;
				}
				else
					mSkins.add(skin);
				changeLocalSkin(s != null ? s : skin);
			}
			if (SkinResource.getInstance().hasIt(pkgname)) {
                // mark this skin maybe is restored from backup.
                SkinResource.getInstance().markAsAvailable(pkgname);
                setPreferenceStringValue(getContext(), "default_skin_name", getActivity().getPackageName());
			}
			skinAdapter.notifyDataSetChanged();
		} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			Log.e(LOGTAG, intent.getDataString() + " removed");
			String pkgname = intent.getDataString().substring(8);//sizeof("package:") == 8
			
			// Removing the selected skin falls back to the host package and broadcasts the change;
			// the row then reverts to a downloadable catalog entry or, if the catalog lacks it, is
			// removed.
			Skin s = getSkinFromList(pkgname, mSkins);
			if (s != null) {						
				String skinValue = getPreferenceStringValue(getActivity(), "default_skin_name", getActivity().getPackageName());
				if (s.mPackageName.equals(skinValue)) {
					setPreferenceStringValue(getContext(), "default_skin_name", getActivity().getPackageName());
					Intent i = new Intent("skin_broadcast");
                	getActivity().sendBroadcast(i);
				}
				
				Skin s2 = getSkinFromList(pkgname, mDownloadSkin);
				if (s2 != null) {
					s.mIconUrl = getIconPath(pkgname);
					s.mNeedsDownload = true;
					s.mSkinUrl = s2.mSkinUrl;
					Log.e(LOGTAG, "skin url : " + s.mSkinUrl);
				} else
					mSkins.remove(mSkins.indexOf(s));
				
				skinAdapter.notifyDataSetChanged();
			}
		} else if (intent.getAction().equals("com.mx.garralia.skin.DOWNLOAD.COMPLETE")) {
			String filename = intent.getStringExtra("filename");
			// Canonical paths resolve ".." and symbolic links, so a filename that resolves outside
			// the skin directory is ignored.
			if (!isInSkinDir(filename)) {
				Log.e(LOGTAG, "ignored skin package outside skin dir : " + filename);
				return;
			}
			Intent i = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.fromFile(new File(filename));
			i.setDataAndType(uri, "application/vnd.android.package-archive");
			// NEW_TASK is needed because the receiving context may not be an activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
		Log.e(LOGTAG, "received action : " + intent.getAction());

	}

	/**
	 * The separator is appended to the base so a sibling directory is not a match: with base
	 * "/a/Skin", "/a/Skin2/x.apk" fails because it lacks "/a/Skin/". Null names and IO errors give
	 * false.
	 */
	private boolean isInSkinDir(String filename) {
		if (filename == null)
			return false;
		try {
			String base = new File(MxBrowserProperties.MX_SKIN_DIR).getCanonicalPath();
			String path = new File(filename).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.startsWith(prefix);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Requires the MX_BROWSER_SKIN value to equal the package's own name; fills initIfIsSkin only
	 * on a match and when it is non-null. A missing package gives false.
	 */
	private boolean isSkinPkg(String pkgName, Skin initIfIsSkin) {
		try {
			ApplicationInfo appInfo = getActivity().getPackageManager().getApplicationInfo(pkgName, 
							PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_META_DATA);
			if (appInfo.metaData != null) {
				String metaValue = appInfo.metaData.getString("MX_BROWSER_SKIN");
				if (metaValue != null) {
					if (appInfo.packageName.equals(metaValue)) {
						if (initIfIsSkin != null) {
							PackageInfo pkgInfo = getActivity().getPackageManager().getPackageInfo(pkgName, 
									PackageManager.GET_UNINSTALLED_PACKAGES);
							initInstalledSkin(initIfIsSkin, pkgInfo);
						}
						return true;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Display name is read from the skin package's resources. If the catalog lists the same
	 * package with a higher version code, the skin is flagged for update and takes the catalog
	 * icon URL: installed 3, catalog 5 gives an update; a catalog code of -1 never does.
	 */
	private void initInstalledSkin(Skin initIfIsSkin, PackageInfo pkgInfo) {
		initIfIsSkin.mVersionCode = pkgInfo.versionCode;
		initIfIsSkin.mVersionName = pkgInfo.versionName;
		initIfIsSkin.mDisplayName = SkinResource.getInstance().getString(pkgInfo.packageName, R.string.skin_name);
		initIfIsSkin.mPackageName = pkgInfo.applicationInfo.packageName;
		initIfIsSkin.mNeedsDownload = false;
		initIfIsSkin.mHasNewVersion = false;
		initIfIsSkin.mIconUrl = "pkg://" + initIfIsSkin.mPackageName;
		initIfIsSkin.mPkgSize = null;
		initIfIsSkin.mSkinUrl = null;
		
		Skin tmp = getSkinFromList(initIfIsSkin.mPackageName, mDownloadSkin);
		if (tmp != null) {
			initIfIsSkin.mPkgSize = tmp.mPkgSize;
			initIfIsSkin.mSkinUrl = tmp.mSkinUrl;
			if (tmp.mVersionCode > initIfIsSkin.mVersionCode) {
				initIfIsSkin.mHasNewVersion = true;
				initIfIsSkin.mNeedsDownload = true;
				initIfIsSkin.mIconUrl = tmp.mIconUrl;
			}
		}
	}
	
	/**
	 * Linear search; returns the first row with that package name, or null.
	 */
	private Skin getSkinFromList(String pkgname, ArrayList<Skin> list) {
		Skin ret = null;
		for (Skin s : list) {
			if (s.mPackageName.equals(pkgname)) {
				ret = s;
				break;
			}
		}
		return ret;
	}
	
	private Bitmap getIconBitmap(String pkgname) {
		Bitmap icon = null;
		
		String path = getSkinFromList(pkgname, mSkins).mIconUrl;
		if (path == null)
			icon = null;
		else if (path.startsWith("local://"))
			icon = BitmapFactory.decodeFile(path.substring(8));
		else if (path.startsWith("pkg://")) {
			PackageManager pm = getActivity().getPackageManager();
			try {
				icon = BitmapUtils.drawableToBitmap(pm.getApplicationIcon(pkgname));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		return icon;
	}
	
	private String getIconPath(String pkgname) {
		String path = MxBrowserProperties.MX_SKIN_DIR + pkgname + ".png";
        File file = new File(path);
        
        if (!file.exists()) {
        	if (path.startsWith("/sdcard/"))
        		path = "/data/data/" + getActivity().getPackageName() + "/files/Skin/" + pkgname + ".png";
        	else
        		path = "/sdcard/MxBrowser/Data/Skin/" + pkgname + ".png";
        	file = new File(path);
        }
        
        if (!file.exists()) {
        	Skin s = getSkinFromList(pkgname, mDownloadSkin);
			if (s != null)
				path = s.mIconUrl;
			else
				path = null;
        } else
        	path = "local://" + path;
        
        return path;
	}
	
	/**
	 * Mutable row model shared by catalog parsing, the list and the broadcast handler; equality is
	 * by package name only.
	 */
	class Skin {
		String mDisplayName;
		String mPackageName;
		String mSkinUrl;
		String mIconUrl;
		String mPkgSize; 
		String mVersionName;
		int mVersionCode;
		
		boolean mHasNewVersion = false;
		boolean mNeedsDownload = false;
		
		public Skin() {
			
		}
		
		public Skin(Skin s) {
			mDisplayName = s.mDisplayName;
			mPackageName = s.mPackageName;
			mSkinUrl = s.mSkinUrl;
			mIconUrl = s.mIconUrl;
			mPkgSize = s.mPkgSize;
			mVersionName = s.mVersionName;
			mVersionCode = s.mVersionCode;
			mNeedsDownload = s.mNeedsDownload;
			mHasNewVersion = s.mHasNewVersion;
		}
		public Skin(String displayName, String packageName) {
			this.mDisplayName = displayName;
			this.mPackageName = packageName;
		}
		public Skin(String displayName, String packageName, String skinUrl, String iconUrl, String pkgSize, String vname, int vcode) {
			this.mDisplayName = displayName;
			this.mPackageName = packageName;
			this.mSkinUrl = skinUrl;
			this.mIconUrl = iconUrl;
			this.mPkgSize = pkgSize;
			this.mVersionName = vname;
			this.mVersionCode = vcode;
		}
		@Override
		public boolean equals(Object o) {
			Skin so = (Skin)o;
			return so.mPackageName.equals(this.mPackageName);
		}
	}

	/**
	 * Called for each pull-parser event; every <item> start tag appends one Skin to mDownloadSkin,
	 * and absent attributes become null fields.
	 */
	class MySkinHandler extends XmlHandlerBase {
		String name = "";
		String url = "";
		String packageName = "";
		String vname = "";
		String vcode = "";
		String iconUrl = "";
		String pkgSize = "";
		
		protected MySkinHandler() {
		
		}

		@Override
		public void doParse(XmlPullParser xmlpull, int eventCode) {
			if (eventCode == XmlPullParser.START_TAG) {
				if (xmlpull.getName().equals("item")) {
					name = xmlpull.getAttributeValue("", "title");
					url = xmlpull.getAttributeValue("", "url");
					packageName = xmlpull.getAttributeValue("", "package");
					iconUrl = xmlpull.getAttributeValue("", "iconurl");
					pkgSize = xmlpull.getAttributeValue("", "pkgsize");
					vcode = xmlpull.getAttributeValue("", "vcode");
					vname = xmlpull.getAttributeValue("", "vname");
					
					// A missing or non-numeric vcode leaves -1, so that entry never counts as
					// newer than an installed skin.
					int version_code = -1;
					try {
						version_code = Integer.valueOf(vcode);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					Skin s = new Skin(name, packageName, url, iconUrl, pkgSize, vname, version_code);
					mDownloadSkin.add(s);
				}
			}
		}
		
	};
	
	/**
	 * Weak reference lets the bitmap be collected; IconHolder reloads it when needed.
	 */
	private class Icon {
		WeakReference<Bitmap> mIconWeakRef;
		public String mPkgName;
		
		public Icon(String pkgName, Bitmap icon) {
			mPkgName = pkgName;
			mIconWeakRef = new WeakReference<Bitmap>(icon);
		}
		
		public Bitmap getIcon() {
			return mIconWeakRef.get();
		}
		
		public void setIcon(Bitmap icon) {
			mIconWeakRef = new WeakReference<Bitmap>(icon);
		}
	}
	
	/**
	 * List cache keyed by package name; synchronized because IconGetter adds from a background
	 * thread while the adapter reads on the UI thread. On a miss it loads through getIconBitmap
	 * and caches only non-null results; a collected entry is reloaded in place.
	 */
	private class IconHolder {
		private ArrayList<Icon> mIcons = new ArrayList<Icon>();
		
		public IconHolder() {
			
		}
		
		public synchronized Bitmap getIcon(String pkgName) {
			Bitmap icon = null;
			
			for (Icon i : mIcons) {
				if (i.mPkgName.equals(pkgName)) {
					icon = i.getIcon();
					if (icon == null) {
						// the cached bitmap was collected, load it again
						Bitmap bitmap = getIconBitmap(pkgName);
						i.setIcon(bitmap);
						icon = i.getIcon();
					}
					return icon;
				}
			}
			
			Bitmap bitmap = getIconBitmap(pkgName);
			if (bitmap != null) {
				addIcon(pkgName, bitmap);
				icon = bitmap;
			}
			
			return icon;
		}
		
		public synchronized void addIcon(String pkgName, Bitmap icon) {
			Icon ic = new Icon(pkgName, icon);
			mIcons.add(ic);
		}
	}

	private class IconGetter extends MxAsyncTaskRequest {
		
		private ArrayList<Skin> mNoIconSkins = new ArrayList<Skin>();
		
		public IconGetter(Handler handler) {		    
			super(handler, 8388627);
		}
		
		public void addSkin(Skin skin) {
			mNoIconSkins.add(skin);
		}
		
		@Override
		protected void doTaskInBackground() {
			for( Skin s : mNoIconSkins) {
				Drawable dw = AppUtils.loadDrawable(s.mIconUrl);
				if (dw != null) {
					Bitmap i = BitmapUtils.drawableToBitmap(dw);
					mIconHolder.addIcon(s.mPackageName, i);
					File f = new File(MxBrowserProperties.MX_SKIN_DIR + s.mPackageName + ".png");
					BitmapUtils.saveBitmap(f, i);
					Message msg = mHandler.obtainMessage();
		        	msg.what = MSG_UPDATE_SKIN_ICON;
		        	mHandler.sendMessage(msg);
				}
			}
		}
	}



}
