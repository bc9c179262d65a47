/*
 * Mutable record for one quick-dial entry that mirrors columns of the mxquickdial table. The
 * defaults describe an unsaved user item: no preset id (-1), deletable, source 2, flag 0, not
 * user-modified, and empty rather than null title, URL and icon URL.
 */
package com.mx.garralia.navigation;

public final class QuickDialItem
{

    public String iconUrl;
    public byte icon[];
    public String title;
    public String url;
    public int source;
    public int flag;
    public int position;
    public int quickDialId;
    int row;
    int column;
    public int page;
    public boolean deletable;
    public String screen;
    public String language;
    public String extraText;
    public boolean userModified;
    public String align;
    public int sort;
    public int supportFrom;
    public int supportSdk;

    public QuickDialItem()
    {
        quickDialId = -1;
        deletable = true;
        source = 2;
        flag = 0;
        userModified = false;
        title = "";
        url = "";
        iconUrl = "";
    }
}
