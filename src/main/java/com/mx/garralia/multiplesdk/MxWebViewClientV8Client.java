/*
 * Extends MxWebViewClient for MxWebClientViewV8 views. It sets a user agent before each URL
 * override decision, and after each page finishes it binds the next-page listener, may run the
 * next-page script, and signals that loading is complete.
 */
package com.mx.garralia.multiplesdk;

import android.webkit.WebView;

import com.mx.garralia.SpecialUaManager;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.cyvonor.JsInterface;

final class MxWebViewClientV8Client extends MxWebViewClient
{
    final MxWebClientViewV8 clientView2;

    MxWebViewClientV8Client(MxWebClientViewV8 view)
    {
        super(view);
        clientView2 = view;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        String defUa = null;
        // Unless the view uses a custom user agent, the special-UA rules are applied first and the
        // resulting string becomes the default passed to getUserAgentForUrl. With a custom agent
        // that default is null.
        if (!clientView2.useCustomUserAgent)
        {
            SpecialUaManager.getInstance().applyUserAgent(view, url);
            defUa = view.getSettings().getUserAgentString();
        }
        String ua = SpecialUaManager.getInstance().getUserAgentForUrl(url, defUa);
        SpecialUaManager.getInstance();
        SpecialUaManager.setWebViewUserAgent(view, ua);
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public final void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        // Constructing the binder registers it with the nextpage script object, so the instance
        // does not need to be kept.
        new NextPageBinder(clientView2);
        // The nextpage script runs unless detection is limited and not forced. For example,
        // limited together with forced still runs it.
        if (BrowserPreferences.getInstance().limitNextPageDetection && !BrowserPreferences.getInstance().forceNextPageDetection)
        {
        } else
        {
            JsInterface jsinterface = JsInterface.getInstance();
            jsinterface.runJsCodeWithName(view, "nextpage");
        }
        clientView2.notifyLoadFinish();
    }
}
