package com.mx.garralia.multiplesdk;

import android.view.ContextMenu;
import android.webkit.WebView;

/**
 * 存放webview的HitTestResult，传递参数。
 */
public final class HitTestContextInfo implements ContextMenu.ContextMenuInfo
{
    /**
     * Public and mutable; it stays null until a caller assigns it.
     */
    public WebView.HitTestResult hitTestResult;

    // Package entry point; the byte argument is ignored.
    HitTestContextInfo(byte unused)
    {
        this();
    }

    private HitTestContextInfo()
    {
    }
}
