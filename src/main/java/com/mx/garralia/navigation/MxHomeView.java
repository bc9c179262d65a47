/*
 * Builds the home screen as a grid of quick-dial entries read from QuickDialDao for the current
 * language, with a cloud tabs shortcut above it. The constructor registers for broadcasts about
 * database changes, resource downloads, add-on installs and removals, and skin changes. Most of
 * these, along with construction, resume and activation, post message 103 to HomeHandler. Reading,
 * opening and deleting entries go through the adapter's Cursor by grid position. A static
 * itemCache keyed by item id is cleared whenever the rows are reloaded, and the grid's popup is
 * dismissed on back, pause and deactivation.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.garralia.AppConfig;
import com.mx.garralia.BrowserTabCallback;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.addons.Addon;
import com.mx.garralia.addons.AddonExPoint;
import com.mx.garralia.addons.AddonHelper;
import com.mx.garralia.addons.AddonRegistry;
import com.mx.garralia.statistics.StatisticsManager;
import com.mx.garralia.net.BrowserUtils;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.tablet.R;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.MxActivity;
import com.mx.braretro.SkinManager;
import com.mx.calnovan.Logger;

import java.util.HashMap;

public class MxHomeView extends MxBrowserClientView implements QuickDialUpdateListener, ActionReceiver
{ 
	QuickDialAdapter adapter;
	DragGridView gridView;
	Handler handler = new HomeHandler( this );
	ThumbnailCapturer thumbnailLoader;
	
	public Cursor cursor;
    /**
     * Static, so the cache is shared by every MxHomeView; entries are keyed by Integer item id, as
     * the removal in deleteQuickDial shows.
     */
    static HashMap itemCache =  new HashMap();
    
	/**
	 * Like getItemUrl and isItemDeletable, reads one named column from the row the adapter returns
	 * for the grid position.
	 */
	int getItemSource( int position )
	{
		Cursor item = (Cursor)adapter.getItem( position );
		return item.getInt( item.getColumnIndex( "source" ) );
	}
	
	void openAddon( String pkg )
	{
		// An empty or null package does nothing, and so does a package with no main view in
		// AddonHelper.
		if ( !TextUtils.isEmpty( pkg ) )
		{
			AddonExPoint exp = AddonHelper.findMainView( pkg );
			if ( exp != null )
				exp.execute( getActivity(), null );
		}
	}
	
	static void runAddon( String pkg )
	{
		// Looks the package up in AddonRegistry and calls uninstall on the add-on when it is
		// found; an empty or null package does nothing.
		if ( !TextUtils.isEmpty( pkg ) )
		{
			Addon addon = AddonRegistry.getInstance().findAddon( pkg );
			if ( addon != null )
				addon.uninstall();
		}
	}
	
	void deleteQuickDial( int position )
	{
		Cursor item = (Cursor)adapter.getItem( position );
		String title = item.getString( item.getColumnIndex( "title" ) );
		int source = item.getInt( item.getColumnIndex( "source" ) );
		int id = item.getInt( item.getColumnIndex( "_id" ) );
		int quickDialId = item.getInt( item.getColumnIndex( "quickdial_id" ) );
		// The second argument is false only for source 1 with a quickdial_id of 0 or more: source
		// 1 with id 3 gives false, and source 0 gives true.
		int result = QuickDialDao.removeItem( id, !( source == 1 && quickDialId >= 0 ) );
		String message = getResources().getString( R.string.quick_dial_delete_faliure );
		// Only a non-zero result counts as success; the grid is then requeried and the item's
		// cache entry dropped, while a zero result keeps the failure message.
		if ( result != 0 )
		{
			message = getResources().getString( R.string.quick_dial_delete_success );
			reloadCursor();
			itemCache.remove( Integer.valueOf( id ) );
		}
		// Whatever the outcome, the toast shows, the popup closes and the tap is recorded; source
		// 1 items also record an event with their title.
		Toast.makeText( getContext(), message, Toast.LENGTH_SHORT ).show();
		gridView.dismissPopup();
		StatisticsManager.getInstance().recordButtonTap( 15, 2 );
		if ( source == 1 )
		{
			StatisticsManager.getInstance().recordUeEvent( 10, title );
		}
	}
	
	String getItemUrl( int position )
	{
		Cursor item = (Cursor)adapter.getItem( position );
		return item.getString( item.getColumnIndex( "url" ) );
	}
	
	boolean isItemDeletable( int position )
	{
		Cursor item = (Cursor)adapter.getItem( position );
		// Any positive value in the deletable column counts as deletable.
		return item.getInt( item.getColumnIndex( "deletable" ) ) > 0;
	}
	
	void loadQuickDialData()
	{
		getActivity();
		// The previous cursor is closed before a new one replaces it, and a new adapter is built
		// around the new cursor.
		if ( cursor != null && !cursor.isClosed() )
			cursor.close();
		cursor = QuickDialDao.queryByLanguage( AppConfig.getInstance().getLanguage2() );
		adapter = new QuickDialAdapter( this, getContext(), cursor );
	}
	
	void buildQuickDialView()
	{
		getActivity();
		applyBackground();
		RelativeLayout layout = (RelativeLayout)LayoutInflater.from( getContext() ).inflate( R.layout.quickdial, null );
		TextView cloudTabsView = (TextView)layout.findViewById( R.id.quick_dial_view_cloud_tabs );
		// The right-hand drawable is the new-item tip while quick_dial_cloud_tabs_show_new is
		// true, which is the default; 0 leaves that side empty.
		cloudTabsView.setCompoundDrawablesWithIntrinsicBounds( R.drawable.quickdial_view_cloud_tabs, 0,
				BrowserPreferences.getInstance().getBoolean( "quick_dial_cloud_tabs_show_new", true )
				? R.drawable.tips_new_quickdial : 0, 0 );
		cloudTabsView.setOnClickListener( new CloudTabsClickListener( this ) );
		layout.findViewById( R.id.cloud_help_title ).setOnClickListener( new ShowAppsClickListener( this ) );
		gridView = (DragGridView)layout.findViewById( R.id.quick_dial );
		gridView.setOnItemClickListener( new QuickDialItemClickListener( this ) );
		gridView.setDropListener( new HomeGestureListener( this ) );
		gridView.setPopupProvider( new QuickDialPopupProvider( this ) );
		gridView.showPopup();
		gridView.setAdapter( adapter );
		setContentView( layout );
	}
        
	public MxHomeView( MxActivity activity,BrowserTabCallback callback )
	{
		super( activity,callback );
		BroadcastManager.getInstance().register( "com.mx.garralia.user.database.changed", this );
        BroadcastManager.getInstance().register( "com.mx.garralia.RES_DOWNLOAD", this );
        BroadcastManager.getInstance().register( "com.mx.garralia.addon.PACKAGE_ADDED", this );
        BroadcastManager.getInstance().register( "com.mx.garralia.addon.PACKAGE_REMOVED", this );
        BroadcastManager.getInstance().register("skin_broadcast", this);
        
        int thumbnailWidth = this.getResources().getDimensionPixelSize( R.dimen.quick_dial_thumail_width );
        int thumbnailHeight = this.getResources().getDimensionPixelSize( R.dimen.quick_dial_thumail_height );
        this.thumbnailLoader = new ThumbnailCapturer( thumbnailWidth,thumbnailHeight,
        		               (int)BrowserUtils.getMaxThumbnailSize(activity),(int)BrowserUtils.getMaxThumbnailSize(activity) );
        thumbnailLoader.setListener( new HomeViewListener( this ) );
        
        // The first message 103 is posted once the thumbnail listener is set; onResume,
        // afterActive and several broadcasts post the same message.
        handler.sendEmptyMessage( 103 );
        
	}	
	
	@Override
    protected void doLoadUrl(String url)
    {
    }
    	
	@Override
	public String getTitle() 
	{
	    return getActivity().getResources().getString( R.string.view_title_home);
	}
	
	@Override
    public void onResume()
    {        
        if( handler != null )
         handler.sendEmptyMessage( 103 ); 
    }
    
    @Override
    public void onDeActive()
    {
        super.onDeActive();
        exitEditMode();   
    }
    
    /**
     * Closes the grid popup only if it is showing; used on deactivation and pause so the popup
     * does not stay open while the view is hidden.
     */
    private void exitEditMode() 
    {
       if ( gridView != null && gridView.isPopupShowing() )
       {
            gridView.dismissPopup();            
       }
    }

    @Override
	public void afterActive()
	{
       super.afterActive();  
       
       if( handler != null )
       {
       		handler.sendEmptyMessage( 103 );
       }
       Logger.debug("MxHomeView--end");
	}
    
    @Override
    public void onPause()
    {
        super.onPause();
        exitEditMode();
    }

    @Override
   protected void updateBottomToolbarStatus() {    
		super.updateBottomToolbarStatus();
	}
	
	/**
	 * Clears itemCache first, then requeries only when an adapter exists, so before
	 * loadQuickDialData has run only the cache is cleared.
	 */
	final void reloadCursor()
	{
		itemCache.clear();
		if ( adapter != null )
		{
            cursor = QuickDialDao.queryByLanguage( AppConfig.getInstance().getLanguage2() );
			adapter.changeCursor(cursor);
		}
	}

	@Override
	public void destory() {
	    if ( this.cursor != null )
            this.cursor.close();
	}
	
	@Override
    public void onReceiveAction(Context context, Intent intent) 
	{
		String action = intent.getAction();
		// A resource value of quickdial, with surrounding spaces trimmed, registers this view with
		// QuickDialManager under its class name as a QuickDialUpdateListener.
		if(action.equals("com.mx.garralia.RES_DOWNLOAD"))
        {
		    String resource = intent.getStringExtra("resource");
            if(resource != null && resource.length() > 0)
            {
               resource = resource.trim();
               if (resource.equals("quickdial"))
               {
                   QuickDialManager.getInstance().addListener(context, getClass().getName(), this);                
               }
            }
        }
        else if(action.equals("com.mx.garralia.user.database.changed"))
        {
            // The current cursor is closed and the cache emptied before message 103 is posted.
            if ( !cursor.isClosed() )
            cursor.close();
            itemCache.clear();
            
            handler.sendEmptyMessage( 103 );
        }
        else if ( action.equals( "com.mx.garralia.addon.PACKAGE_ADDED" ) )		            
        {
            String pkg = intent.getStringExtra( "package" );      
            // Only a package with a main view is handled: if its package is already stored as a
            // URL, markUrlAsDefault is called with an empty string, otherwise a quick dial is
            // added from the add-on's label, id and icon. Message 103 is posted in every case.
            AddonExPoint exp = AddonHelper.findMainView( pkg );
            if ( exp != null )
            {
                if( QuickDialDao.existsUrl( pkg ) )
                {
                    QuickDialDao.markUrlAsDefault("");
                }
                else
                {
                    // add quick dial
                    QuickDialDao.addQuickDialWithIcon( exp.getAddon().getLabel(), exp.getAddon().getId(), exp.getAddon().getIcon());
                }
            }
            
            if ( handler != null )
                handler.sendEmptyMessage( 103 );
        }
        else if ( action.equals( "com.mx.garralia.addon.PACKAGE_REMOVED" ) )
        {
            if ( handler != null )
            	handler.sendEmptyMessage( 103 );
        }
		else if("skin_broadcast".equals(intent.getAction()))
        {
            applyBackground();
        }
	}
	
	final void applyBackground()
	{
		 // When favouriteMenu is set, the night list background comes from the app's own
		 // resources; otherwise list_bg is looked up in the current skin through SkinManager.
		 if(BrowserPreferences.getInstance().favouriteMenu)
	        {
			 BrowserUtils.setBackground(this.getResources(),R.drawable.list_bg_night, this );
	        }
	        else
	        {
	            SkinManager sm = SkinManager.getInstance();
	            BrowserUtils.setBackground(sm.getSkinResources(), 
	                sm.getSkinResourceId(R.drawable.list_bg), this);
	        }
	}

	@Override
	public boolean handleCommand(int id, View view) 
    {
        // Every command goes to the activity's default handling, with this view as the target.
        return this.getActivity().handleDefaultCommand(id,  this);
    }

	@Override
	public void updateQuickDial() 
	{
      // The refresh runs through runOnUiThread, so it happens on the UI thread whichever thread
      // calls this.
      getActivity().runOnUiThread(new RefreshRunnable(this));
	}		
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        boolean ret = false;
        
        // Back first closes an open grid popup and consumes the key; otherwise the key goes to the
        // base class.
        if ( keyCode == KeyEvent.KEYCODE_BACK )
        {
            if ( gridView != null && gridView.isPopupShowing() )
            {
                gridView.dismissPopup();
                return true;
            }
        }
        
        ret = super.onKeyDown(keyCode, event);
        
        return ret;
    }
    
	
	/**
	 * One grid cell: public fields hold a row's id, quick-dial id, source, deletable flag, title
	 * and url, and the thumbnail, window and title views come from quickdial_item, inflated and
	 * added as this layout's only child.
	 */
	public static class QuickDialItemView extends LinearLayout
	{
		public int id;
		public int quickDialId;
		public int source;
		public boolean deletable;
		public String title;
		public String url;
		public LinearLayout itemLayout;
		public ImageView thumbnail;
		ImageView window;
		public TextView  titleView;
		final MxHomeView homeView;
		
		public QuickDialItemView(MxHomeView view, Context context)
		{
			super( context );
			
			homeView = view;
					
			itemLayout =  (LinearLayout)LayoutInflater.from(context).inflate(R.layout.quickdial_item,null);
			
			thumbnail = (ImageView)itemLayout.findViewById( R.id.blank_page_thumbnail );
			window = (ImageView)itemLayout.findViewById( R.id.blank_page_window );
            titleView = (TextView)itemLayout.findViewById( R.id.blank_page_title );
			
			addView(itemLayout);		
		}		
	}
}
