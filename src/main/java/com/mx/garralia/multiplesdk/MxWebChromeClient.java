/*
 * Forwards chrome events for one MxWebClientView tab to that view and its listener: load progress,
 * page title, favicon, new-window requests and window closing. Progress and favicon are stored on
 * the view before the listener is called. Each listener call that takes a background flag gets the
 * negation of isActive().
 */
package com.mx.garralia.multiplesdk;

import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.cyvonor.JsInterface;

class MxWebChromeClient extends WebChromeClient
{

    final MxWebClientView clientView;

    MxWebChromeClient(MxWebClientView clientView)
    {
        this.clientView = clientView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress)
    {
        this.clientView.mLoadingProgress = newProgress;
        boolean bgtab = !this.clientView.isActive();
        // Above 70 percent the WebView is also redrawn. At 70 or less, for example 45, only the
        // stored progress and the listener are updated.
        if (newProgress > 70)
        {
            view.invalidate();
        }
        this.clientView.getClientViewListener().onTabStateChanged(newProgress, bgtab);
    }

    @Override
    public void onReceivedTitle(WebView view, String title)
    {
        // A received title sets mHashLoad. MxWebViewClient.shouldOverrideUrlLoading checks this
        // flag to choose between the listener's onTabUrlLoading and shouldOverrideUrl.
        this.clientView.mHashLoad = true;
        if (!this.clientView.isActive())
        {
        }
        this.clientView.getClientViewListener().onTabTitleChanged(this.clientView, title);
        if (BrowserPreferences.getInstance().nightMode)
        {
            JsInterface jsinterface = JsInterface.getInstance();
            jsinterface.runJsCodeWithName(view, "nightmode");
        }
        // The underlineMode preference picks the script: "display" runs showunderline, "hide" runs
        // hiderunderline, and any other value, including null, runs nothing.
        String readmode = BrowserPreferences.getInstance().underlineMode;
        if ("display".equals(readmode))
        {
            JsInterface jsinterface = JsInterface.getInstance();
            jsinterface.runJsCodeWithName(view, "showunderline");
        } else
        {
            if ("hide".equals(readmode))
            {
                JsInterface jsinterface = JsInterface.getInstance();
                jsinterface.runJsCodeWithName(view, "hiderunderline");
            }
        }
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon)
    {
        boolean bgtab = !this.clientView.isActive();
        this.clientView.mFaviconBitmap = icon;
        this.clientView.getClientViewListener().onTabThumbnailUpdated(this.clientView, icon, bgtab);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg)
    {
        // Windows requested as dialogs or without a user gesture are refused by returning false,
        // so no new view is created.
        if (dialog || !userGesture)
        {
            return false;
        }
        final MxWebClientView clientViewV;
        clientViewV = new MxWebClientView(this.clientView.getActivity(), this.clientView.getClientViewListener());
        // Unless the open-link mode is "current", the new view is added to the view manager as its
        // own entry; otherwise it joins the current group.
        if (!"current".equals(BrowserPreferences.getInstance().openLinkMode))
        {
            this.clientView.getClientViewListener().onTabClosed(clientViewV);
            this.clientView.getActivity().getViewManager().addView(clientViewV);
        } else
        {
            this.clientView.getActivity().getViewManager().getCurrentGroup().addView(clientViewV, true);
        }
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(clientViewV.getWebView());
        // The new WebView has to be set on the transport before the message is sent, because
        // sending it hands that WebView back to the page that asked for the window.
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onCloseWindow(final WebView window)
    {
        super.onCloseWindow(window);
        this.clientView.getActivity().handleDefaultCommand(32797, null);
    }
}
