/*
 * Chooses the user agent for a page. Hosts in a downloaded list get an iPad or iPhone agent, and
 * every agent gets a Wavecrest marker with the app version. init must be called before
 * loadSpecialUaSites, which hands the list to StreamLoadTask with a SpecialUaParser that fills
 * uaSites. applyUserAgent reads a WebView's current agent, picks one through getUserAgentForUrl
 * and sets it on the view.
 */
package com.mx.garralia;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.mx.garralia.background.StreamLoadTask;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.braretro.TaskScheduler;
import com.mx.braretro.xml.XmlParserHandler;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

public class SpecialUaManager
{
    private static final String TAG = SpecialUaManager.class.getSimpleName();
    private static SpecialUaManager instance;
    private Context context;
    /**
     * Filled by SpecialUaParser; entries are only ever appended.
     */
    ArrayList uaSites;
    private XmlParserHandler uaParseListener;

    private SpecialUaManager()
    {
        super();
        uaSites = new ArrayList();
    }

    public static SpecialUaManager getInstance()
    {
        if (instance == null) {
            synchronized (SpecialUaManager.class) {
                if (instance == null) {
                    instance = new SpecialUaManager();
                }
            }
        }

        return instance;
    }

    public final void init(Context context)
    {
        this.context = context;
        uaParseListener = new SpecialUaParser(this);
    }

    public final void loadSpecialUaSites()
    {
        ResourceManager.getInstance();
        String s = ResourceManager.getResourcePath("special_ua_websites");
        try {
            StreamLoadTask streamloadtask = new StreamLoadTask(context, s, uaParseListener);
            TaskScheduler.getInstance().execute(streamloadtask);
        }
        catch (MalformedURLException malformedurlexception) {
            malformedurlexception.printStackTrace();
        }
    }

    public final String getUserAgentForUrl(String url, String ua)
    {
        boolean isSpecial = false;
        String specialUa = ua;
        String markedUa;
        Object obj = null;

        URL tmp = null;
        try {
            tmp = new URL(url);
            String tmpHost  = tmp.getHost().trim();

            Iterator iterator = uaSites.iterator();
            isSpecial = false;

            // The first site that matches wins. Scope "1" matches when the listed host is a
            // substring of the page host, other scopes need equal hosts, and case is compared as
            // is.
            while (iterator.hasNext()) {
                obj = (UaSiteItem) iterator.next();
                String msg = "item  = " + obj;

                String scope = ((UaSiteItem)obj).uaScope;
                if ("1".equals(scope)) {
                    isSpecial = tmpHost.contains(((UaSiteItem)obj).host);
                } else {
                    isSpecial = tmpHost.equals(((UaSiteItem)obj).host);
                }

                if (isSpecial) break;
            }

            // The special agents apply only from API level 14 up; below that, the given agent is
            // kept.
            if (isSpecial && Build.VERSION.SDK_INT >= 14) {
                isSpecial = true;
            } else {
                isSpecial = false;
            }
            if (isSpecial) {
                UaSiteItem uaSiteItem = (UaSiteItem) obj;
                if ("iPad".equalsIgnoreCase(uaSiteItem.uaType)) {
                    specialUa = "Mozilla/5.0 (iPad; CPU OS 5_1 like Mac OS X) AppleWebKit/534.46 (KHTML, like Gecko) Version/5.1 Mobile/9B176 Wavecrest/%s Safari/537.4";
                } else {
                    specialUa = "Mozilla/5.0 (iPhone; CPU iPhone OS 5_1 like Mac OS X) AppleWebKit/534.46 (KHTML, like Gecko) Version/5.1 Mobile/9B179 Wavecrest/%s Safari/537.4";
                }
            }
        }
        catch (MalformedURLException malformedurlexception) {
            // An unparsable URL skips site matching, but the given agent still gets the marker
            // below.
            malformedurlexception.printStackTrace();
        }

        String msg = "specialUA = " + specialUa + "; url = " + url + "; isSpecial = " + isSpecial;

        // A null agent or the value no-ua is returned unchanged, with no marker.
        if (specialUa == null || "no-ua".equals(specialUa)){
            return specialUa;
        }

        markedUa = specialUa;
        if (!specialUa.contains("Wavecrest")) {
            // For example, agent Foo with versionName 2.0 becomes "Foo; Wavecrest (2.0); ". Any
            // other '%' in the agent is also read by String.format.
            markedUa = specialUa + "; " + "Wavecrest (%s); ";
            msg = "markedUa = " + markedUa;
        }

        markedUa = String.format(markedUa, AppConfig.versionName);
        msg = "already contains markedUa = " + markedUa;

        return markedUa;
    }

    public static void setWebViewUserAgent(WebView webview, String ua)
    {
        String msg = "setWebViewUa view = " + webview + "; ua = " + ua;
        if (ua != null && webview != null) {
            webview.getSettings().setUserAgentString(ua);
        }
    }

    public final void applyUserAgent(WebView webview, String url)
    {
        if (webview != null && url != null) {
            String currUa = webview.getSettings().getUserAgentString();
            // Only the special agents contain "Wavecrest/"; the marker added above does not. The
            // reset to the preference agent therefore happens only after a special agent was used,
            // so the next choice does not start from an iOS agent.
            if (currUa != null && currUa.contains("Wavecrest/")) {
                webview.getSettings().setUserAgentString(BrowserPreferences.getInstance().userAgent);
                currUa = webview.getSettings().getUserAgentString();
            }
            setWebViewUserAgent(webview, getUserAgentForUrl(url, currUa));
        }
    }
}
