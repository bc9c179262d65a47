/*
 * Supplies a gesture view from the extension's package. getGestureView passes the
 * "gesture_view_ex" meta-data value to createView and returns null when meta-data is absent or
 * creation fails.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.view.View;

public class GestureViewApp extends MxAppExtension {

    public GestureViewApp(Context context) {
        super(context);
    }
    
    public final View getGestureView(){
        if(appInfo == null){
            throw new IllegalStateException("Gesture extension not init");
        }
        
        View gestureView =null;
        if(appInfo.metaData != null){
            String gestureClassName = appInfo.metaData.getString("gesture_view_ex");
            gestureView = createView(gestureClassName);
        }
            
        
        return gestureView;
    }
    
    @Override
    protected Object clone() {
        // The copy is built from the context alone; every other field starts at its default.
        return new GestureViewApp(context);
    }

}
