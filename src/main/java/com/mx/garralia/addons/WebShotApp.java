/*
 * Sends the current tab's page to a plugin when launched under the C_MENU_TAB category, building a
 * PLUGIN intent with the tab's URL, title and, when the drawing cache yields one, a PNG snapshot
 * of its content view. Any other category uses the inherited launch.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.mx.garralia.WebTab;
import com.mx.garralia.tablet.R;
import com.mx.braretro.MxActivity;

public class WebShotApp extends TabViewApp{

    public WebShotApp(Context context) {
        super(context);
    }
    
    @Override
    public final void launch(MxActivity containerActivity) {
        // The intent is sent even with no current tab, then carrying only the category.
        if(name.equals("com.mx.intent.category.C_MENU_TAB")){
            Intent intent = new Intent("com.mx.intent.action.PLUGIN");
            
            intent.addCategory(name);
            WebTab currentTab = (WebTab) containerActivity.getTabManager().getCurrentTab();
            
            if(currentTab!=null){
                intent.putExtra("url",currentTab.getUrl());
                intent.putExtra("title",currentTab.getTitle());
                // Enabling the cache lets getDrawingCache build a bitmap, though it can still
                // return null.
                currentTab.getContentView().setDrawingCacheEnabled(true);
                Bitmap b = currentTab.getContentView().getDrawingCache();

                if(b!=null){
                    java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument 0 is ignored.
                    b.compress(Bitmap.CompressFormat.PNG,0, baos); 
                    byte[] data = baos.toByteArray();
                    Bundle bundle = new Bundle();
                    bundle.putByteArray("bitmap", data);
                    intent.putExtra("image",bundle);
                }else{
                    Toast.makeText(containerActivity, containerActivity.getText(R.string.plz_restart_browser), Toast.LENGTH_SHORT).show();
                }
            }
            sendIntent(containerActivity, intent);
        }else{
            super.launch(containerActivity);
        }
    }
    
    @Override
    protected Object clone() {
        // The copy is built from the context alone, so other fields hold whatever the constructor
        // sets.
        return new WebShotApp(context);
    }

}
