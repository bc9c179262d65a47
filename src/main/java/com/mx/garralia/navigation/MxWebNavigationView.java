/*
 * Shows the web navigation page in a NavigationWebView placed inside a titled category item, all
 * built in the constructor. An old or missing version marker first clears the cached navigation
 * file. A missing file is then prepared from a downloaded copy or a raw resource before the page
 * is loaded from the load path. Page scripts can reach a WebNavigationHolder under the name
 * interaction. The constructor and skin broadcasts both run changeSkin, which switches colours and
 * backgrounds, runs a named day or night script and reloads the page.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mx.garralia.AppConfig;
import com.mx.garralia.BrowserTabCallback;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.bookmark.BookmarkActivity;
import com.mx.garralia.net.BrowserUtils;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.tablet.R;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.MxActivity;
import com.mx.braretro.SkinManager;
import com.mx.cyvonor.JsInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class MxWebNavigationView extends MxBrowserClientView implements ActionReceiver
{
    private WebView navWebView;
    private  MxActivity activity;
    private String tag = "MxWebNavigationView";
    private final int viewType = 1;
    
    public MxWebNavigationView(MxActivity activity, BrowserTabCallback callback)
    {
        super(activity, callback);
        this.activity = activity;
        BroadcastManager.getInstance().register("skin_broadcast", this);
        // The navigation WebView is placed in a NavCategoryItemView, which goes into the inflated
        // new_navigation layout that becomes this view's child.
        ViewGroup viewGroup = (ViewGroup)View.inflate( this.activity, R.layout.new_navigation, null);
        NavCategoryItemView itemView =  new NavCategoryItemView( this.activity );
        itemView.hideTitle();
        navWebView = new NavigationWebView(this, this.activity);           
		
		navWebView.setVerticalScrollBarEnabled( false );
		WebSettings settings = navWebView.getSettings();
        settings.setJavaScriptEnabled( true );
        settings.setBuiltInZoomControls(false);
        // The holder gets this view and is exposed to page JavaScript as interaction, which relies
        // on JavaScript being enabled just above.
        WebNavigationHolder webViewJs = new WebNavigationHolder(this);
        navWebView.addJavascriptInterface(webViewJs, "interaction");          
        navWebView.setWebViewClient(new WebNavigationClient(this));
        
        loadNavigationPage(navWebView);
        
        
        itemView.setContentView( navWebView );
        itemView.setTitle( this.getResources().getString(R.string.nav_category_web_title) );
        viewGroup.addView( itemView );
        addView(  viewGroup );
                
        // Applies the current skin once at construction; passing null for intent works because
        // changeSkin does not read it.
        changeSkin(this.activity,null);
    }
       
    private void loadNavigationPage(WebView nav)
    {    	
    	// A missing marker (-1) or one below 4 deletes the cached navigation file and stores 4;
    	// e.g. a stored 3 forces the page to be prepared again below.
    	int version_code =  this.getActivity().getMxSharedPreferences().getInt( "nav_version_code",-1);							
		if ( version_code == -1 || version_code < 4 )
		{
			BrowserPreferences.getInstance().setInt("nav_version_code", 4);
			File cachefile = new File( AppConfig.getInstance().getLoadNavPath() );
			if( cachefile.isFile() && cachefile.exists() )
			cachefile.delete();
		}			
		
		File loadFile = new File( AppConfig.getInstance().getLoadNavPath() );
		File mobFile = new File( AppConfig.getInstance().getNewNavPath() );
		
		// An existing load-path file is used unchanged; otherwise the downloaded file or, failing
		// that, the raw web_navigation resource is passed to BrowserUtils.loadNavigationStream.
		if ( loadFile.exists() && loadFile.isFile() )
		{
		}
		else if ( mobFile.exists() && mobFile.isFile() )
		{
			try {
				InputStream is = new FileInputStream( mobFile );										
				BrowserUtils.loadNavigationStream( is, this.activity );
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		else
		{
			InputStream is = this.activity.getResources().openRawResource( R.raw.web_navigation );				
			BrowserUtils.loadNavigationStream( is, this.activity );
		}
		
		
		// The page is loaded from the load path whichever branch ran above.
		nav.loadUrl("file://"+loadFile.getAbsolutePath());
    }
    
    @Override
    protected void doLoadUrl(String url) {
        
        
    }

	@Override
    public void onActive() {
        super.onActive();
    }

    @Override
    public void onDeActive() {
        super.onDeActive();
    }

    @Override
    public void destory() {


    }

    @Override
    public void afterActive() {
        super.afterActive();
               
    }

    @Override
    public String getTitle() {
        
        return this.getActivity().getResources().getString(R.string.nav_category_web_title);
    }
    
    @Override
    public boolean handleCommand(int id, View view) 
    { 
        // Command id 32838 opens BookmarkActivity and is consumed; any other id returns false,
        // leaving it to the caller.
        if(id == 32838) 
        {
           Intent intent = new Intent( this.getActivity(), BookmarkActivity.class );
           this.getActivity().startActivity( intent );
           return true;
        }
        return false;
    }
	
    /**
     * favouriteMenu selects the night colour, the nightmode script and the night list background;
     * otherwise the view uses white, the daytimemode script and the skin's list_bg. In both cases
     * the page is then reloaded and the view invalidated.
     */
    public void changeSkin(Context context,Intent intent)
    {
         if(BrowserPreferences.getInstance().favouriteMenu)
        {
             this.navWebView.setBackgroundColor(getResources().getColor(R.color.night_mode_bg));  
             this.setBackgroundColor( getResources().getColor(R.color.night_mode_bg));
             JsInterface.getInstance().runJsCodeWithName(this.navWebView, "nightmode");
             BrowserUtils.setBackground(getResources(),R.drawable.list_bg_night, this );
        }
        else
        {
            this.navWebView.setBackgroundColor( Color.WHITE);
            this.setBackgroundColor(Color.WHITE);
            JsInterface.getInstance().runJsCodeWithName(this.navWebView, "daytimemode");
            SkinManager sm = SkinManager.getInstance();
            BrowserUtils.setBackground(sm.getSkinResources(), sm.getSkinResourceId(R.drawable.list_bg), this);
        }         
        this.navWebView.reload();        
        this.invalidate();     
    }

    @Override
    public void onReceiveAction(Context context, Intent intent) {        
        if("skin_broadcast".equals(intent.getAction()))
        {
            changeSkin(context,intent);
            
        }
    }
    
}
