/*
 * Callbacks a browser page view sends to its host: new window requests, a chance to take over URL
 * loading, load start, progress and finish, received title and icon, and history updates. The
 * progress, start, title and finish calls also carry a tab2LeftOnProgress flag.
 */
package com.mx.garralia;

import android.graphics.Bitmap;

public interface BrowserClientViewListener
{
    void onCreateWindow(BrowserClientView view);
    
    void onLoadProgressChange(BrowserClientView view, int progress, boolean tab2LeftOnProgress);
 
    boolean shouldOverrideUrlLoading(BrowserClientView view, String url);

    void onLoadStart(BrowserClientView view, String url, Bitmap favicon, boolean tab2LeftOnProgress);

    void onReceivedTitle(BrowserClientView view, String string, boolean tab2LeftOnProgress);

    void onLoadFinish(BrowserClientView view, String url, boolean tab2LeftOnProgress);

    void onReceivedIcon(BrowserClientView view, Bitmap favicon, boolean b);

    void doUpdateVisitedHistory(BrowserClientView view, String url,
            boolean isReload);
    
}
