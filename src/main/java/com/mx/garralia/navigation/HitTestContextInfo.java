/*
 * Context-menu info that carries the web view's hit-test result from menu creation to item click,
 * together with the web view that built it.
 */
package com.mx.garralia.navigation;

import android.view.ContextMenu;
import android.webkit.WebView;

public final class HitTestContextInfo
    implements ContextMenu.ContextMenuInfo
{

    public WebView.HitTestResult hitTestResult;
    final NavigationWebView owner;

    private HitTestContextInfo(NavigationWebView navigationwebview)
    {
        super();
        owner = navigationwebview;
    }

    HitTestContextInfo(NavigationWebView navigationwebview, byte byte0)
    {
        this(navigationwebview);
    }
}
