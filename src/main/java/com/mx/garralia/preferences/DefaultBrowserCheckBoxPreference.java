/*
 * Checkbox for making a browser the default. When a default exists with type 0 or 1, a click
 * toggles the box and clears the preferred-activity mappings of this app's package. Otherwise it
 * opens the system resolver on a VIEW intent for a URL from resources so the user can pick a
 * browser, then shows a long tip toast.
 */
package com.mx.garralia.preferences;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.widget.Toast;

import com.mx.garralia.net.BrowserUtils;
import com.mx.garralia.tablet.R;

public class DefaultBrowserCheckBoxPreference extends CheckBoxPreference {
   private Context context;

   public DefaultBrowserCheckBoxPreference(Context context) {
      super(context);
      this.context = context;
   }

   public DefaultBrowserCheckBoxPreference(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.context = context;
   }

   @Override
   protected void onClick() {
      if(BrowserUtils.hasDefaultBrowser(this.context) && (BrowserUtils.getDefaultBrowserType(this.context) == 1 || BrowserUtils.getDefaultBrowserType(this.context) == 0)) {
         // super.onClick toggles the checked state before the package's preferred activities are
         // cleared.
         super.onClick();
         this.context.getPackageManager().clearPackagePreferredActivities(this.context.getPackageName());
      } else {
         if(!BrowserUtils.hasDefaultBrowser(this.context) || BrowserUtils.getDefaultBrowserType(this.context) <= 1) {
            BrowserUtils.getDefaultBrowserType(this.context);
         }

         // Open the system chooser so the user can pick the default browser
         Intent chooserIntent = new Intent();
         chooserIntent.setAction("android.intent.action.VIEW");
         chooserIntent.addCategory("android.intent.category.BROWSABLE");
         Uri gotoUri = Uri.parse(this.context.getResources().getString(R.string.default_browser_goto_url));
         chooserIntent.setData(gotoUri);
         // Naming the platform's ResolverActivity as the explicit component shows the app chooser
         // even when another browser already handles VIEW by default.
         ComponentName resolver = new ComponentName("android", "com.android.internal.app.ResolverActivity");
         chooserIntent.setComponent(resolver);
         this.context.startActivity(chooserIntent);
         // 1 is Toast.LENGTH_LONG.
         Toast.makeText(this.context, R.string.set_defualt_browser_toast_tip, 1).show();
      }
   }
}
