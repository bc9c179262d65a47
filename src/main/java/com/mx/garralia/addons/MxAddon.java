/*
 * Describes one addon listing, filled from the attributes of a DOM element, with the numeric
 * fields parsed from text.
 */
package com.mx.garralia.addons;

import org.w3c.dom.Element;

public class MxAddon {
    public String id = null;
    public String name = null;
    public int support_from;
    public int support_sdk;
    public String icon_url = null;
    public int vcode;
    public String vname = null;
    public String pkg = null;
    public String app_type = null;
    public String detail_url = null;
    public String download_url = null;
    public String short_description = null;
    public String app_size = null;
    public String author_name = null;
    
    MxAddon(Element item) {
        this.id = item.getAttribute("id");
        this.app_type = item.getAttribute("type");
        this.name = item.getAttribute("name");
        this.icon_url = item.getAttribute("icon_url");
        this.detail_url = item.getAttribute("detail_url");
        this.download_url = item.getAttribute("download_url");
        this.short_description = item.getAttribute("short_description");
        this.app_size = item.getAttribute("app_size");
        this.author_name = item.getAttribute("author_name");
        // getAttribute returns an empty string for an absent attribute. So a missing or
        // non-numeric support_from, support_sdk or vcode makes construction throw
        // NumberFormatException, while absent string attributes become empty strings.
        this.support_from = Integer.valueOf(item.getAttribute("support_from"));
        this.support_sdk = Integer.valueOf(item.getAttribute("support_sdk"));
        this.vname = item.getAttribute("vname");
        this.vcode = Integer.valueOf(item.getAttribute("vcode"));
        this.pkg = item.getAttribute("pkg");
        
    }
}
