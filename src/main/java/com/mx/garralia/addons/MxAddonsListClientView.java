/*
 * Online addon market page. The constructor builds a list backed by AddonListAdapter, registers
 * for package add, package remove and skin broadcasts, and queues an idle handler. startLoad
 * streams a URL through a StreamLoadTask into the AddonsXmlHandler held in loader. onFoundProduct
 * reports progress and adds a product entry on the UI thread, and loadIcons fills the adapter's
 * icons from a disk cache or from the network. A pkg query parameter moves that product to the top
 * of the shared products list, both when the URL is handled and after loading finishes.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mx.garralia.AppConfig;
import com.mx.garralia.tablet.R;
import com.mx.braretro.SkinManager;

import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 在线插件列表
 *
 */
public class MxAddonsListClientView extends com.mx.garralia.MxBrowserClientView
    implements  com.mx.braretro.ActionReceiver
{
ListView appList;
 private String pkgName;
com.mx.braretro.xml.XmlParserHandler loader;
 /**
  * Wrapped with Collections.synchronizedList in the constructor, so single calls on it are
  * synchronized.
  */
 List products;
    
    AddonListAdapter adapter; 

    /**
     * Both the progress notice and the AddonAddTask go through runOnUiThread, progress first. When
     * called off the UI thread, they run there in that order.
     */
    static void onFoundProduct(MxAddonsListClientView view, AddonInfo info, int progress)
    {
        view.notifyUpdateProgress(progress);
        AddonAddTask runnable = new AddonAddTask(view, info);
        view.getActivity().runOnUiThread(runnable);
    }

    // Opens the market, the product page or starts the apk download
    static void installProduct(MxAddonsListClientView view, AddonInfo info, boolean openPage)
    {
        boolean marketAvailable = AddonHelper.isMarketInstalled(view.getContext());
        // The market is used only when the system language does not contain "zh", a market app is
        // installed and the useMarket preference is on. Otherwise openPage chooses between opening
        // detailUrl and starting an apk download.
        if(!AppConfig.getSystemLanguage().contains("zh") && marketAvailable && com.mx.garralia.preferences.BrowserPreferences.getInstance().useMarket)
            AddonHelper.openMarketDetail(view.getContext(), info.packageName);
        else
        if(openPage)
            view.openNewUrl(info.detailUrl);
        else
        {
            AppConfig.getInstance();
            // Placeholders in the download URL are replaced first. The file is named name +
            // versionName + ".apk", so "Reader" and "1.2" give Reader1.2.apk.
            String url = AppConfig.replaceUrlPlaceholders(info.downloadUrl);
            view.showToastMessage(view.getResources().getString(R.string.start_download_tip));
            com.mx.garralia.download.DownloadHelper.download(view.getActivity(), url, info.name + info.versionName + ".apk", 3, Boolean.valueOf(false));
        }
    }

    /**
     * A MalformedURLException from the StreamLoadTask constructor is only logged, and nothing is
     * loaded.
     */
    static void startLoad(MxAddonsListClientView view, String url)
    {
        try
        {
            com.mx.garralia.background.StreamLoadTask task = new com.mx.garralia.background.StreamLoadTask(view.getActivity(), url, view.loader);
            com.mx.braretro.TaskScheduler.getInstance().execute(task);
        }
        catch(MalformedURLException e)
        {
            e.printStackTrace();
        }
    }

    // Loads icons from the local cache, downloading and caching missing ones
    static void loadIcons(MxAddonsListClientView view, ArrayList urls)
    {
        // Each URL is tried first as a cache file under iconCachePath, then loaded from the URL
        // itself and, on success, saved to that cache path. Every icon found posts its own adapter
        // refresh to the UI thread, and the I/O runs on the calling thread.
        if(urls.size() > 0)
        {
            for(String url : (ArrayList<String>) urls)
            {
                String cachePath = AppConfig.iconCachePath + URLEncoder.encode(url);
                Drawable drawable = com.mx.garralia.net.BrowserUtils.loadDrawable(cachePath);
                if(drawable == null)
                {
                    drawable = com.mx.garralia.net.BrowserUtils.loadDrawable(url);
                    if(drawable != null)
                        com.mx.garralia.net.BrowserUtils.saveImage(com.mx.garralia.net.BrowserUtils.encode(drawable), cachePath);
                }
                if(drawable != null)
                {
                    view.adapter.putIcon(url, drawable);
                    view.getActivity().runOnUiThread(new AdapterRefresher(view));
                }
            }
        }
    }

    public MxAddonsListClientView(com.mx.braretro.MxActivity activity, com.mx.garralia.BrowserTabCallback tabCroller)
    {
        super(activity, tabCroller);
        pkgName = null;
        loader = null;
        products = Collections.synchronizedList(new ArrayList());
        // Internal URL this page answers to.
        mUrl = "mx://addons/market";
        LinearLayout linearlayout = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.mx_apps, null);
        appList = (ListView)linearlayout.findViewById(R.id.apps_list);
        appList.setOnItemClickListener(new AddonItemClickListener(this));
        updateBackground();
        appList.setDivider(null);
        adapter = new AddonListAdapter(this);
        appList.setAdapter(adapter);
        setContentView(linearlayout);
        loader = new AddonsXmlHandler(this);
        // The idle handler goes on the message queue of the thread running this constructor.
        getActivity().getMainLooper();
        android.os.Looper.myQueue().addIdleHandler(new ListIdleHandler(this));
        // These three actions are the ones onReceiveAction handles.
        com.mx.braretro.BroadcastManager.getInstance().register("com.mx.garralia.addon.PACKAGE_ADDED", this);
        com.mx.braretro.BroadcastManager.getInstance().register("com.mx.garralia.addon.PACKAGE_REMOVED", this);
        com.mx.braretro.BroadcastManager.getInstance().register("skin_broadcast", this);
        com.mx.garralia.statistics.PageViewTracker.getInstance();
        com.mx.garralia.statistics.PageViewTracker.onPageView("view://addon_market");
    }

    private void promoteProduct(String s)
    {
        // Keeps the last index whose packageName equals s. A null s matches no entry, so nothing
        // moves.
        int i = -1;
        for(int j = 0; j < products.size(); j++)
            if(((AddonInfo)products.get(j)).packageName.equals(s))
                i = j;

        // i > 0 skips both not-found (-1) and an entry already first (0). Example: a match at
        // index 3 is removed and reinserted at 0, shifting entries 0 to 2 down by one.
        if(i > 0)
        {
            AddonInfo addoninfo = (AddonInfo)products.remove(i);
            products.add(0, addoninfo);
        }
    }

    public void afterActive()
    {
        super.afterActive();
        adapter.notifyDataSetChanged();
    }

    protected void onLoadFinish()
    {
        super.onLoadFinish();
        // Repeats the move once the list is loaded, since the product may not have been in the
        // list when doLoadUrl ran.
        promoteProduct(pkgName);
    }

    protected void doLoadUrl(String s)
    {
        // The pkg parameter replaces the last one; a URL without it leaves pkgName null, so
        // onLoadFinish then moves nothing.
        pkgName = (String)getQueryData(s).get("pkg");
        if(pkgName != null)
        {
            promoteProduct(pkgName);
            adapter.notifyDataSetChanged();
        }
    }

    public void notifyUpdateProgress(int i)
    {
        // The progress is stored on the caller's thread; only the view-state notification is
        // posted to the UI thread.
        mLoadingProgress = i;
        getActivity().runOnUiThread(new ClientViewStateNotifier(this, i));
    }

    private void updateBackground()
    {
        // Night mode uses the app's own night drawable; otherwise the drawable and its id come
        // from the current skin.
        if(com.mx.garralia.preferences.BrowserPreferences.getInstance().nightMode)
            com.mx.garralia.net.BrowserUtils.setBackground(getResources(), R.drawable.list_bg_night, this);
        else
            com.mx.garralia.net.BrowserUtils.setBackground(SkinManager.getInstance().getResources(), SkinManager.getInstance().getResourceId(R.drawable.list_bg), this);
    }

    public void onReceiveAction(Context context, Intent intent)
    {
        if(intent.getAction().equals("skin_broadcast"))
        {
            // A skin change clears the list's own background and reapplies the view background
            // from the current skin.
            appList.setBackgroundDrawable(null);
            updateBackground();
        } else
        if(intent.getAction().equals("com.mx.garralia.addon.PACKAGE_ADDED") || intent.getAction().equals("com.mx.garralia.addon.PACKAGE_REMOVED"))
            adapter.notifyDataSetChanged();
    }

    public String getTitle()
    {
        return getActivity().getString(R.string.menu_addons);
    }

    public void destory()
    {
        super.destory();
    }
}
