/*
 * Rewrites URLs for a fixed set of hosts to other addresses. Each host maps either to one of three
 * gate keys, which wrap the original URL in a gateway URL, or directly to a replacement URL.
 * getRedirectUrl first checks the host through isGatedHost, which stores the parsed host in
 * currentHost for the lookup that follows. The two calls must therefore stay in this order on the
 * same instance.
 */
package com.mx.garralia;

import com.mx.garralia.preferences.BrowserPreferences;

import java.net.MalformedURLException;
import java.net.URL;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class GateRedirector
{
    private static final String TAG = GateRedirector.class.getSimpleName();
    private static GateRedirector instance;
    private final String GATE_BAIDU = "gate_baidu";
    private final String GATE_SPFORUM = "gate_spforum";
    private final String GATE_159 = "gate_159";
    /**
     * Keys are lowercase hosts compared exactly, so a subdomain of a listed host does not match.
     */
    private Map hostGateMap;
    private static String gateBaseUrl;
    private static String gateTemplate;
    private String currentHost;
    private final boolean enabled = true;
    
    private GateRedirector()
    {
        hostGateMap = new HashMap();
        hostGateMap.put("m.cnbeta.com", "gate_baidu");
        hostGateMap.put("m.ttshu.com", "gate_baidu");
        hostGateMap.put("skybl.cn", "gate_baidu");
        hostGateMap.put("wap.hjsm.net", "gate_baidu");
        hostGateMap.put("wap.laifu.org", "gate_baidu");
        hostGateMap.put("wap.txdzs.com", "gate_baidu");
        hostGateMap.put("wap.yuncheng.com", "gate_baidu");
        
        hostGateMap.put("wap.sina.com.cn", "gate_baidu");
        
        hostGateMap.put("wap.chinaren.com", "gate_baidu");
        hostGateMap.put("wap.zhulang.com", "gate_spforum");
        hostGateMap.put("wap.bobantang.cn", "gate_159");
        
        hostGateMap.put("wap.ccb.com", "http://m.ccb.com");
        hostGateMap.put("wap.cpdyj.com", "http://m.cpdyj.com/");
        hostGateMap.put("wap.dili360.com", "http://m.dili360.com/");
        hostGateMap.put("wap.tianya.cn", "http://m.tianya.cn/");
        
        // This key was put earlier with gate_baidu. The later put replaces that value, so
        // wap.sina.com.cn maps to the 3g.sina.com.cn address.
        hostGateMap.put("wap.sina.com.cn", "http://3g.sina.com.cn/");
        hostGateMap.put("wap.sina.com", "http://3g.sina.com.cn");
        
        gateTemplate = "http://gate.baidu.com/tc?from=1090q&src=%target%";
        BrowserPreferences prfes = BrowserPreferences.getInstance();
        // A stored gate preference overrides the default template. It must contain '?', or indexOf
        // returns -1 and the substring below throws.
        gateTemplate = prfes.getString("gate", gateTemplate);
        gateBaseUrl = gateTemplate.substring(0, gateTemplate.indexOf("?"));
    }

    public static GateRedirector getInstance()
    {
        if (instance == null)
            synchronized(GateRedirector.class)
            {
                if (instance == null)
                    instance = new GateRedirector();
            }

        return instance;
    }

    private final boolean isGatedHost(String s)
    {
        // javascript: URLs return false here instead of going through URL parsing.
        if (s.startsWith("javascript:"))
            return false;
        try
        {
            currentHost = (new URL(s)).getHost().toLowerCase().trim();
        }
        catch (MalformedURLException ex)
        {
            ex.printStackTrace();
            return false;
        }

        return hostGateMap.containsKey(currentHost);
    }

    private static String encodeTarget(String s)
    {
        try
        {
            return URLEncoder.encode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException ex)
        {
            return s;
        }
    }

    public final String getRedirectUrl(String s)
    {
        boolean isGated = false;
        String redirectUrl = s;

        // URLs already on the gate base are left alone, which keeps a gated URL from being wrapped
        // a second time.
        isGated = !s.startsWith(gateBaseUrl) && isGatedHost(s);
        if (isGated){
            String strTemplate = (String)hostGateMap.get(currentHost);
            // Entries that are not gate keys map directly to the replacement URL
            redirectUrl = strTemplate;
            if ("gate_baidu".equals(strTemplate)){
                strTemplate = gateTemplate.replace("%target%", encodeTarget(s));
                redirectUrl = strTemplate.trim();
            }
            else if ("gate_spforum".equals(strTemplate)){
                // The original URL is appended here without encoding, unlike the other two gates.
                redirectUrl = (new StringBuilder("http://w2w.spforum.net/?")).append(s).toString();
            }
            else if ("gate_159".equals(strTemplate)){
                redirectUrl = (new StringBuilder("http://w.159.com/Index.aspx?url=")).append(encodeTarget(s)).toString();
            }
        }

        return redirectUrl;
    }
}
