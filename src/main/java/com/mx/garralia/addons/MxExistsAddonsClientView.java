/*
 * Installed-addons page. The constructor copies the registry's addons into addons, followed by one
 * EmptyAddon, and shows them in an MxGridView through AddonsAdapter. hasUpdate compares an addon's
 * version code with the products list. startLoad streams into callback, which stays null until
 * createCallback sets an AddonsXmlCallback, so createCallback must run first. Package add and
 * remove broadcasts send message 200 to ExistsAppsHandler; skin broadcasts redraw the background.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mx.garralia.tablet.R;
import com.mx.braretro.MxActivity;
import com.mx.braretro.SkinManager;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class MxExistsAddonsClientView extends com.mx.garralia.MxBrowserClientView
    implements com.mx.braretro.ActionReceiver
{
com.mx.braretro.xml.XmlParserHandler callback;
  Addon selectedAddon;
 static final String TAG = com.mx.garralia.addons.MxExistsAddonsClientView.class.getSimpleName();
 public List<Addon> addons;
  MxGridView gridView;
AddonsAdapter adapter;
    ArrayList<AddonInfo> products;
    Handler handler;

    static void startLoad(MxExistsAddonsClientView view, String s)
    {
        try
        {
            com.mx.garralia.background.StreamLoadTask task = new com.mx.garralia.background.StreamLoadTask(view.getActivity(), s, view.callback);
            com.mx.braretro.TaskScheduler.getInstance().execute(task);
        }
        catch(MalformedURLException e)
        {
            e.printStackTrace();
        }
    }

    // True when the online products list a newer version of the addon
    static boolean hasUpdate(MxExistsAddonsClientView view, Addon addon)
    {
        boolean flag = false;
        // Ids match case-insensitively, and only a strictly greater listed versionCode counts.
        // Installed 5 against listed 5 gives false, listed 6 gives true, and an empty products
        // list always gives false.
        int versionCode = addon.getVersionCode();
        String id = addon.getId();
        for(int i = 0; i < view.products.size(); i++)
        {
            if(id.equalsIgnoreCase(view.products.get(i).packageName) && view.products.get(i).versionCode > versionCode)
            {
                flag = true;
                break;
            }
        }
        return flag;
    }

    static void createCallback(MxExistsAddonsClientView view)
    {
        view.callback = new AddonsXmlCallback(view);
    }
    
    public MxExistsAddonsClientView(MxActivity activity, com.mx.garralia.BrowserTabCallback tabCallback)
    {
        super(activity, tabCallback); 
        addons = new ArrayList();
        selectedAddon = null;
        callback = null;
        products = new ArrayList();
        handler = new ExistsAppsHandler(this);
        mUrl = "mx://addons/installed";
        // Queued before loadAddons runs and before the grid exists.
        handler.sendEmptyMessage(100);
        // Filling addons before the adapter is built means the adapter starts with the full list.
        loadAddons();
        com.mx.braretro.BroadcastManager.getInstance().register("com.mx.garralia.addon.PACKAGE_ADDED", this);
        com.mx.braretro.BroadcastManager.getInstance().register("com.mx.garralia.addon.PACKAGE_REMOVED", this);
        com.mx.braretro.BroadcastManager.getInstance().register("skin_broadcast", this);
        LinearLayout linearlayout = (LinearLayout)((LayoutInflater)getActivity().getSystemService("layout_inflater")).inflate(R.layout.mx_exists_apps, null);
        gridView = (MxGridView)linearlayout.findViewById(R.id.exists_apps_list);
        adapter = new AddonsAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new ExistsAddonClickListener(this));
        gridView.setContextMenuListener(new ExistsAppsMenuListener(this));
        setContentView(linearlayout);
        updateBackground();
        com.mx.garralia.statistics.PageViewTracker.getInstance();
        com.mx.garralia.statistics.PageViewTracker.onPageView("view://installed_addons");
    }

    final void loadAddons()
    {
        // Rebuilds the same list in place, so holders of this reference see the new contents. The
        // EmptyAddon is always last: three registered addons give four entries.
        addons.clear();
        List list = addons;
        ArrayList arraylist = AddonRegistry.getInstance().getAddons();
        for(int i = 0; i < arraylist.size(); i++)
            list.add(arraylist.get(i));

        EmptyAddon emptyaddon = new EmptyAddon(this, getContext());
        addons.add(emptyaddon);
    }

    protected void doLoadUrl(String s){
    	
    }

    public void destory()
    {
        super.destory();
        // Unregisters from all three broadcasts so this view stops receiving them after
        // destruction.
        com.mx.braretro.BroadcastManager.getInstance().unregister(this);
    }

    private void updateBackground()
    {
        if(com.mx.garralia.preferences.BrowserPreferences.getInstance().nightMode)
            com.mx.garralia.net.BrowserUtils.setBackground(getResources(), R.drawable.list_bg_night, this);
        else
            com.mx.garralia.net.BrowserUtils.setBackground(SkinManager.getInstance().getResources(), SkinManager.getInstance().getResourceId(R.drawable.list_bg), this);
    }

    public void onReceiveAction(Context context, Intent intent)
    {
        if(intent.getAction().equals("com.mx.garralia.addon.PACKAGE_ADDED") || intent.getAction().equals("com.mx.garralia.addon.PACKAGE_REMOVED"))
            handler.sendEmptyMessage(200);
        else
        if(intent.getAction().equals("skin_broadcast"))
            updateBackground();
    }

    public String getTitle()
    {
        return getActivity().getString(R.string.menu_addons);
    }

    public void afterActive()
    {
        super.afterActive();
        adapter.notifyDataSetChanged();
    }

    public boolean handleCommand(int i, View view)
    {
        boolean flag;
        // Only command 32838 is handled, by opening BookmarkActivity; any other id returns false,
        // reporting it unhandled.
        if(i == 32838)
        {
            getActivity().startActivity(new Intent(getActivity(), com.mx.garralia.bookmark.BookmarkActivity.class));
            flag = true;
        } else
        {
            flag = false;
        }
        return flag;
    }

    /**
     * Forwards the mode to the grid and is ignored while gridView is still null.
     */
    public void setMeasureMode(int mode)
    {
        if(gridView != null)
            gridView.setMeasureMode(mode);
    }
}
