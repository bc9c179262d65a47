/*
 * Launches a screenshot add-on by constructing an object of a class from the add-on package and
 * handing it the current tab's captured picture. launch reads the class name from the "custom_ex"
 * meta-data entry and loads it through the cached packageContext. It then calls the constructor
 * that takes a Context, a ViewGroup, a Picture and two ints, and does not keep the constructed
 * object.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.graphics.Picture;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.braretro.MxActivity;
import com.mx.braretro.TabContent;

import java.lang.reflect.Constructor;

public class ScreenshotApp extends MxAppExtension {

    public ScreenshotApp(Context context) {
        super(context);
    }

    @Override
    protected Object clone() {
        // Only the context is carried into the copy.
        return new ScreenshotApp(context);
    }
    
    @Override
    public final void launch(MxActivity containerActivity) {
        if(appInfo == null){
            throw new IllegalStateException("Gesture extension not init");
        }
        String className = null;
        if(appInfo.metaData != null){
            className = appInfo.metaData.getString("custom_ex");
        }
            
        try {
            if(packageContext == null){
                packageContext = context.createPackageContext(appInfo.packageName, 
                        Context.CONTEXT_IGNORE_SECURITY |
                        Context.CONTEXT_INCLUDE_CODE);
            }
            
            final Class<?> clazz = this.packageContext.getClassLoader()
                .loadClass(className);
            
            Constructor<?> cons = 
                clazz.getConstructor(Context.class,ViewGroup.class,Picture.class,int.class,int.class);
            
            final TabContent tabContent = containerActivity.getTabManager().getCurrentTab();
            // Scroll offsets default to 0 and are read only when the current tab is an
            // MxWebClientView, so other tab kinds pass 0, 0 with the picture.
            int scrollX = 0;
            int scrollY = 0;
            if(tabContent instanceof MxWebClientView){
                WebView webView = ((MxWebClientView) tabContent).getWebView();
                scrollX = webView.getScrollX();
                scrollY = webView.getScrollY();
                
                Log.i("test", "scrollX:" + scrollX + "scrollY:" + scrollY);
            }
            
            Picture pict = containerActivity.getTabManager().getCurrentTab().capturePicture();

            // The content layout is passed as the ViewGroup argument.
            cons.newInstance(packageContext,containerActivity.getContentLayout(),pict,scrollX,scrollY);
        } catch (Exception e) {
            // Any failure is printed and nothing is launched, such as missing meta-data, an
            // unknown class or a missing five-argument constructor.
            e.printStackTrace();
        }
    }

}
