/*
 * Holds one search engine from the menu resource: its menu id, label, icon and URL template.
 * SearchEngineManager.loadMenu fills the fields directly.
 */
package com.mx.garralia;

import android.graphics.drawable.Drawable;

public final class SearchEngineItem
{
    int id;
    CharSequence label;
    Drawable icon;
    String urlTemplate;
    final SearchEngineManager manager;

    public SearchEngineItem(SearchEngineManager searchenginemanager)
    {
        super();
        manager = searchenginemanager;
    }

    public final String getUrlTemplate()
    {
        return urlTemplate;
    }

    public final Drawable getIcon()
    {
        return icon;
    }
}
