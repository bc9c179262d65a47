/*
 * Adds nothing to MxAppExtension beyond its Context constructor.
 */
package com.mx.garralia.addons;

import android.content.Context;

public class CustomApp extends MxAppExtension {

    public CustomApp(Context context) {
        super(context);
    }

}
