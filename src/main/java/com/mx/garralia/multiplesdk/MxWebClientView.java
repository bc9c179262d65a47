/*
 * MxWebClientView shows one browser tab as a WebView and drives its loading, menus, dialogs and
 * saved state. The WebView comes lazily from a static pool keyed by group id. When it arrives, the
 * tab wires its client, chrome, focus, long-click and download listeners and picks a copy-paste
 * helper by SDK level. Addresses pass through doLoadUrl: a safe-url addon may block them, a
 * per-site user agent is applied, and the address may be wrapped in a gate template and given an
 * http prefix. getUrl and revertSourceUrl undo the gate wrapping for display. Dialogs, the
 * draggable side toolbar and read-mode data are kept in fields so configuration changes and
 * broadcasts can rebuild or update them.
 */
package com.mx.garralia.multiplesdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Browser;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CacheManager;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.melberio.AccountManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.BehaviorStatistics;
import com.mx.garralia.BrowserTabCallback;
import com.mx.garralia.GateRedirector;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.MxWebView;
import com.mx.garralia.SearchEngineManager;
import com.mx.garralia.SpecialUaManager;
import com.mx.garralia.WebViewManager;
import com.mx.garralia.WebTab;
import com.mx.garralia.copypaste.CopyPaste;
import com.mx.garralia.copypaste.CopyPasteDefault;
import com.mx.garralia.copypaste.CopyPasteV1;
import com.mx.garralia.copypaste.CopyPasteV2;
import com.mx.garralia.copypaste.CopyPasteV3;
import com.mx.garralia.copypaste.CopyPasteV4;
import com.mx.garralia.copypaste.CopyPasteV5;
import com.mx.garralia.addons.AddonExPoint;
import com.mx.garralia.addons.AddonHelper;
import com.mx.garralia.addons.AddonRegistry;
import com.mx.garralia.addons.SafeUrlAddon;
import com.mx.garralia.baseui.FindDialog;
import com.mx.garralia.bookmark.BookmarkActivity;
import com.mx.garralia.cloud.CloudTransferHelper;
import com.mx.garralia.cloud.FileTypes;
import com.mx.garralia.cloud.MxCloudSendActivity;
import com.mx.garralia.cloud.tabsync.TabSyncer;
import com.mx.garralia.download.DownloadHelper;
import com.mx.garralia.download.FileNameHelper;
import com.mx.garralia.net.BrowserUtils;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.readmode.JsObjReadDetect;
import com.mx.garralia.readmode.ReadModeActivity;
import com.mx.garralia.readmode.ReadModeHost;
import com.mx.garralia.statistics.StatisticsManager;
import com.mx.garralia.tablet.R;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.ClientView;
import com.mx.braretro.ContextMenuListener;
import com.mx.braretro.ContextMenuView;
import com.mx.braretro.MenuItem;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxMenuInflater;
import com.mx.braretro.MxToolBar;
import com.mx.braretro.SkinManager;
import com.mx.braretro.ViewHistory;
import com.mx.cyvonor.JsInterface;
import com.mx.calnovan.ReflectException;
import com.mx.calnovan.ReflectionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Besides being the tab's view, this class is the WebView's long-click and download listener, the
 * broadcast receiver for skin and page-position actions, the context-menu listener and the
 * read-mode host. setupWebViewListener hooks it onto the WebView, and initClientViewListener
 * registers it with the broadcast manager.
 */
public class MxWebClientView extends MxBrowserClientView implements View.OnLongClickListener, DownloadListener, ReadModeHost, ActionReceiver, ContextMenuListener, WebTab {
    
    public static final String LOGTAG = "MxWebClientView";

    /**
     * Message code passed to requestFocusNodeHref from onMxMenuItemClick. arg1 carries the menu
     * command id, and obj carries a map holding the WebView under the key "webview"; mHandler
     * receives the message once the focused link is resolved.
     */
    private static final int FOCUS_NODE_HREF = 102;

    /**
     * Posted with a 500 ms delay by changeSideToolbar and handled by mHandler.
     */
    private static final int CHANGE_SIDETOOLBAR = 103;
    
    /**
     * Posted by onReadingMode, but only while this tab is active.
     */
    private static final int CHANGE_TOOLBAR_READ_MODE = 104;

    /**
     * Bundle key under which saveState records the path of the saved picture file. restore reads
     * it back and deletes the file.
     */
    private static final String STORE_KEY_CUR_PC = "current_pic";

    /**
     * One fixed path shared by exprotImageElement, shareImage, viewImage and the addon-launch
     * path. Each export overwrites the previous picture, so only the most recent image is
     * available there.
     */
    private static final String WEBVIEW_CACHE_PIC = "/sdcard/MxBrowser/Temp/cachepic.jpg";

    private static final String HTTP_PREFIX = "http://";

    /**
     * Static, so every tab shares one pool. It is created with the activity of the first tab
     * constructed, and later tabs reuse it.
     */
    private static WebViewManager mWebViewManager = null;

    private ContextMenuView mContextMenu;

    protected FrameLayout mCustomLayout = null;

    protected MxWebView mWv = null;

    protected String nextPageUrl = null;

    protected MxWebView mCacheWebView = null;

    WebViewClient mWebViewClient = null;

    WebChromeClient mChromeClient = null;

    boolean mHashLoad = false;

    private CopyPaste mCopyPaste;

    /**
     * Gate template. getLoadUrl replaces each "%target%" in it with the address being loaded.
     */
    private static String sGateUrl = null;

    /**
     * Name of the query parameter that holds the source address inside a gate URL. It defaults to
     * "src" when the preference is absent.
     */
    private static String sGateFwdParamName = null;
	
    /**
     * Host of the gate template. isGateUrl treats any address containing this text after its first
     * character as a gate address.
     */
    private static String sGateId = null;

    View mSideToolbar = null;

    private SafeUrlAddon mSafeUrlApp;

    protected boolean mIsInSaveMode = false;
    
    /**
     * Set while the side toolbar's page_move button is pressed. It stays set across the drag and
     * is cleared on ACTION_UP in dispatchTouchEvent.
     */
    private boolean moveMode = false;
    
    private ImageButton pageMove;
    
    boolean mInReadMode = false;
    
    /**
     * saveX and saveY hold the last top-left margins computed while dragging the side toolbar.
     * They are written to preferences on release.
     */
    private int saveX;
    
    int saveY;

    Bitmap mFaviconBitmap = null;

    /**
     * Handles the FOCUS_NODE_HREF, CHANGE_SIDETOOLBAR and CHANGE_TOOLBAR_READ_MODE messages sent
     * from this class.
     */
    protected Handler mHandler = new ClientMessageHandler(this);
    
