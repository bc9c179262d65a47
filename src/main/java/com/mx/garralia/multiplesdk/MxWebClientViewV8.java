/*
 * Web client view that reads the ua_type preference when it is built, and whose
 * createWebViewClientIml override makes an MxWebViewClientV8Client.
 */
package com.mx.garralia.multiplesdk;

import android.text.TextUtils;

import com.mx.garralia.AppConfig;
import com.mx.garralia.BrowserTabCallback;
import com.mx.braretro.MxActivity;

public class MxWebClientViewV8 extends MxWebClientView {

    boolean useCustomUserAgent = false;

    public MxWebClientViewV8(MxActivity activity, BrowserTabCallback callback) {
        super(activity, callback);
        String uaType = AppConfig.getInstance().getPrefs().getString("ua_type", "");
        // False for an empty ua_type or for "default"; any other value sets it to true.
        useCustomUserAgent = !TextUtils.isEmpty(uaType) && !"default".equals(uaType);
        new NextPageBinder(this);
    }

    @Override
    protected void createWebViewClientIml() {
        mWebViewClient = new MxWebViewClientV8Client(this);
    }
}
