/*
 * Turns each item start tag of a skin list XML into a SkinInfo and appends it to the owner's
 * parsedSkins. Attributes are read with an empty namespace. vcode is parsed as an integer and
 * falls back to -1 when it is missing or not a number: vcode="12" gives 12, vcode="x" gives -1.
 */
package com.mx.garralia.skin.skincenter;

import org.xmlpull.v1.XmlPullParser;

final class SkinListXmlParser extends com.mx.braretro.xml.XmlTreeParser
{

    protected SkinListXmlParser(MxSkinStoreClientView mxskinstoreclientview)
    {
        super();
        title = "";
        url = "";
        packageName = "";
        versionName = "";
        versionCode = "";
        iconUrl = "";
        pkgSize = "";
        detailUrl = "";
        owner = mxskinstoreclientview;
    }

    public final void onEvent(XmlPullParser xmlpullparser, int i)
    {
        // Event 2 is XmlPullParser.START_TAG; other events and other tag names are ignored.
        if(i == 2 && xmlpullparser.getName().equals("item"))
        {
            // Each item overwrites these fields, so they hold only the latest item, and a missing
            // attribute yields null instead of the initial empty string.
            title = xmlpullparser.getAttributeValue("", "title");
            url = xmlpullparser.getAttributeValue("", "url");
            packageName = xmlpullparser.getAttributeValue("", "package");
            iconUrl = xmlpullparser.getAttributeValue("", "iconurl");
            pkgSize = xmlpullparser.getAttributeValue("", "pkgsize");
            versionCode = xmlpullparser.getAttributeValue("", "vcode");
            versionName = xmlpullparser.getAttributeValue("", "vname");
            detailUrl = xmlpullparser.getAttributeValue("", "detail_url");
            int j = -1;
            try
            {
                j = Integer.valueOf(versionCode).intValue();
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            SkinInfo skininfo = new SkinInfo(title, packageName, url, iconUrl, pkgSize, versionName, detailUrl, j);
            owner.parsedSkins.add(skininfo);
        }
    }

    String title;
    String url;
    String packageName;
    String versionName;
    String versionCode;
    String iconUrl;
    String pkgSize;
    String detailUrl;
    final MxSkinStoreClientView owner;
}