    public MxWebClientView(MxActivity activity,
            BrowserTabCallback callback) {
        super(activity, callback, 26);
        
        // The pool is created only once per process, because the field is static.
        if(mWebViewManager == null){
            mWebViewManager = new WebViewManager(activity);
        }
        
        // Gate settings are static and read only while sGateUrl is null. With a "gate" preference
        // set, they are read once per process. Without one, getString returns null, so every new
        // tab reads them again and turns both gate flags off again.
        if (sGateUrl == null) {
            sGateUrl = AppConfig.getInstance().getPrefs().getString("gate", null);
            sGateFwdParamName = AppConfig.getInstance().getPrefs().getString("gate.src_param", "src");
            // When a gate template exists but "support_gate" is not true, both gate switches are
            // turned off in memory only. Nothing is written back to preferences here.
            if(!TextUtils.isEmpty(sGateUrl)) {
            	if(!AppConfig.getInstance().getPrefs().getBoolean("support_gate", false)) {
            		BrowserPreferences.getInstance().supportGate = false;
            		BrowserPreferences.getInstance().useGateway = false;
            	}
                URL url = null;
                try {
                    url = new URL(sGateUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                // Only the host of the template is kept. Later tests therefore match any address
                // that merely contains that host text.
                sGateId = url.getHost();
            }
            else {
            	BrowserPreferences.getInstance().supportGate = false;
        		BrowserPreferences.getInstance().useGateway = false;
            }
        }
        
        mHashLoad = false;
        // This must run before any WebView is obtained. checkWebView hands mWebViewClient and
        // mChromeClient to the WebView in setupWebViewListener, and both are created here.
        initClientViewListener();
    }
    
    public String getNextPageUrl(){
    	return nextPageUrl;
    }
    
    @Override
    public void setoffline(boolean offline) {
      super.setoffline(offline);
      
      if (mWv != null) {
          mWv.setNetworkAvailable(!offline);
      }
    }

    /**
     * Registers this tab for skin changes, the four page-position actions and addon installs, all
     * of which arrive in onReceiveAction. It then builds the two clients once, to be reused for
     * every WebView this tab obtains, and looks up the safe-url addon.
     */
    private void initClientViewListener() {
         BroadcastManager.getInstance().register("skin_broadcast", this);
         BroadcastManager.getInstance().register("com.mx.garralia.PAGE_UPDOWN_GOTOP", this);
         BroadcastManager.getInstance().register("com.mx.garralia.PAGE_UPDOWN_NOTBOTTON", this);
         BroadcastManager.getInstance().register("com.mx.garralia.PAGE_UPDOWN_GOBOTTON", this);
         BroadcastManager.getInstance().register("com.mx.garralia.PAGE_UPDOWN_NOTTOP", this);
         BroadcastManager.getInstance().register("com.mx.garralia.addon.PACKAGE_ADDED", this);

        createWebViewClientIml();
        createWebChromeClientIml();
        checkSafeUrlExtension();
    }
    
    /**
     * Protected factory called once from initClientViewListener. An override must leave
     * mWebViewClient set before checkWebView runs, because setupWebViewListener installs that
     * field as it stands.
     */
    protected void createWebViewClientIml() {
        mWebViewClient = new MxWebViewClient(this);
    }
    
    /**
     * Same contract as createWebViewClientIml, for mChromeClient.
     */
    protected void createWebChromeClientIml() {
        mChromeClient = new MxWebChromeClient(this);
    }

    /**
     * Obtains a WebView from the pool first if the tab has none. Callers of getContentView and
     * capturePicture therefore trigger the lazy setup too.
     */
    public WebView getWebView() {
        checkWebView();
        return mWv;
    }

    public View getContentView() {
        return getWebView();
    }

    public Picture capturePicture() {
        return getWebView().capturePicture();
    }

    /**
     * Installs the shared clients and this tab as long-click and download listener. It applies the
     * night background to both the WebView and this container, then fetches the "readdetect"
     * JavaScript object so read-mode detection is available for the new WebView.
     */
    @SuppressWarnings("deprecation")
    private void setupWebViewListener(WebView webview) {
        webview.setWebViewClient(mWebViewClient);
        webview.setWebChromeClient(mChromeClient);
        
        webview.setOnFocusChangeListener(new SelectTextFocusListener(this));
        
        if (BrowserPreferences.getInstance().nightMode) {
        	webview.setBackgroundColor(getResources().getColor(R.color.night_mode_bg));
        	this.setBackgroundColor(getResources().getColor(R.color.night_mode_bg));
        }
        
        webview.setOnLongClickListener(this);
        webview.setDownloadListener(this);
        mReadModeDetectObj = (JsObjReadDetect) JsInterface.getInstance().getJsObject("readdetect");
    }
    
    public void cleanData() {
    }

    /**
     * Any active selection is cancelled before the base teardown. The WebView is then detached and
     * returned to the pool for this group. The field is nulled, so a later getWebView obtains a
     * fresh one and sets it up again.
     */
    @Override
    public void destory() {
        if(mCopyPaste != null && mCopyPaste.isSelecting()) {
            mCopyPaste.cancelSelecting();
        }
        super.destory();

        removeAllViews();
        
        mWebViewManager.releaseWebView(getGroupId(), mWv);
        mWv = null;
    }

    /**
     * Falls back to the bundled default icon when there is no WebView or the page has no favicon
     * yet.
     */
    public Bitmap getFavicon() {
        if (mWv != null && mWv.getFavicon() != null) {
            return mWv.getFavicon();
        } else {
            return ((BitmapDrawable) getResources().getDrawable(R.drawable.default_icon)).getBitmap();
        }
    }

    /**
     * A null or empty page title, including the case with no WebView, becomes the default view
     * title string.
     */
    public String getTitle() {
        String title = null;

        if (mWv != null) {
            title = mWv.getTitle();
        }

        return TextUtils.isEmpty(title) ? this.getContext().getResources().getString(R.string.view_title_default) : title;
    }

    /**
     * Prefers the WebView's current address after gate unwrapping. When there is no WebView or its
     * address is empty, for example before the first load commits, it returns mUrl, the last
     * address passed to doLoadUrl.
     */
    public String getUrl() {

        return (this.mWv != null && !TextUtils.isEmpty(this.mWv.getUrl())) ? revertSourceUrl(this.mWv.getUrl()) : mUrl;
    }

    /**
     * Runs the one-time setup for a pooled WebView: resume its timers, wire the listeners and
     * choose the copy-paste helper. mCopyPaste is set whenever mWv is obtained here. The level
     * thresholds go in ascending order; for example, sdkInt 10 fails "< 8" and "< 9", passes "<
     * 11" and gets CopyPasteV3, while 17 gets CopyPasteV5 and 18 or higher gets CopyPasteDefault.
     */
    private void checkWebView() {
        if (mWv == null) {
            mWv = (MxWebView) mWebViewManager.obtainWebView(getGroupId());
            mWv.resumeTimers();
            setupWebViewListener(mWv);
            if(AppConfig.sdkInt < 8) {
                mCopyPaste = new CopyPasteV1(getActivity(), (MxBrowserActivity) getActivity(), mWv);
            } else if(AppConfig.sdkInt < 9) {
                mCopyPaste = new CopyPasteV2(getActivity(), (MxBrowserActivity) getActivity(), mWv);
            } else if(AppConfig.sdkInt < 11){
                mCopyPaste = new CopyPasteV3(getActivity(), (MxBrowserActivity) getActivity(), mWv);
            } else if(AppConfig.sdkInt < 16){
                mCopyPaste = new CopyPasteV4(getActivity(), (MxBrowserActivity) getActivity(), mWv);
            } else if(AppConfig.sdkInt < 18){
                mCopyPaste = new CopyPasteV5(getActivity(), (MxBrowserActivity) getActivity(), mWv);
            } else {
                mCopyPaste = new CopyPasteDefault(getActivity(), (MxBrowserActivity) getActivity(), mWv);
            }
        }
    }
    
    /**
     * Read by updateBottomToolbarStatus on the next history entry to choose the forward button
     * icon.
     */
    private boolean mHasViewed = true;
    
    public boolean hasViewed(){
    	 return mHasViewed;
    }
    
    public void setHasViewed(boolean hasViewed){
    	mHasViewed = hasViewed;
    }

    
    /**
     * Clears the container and re-adds the WebView first, so a side toolbar added afterwards sits
     * above it. The toolbar is rebuilt on every activation when enabled, and dropped otherwise.
     * The base onActive runs last, after the content is in place.
     */
    public void onActive() {
        checkWebView();
        removeAllViews();
        addView(mWv);
        if(BrowserPreferences.getInstance().sideToolbarEnabled) {
        	setupSideToolbar();
        } else {
        	removeView(mSideToolbar);
        	mSideToolbar = null;
        }
        super.onActive();
    }

    @Override
    public void onDeActive() {

        try {
            removeAllViews();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mWv != null) {
            if(mCopyPaste.isSelecting()) {
                mCopyPaste.cancelSelecting();
            }
            removeView(mWv);
        }
    }

    /**
     * Calls WebView.onPause through ReflectionUtils instead of directly. pauseTimers pauses
     * JavaScript and layout timers for every WebView in the process, not only this one.
     */
    public void onPause() {
        ReflectionUtils.callVoidMethod(WebView.class, mWv , "onPause");
        if (mWv != null) {
            mWv.pauseTimers();
        }
    }

    public void onResume() {
    	// Mirrors onPause. The check after it compares the side-toolbar preference with whether a
    	// toolbar view currently exists.
    	ReflectionUtils.callVoidMethod(WebView.class, mWv , "onResume");
        if (mWv != null) {
            mWv.resumeTimers();
        }
        if (BrowserPreferences.getInstance().sideToolbarEnabled != (mSideToolbar != null)) {
            onActive(); // the page buttons were turned on or off in the settings: as when the tab becomes active
        }
    }

    @Override
    public void afterActive() {
        super.afterActive();
    }

    /**
     * True if either the tab-level history in the base class or the WebView's own page history can
     * move back. mWv must already exist.
     */
    @Override
    public boolean canGoBack() {
        return super.canGoBack() || mWv.canGoBack();
    }

    @Override
    public boolean canForward() {
        return super.canForward() || mWv.canGoForward();
    }

    /**
     * Page history inside the WebView is used first. Tab-level history is used only when the page
     * cannot go back and this tab is active. Afterwards any selection and its handles are cleared,
     * and read mode ends unless keepReadMode is set.
     */
    @Override
    public void goBack() {
        if (mWv != null && mWv.canGoBack()) {
            mWv.goBack();
        }
        else if (this.isActive())
        {
            super.goBack();
        }
        
        if(mCopyPaste != null) {
            mCopyPaste.cancelSelecting();
            mCopyPaste.clearHandles();
        }
        
        invalidate();
        
        if(!BrowserPreferences.getInstance().keepReadMode){
        	mInReadMode = false;
        }
    }

    /**
     * Same order and clean-up as goBack, in the forward direction.
     */
    @Override
    public void goForward() {
        if (mWv != null && mWv.canGoForward()) {
            mWv.goForward();
        }
        else if (this.isActive())
        {
            super.goForward();
        } 
        
        if(mCopyPaste != null) {
            mCopyPaste.cancelSelecting();
            mCopyPaste.clearHandles();
        }
        
        invalidate();
        
        if(!BrowserPreferences.getInstance().keepReadMode){
        	mInReadMode = false;
        }
    }

    /**
     * zoomIn and zoomOut assume the WebView exists, then invalidate this container so it redraws.
     */
    @Override
    public void zoomIn() {
        mWv.zoomIn();
        invalidate();
    }

    @Override
    public void zoomOut() {
        mWv.zoomOut();
        invalidate();
    }

    @Override
    public boolean supportZoom() {
        if (mWv != null) {
            return mWv.getSettings().supportZoom();
        }

        return false;
    }

    @Override
    protected void updateBottomToolbarStatus() {
    	super.updateBottomToolbarStatus();
		MxToolBar bar = (MxToolBar) getActivity().findViewById(R.id.mx_tool_bar);
		if(bar != null){
			ViewHistory history = getActivity().getViewManager().getCurrentHistory();
			if(history != null){
				ClientView clientView = history.getViewAt(history.getIndex() + 1);
				if(clientView instanceof MxWebClientView){
					MxWebClientView webClientView = (MxWebClientView) clientView;
					if(webClientView != null){
						if(!webClientView.hasViewed()){
							bar.replaceButton(1, 32785, R.drawable.tb_btn_prereader_forward,getActivity());
						}else{
							bar.replaceButton(1, 32785, R.drawable.tb_btn_forward,getActivity());
						}
					}
				}
			}
		}
    }

    
    @Override
    protected void doLoadUrl(String url) {
        BehaviorStatistics.getInstance().addFlag(131072);

        if(url.equalsIgnoreCase("mx://cloudtab")) {
            TabSyncer tabSyncer = TabSyncer.getInstance();
            url = TabSyncer.getSyncUrl();
        }
        
        // mUrl keeps the address after tab-sync substitution but before gate wrapping. getUrl,
        // reload and getCurrentUrl fall back to it.
        mUrl = url;
        checkWebView();
        // An enabled safe-url addon can veto the load. When loadDrawable returns false, the
        // addon's failure page is loaded, or about:blank if it has none, and no user agent or gate
        // processing happens.
        if (mSafeUrlApp != null && mSafeUrlApp.getAddon().isEnabled()) {
            if(!mSafeUrlApp.loadDrawable(url)) {
                String failUrl = mSafeUrlApp.getSafeFailUrl();
                if(failUrl != null) {
                    mWv.loadUrl(failUrl);
                } else {
                    mWv.loadUrl("about:blank");
                }
                return;
            }
        } 
        SpecialUaManager.getInstance().applyUserAgent(this.mWv, url);
        
        TabSyncer tabSyncer = TabSyncer.getInstance();
        // Only addresses that do not start with the sync URL are rewritten by getLoadUrl and then
        // passed through GateRedirector.
        if(!url.startsWith(TabSyncer.getSyncUrl())) {
            String loadUrl = getLoadUrl(url);
            loadUrl = GateRedirector.getInstance().getRedirectUrl(loadUrl);
            this.mWv.loadUrl(loadUrl);
        } else {
            this.mWv.loadUrl(url);
        }
    }

    /**
     * Decides whether to wrap the address in the gate template. needTranscode is set only when the
     * marker "&_gate_=_mygate_" appears after the first character. With the gateway on, every
     * address is wrapped and the marker is removed from the result. With it off, only marked
     * addresses are wrapped, and an address that is already a gate URL is unwrapped instead. The
     * result finally goes through checkUrlPrefix.
     */
    private String getLoadUrl(String url) {
        boolean needTranscode = false;
        
        if(url.indexOf("&_gate_=_mygate_") > 0) {
            needTranscode = true;
        }
        
        boolean dataSaving = BrowserPreferences.getInstance().dataSaving;
        if (BrowserPreferences.getInstance().useGateway) {//转码
            String target;
            if (!TextUtils.isEmpty(sGateUrl)) {
                target = sGateUrl.replaceAll("%target%", url);
            } else {
                target = url;
            }

            // Example: with the template "g?src=%target%" and the address "a/p&_gate_=_mygate_",
            // the target becomes "g?src=a/p&_gate_=_mygate_". Stripping the marker leaves
            // "g?src=a/p".
            if(needTranscode) {
                target = target.replaceAll("&_gate_=_mygate_", "");
            }
            BehaviorStatistics.getInstance().addFlag(-2147483392);
            url = target;
        } else {
            // With the gateway off, the marker alone forces wrapping, but only if a template is
            // configured. A marked address with no template keeps its marker.
            if (needTranscode) {
                if (!TextUtils.isEmpty(sGateUrl)) {
                    String target = sGateUrl.replaceAll("%target%", url);

                    target = target.replaceAll("&_gate_=_mygate_", "");

                    url = target;
                    BehaviorStatistics.getInstance().addFlag(-2147483392);
                } 
            } else if (isGateUrl(url)) {
                url = revertSourceUrl(url);
            }
        }

        if (!dataSaving) {
            BehaviorStatistics.getInstance().addFlag(-2147483136);
        }

        return checkUrlPrefix(url);
    }

    private String checkUrlPrefix(String url) {
        if (!(url.startsWith("mx://"))
                && !(url.startsWith("https://"))
                && !(url.startsWith("javascript:"))
                && !(url.indexOf("http://") >= 0)) {
            url = HTTP_PREFIX + url;
        }

        return url;
    }

    String revertSourceUrl(String url) {
        if (isGateUrl(url)) {
            String param = (String) getQueryData(url).get(sGateFwdParamName);
            if (!TextUtils.isEmpty(param)) {            	
                url = checkUrlPrefix(param);
            }
        } else if(url.startsWith("https://tabs.browser.example/")) {
            url = "mx://cloudtab";
        }

        return url;
    }

    /**
     * False while no gate host is known. A match at index 0 does not count, because the test
     * requires an index greater than zero.
     */
    private boolean isGateUrl(String url) {
        return (sGateId != null && url.indexOf(sGateId) > 0);
    }

    /**
     * Takes the current or original address. When both are empty, it reloads mUrl through loadUrl
     * with that address's user agent. Otherwise it applies the user agent for the current address
     * and calls reload. A WebView tagged with the "&_gate_=_wml_" marker has the tag cleared
     * first.
     */
    public void reload() {
        if (mWv != null) {
            String url = mWv.getUrl();
            if (TextUtils.isEmpty(url)) {
                url = mWv.getOriginalUrl();
            }

            if (mWv.getTag() != null && mWv.getTag().equals("&_gate_=_wml_")) {
                mWv.setTag(null);
            }

            if (TextUtils.isEmpty(url)){
                SpecialUaManager.getInstance().applyUserAgent(this.mWv, mUrl);
                mWv.loadUrl(mUrl);
            } else {
                SpecialUaManager.getInstance().applyUserAgent(this.mWv, url);
                mWv.reload();
            }
        }
    }
    
    /**
     * Reopens the current address through the base class's openNewUrl with the flag true. It does
     * nothing when there is no WebView or the address is empty.
     */
    public void loadUrlWithSaveMode() {
        String url = getCurrentUrl();
        if(url==null||"".equals(url)){
            return;
        }
        openNewUrl(url, true);
    }
    
    /**
     * Like loadUrlWithSaveMode, but a gate URL is first unwrapped to its source address, so the
     * page is reopened without the gate.
     */
    public void loadUrlWithNormalMode() {
        String url = getCurrentUrl();
        if(url==null||"".equals(url)){
            return;
        }
        if (isGateUrl(url)) {
            url = revertSourceUrl(url);
        } 
        openNewUrl(url, true);
    }
    
    /**
     * Same fallback chain as reload: current address, then original address, then mUrl. It also
     * clears the "&_gate_=_wml_" tag. It returns null when no WebView exists.
     */
    private String getCurrentUrl(){
        String url = null;
        if (this.mWv != null) {
            url = mWv.getUrl();
            if (TextUtils.isEmpty(url)) {
                url = mWv.getOriginalUrl();
            }

            if (mWv.getTag() != null && mWv.getTag().equals("&_gate_=_wml_")) {
                mWv.setTag(null);
            }

            if (TextUtils.isEmpty(url)){
                url = mUrl;
            }
        }
        
        return url;
      }

    public void stopLoading() {
        mWv.stopLoading();
    }


    /**
     * Carries the hit test captured when the menu opened, so onMxMenuItemClick acts on what was
     * under the finger at that time.
     */
    private class HitTestContextInfo implements ContextMenu.ContextMenuInfo {
        WebView.HitTestResult hitTestResult;
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        if (mWv != null) {
            HitTestContextInfo contextInfo = new HitTestContextInfo();
            contextInfo.hitTestResult = mWv.getHitTestResult();
            return contextInfo;
        } else {
            return null;
        }
    }

    /**
     * Cleared only for edit-text hits on level 16 and above. onLongClick then returns false once
     * and sets it back to true.
     */
    private boolean mLongClickable = true;
    
    @Override
    public boolean onCreateMxContextMenu(ContextMenuView menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        boolean ret = true;
        mContextMenu = menu;
        MxMenuInflater inflater = new MxMenuInflater(getActivity());

        if (!mCopyPaste.isSelecting()) {
            String urlTitle = v.toString();
            WebView.HitTestResult typeResult = ((HitTestContextInfo) menuInfo).hitTestResult;
            WebView.HitTestResult result = mWv.getHitTestResult();

            if (typeResult != null) {
                int type = typeResult.getType();
                switch (result.getType()) {
                    case WebView.HitTestResult.IMAGE_TYPE:
                        inflater.inflate(R.xml.browser_contextmenu_image, menu);
                        AddonHelper.populateIcons(menu, "c_menu_image");
                        break;
                    case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                        inflater.inflate(R.xml.browser_contextmenu_link, menu);
                        AddonHelper.populateIcons(menu, "c_menu_link");
                        break;
                    case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                        inflater.inflate(R.xml.browser_contextmenu_link, menu);
                        inflater.inflate(R.xml.browser_contextmenu_image, menu);
                        menu.removeItem(R.id.send_link_to_device_menu_id);
                        AddonHelper.populateIcons(menu, "c_menu_image");
                        break;
                    case WebView.HitTestResult.EDIT_TEXT_TYPE:
                        if(AppConfig.sdkInt >= 16) {
                            mLongClickable = false;
                            ret = false;
                        }
                        break;
                    default:
                        inflater.inflate(R.xml.browser_contextmenu_blank, menu);
                        AddonHelper.populateIcons(menu, "c_menu_blank");
                        break;
                }
            }
        } else {
            inflater.inflate(R.xml.browser_contextmenu_selected_text, menu);
        }      
        return ret;
    }
    

    
    /**
     * Returns true when a command is handled. The two width queries instead answer whether the
     * content is wider than the view. They compare the horizontal scroll range with the view
     * width; if the reflective call fails, the width itself is compared, giving false. The page
     * commands return true after scrolling, a full jump for gobottom and gotop and one page
     * otherwise.
     */
    public boolean handleCommand(int command, View view) {
        switch(command) {
        case 32824:
        case 32825:
            if (mWv != null) {
                int width = mWv.getWidth();
                try {
                	width = (Integer) ReflectionUtils.callMethod(WebView.class, mWv, "computeHorizontalScrollRange", null, null);
				} catch (ReflectException e) {
					e.printStackTrace();
				}
                return width > mWv.getWidth();
            } else {
                return false;
            }
            
        case R.id.page_gobottom:
            mWv.pageDown(true);
            return true;
        case R.id.page_down:
            mWv.pageDown(false);
            return true;
        case R.id.page_up:
            mWv.pageUp(false);
            return true;
        case R.id.page_gotop:
            mWv.pageUp(true);
            return true;
        case 32773: {
            Intent bookmarkintent = new Intent();
            bookmarkintent.setClass(getActivity(), BookmarkActivity.class);
            bookmarkintent.putExtra("new", true);
            bookmarkintent.putExtra("url", getUrl());
            bookmarkintent.putExtra("title", getTitle());
            getActivity().startActivity(bookmarkintent);
            StatisticsManager.getInstance().recordUeEvent(1, getUrl()+","+getTitle());
            return true;
        }
        case 32833:
        {
            // Toggles the gateway mode both in preferences and in the in-memory flag that
            // getLoadUrl reads. Only later loads are affected.
            if (BrowserPreferences.getInstance().useGateway) {
                BrowserPreferences.getInstance().putBoolean("use_gateway", false);
                BrowserPreferences.getInstance().useGateway = false;
                this.showToastMessage(getActivity().getText(R.string.gate_mode_www).toString());
            } else {
                BrowserPreferences.getInstance().putBoolean("use_gateway", true);
                BrowserPreferences.getInstance().useGateway = true;
                this.showToastMessage(getActivity().getText(R.string.gate_mode_wap).toString());
            }
        	return true;
        }
            
        default:
            break;
        }
        
        return false;
    }
    
    /**
     * Passes the body and next-page address last stored by onReadingMode. Both are null if no
     * read-mode result has arrived yet.
     */
    public void goToReadMode() {
         Intent intent = new Intent(getActivity(), ReadModeActivity.class);
         intent.putExtra("body", mReadModeHtmlBody);
         intent.putExtra("nextpage", mReadModeNextPageUrl);
         intent.putExtra("title", mWv.getTitle());
         intent.putExtra("url", mWv.getUrl());
         getActivity().startActivity(intent);
     }
    
    @Override
    public void onMxMenuItemClick(MenuItem item, ContextMenu.ContextMenuInfo menuInfo) {
        HashMap<String, Object> extra = null;
        Message msg;
        mContextMenu = null;
        WebView.HitTestResult result = menuInfo != null ? ((HitTestContextInfo) menuInfo).hitTestResult : null;
        String contentUrl = (result == null ? null : result.getExtra());
        int commandId = item.getCommandId();

        switch (commandId) {
            case R.id.menu_tab_page_share:
                BrowserUtils.shareWebPage(getContext(), getTitle(), getUrl());
                break;
            case R.id.menu_tab_page_search:
                mCopyPaste.cancelSelecting();
                searchInPage(null, true);
                break;
            case R.id.menu_tab_page_select_mode:
                getActivity().handleCommand(R.id.menu_tab_page_select_mode, mWv);
                break;
            case R.id.menu_tab_page_properties:
                showPageInfo(false);
                break;
            case R.id.menu_tab_page_save:
                this.savePage();
                break;
            case R.id.download_context_menu_id:
                if (!TextUtils.isEmpty(contentUrl)) {
                    downloadImage(contentUrl);
                }
                break;
            case R.id.view_image_context_menu_id:
                if (!TextUtils.isEmpty(contentUrl)) {
                    // On levels 8 to 13, the cached copy of the image is exported and opened in an
                    // image viewer. If the export fails, or on other levels, the image address
                    // opens as a new page instead.
                    if (AppConfig.sdkInt < 14 && AppConfig.sdkInt > 7 && viewImage(contentUrl)) {
                    } else {
                        openNewUrl(contentUrl, false);
                    }
                }
                break;
            case R.id.share_image_context_menu_id:
                if (!TextUtils.isEmpty(contentUrl)) {
                    if (AppConfig.sdkInt < 14 && AppConfig.sdkInt > 7 && shareImage(contentUrl)) {
                    } else {
                        Browser.sendString(this.getContext(), contentUrl);
                    }
                }
                break;
            case R.id.send_image_to_device_id: {
                AccountManager am = AccountManager.getInstance();
                if (am.isCurrentUserAnonymous()) {
                    this.showNotLoginDeviceDialog();
                } else {
                    boolean readFromCache = false;
                    // Only below level 14 is the cached image exported first. readFromCache tells
                    // the send activity whether the copy at the fixed cache path is usable.
                    if (AppConfig.sdkInt < 14) {
                        readFromCache = exprotImageElement(contentUrl);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putCharSequence("cloud.data_type", "image");
                    bundle.putCharSequence("cloud.data_content", contentUrl);
                    bundle.putBoolean("cloud.read_from_cache", readFromCache);
                    bundle.putString("current_url", this.getUrl());
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), MxCloudSendActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
            }
            case R.id.send_link_to_device_menu_id: {
                AccountManager am = AccountManager.getInstance();
                if (am.isCurrentUserAnonymous()) {
                    this.showNotLoginDeviceDialog();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putCharSequence("cloud.data_type", "link");
                    bundle.putCharSequence("cloud.data_content", contentUrl);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), MxCloudSendActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
            }
            case R.id.search_text_menu_id: {
                mCopyPaste.cancelSelecting();
                String text = BrowserUtils.getClipboardText(getContext());
                SearchEngineManager se = SearchEngineManager.getInstance();
                ((MxBrowserActivity) getActivity()).openUrl(se.buildSearchUrl(text), true);
                break;
            }
            case R.id.menu_tab_select_text_share: {
                mCopyPaste.cancelSelecting();
                String text = BrowserUtils.getClipboardText(getContext());
                if (text != null) {
                    Browser.sendString(this.getContext(), text);
                } else {
                    showToastMessage("Clipboard is empty");
                }
                break;
            }
            case R.id.menu_tab_page_selected_search:
                mCopyPaste.cancelSelecting();
                String text = BrowserUtils.getClipboardText(getContext());
                searchInPage(text, false);
                break;

            default:
                // Addon entries share this path. They receive the content address and a "from"
                // label, plus either the selected text from the clipboard, the page address and
                // title for a plain-page hit, or the exported image path. For link and image-link
                // hits, the href is also requested asynchronously through FOCUS_NODE_HREF.
                extra = new HashMap<String, Object>();
                extra.put("url", contentUrl);
                extra.put("from", getContext().getString(R.string.share_from));
                HashMap<String, Object> temp = new HashMap<String, Object>();
                temp.put("webview", mWv);
                
                if (mCopyPaste.isSelecting()) {
                    mCopyPaste.cancelSelecting();
                    extra.put("text", BrowserUtils.getClipboardText(getContext()));
                } else {
                    if (result.getType() == WebView.HitTestResult.UNKNOWN_TYPE/*
                                                                         * View
                                                                         * it
                                                                         * self
                                                                         */) {
                        extra.put("url", mWv.getUrl());
                        extra.put("title", mWv.getTitle());
                    } else if (result.getType() == WebView.HitTestResult.IMAGE_TYPE
                            || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        if (AppConfig.sdkInt > 7) {
                            boolean ret = exprotImageElement(contentUrl);
                            if (ret) {
                                extra.put("imagepath", WEBVIEW_CACHE_PIC);
                            }
                        }
                        if (result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                            msg = mHandler.obtainMessage(FOCUS_NODE_HREF, commandId, 0, temp);
                            mWv.requestFocusNodeHref(msg);
                        }
                    } else {
                        msg = mHandler.obtainMessage(FOCUS_NODE_HREF, commandId, 0, temp);
                        mWv.requestFocusNodeHref(msg);
                    }
                }

                AddonHelper.launchEntry(getActivity(), item.getCommandId(), extra);

                break;
        }

        StatisticsManager.getInstance().recordUiCommand(8, item.getCommandId());
    }
    
    private void showNotLoginDeviceDialog() {
        CloudTransferHelper.showSyncPromptDialog(getActivity(),
                R.string.dsnd_send_via_cloud,
                R.string.dsnd_not_login_prompt);
    }

    /**
     * Falls back to the current time in milliseconds as the file name when the page has no title.
     * Nothing is saved when the WebView has no address.
     */
    public void savePage() {
        String title = mWv.getTitle() == null ? System.currentTimeMillis()
                + "" : mWv.getTitle();

        String fName = title + ".html";

        String url = mWv.getUrl();
        if (url != null) {
            DownloadHelper.saveToFile(getActivity(), url, fName, 1, true);
        }
    }

    @SuppressWarnings("deprecation")
    protected void searchInPage(String text, boolean showNext) {
    	if(AppConfig.sdkInt >= 8) {
    		if(text == null)
    			text = "";
    		try {
    			if(AppConfig.sdkInt < 11) {
    				FindDialog panel = new FindDialog(getActivity());
    				panel.setWebView(mWv);
    				panel.setQuery(text);
    				ReflectionUtils.callMethod(WebView.class, mWv, "setFindIsUp",new Class[] { boolean.class }, new Object[] { showNext });
    			}
    			else {
    				ReflectionUtils.callMethod(WebView.class, mWv, "showFindDialog",new Class[] { String.class, boolean.class }, new Object[] { text, showNext });
    			}
			} catch (ReflectException e) {
				e.printStackTrace();
			}
    	}
    }

    /**
     * Public entry: ends any selection, then opens the find bar with an empty query.
     */
    public void searchInPage() {
        mCopyPaste.cancelSelecting();
        searchInPage(null, true);
    }

    /**
     * Looks the image up in the WebView's disk cache and copies it in 1 KB chunks to the fixed
     * cache picture path. It returns true only when the whole copy completes. An image that is not
     * cached, or any I/O failure, returns false and leaves no complete copy.
     */
    private boolean exprotImageElement(String contentUrl) {
        boolean ret = false;
        CacheManager.CacheResult cacheRes = CacheManager.getCacheFile(
                contentUrl, null);
        if (cacheRes != null) {
            String cachePath = CacheManager.getCacheFileBaseDir() + "/"
                    + cacheRes.getLocalPath();
            try {
                FileInputStream fis = new FileInputStream(new File(cachePath));
                FileOutputStream fos = new FileOutputStream(new File(WEBVIEW_CACHE_PIC));
                byte[] buffer = new byte[1024];
                int read = 0;

                while ((read = fis.read(buffer)) != -1) {
                    fos.write(buffer, 0, read);
                }

                fis.close();
                fos.close();
                ret = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    @SuppressWarnings("deprecation")
    private boolean shareImage(String contentUrl) {
        boolean ret = exprotImageElement(contentUrl);
        if (!ret) {
            return ret;
        }
        File imageFile = new File(WEBVIEW_CACHE_PIC);
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("image/jpeg");
        Bundle b = new Bundle();
        b.putParcelable("android.intent.extra.STREAM", Uri.fromFile(imageFile));
        intent.putExtras(b);
        this.getContext().startActivity(intent);
        return ret;
    }

    @SuppressWarnings("unused")
    private String getDownloadFileName(String pageTitle, String contentUrl) {
        String fileName = FileNameHelper.getInstance().guessFileName(contentUrl, null, null);
        if (!TextUtils.isEmpty(pageTitle)) {
            int index = fileName.indexOf('.');
            if (index > 0) {
                CharSequence extension = fileName.substring(index);
                fileName = pageTitle.replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]", "");
                fileName += extension;
            }
        }
        return fileName;
    }


    /**
     * Opens a save dialog prefilled with the suggested name and download folder. Auto-upload is
     * checked by default only for syncable file types. For an anonymous user the box starts
     * unchecked and CloudSaveCheckListener watches it. The OK button hands the chosen values to
     * SaveImageDialogListener.
     */
    private void downloadImage(final String contentUrl) {
        String pageTitle = mWv.getTitle();
        final String pageUrl = mWv.getUrl();

        final String fileName = getDownloadFileName(pageTitle, contentUrl);
        final View customview = LayoutInflater.from(this.getContext()).inflate(R.layout.webview_save_picture_dialog, null);

        final EditText edit = (EditText)customview.findViewById(R.id.webview_save_picture_name);
        final TextView pathView = (TextView)customview.findViewById(R.id.webview_save_picture_path);

        edit.setText(fileName);
        pathView.setText(this.getContext().getResources().getString(R.string.downloader_file_path)
                + AppConfig.downloadsDir);

        boolean defaultAutoUpload = FileTypes.isSyncableFile(fileName);
        final CheckBox uploadCk = (CheckBox) customview.findViewById(R.id.auto_upload);
        uploadCk.setChecked(defaultAutoUpload);

        AccountManager am = AccountManager.getInstance();
        if (am.isCurrentUserAnonymous()) {
            uploadCk.setChecked(false);
            uploadCk.setOnCheckedChangeListener(new CloudSaveCheckListener(this, uploadCk));

        }
        AlertDialog alertDialog = new AlertDialog.Builder(this.getContext())
        .setIcon(R.drawable.icon)
        .setTitle(this.getContext().getResources().getString(R.string.contextmenu_download_image))
        .setView(customview)
        .setPositiveButton(this.getContext().getResources().getString(R.string.ok),
                new SaveImageDialogListener(this,  contentUrl, pathView, edit, contentUrl, pageUrl, uploadCk))
        .setNegativeButton(this.getContext().getResources().getString(R.string.cancel),
                new DismissDialogListener(this)).create();
        alertDialog.show();
    }

    @SuppressWarnings("deprecation")
    private boolean viewImage(String contentUrl) {
        boolean ret = exprotImageElement(contentUrl);
        if (!ret) {
            return ret;
        }
        File imageFile = new File(WEBVIEW_CACHE_PIC);
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.addCategory(Intent.CATEGORY_DEFAULT);
        it.setDataAndType(Uri.fromFile(imageFile), "image/*");
        this.getContext().startActivity(it);

        return ret;
    }
    
    @Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
    	return super.onInterceptTouchEvent(ev);
	}

    
    @Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
    	if(mCopyPaste.isSelecting()) {
            setCanPerformGesture(false);
    		if(mCopyPaste.handleTouch(ev, getContext())) {
    			return true;
    		}
    		else {
    			return super.dispatchTouchEvent(ev);
    		}
    	}
    	else {
    		mCopyPaste.clearHandles();
    	}
    	
    	if(pageMove != null && pageMove.isPressed()){
    		moveMode = true;
    	}
    	
    	if(mSideToolbar != null && moveMode){
    		
            setCanPerformGesture(false);
            
    		int action = ev.getAction();  
		    int ex = (int) ev.getX();  
		    int ey = (int) ev.getY();  
		    switch (action) {  
			    case MotionEvent.ACTION_DOWN:  
			        return true;  
			    case MotionEvent.ACTION_MOVE:  
			        // Clamps the touch point so the toolbar's centre stays inside the WebView,
			        // then converts it to top-left margins. Example: toolbar 100 by 200, WebView
			        // 800 by 1200, touch at (20, 1150). ex is raised to 50 and ey lowered to 1100,
			        // giving saveX 0 and saveY 1000.
			        int cHeight = mSideToolbar.getHeight();  
			        int cWidth = mSideToolbar.getWidth();  
			    
			        if (ex <= cWidth / 2)  
			            ex = cWidth / 2;  
			        if (ex > mWv.getWidth() - cWidth / 2)  
			            ex = mWv.getWidth() - cWidth / 2;  
			        if (ey < cHeight / 2)  
			            ey = cHeight / 2;  
			        if (ey > mWv.getHeight() - cHeight / 2)  
			            ey = mWv.getHeight() - cHeight / 2;  
			          
			        saveX = ex - cWidth / 2;  
			        saveY = ey - cHeight / 2;  
			    
			        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			        lp.gravity = Gravity.TOP | Gravity.LEFT;
			        lp.leftMargin = saveX;  
			        lp.topMargin = saveY;  
			        this.updateViewLayout(mSideToolbar, lp);  
			        break;  
			    case MotionEvent.ACTION_UP:  
			    	// remember the toolbar position
			    	if(BrowserPreferences.getInstance().sideToolbarHeight == -1){
			        	BrowserPreferences.getInstance().putInt("page_updown_sidetoolbar_height",mSideToolbar.getHeight());
			        	BrowserPreferences.getInstance().sideToolbarHeight = mSideToolbar.getHeight();
			        }
			    	
					// an orientation value of 0 selects the landscape position
					if(BrowserUtils.getOrientation(getContext()) == 0){
						BrowserPreferences.getInstance().landscapeX = saveX;
						BrowserPreferences.getInstance().landscapeY = saveY;
			        	
						BrowserPreferences.getInstance().putInt("page_landscape_updown_x",saveX);
						BrowserPreferences.getInstance().putInt("page_landscape_updown_y", saveY);
					}else{
						BrowserPreferences.getInstance().portraitX = saveX;
						BrowserPreferences.getInstance().portraitY = saveY;
			        	
			        	BrowserPreferences.getInstance().putInt("page_updown_x",saveX);
			        	BrowserPreferences.getInstance().putInt("page_updown_y", saveY);
			        }
			         
			        moveMode = false;
			        break;  
		    }  
    	}
    	
    	// A touch down moves focus to the WebView if it lacks it, so key and text input go to the
    	// page.
    	if (ev.getAction() == MotionEvent.ACTION_DOWN) {
    	    if (mWv != null && !mWv.hasFocus()) {
    	        mWv.requestFocus();
    	    }
    	}

        // Only on level 8 does the activity also receive each touch event.
        if (AppConfig.sdkInt == 8) {
            getActivity().onTouchEvent(ev);
        }
    	
    	return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;

        boolean volumeKeyPaging = BrowserPreferences.getInstance().volumeKeyPaging;
        if (volumeKeyPaging && keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            mWv.pageUp(false);
        } else if (volumeKeyPaging
                && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            mWv.pageDown(false);
        }
        
        else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if(isSelectTextMode()) {
            	cancelSelectTextMode();
            }
            ret = false;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * getMxScrollX and getMxScrollY read the WebView scroll offsets and require the WebView to
     * exist.
     */
    public int getMxScrollX() {
        return mWv.getScrollX();
    }

    public int getMxScrollY() {
        return mWv.getScrollY();
    }

    /**
     * Shows the context menu and normally consumes the long press. When menu creation cleared
     * mLongClickable for an edit-text hit, the flag is reset and false is returned, leaving the
     * long press to the WebView. A failure while showing the menu is printed and also returns
     * false.
     */
    public boolean onLongClick(View view) {

        try {
            showContextMenu();
            if (mLongClickable) {
            	return mLongClickable;
            } else {
            	mLongClickable = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Handles only non-audio, non-video downloads from the store address prefix that end in ".apk"
     * or whose type contains "apk" after its first character. Such a download starts immediately
     * with placeholders filled in, and true tells onDownloadStart to skip its own dialog.
     */
    private boolean checkUrlForOtherActivity(String url, String mimetype) {
        boolean ret = false;
        if (!mimetype.startsWith("video") && !mimetype.startsWith("audio") && url.startsWith("http://market.browser.example") && (url.endsWith(".apk") || mimetype.indexOf("apk") > 0)) {
            ret = true;
            url = AppConfig.getInstance().replaceUrlPlaceholders(url);
            this.downloadStart(url, null, null, null, 0);
        }

        return ret;
    }

    /**
     * The HTTP auth dialog, its title and its handler are kept so onConfigurationChanged can
     * rebuild the dialog with what was typed.
     */
    AlertDialog mHttpAuthDialog;
    CharSequence mHttpAuthDialogTitle;
    HttpAuthHandler mHttpAuthHandler;



    /**
     * Prefills any given user name and password. A null title becomes host : "realm". The dialog
     * is shown before focus is set, because findViewById on the dialog needs its views to exist. A
     * non-zero focusId restores focus to that field; otherwise the user-name field gets focus.
     */
    void showHttpAuthentication(final HttpAuthHandler handler,
                                        final String host, final String realm, String title, String username,
                                        String password, int focusId) {

        Context context = getContext();
        View v = View.inflate(context, R.layout.http_authentication, null);
        EditText usernameEdit = (EditText)v.findViewById(R.id.username_edit);
        EditText passwordEdit = (EditText)v.findViewById(R.id.password_edit);
        if (username != null) {
            usernameEdit.setText(username);
        }
        if (password != null) {
            passwordEdit.setText(password);
        }

        if (title == null) {
            title = host + " : \"" + realm + "\"";
        }

        mHttpAuthDialogTitle = title;
        mHttpAuthHandler = handler;
        AlertDialog dialog = new AlertDialog.Builder(context)
        .setTitle(title)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setView(v)
        .setPositiveButton(R.string.ok,
                new HttpAuthLoginListener(this, usernameEdit, passwordEdit, host, realm, handler))
        .setNegativeButton(R.string.cancel,
                new HttpAuthNegativeListener(this, handler))
                .setOnCancelListener(new HttpAuthCancelListener(this, handler))
                .create();
        // Make the IME appear when the dialog is displayed if applicable.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        if (focusId != 0) {
            dialog.findViewById(focusId).requestFocus();

        } else {
            usernameEdit.requestFocus();
        }
        mHttpAuthDialog = dialog;
    }

    AlertDialog mSSLCertificateOnErrorDialog;
    SslErrorHandler mSSLCertificateOnErrorHandler;
    WebView mSSLCertificateOnErrorView;
    SslError mSSLCertificateOnErrorError;

    /**
     * Shows no dialog, and leaves the handler unanswered, when the error has no certificate. Each
     * error flag present adds its own warning row to the placeholder, so one error can show
     * several warnings. The arguments are kept for rebuilding on configuration change.
     */
    void showSSLCertificateOnError(final WebView view,
            final SslErrorHandler handler, final SslError error) {

        final View certificateView = inflateCertificateView(error.getCertificate());

        if (certificateView == null) {
            return;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        LinearLayout placeholder = (LinearLayout) certificateView.findViewById(R.id.placeholder);

        if (error.hasError(SslError.SSL_UNTRUSTED)) {
            LinearLayout ll = (LinearLayout) layoutInflater.inflate(R.layout.ssl_warning, placeholder);
            TextView warningTextView = (TextView) ll.findViewById(R.id.warning);
            warningTextView.setText(R.string.ssl_untrusted);
        }
        if (error.hasError(SslError.SSL_IDMISMATCH)) {
            LinearLayout ll = (LinearLayout) layoutInflater.inflate(R.layout.ssl_warning, placeholder);
            TextView warningTextView = (TextView) ll.findViewById(R.id.warning);
            warningTextView.setText(R.string.ssl_mismatch);
        }
        if (error.hasError(SslError.SSL_EXPIRED)) {
            LinearLayout ll = (LinearLayout) layoutInflater.inflate(R.layout.ssl_warning, placeholder);
            TextView warningTextView = (TextView) ll.findViewById(R.id.warning);
            warningTextView.setText(R.string.ssl_expired);
        }
        if (error.hasError(SslError.SSL_NOTYETVALID)) {
            LinearLayout ll = (LinearLayout) layoutInflater.inflate(R.layout.ssl_warning, placeholder);
            TextView warningTextView = (TextView) ll.findViewById(R.id.warning);
            warningTextView.setText(R.string.ssl_not_yet_valid);
        }
        mSSLCertificateOnErrorHandler = handler;
        mSSLCertificateOnErrorView = view;
        mSSLCertificateOnErrorError = error;
        mSSLCertificateOnErrorDialog = new AlertDialog.Builder(getContext())
        .setTitle(R.string.ssl_certificate)
        .setIcon(R.drawable.ic_dialog_browser_certificate_partially_secure)
        .setView(certificateView)
        .setPositiveButton(R.string.ok,
                new SslErrorProceedListener(this, view, handler, error))
                .setNeutralButton(R.string.page_info_view,
                        new SslDialogPageInfoListener(this))
                .setOnCancelListener(
                        new SslCertCancelListener(this)).show();
    }

    AlertDialog mPageInfoDialog;
    private boolean mPageInfoFromShowSSLCertificateOnError;

    /**
     * Null address or title is shown as empty text. The certificate button appears only when the
     * dialog comes from an SSL error or the page has a certificate. The flag is stored so a
     * configuration change rebuilds the same variant.
     */
    final void showPageInfo(boolean fromShowSSLCertificateOnError) {

        LayoutInflater factory = LayoutInflater.from(getContext());
        final View pageInfoView = factory.inflate( R.layout.page_properties, null);

        String url = getUrl();
        String title = getTitle();

        // First  initialise the title and url
        if (url == null) url = "";
        if (title == null) title = "";

        ((TextView) pageInfoView.findViewById(R.id.page_url)).setText(url);
        ((TextView) pageInfoView.findViewById(R.id.page_title)).setText(title);

        mPageInfoFromShowSSLCertificateOnError = fromShowSSLCertificateOnError;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
        .setTitle(R.string.page_info_dialog_title)
        .setIcon(android.R.drawable.ic_dialog_info)
        .setView(pageInfoView)
        .setPositiveButton(R.string.ok,
                new PageInfoClickListener(this, fromShowSSLCertificateOnError))
                .setOnCancelListener(
                        new PageInfoCancelListener(this, fromShowSSLCertificateOnError));
        if(fromShowSSLCertificateOnError || (mWv != null && mWv.getCertificate() != null)) {
            builder.setNeutralButton(R.string.view_certificate, new PageInfoCertificateListener(this, fromShowSSLCertificateOnError));
        }
        final AlertDialog dialog = builder.create();
        // add a listener for the copy url button
        View copyBtn = pageInfoView.findViewById(R.id.page_url_copy_btn);
        copyBtn.setOnClickListener(new CopyTextClickListener(this, url, dialog));

        dialog.show();
        mPageInfoDialog = dialog;
    }

    AlertDialog mSSLCertificateDialog;

    /**
     * Shows nothing without a WebView or without a page certificate. Otherwise the certificate
     * view gets the "valid" row instead of warnings.
     */
    final void showSSLCertificate() {
        // if we have a main top-level page SSL certificate set, display it
        if (mWv != null) {
            final View certificateView = inflateCertificateView(mWv.getCertificate());
            if (certificateView == null) {
                return;
            }

            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            LinearLayout placeholder = (LinearLayout) certificateView.findViewById(R.id.placeholder);

            LinearLayout ll = (LinearLayout) layoutInflater.inflate(R.layout.ssl_success, placeholder);
            TextView successTextView = (TextView) ll.findViewById(R.id.success);
            successTextView.setText(R.string.ssl_certificate_is_valid);

            mSSLCertificateDialog = new AlertDialog.Builder(getContext())
            .setTitle(R.string.ssl_certificate)
            .setIcon(R.drawable.ic_dialog_browser_certificate_secure)
            .setView(certificateView)
            .setPositiveButton(R.string.ok, new SslCertificateClickListener(this))
            .setOnCancelListener(new SslCertificateCancelListener(this))
            .show();
        }
    }

    @SuppressWarnings("deprecation")
    private View inflateCertificateView(SslCertificate certificate) {
        if (certificate == null) {
            return null;
        }
        LayoutInflater factory =
                LayoutInflater.from(getContext());

        View certificateView =
                factory.inflate(R.layout.ssl_certificate, null);

        // issued to:
        SslCertificate.DName issuedTo = certificate.getIssuedTo();
        if (issuedTo != null) {
            ((TextView) certificateView.findViewById(R.id.to_common)).setText(
                    issuedTo.getCName());
            ((TextView) certificateView.findViewById(R.id.to_org)).setText(
                    issuedTo.getOName());
            ((TextView) certificateView.findViewById(R.id.to_org_unit)).setText(
                    issuedTo.getUName());
        }

        // issued by:
        SslCertificate.DName issuedBy = certificate.getIssuedBy();
        if (issuedBy != null) {
            ((TextView) certificateView.findViewById(R.id.by_common)).setText(
                    issuedBy.getCName());
            ((TextView) certificateView.findViewById(R.id.by_org)).setText(
                    issuedBy.getOName());
            ((TextView) certificateView.findViewById(R.id.by_org_unit)).setText(
                    issuedBy.getUName());
        }

        // issued on:
        String issuedOn = reformatCertificateDate(certificate.getValidNotBefore());
        ((TextView) certificateView.findViewById(R.id.issued_on)).setText(
                issuedOn);

        // expires on:
        String expiresOn = reformatCertificateDate(certificate.getValidNotAfter());
        ((TextView) certificateView.findViewById(R.id.expires_on)).setText(
                expiresOn);

        return certificateView;
    }

    /**
     * Parses with the default DateFormat and reformats with the device's date format. A null input
     * gives "", and text that does not parse is returned unchanged.
     */
    private String reformatCertificateDate(String certificateDate) {
        if (certificateDate == null) {
            return "";
        }
        String reformattedDate = null;
        Date date = null;
        try {
            date = DateFormat.getInstance().parse(certificateDate);
        } catch (ParseException e) {
            // ignore this, date will still be null
        }
        if (date != null) {
            reformattedDate = android.text.format.DateFormat
                    .getDateFormat(getContext()).format(date);
        }
        return (reformattedDate != null) ? reformattedDate : certificateDate;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	if (mPageInfoDialog != null) {
            mPageInfoDialog.dismiss();
            showPageInfo(mPageInfoFromShowSSLCertificateOnError);
        }
        if (mSSLCertificateDialog != null) {
            mSSLCertificateDialog.dismiss();
            showSSLCertificate();
        }
        if (mSSLCertificateOnErrorDialog != null) {
            mSSLCertificateOnErrorDialog.dismiss();
            showSSLCertificateOnError(mSSLCertificateOnErrorView,
                    mSSLCertificateOnErrorHandler, mSSLCertificateOnErrorError);
        }
        if (mHttpAuthDialog != null) {
            CharSequence title = mHttpAuthDialogTitle;
            String username =
                (((TextView)mHttpAuthDialog.findViewById(R.id.username_edit))
                        .getText()).toString();
            String password =
                (((TextView)mHttpAuthDialog.findViewById(R.id.password_edit))
                        .getText()).toString();
            int focusId = mHttpAuthDialog.getCurrentFocus().getId();
            mHttpAuthDialog.dismiss();
            showHttpAuthentication(mHttpAuthHandler, null, null, title.toString(),
                    username, password, focusId);
        }
        
        View pageCtrlLayout = findViewById(R.id.page_control);
        if(BrowserPreferences.getInstance().sideToolbarEnabled) {
        	if(pageCtrlLayout != null) {
        		removeView(pageCtrlLayout);
        	}
        	setupSideToolbar();
        }
    	if(mContextMenu != null){
    		if(mContextMenu.isShowing()){
    			mContextMenu.show(Gravity.CENTER, 0, 0);
    		}
    	}
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);

        if(mCopyPaste != null) {
            mCopyPaste.clearHandles();
        }
    }
    
    /**
     * Store .apk downloads go straight to downloadStart. Audio and video offer a choice between
     * download and online play. "application" types from file: addresses are refused with a toast.
     * An application address that fails to parse keeps an empty protocol and downloads normally.
     */
    public void onDownloadStart(final String url, String userAgent, String contentDisposition,
            final String mimetype, long contentLength) {
        boolean checked = this.checkUrlForOtherActivity(url, mimetype);
        if(!checked){
            if (mimetype.startsWith("audio")) {
                showDialog(url, userAgent, contentDisposition, mimetype,
                        contentLength, R.string.download_file,
                        R.string.download_online_play, "audio/*");
            } else if (mimetype.startsWith("video")) {
                showDialog(url, userAgent, contentDisposition, mimetype,
                        contentLength, R.string.download_file,
                        R.string.download_online_play, "video/*");
            }
            else if(mimetype != null && mimetype.startsWith("application")){
                String protocol = "";
                try {
                	protocol = new URL(url).getProtocol();
                } catch (MalformedURLException e) {
                	e.printStackTrace();
                }
                if("file".equals(protocol)){
                    Context context = getContext();
                    Toast.makeText(context, context.getString(R.string.not_support_file_format), Toast.LENGTH_LONG).show();
                    return;
                }
                else{
                    downloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
                }
            }
            else {
                downloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
            }
        }
    }

    /**
     * Every download started from this tab passes a GoBackRunnable bound to it to DownloadHelper.
     */
    protected void downloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        GoBackRunnable backRun = new GoBackRunnable(this);
        DownloadHelper.startDownload(getActivity(), url, userAgent, contentDisposition, mimetype, contentLength, backRun);
    }

    /**
     * Returns a Picture below level 14 and a Bitmap otherwise, so callers must check the type. A
     * complete snapshot uses the full content size from the scroll ranges, and an incomplete one
     * uses the view size. For bitmaps, a zero or negative size falls back to 300 by 400. The
     * bitmap is RGB_565, filled white before the WebView draws on it.
     */
    public Object clientSnapshot(boolean complete) {
        Object obj = null;
        int width = 300;
        int height = 400;
        checkWebView();
        width = mWv.getWidth();
        height = mWv.getHeight();

        if (complete) {
        	try {
				width = (Integer) ReflectionUtils.callMethod(WebView.class, mWv, "computeHorizontalScrollRange", null, null);
				height = (Integer) ReflectionUtils.callMethod(WebView.class, mWv, "computeVerticalScrollRange", null, null);
			} catch (ReflectException e) {
				e.printStackTrace();
			}
            
            if (AppConfig.sdkInt < 14) {
                Picture pic = new Picture();
                Canvas cnv = pic.beginRecording(width, height);
                mWv.draw(cnv);
                pic.endRecording();
                obj = pic;
            } else {
                if (width <= 0 || height <= 0) {
                    width = 300;
                    height = 400;
                }

                obj = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                ((Bitmap) obj).eraseColor(android.graphics.Color.WHITE);
                Canvas snapshot = new Canvas((Bitmap) obj);
                snapshot.save();
                mWv.draw(snapshot);
                snapshot.restore();
            }
        } else {
            if (AppConfig.sdkInt < 14) {
                obj = mWv.capturePicture();
            } else {
                if (width <= 0 || height <= 0) {
                    width = 300;
                    height = 400;
                }

                obj = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                ((Bitmap) obj).eraseColor(android.graphics.Color.WHITE);
                Canvas snapshot = new Canvas((Bitmap) obj);
                snapshot.save();
                mWv.draw(snapshot);
                snapshot.restore();
            }

        }

        return obj;
    }

    /**
     * Offers two list items, the title text and the alternative action text.
     * DownloadDialogListener receives both the download parameters and the open type used for
     * playing.
     */
    private void showDialog(final String url, final String userAgent,
            final String contentDisposition, final String mimetype,
            final long contentLength, int title, int positiveBtn,
            final String openType) {
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
        .setIcon(R.drawable.icon)
        .setTitle(R.string.download_confirm)
        .setNegativeButton(R.string.cancel,
                new EmptyDialogListener(this))
        .setItems(
                new String[] {
                        getResources().getString(title),
                        getResources().getString(positiveBtn) },
                        new DownloadDialogListener(this, url, userAgent,
                                contentDisposition, mimetype, contentLength, openType)).create();
        alertDialog.show();
    }

    /**
     * A skin change switches the page and container backgrounds and runs the matching named
     * script. Each page-position action acts only while the side toolbar is enabled: it shows one
     * button of a pair, hides the other and sets an icon. The local names differ from the ids they
     * are looked up by, so go by the ids. An addon install looks up the safe-url addon again.
     */
    public void onReceiveAction(Context context, Intent intent) {
    
        if(intent.getAction().equals("skin_broadcast")){
        	if (BrowserPreferences.getInstance().nightMode) {
				mWv.setBackgroundColor(getResources().getColor(R.color.night_mode_bg));
				this.setBackgroundColor(getResources().getColor(R.color.night_mode_bg));
				JsInterface.getInstance().runJsCodeWithName(mWv, "nightmode");
			} else {
				mWv.setBackgroundColor(0xFFFFFFFF);
				this.setBackgroundColor(android.graphics.Color.WHITE);
				JsInterface.getInstance().runJsCodeWithName(mWv, "daytimemode");
			}

			mWv.invalidate();
			this.invalidate();
		}
    	ImageButton btnPageBottom = null,btnPageTop = null,btnPageUp = null, btnPageDown = null;
    	btnPageBottom = (ImageButton) getActivity().findViewById(R.id.page_gotop); 
    	btnPageDown = (ImageButton) getActivity().findViewById(R.id.page_down);
    	btnPageUp = (ImageButton) getActivity().findViewById(R.id.page_up);
    	btnPageTop = (ImageButton) getActivity().findViewById(R.id.page_gobottom);
    	
		if(intent.getAction().equals("com.mx.garralia.PAGE_UPDOWN_GOTOP")  && BrowserPreferences.getInstance().sideToolbarEnabled){
			btnPageBottom.setVisibility(View.VISIBLE);
			btnPageDown.setVisibility(View.INVISIBLE);
			btnPageBottom.setImageDrawable(SkinManager.getInstance().getSkinDrawable(R.drawable.page_top));
		}else if(intent.getAction().equals("com.mx.garralia.PAGE_UPDOWN_NOTBOTTON")  && BrowserPreferences.getInstance().sideToolbarEnabled){
			btnPageBottom.setVisibility(View.INVISIBLE);
			btnPageDown.setVisibility(View.VISIBLE);
			btnPageBottom.setImageDrawable(SkinManager.getInstance().getSkinDrawable(R.drawable.page_up));
		}else if(intent.getAction().equals("com.mx.garralia.PAGE_UPDOWN_GOBOTTON")  && BrowserPreferences.getInstance().sideToolbarEnabled){
			btnPageTop.setVisibility(View.VISIBLE);
			btnPageUp.setVisibility(View.INVISIBLE);
			btnPageUp.setImageDrawable(SkinManager.getInstance().getSkinDrawable(R.drawable.page_top));
		}else if(intent.getAction().equals("com.mx.garralia.PAGE_UPDOWN_NOTTOP")  && BrowserPreferences.getInstance().sideToolbarEnabled){
			btnPageTop.setVisibility(View.INVISIBLE);
			btnPageUp.setVisibility(View.VISIBLE);
			btnPageUp.setImageDrawable(SkinManager.getInstance().getSkinDrawable(R.drawable.page_up));
		}
		else if (intent.getAction().equals("com.mx.garralia.addon.PACKAGE_ADDED")){
		    checkSafeUrlExtension();
		}
    }
    
    /**
     * Takes the first registered "safe_url_check" entry. Once one is found it is kept. While none
     * exists, each addon install retries through onReceiveAction.
     */
    protected void checkSafeUrlExtension() {
    	if (mSafeUrlApp == null) {
            ArrayList<AddonExPoint> safeUrlExtPoints = AddonRegistry.getInstance().getEntriesByType("safe_url_check");
            
            mSafeUrlApp = safeUrlExtPoints !=null && safeUrlExtPoints.size() > 0 ? (SafeUrlAddon)safeUrlExtPoints.get(0) : null;
        }
    }

    /**
     * Saves the WebView state and, only when that succeeds, a picture file in the view directory
     * named after the WebView's hash code. The file path goes into the bundle only if the picture
     * was written.
     */
    public void saveState(Bundle outState) {
        if(mWv != null) {
            if(mWv.saveState(outState) != null) {
                File dataDir = getActivity().getViewManager().getViewDir();
                File f =  new File(dataDir,mWv.hashCode() + "_pic.save");
                boolean result = mWv.savePicture(outState, f);
                if(result) {
                    outState.putString(STORE_KEY_CUR_PC,
                            f.getPath());
                }
            }
        }
    }

    /**
     * Returns whether the WebView state was restored. The saved picture is restored only below
     * level 14, but the file is deleted only on that path.
     */
    public boolean restore(Bundle bundle) {
        checkWebView();
        if(mWv.restoreState(bundle) != null) {
            if(bundle.containsKey(STORE_KEY_CUR_PC) && AppConfig.sdkInt < 14) {
                File f = new File(bundle.getString(STORE_KEY_CUR_PC));
                mWv.restorePicture(bundle, f);
                f.delete();
            }
            return true;
        }
        
        return false;
    }
    
    
    /**
     * Defers the toolbar change by 500 ms through mHandler.
     */
    public void changeSideToolbar(){
    	mHandler.sendEmptyMessageDelayed(CHANGE_SIDETOOLBAR, 500);
    }
    
    /**
     * A negative stored x for the current orientation places the toolbar at the right edge,
     * centred vertically. Otherwise the stored x and y for that orientation become top-left
     * margins. The initial button visibility depends on whether the page is scrolled to the top,
     * and each button gets its click listener here.
     */
    public void setupSideToolbar(){
    	int y, x; 
        
    	checkWebView();
        
        mSideToolbar = View.inflate(getContext(), R.layout.mx_side_toolbar, null);
        
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);

        // an orientation value of 0 selects the landscape position
        x = (BrowserUtils.getOrientation(getContext()) == 0) ? BrowserPreferences.getInstance().landscapeX : BrowserPreferences.getInstance().portraitX;
        if(x < 0){
    		params.gravity = Gravity.RIGHT + Gravity.CENTER_VERTICAL;
    		
    	}else{
        	
    		params.gravity = Gravity.TOP | Gravity.LEFT;
    		x = (BrowserUtils.getOrientation(getContext()) == 0) ? BrowserPreferences.getInstance().landscapeX : BrowserPreferences.getInstance().portraitX;
    		params.leftMargin = x;
    		y = (BrowserUtils.getOrientation(getContext()) == 0) ? BrowserPreferences.getInstance().landscapeY : BrowserPreferences.getInstance().portraitY;
    		params.topMargin =y;
    	
    	}
        this.addView(mSideToolbar, params);	

        pageMove = (ImageButton) getActivity().findViewById(R.id.page_move);
        
    	int index = mWv.getScrollY();
    	ImageButton btnPageBottom = null,btnPageTop = null,btnPageUp = null, btnPageDown = null;
    	btnPageBottom = (ImageButton) getActivity().findViewById(R.id.page_gobottom); 
        if(btnPageBottom != null){
        	if(index == 0){
        		btnPageBottom.setVisibility(View.VISIBLE);
        	}else{
        		btnPageBottom.setVisibility(View.INVISIBLE);
        	}
        	
        	btnPageBottom.setImageDrawable(this.getResources().getDrawable(R.drawable.page_bottom));
        	btnPageBottom.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.tb_float_btn_pageupdown_bg));
        	btnPageBottom.setOnClickListener(new GoBottomClickListener(this));
        	
        }
        
        btnPageUp = (ImageButton) getActivity().findViewById(R.id.page_down); 
        if(btnPageUp != null){
        	btnPageUp.setVisibility(View.VISIBLE);
        	btnPageUp.setImageDrawable(this.getResources().getDrawable(R.drawable.page_down));
        	btnPageUp.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.tb_float_btn_pageupdown_bg));
        	btnPageUp.setOnClickListener(new PageDownClickListener(this));
        	
        }
        btnPageDown = (ImageButton) getActivity().findViewById(R.id.page_up); 
        if(btnPageDown != null){
        	if(index == 0){
        		btnPageDown.setVisibility(View.INVISIBLE);
        	}else{
        		btnPageDown.setVisibility(View.VISIBLE);
        	}
        	btnPageDown.setImageDrawable(this.getResources().getDrawable(R.drawable.page_up));
        	btnPageDown.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.tb_float_btn_pageupdown_bg));
        	btnPageDown.setOnClickListener(new PageUpClickListener(this));
        	
        }
        btnPageTop = (ImageButton) getActivity().findViewById(R.id.page_gotop); 
        if(btnPageTop != null){
        	btnPageTop.setVisibility(View.INVISIBLE);
        	btnPageTop.setImageDrawable(this.getResources().getDrawable(R.drawable.page_top));
        	btnPageTop.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.tb_float_btn_pageupdown_bg));
        	btnPageTop.setOnClickListener(new GoTopClickListener(this));
        }
        
        View pageCtrlLayout = getActivity().findViewById(R.id.page_control);
        if(pageCtrlLayout != null) {
        	pageCtrlLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reports false before any WebView, and so any copy-paste helper, exists.
     */
    @Override
    public boolean isSelectTextMode() {
        if(mCopyPaste != null) {
            return mCopyPaste.isSelecting();
        } else {
            return false;
        }
    }

    /**
     * selectText and cancelSelectTextMode require the helper, so the WebView must have been
     * obtained.
     */
    @Override
    public void selectText() {
        mCopyPaste.startSelecting();
    }
    
    @Override
    public void cancelSelectTextMode() {
        mCopyPaste.cancelSelecting();
    }
    
    private String mReadModeHtmlBody;
    private String mReadModeNextPageUrl;

    JsObjReadDetect mReadModeDetectObj;
    
    @Override
    public void onReadingMode(String requestBody, String url) {
        
        mReadModeHtmlBody = requestBody;
        mReadModeNextPageUrl = url;
        
        if(isActive()) {
            mHandler.sendEmptyMessage(CHANGE_TOOLBAR_READ_MODE);
        }
        
        mInReadMode = true;
    }

    @Override
    public boolean isInReadMode() {
        return mInReadMode;
    }
}
