/*
 * Holds one skin: its title, package name, download and icon URLs, package size, version name and
 * code, and detail URL, plus downloadable and installed flags that start as false.
 */
package com.mx.garralia.skin.skincenter;

public final class SkinInfo
{

    public SkinInfo()
    {
        downloadable = false;
        installed = false;
    }

    /**
     * Copies every field, both flags included.
     */
    public SkinInfo(SkinInfo skininfo)
    {
        downloadable = false;
        installed = false;
        title = skininfo.title;
        packageName = skininfo.packageName;
        url = skininfo.url;
        iconUrl = skininfo.iconUrl;
        pkgSize = skininfo.pkgSize;
        versionName = skininfo.versionName;
        versionCode = skininfo.versionCode;
        installed = skininfo.installed;
        detailUrl = skininfo.detailUrl;
        downloadable = skininfo.downloadable;
    }

    /**
     * Arguments are title, package, url, iconUrl, pkgSize, versionName, detailUrl and versionCode,
     * in that order; both flags stay false.
     */
    public SkinInfo(String s, String s1, String s2, String s3, String s4, String s5, String s6, 
            int i)
    {
        downloadable = false;
        installed = false;
        title = s;
        packageName = s1;
        url = s2;
        iconUrl = s3;
        pkgSize = s4;
        versionName = s5;
        detailUrl = s6;
        versionCode = i;
    }

    /**
     * Two skins count as equal when their package names match; all other fields are ignored.
     */
    public final boolean equals(Object obj)
    {
        obj = (SkinInfo)obj;
        return ((SkinInfo) (obj)).packageName.equals(packageName);
    }

    String title;
    String url;
    String packageName;
    String versionName;
    String iconUrl;
    String pkgSize;
    String detailUrl;
    int versionCode;
    boolean downloadable;
    boolean installed;
}
