package com.mx.garralia.navigation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.mx.garralia.AppConfig;
import com.mx.garralia.download.DownloadHelper;
import com.mx.garralia.net.BrowserUtils;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.tablet.R;
import com.mx.garralia.widget.ProgressBar;
import com.mx.braretro.MenuPopup;
import com.mx.braretro.MxActivity;
import com.mx.cyvonor.JsInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class MxFullscreenWebView4AppCenter extends MxActivity implements DownloadListener
{		
	ProgressBar progressBar;
	WebView webView = null;
	AlertDialog dialog;
	CharSequence authTitle;
	HttpAuthHandler authHandler;
	private FrameLayout mainFrame = null;
	/**
	 * Non-null only while a fullscreen video is shown; onKeyDown checks it to decide whether back
	 * should close the video.
	 */
	private FrameLayout fullscreenVideoFrame = null;
	WebChromeClient.CustomViewCallback customViewCallback;
	
	/**
	 * Progress 0 to 99 shows the bar with that value, e.g. 45; 100 or a negative value hides it.
	 */
	void updateProgress(int progress)
	{
		if (progress >= 0 && progress < 100) {
			if (progressBar.getVisibility() == View.INVISIBLE)
				progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgressValue(progress);
		} else {
			progressBar.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void onCreateMxActivity(Bundle savedInstanceState)
	{
		setContentView( R.layout.appcenter_webview );
		webView = ( WebView ) findViewById(R.id.mx_appcenter_webview);		
		mainFrame = ( FrameLayout )findViewById(R.id.app_center_main_frame);
		progressBar = ( ProgressBar )findViewById(R.id.mx_appcenter_progressbar);
		webView.resumeTimers();
		webView.setScrollBarStyle( View.SCROLLBARS_OUTSIDE_OVERLAY );
		BrowserPreferences bp = BrowserPreferences.getInstance();
        // Preferences are applied first, so the two settings below override whatever they chose
        // for multiple windows and JavaScript.
        bp.forSettings( webView.getSettings()).update( bp, null );
		webView.getSettings().setSupportMultipleWindows(false);
		webView.setDownloadListener(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// Exposes JsInterface to page scripts as mmbrowser, which relies on JavaScript being
		// enabled just above.
		JsInterface.getInstance().installJsObject(webView, "mmbrowser");
		
		Intent intent =  getIntent();
		String currentUrl = intent.getStringExtra("currentUrl");		
		if(currentUrl == null || currentUrl.length() <= 0 )
			currentUrl = null;
		
		
		if ( "mx://webnav".equals(currentUrl) )
		{
			WebView nav = webView;
			
			int version_code =  this.getMxSharedPreferences().getInt( "nav_version_code",-1);							
			// No stored version (-1) or one below 4 deletes the cached navigation file and stores
			// 4; e.g. a stored 3 forces the file to be prepared again below.
			if ( version_code == -1 || version_code < 4 )
			{
				BrowserPreferences.getInstance().setInt("nav_version_code", 4);
				File cachefile = new File( AppConfig.getInstance().getLoadNavPath() );
				if( cachefile.isFile() && cachefile.exists() )
					cachefile.delete();
			}			
			
			File loadFile = new File( AppConfig.getInstance().getLoadNavPath() );
			File mobFile = new File( AppConfig.getInstance().getNewNavPath() );
			
			// An existing load-path file is used unchanged; otherwise the downloaded file or,
			// failing that, the raw web_navigation resource is passed to
			// BrowserUtils.loadNavigationStream before the load path is opened.
			if ( loadFile.exists() && loadFile.isFile() )
			{
			}
			else if ( mobFile.exists() && mobFile.isFile() )
			{
				try {
					InputStream is = new FileInputStream( mobFile );										
					BrowserUtils.loadNavigationStream( is, this );
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			else
			{
				InputStream is = getResources().openRawResource( R.raw.web_navigation );				
				BrowserUtils.loadNavigationStream( is, this );
			}
			
			
			nav.loadUrl("file://"+loadFile.getAbsolutePath());
		}
		else
		{
			webView.loadUrl( currentUrl );
		}
		
	    webView.setWebChromeClient( new FullscreenChromeClient(this) );
		webView.setWebViewClient( new HttpAuthWebViewClient(this) );
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		if (mimetype.startsWith("audio")) {
			showDownloadChoice(url, userAgent, "attachment", 
					mimetype, contentLength, "audio/*");
		} else if (mimetype.startsWith("video")) {
			showDownloadChoice(url, userAgent, "attachment", 
					mimetype, contentLength, "video/*");
		} else {
			DownloadHelper.startDownload(this, url, userAgent, "attachment",
					mimetype, contentLength, new GoBackRunnable(this));
		}		
	}
	
	@Override
	protected void setupUI() {
		
	}

	@Override
	protected void initMainMenu(MenuPopup popup) {
		
	}

	/**
	 * webView is assumed to be set by onCreateMxActivity; its settings are released before the
	 * view is destroyed.
	 */
	@Override
    protected void onDestroy() 
    {
        super.onDestroy();
    	BrowserPreferences.getInstance().releaseWebSettings(webView.getSettings());
		webView.destroy();
    }
	
    /**
     * The title reads host : "realm", e.g. example.com : "Files". OK, Cancel and dismissing each
     * get a separate listener carrying the same handler, so every way out of the dialog reaches
     * it.
     */
    final void showHttpAuthDialog(HttpAuthHandler handler, String host, String realm) {
        Context context = this;
        View v = View.inflate(context, R.layout.http_authentication, null);
        EditText etUsername = (EditText) v.findViewById(R.id.username_edit);
        EditText etPassword = (EditText) v.findViewById(R.id.password_edit);
        String title = host + " : \"" + realm + "\"";
        authTitle = title;
        authHandler = handler;
        AlertDialog newDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setView(v)
                .setPositiveButton(R.string.ok, new HttpAuthLoginListener(this, etUsername, etPassword, host, realm, handler))
                .setNegativeButton(R.string.cancel, new HttpAuthNegativeListener(this, handler))
                .setOnCancelListener(new HttpAuthCancelListener(this, handler)).create();

        // The keyboard is requested with the dialog, and the username field is focused after show.
        newDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        newDialog.show();

        etUsername.requestFocus();
        dialog = newDialog;
    }

    /**
     * ExternalLinkDialogListener gets the tapped item index, 0 for download or 1 for online play,
     * with all download details and playMimeType.
     */
    private void showDownloadChoice(String url, String userAgent, String contentDisposition,
            String mimetype, long contentLength, final String playMimeType) {
    	String download_file = getResources().getString(R.string.download_file);
    	String download_online_play = getResources().getString(R.string.download_online_play);
        AlertDialog choce = new AlertDialog.Builder(this)
            .setIcon(R.drawable.icon)
            .setTitle(R.string.download_confirm)
            .setNegativeButton(R.string.cancel, new EmptyDialogClickListener(this))
            .setItems(new String[]{download_file, download_online_play}, 
            		new ExternalLinkDialogListener(this, url, userAgent, contentDisposition, 
            				mimetype, contentLength, playMimeType)).create();
        choce.show();
    }
    
    /**
     * Back closes a fullscreen video first and consumes the key; only without one does the key
     * reach the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	if(keyCode == KeyEvent.KEYCODE_BACK)
    	{
    	    if(fullscreenVideoFrame != null)
            {
            	 hideCustomView();
            	 return true;
            }
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
	/**
	 * A frame left from an earlier call is reused; the video fills mainFrame over the hidden
	 * WebView.
	 */
	public void playHtml5Video(View view)
    {
    	if(fullscreenVideoFrame == null)
    	{
            fullscreenVideoFrame = new TouchInterceptFrameLayout(this, webView.getContext(), view);
            
            fullscreenVideoFrame = new FrameLayout(webView.getContext());
            fullscreenVideoFrame.setBackgroundColor(Color.BLACK);
    	}
        
        fullscreenVideoFrame.addView(view);
        mainFrame.addView(fullscreenVideoFrame, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        
        webView.setVisibility(View.GONE);
    }

    /**
     * Shows the WebView, removes and forgets the frame, then calls customViewCallback if it is
     * set; an exception from it is only printed.
     */
    public final void hideCustomView()
    {
    	
        webView.setVisibility(View.VISIBLE);
        if (fullscreenVideoFrame != null) mainFrame.removeView(fullscreenVideoFrame);
        fullscreenVideoFrame = null;
        if (customViewCallback != null)
        {
            try {
                customViewCallback.onCustomViewHidden();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
	
}
