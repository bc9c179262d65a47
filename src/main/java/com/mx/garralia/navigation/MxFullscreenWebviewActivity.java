/*
 * Shows the URL from the "url" extra in a full-screen MxWebView with a thin progress bar pinned to
 * the top. Each time the activity resumes, it requests a screen orientation based on the
 * "orientation" extra. setupUI builds and loads the view. The back key releases the WebView
 * settings and finishes the activity.
 */
package com.mx.garralia.navigation;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.mx.garralia.MxWebView;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.preferences.ScreenOrientation;
import com.mx.garralia.tablet.R;
import com.mx.garralia.widget.ProgressBar;
import com.mx.braretro.MenuPopup;
import com.mx.braretro.MxActivity;

public class MxFullscreenWebviewActivity extends MxActivity {
    private String url;
    private String screenOrientation;
    MxWebView webView;
    ProgressBar progressBar = null;

    /**
     * Progress 0 to 99 sets the bar value; 100 or any negative value hides the bar.
     */
    void updateProgress(int progress) {
        if (progress >= 0 && progress < 100) {
            progressBar.setProgressValue(progress);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onCreateMxActivity(Bundle savedInstanceState) {
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("MxFullscreenWebview","MxFullscreenWebview oncreate");
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        screenOrientation = intent.getStringExtra("orientation");
        super.onCreate(savedInstanceState);
    }

    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, so the orientation is requested again each time the activity comes
        // back to the front.
        setScreenOrientation(BrowserPreferences.getInstance().screenOrientation);
    }
    
    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.i("MxFullscreenWebview","config changed,new orientation = " + newConfig.orientation);
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onMxConfigurationChanged(Configuration newConfig)
    {
    }
    
    @Override
    protected void setupUI() {
        webView = new MxWebView( this );
        webView.setWebChromeClient(new ProgressChromeClient(this));
        webView.setWebViewClient(new FullscreenWebViewClient(this));
        webView.setScrollBarStyle( View.SCROLLBARS_OUTSIDE_OVERLAY );
        // Shared browser preferences are applied to this view's settings; they are released again
        // on back and in onDestroy.
        BrowserPreferences bp = BrowserPreferences.getInstance();
        bp.forSettings( webView.getSettings()).update( bp, null );
        webView.loadUrl(url);
        webView.requestFocus();
        getMainFrame().addView(webView);
        // The bar is inflated and added after the WebView, at full width with a height from
        // full_screen_progress_height and gravity TOP, so it lies over the page's top edge.
        progressBar = (ProgressBar)View.inflate(this, R.layout.mx_full_screen_progressbar, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
                (int)getResources().getDimension(R.dimen.full_screen_progress_height));
        params.gravity = Gravity.TOP;
        progressBar.setVisibility(View.VISIBLE);
        getMainFrame().addView(progressBar, params);
    }

    @Override
    protected void initMainMenu(MenuPopup popup) {
        
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back does not reach the WebView's own history; it always releases the settings and
            // closes the activity.
            BrowserPreferences.getInstance().releaseWebSettings(webView.getSettings());
            finish();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        BrowserPreferences.getInstance().releaseWebSettings(webView.getSettings());
        webView.destroy();
        webView = null;
    }
    
    /**
     * Only the intent's orientation extra decides: "fullh" requests landscape, and anything else,
     * including null, requests portrait. A request is made only when the current configuration
     * differs, so "fullh" while already in landscape does nothing.
     */
    protected void setScreenOrientation(ScreenOrientation screenOrientationType)
    {
        String wanted = screenOrientation;
        Configuration current = getResources().getConfiguration();
        Log.i("MxFullscreenWebview","orientation wanted : " + wanted+ ",current is " + current.orientation);
        if("fullh".equals(wanted))
        {
            if(current.orientation != Configuration.ORIENTATION_LANDSCAPE)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                Log.i("MxFullscreenWebview","setRequestedOrientation landscape");
            }
        }
        else
        {
            if(current.orientation != Configuration.ORIENTATION_PORTRAIT)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                Log.i("MxFullscreenWebview","setRequestedOrientation portrait");
            }
        }
    }

}
