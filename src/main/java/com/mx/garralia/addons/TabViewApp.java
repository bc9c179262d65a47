package com.mx.garralia.addons;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.BrowserTabCallback;
import com.mx.braretro.MxActivity;

public class TabViewApp extends MxAppExtension {

    public TabViewApp(Context context) {
        super(context);
    }
    
    View tabView = null;
    
    public final MxBrowserClientView createTabView(MxActivity activity,BrowserTabCallback initState){
        // createView may return null, which is passed to the wrapper unchanged.
        View view = createView(getMainViewClassName());  
        return new TabViewExPoint.BrowserClientViewWrapper(activity, view, getLabel().toString(), initState);
    }
    
    public final String getMainViewClassName(){
        if(appInfo == null){
            throw new IllegalStateException("Gesture extension not init");
        }
        String className = null;
        if(appInfo.metaData != null){
            className = appInfo.metaData.getString("main_view_ex");
        }
        // Both a missing key and an empty value end in the same exception.
        if(TextUtils.isEmpty(className)){
            throw new IllegalStateException("implement tab view not set"); 
        }
        return className;
    }

    @Override
    public void launch(MxActivity containerActivity) {
        if(appInfo.metaData ==null){
            throw new IllegalStateException("no meta data"); 
        }
        String classname = appInfo.metaData.getString("main_view_ex");
        if(TextUtils.isEmpty(classname)){
            throw new IllegalStateException("not found tab view implements class name");
        }
        String uriString = "mx://" + appInfo.packageName + "/" + classname;
        
        Intent intent = new Intent("com.mx.garralia.OPEN_IN_NEW");
        intent.setData(Uri.parse(uriString));
        intent.setClass(containerActivity, MxBrowserActivity.class);
        intent.putExtra("appid", "com.mx.garralia.local");
        // sendIntent still applies the type rules. An activity-kind type whose low bits are not
        // 0x020000 replaces the MxBrowserActivity target with activityClassName.
        sendIntent(containerActivity, intent);
    }
    
    @Override
    protected Object clone() {
        return new TabViewApp(context);
    }

}
