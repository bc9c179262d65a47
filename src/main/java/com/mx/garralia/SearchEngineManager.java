/*
 * Loads the search engines listed in an XML menu resource into a context menu and keeps the chosen
 * engine's URL template. loadMenu must run first, because it stores the context that
 * selectItemIcon and getSelectedIcon read. buildSearchUrl needs searchUrlTemplate, which
 * loadSelectedEngine or selectItemIcon sets. The choice is saved in default shared preferences
 * under prefKey, a language-dependent key.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Xml;

import com.mx.garralia.res.StyleableAttrs;
import com.mx.garralia.tablet.R;
import com.mx.braretro.ContextMenuView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class SearchEngineManager
{
    private final String MENU_TAG ="menu";
    private final String ITEM_TAG ="item";

	private static SearchEngineManager instance=null;
	private ArrayList engineItems = new ArrayList();
	private Context context;
	public String searchUrlTemplate;
    /**
     * Shared by all callers and rebuilt on every getInstance call, so a change of system language
     * switches to a separate stored choice for that language.
     */
    public static String prefKey = "";

	private SearchEngineManager()
	{
		prefKey = (new StringBuilder()).append("search_engine_type_2_").append(AppConfig.getSystemLanguage()).toString();
	}

	public static SearchEngineManager getInstance()
	{
	    if (instance == null)
	    {
	        instance = new SearchEngineManager();
	    }

	    prefKey = (new StringBuilder()).append("search_engine_type_2_").append(AppConfig.getSystemLanguage()).toString();
        return instance;
	}

	public final void loadMenu(Context context1, ContextMenuView contextmenuview)
	{
		context = context1;
		XmlResourceParser xmlresourceparser = null;
		try{
			xmlresourceparser = context1.getResources().getLayout(R.xml.browser_contextmenu_searchengine);
			AttributeSet attributeset = Xml.asAttributeSet(xmlresourceparser);
			int i = xmlresourceparser.getEventType();
			// Advances to the first start tag, which must be the menu root, then moves the parser
			// past it.
			do{
				if(i == XmlPullParser.START_TAG){
					String rootName = xmlresourceparser.getName();
					if(!rootName.equals(MENU_TAG)){
						throw new RuntimeException((new StringBuilder("Expecting gesture_config, got ")).append(rootName).toString());
					}
					i = xmlresourceparser.next();
					break;
				}

				i = xmlresourceparser.next();
			}
			while(i != XmlPullParser.END_DOCUMENT);

			// Tags other than items are skipped up to their matching end tag
			String skippedTag = null;
			boolean skipping = false;
			boolean menuEnded = false;

			while(!menuEnded){
				switch(i){
				default:
					break;

				case XmlPullParser.END_DOCUMENT:
					throw new RuntimeException("Unexpected end of document");

				case XmlPullParser.START_TAG:
					if(!skipping){
						String startName = xmlresourceparser.getName();
						if(startName.equals(ITEM_TAG)){
							// Attribute indices 0 to 3 give the item id, label, icon and URL
							// template; a missing id reads as -1.
							TypedArray typedarray = context1.obtainStyledAttributes(attributeset, StyleableAttrs.SearchEngineMenu);
		                    SearchEngineItem searchengineitem = new SearchEngineItem(this);
		                    searchengineitem.id = typedarray.getResourceId(0, -1);
		                    searchengineitem.label = typedarray.getString(1);
		                    searchengineitem.icon = typedarray.getDrawable(2);
		                    searchengineitem.urlTemplate = typedarray.getString(3);
		                    // Items are appended to the shared list and added to the menu view in
		                    // document order. Nothing in this class clears the list.
		                    engineItems.add(searchengineitem);
		                    contextmenuview.addItem(searchengineitem.label, searchengineitem.icon, searchengineitem.id);
		                    typedarray.recycle();
						}else{
							// Any other start tag turns on skipping until an end tag with the same
							// name. Start tags inside it are ignored.
							skipping = true;
							skippedTag = startName;
						}
					}
					break;

				case XmlPullParser.END_TAG:
					String endName = xmlresourceparser.getName();
					if(skipping && endName.equals(skippedTag)){
						skipping = false;
						skippedTag = null;
					}else if(!endName.equals(ITEM_TAG) && endName.equals(MENU_TAG)){
						menuEnded = true;
					}
					break;
				}

				i = xmlresourceparser.next();
			}
		}catch (XmlPullParserException e){
			// Parse errors are printed and swallowed. Items read before the error stay in the list
			// and in the menu.
			e.printStackTrace();
		}catch (IOException e){
			e.printStackTrace();
		}finally{
			if(xmlresourceparser!=null){
			  xmlresourceparser.close();
			}
		}
	}


	public final Drawable selectItemIcon(int itemId)
	{
		Drawable icon = null;
		// The first item with a matching id wins. With no match, nothing is stored and null is
		// returned.
		for(int i = 0;i< engineItems.size();i++){
			if(itemId == ((SearchEngineItem)engineItems.get(i)).id){
				searchUrlTemplate = ((SearchEngineItem)engineItems.get(i)).urlTemplate;
				// Saves the template under prefKey and the list index under a fixed key, in two
				// separate commits.
				PreferenceManager.getDefaultSharedPreferences(context).edit().putString(prefKey, searchUrlTemplate).commit();
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("search_engine_item_position", i).commit();
				icon = ((SearchEngineItem)engineItems.get(i)).icon;
				break;
			}
		}

		return icon;
	}

	public final String buildSearchUrl(String query)
	{
		try
		{
			if(query == null){
				query="";
			}
			query = URLEncoder.encode(query, "UTF-8");
		}catch (UnsupportedEncodingException e)
		{

		}catch (Exception e)
		{
			e.printStackTrace();
		}
		// Every occurrence of %s is replaced.
		return searchUrlTemplate.replace("%s", query);
	}

	public final void loadSelectedEngine(Context context1){
	    String defaultSearchUrl = context1.getResources().getString(R.string.pref_search_engine_default);
        searchUrlTemplate = PreferenceManager.getDefaultSharedPreferences(context1).getString(prefKey, defaultSearchUrl);
	}
	public final ArrayList getEngines(){
		return engineItems;
	}

	public final Drawable getSelectedIcon(){
		Drawable icon = null;
		String defaultSearchUrl = context.getResources().getString(R.string.pref_search_engine_default);
		// Finds the icon by comparing the stored template with each item's template, and returns
		// null when none is equal.
		String engineTemplate = PreferenceManager.getDefaultSharedPreferences(context).getString(prefKey, defaultSearchUrl);

		for(int i = 0; i < engineItems.size(); i++){
			if(engineTemplate.equals(((SearchEngineItem)engineItems.get(i)).urlTemplate)){
				icon = ((SearchEngineItem)engineItems.get(i)).icon;
				break;
			}
		}
		return icon;
	}


}
