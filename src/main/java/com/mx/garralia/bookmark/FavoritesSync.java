/*
 * Runs bookmark synchronisation through one shared instance. startSync stores the context and
 * silent flag, shows a progress dialog unless silent, and hands TaskScheduler a FavoritesSyncTask
 * built with this object and a SyncStatusHandler. writeFolder turns the bookmark content provider
 * into nested XML on the writer field, which starts null and must be assigned before it runs. The
 * handler reads context, silent, progressDialog and userId from this object, so these fields are
 * state shared by the task, this class and the handler. getSyncFolder and postData are static
 * helpers for the storage folder and the HTTP post.
 */
package com.mx.garralia.bookmark;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.mx.garralia.net.HttpClient;
import com.mx.garralia.tablet.R;
import com.mx.braretro.TaskScheduler;
import com.mx.braretro.UiTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.Calendar;

import org.apache.http.client.ClientProtocolException;

public final class FavoritesSync {
	/**
	 * Step codes with the same values as the arg1 cases that SyncStatusHandler switches on.
	 */
	private final int MSG_COMPRESS_UPLOAD = 101;
	private final int MSG_PARSE_XML = 103;
	private final int MSG_DISMISS = 104;
	private final int MSG_SUCCESS = 105;
	private final int MSG_MAKE_XML = 106;
	private final int MSG_DOWNLOAD_UNCOMPRESS = 107;
	private final int MSG_FAILURE = 108;
	private final int MSG_NO_SYNC = 102;
	
	private final String BOOKMARK_URI = "content://com.mx.garralia.tablet.browserprovider/bookmark";
	private final String XML_FILE_NAME = "favorites.xml";
	private final String ZIP_FILE_NAME = "favorites.zip";
	private final String FOLDER_NAME = "favorites";
	
	//database table bookmark column name
	private final String COLUMN_ID = "_id";
	private final String COLUMN_PARENT = "parent";
	private final String COLUMN_TITLE = "title";
	private final String COLUMN_URL = "url";
	private final String COLUMN_SRC = "src";
	private final String COLUMN_VISITS = "visits";
	private final String COLUMN_TYPE = "type";
	private final String COLUMN_LAST_MODIFY = "last_modify";
	private final String COLUMN_POSITION = "position";
	private final String COLUMN_LEVEL = "level";
	
	/**
	 * Short element and attribute names written by writeFolder: folders become f elements and
	 * bookmarks become e elements.
	 */
	private final String TAG_FOLDER = "f";
	private final String TAG_ENTRY = "e";
	
	private final String ATTR_TITLE = "t";
	private final String ATTR_URL = "u";
	private final String ATTR_ID = "i";
	private final String ATTR_MODIFY_TIME = "ct";
	private final String ATTR_REVISION = "r";
	private final String ATTR_VISITS = "v";
	
	private final String COLUMN_MOST_FAVORITE = "most_favorite";
	private final String COLUMN_FAST_GROUP = "fast_group";
	private final String ATTR_FAST_GROUP = "sc";
	private final String ATTR_MOST_FAVORITE = "m";		
	
	private static FavoritesSync instance = null;
	
	ProgressDialog progressDialog = null;
	
	/**
	 * Placeholder values; userId is appended to "version" to name the preferences file that
	 * SyncStatusHandler writes the status line to.
	 */
	String  userId = "uid";	
	String  syncKey = "key";	
	String  deviceId = "device";
	String  versionTag = "version";
	String versionPrefName = "versionget";
	
    File xmlFile = null;
    FileWriter writer = null;
    Context context;
    /**
     * Scratch values for the current row; the recursive writeFolder call overwrites them, so each
     * is read before that nested call.
     */
    int currentType = 0;
    private int currentSrc = 0;
    
    boolean silent = true;
	
	Intent statusIntent;
	Calendar calendar;
	StringBuffer statusBuffer;
	SharedPreferences prefs;
	
	/**
	 * Created along with the instance, so this Handler binds to the Looper of the thread that
	 * first calls getInstance, and status messages are handled on that thread.
	 */
	private Handler handler = new SyncStatusHandler(this);
	
	private UiTask listener = new FavoritesSyncTask(this, handler);
	
	// Returns the sync folder on external storage, or null when storage is not writable
	static File getSyncFolder() {
		File folder = null;
		File storage = Environment.getExternalStorageDirectory();
		File appFolder;
		// mkdir creates only one level, so MxBrowser is created before sync_favorites inside it.
		if (storage.canWrite()) {
			appFolder = new File(storage, "MxBrowser");
			if (!appFolder.exists()) {
				appFolder.mkdir();
			}
		} else {
			appFolder = null;
		}
		if (appFolder != null) {
			folder = new File(appFolder, "sync_favorites");
			if (!folder.exists()) {
				folder.mkdir();
			}
		}
		return folder;
	}
	
	/**
	 * Passes parent id 0, so top-level rows are written with no enclosing element.
	 */
	static void writeRootFolder(FavoritesSync sync) {
		sync.writeFolder(0);
	}
	
	private FavoritesSync(){}
	
	public static FavoritesSync getInstance(){
		if(instance == null)
			instance = new FavoritesSync();
		return instance;
	}  
	
	
	public final void startSync(Context context, boolean silent){
		this.context = context;
		this.silent = silent;
		// A non-silent run shows an indeterminate, cancelable dialog whose text SyncStatusHandler
		// updates later.
		if(!silent)
			progressDialog = ProgressDialog.show(context, context.getString(R.string.account_sync_title),
					context.getString(R.string.sync_connect), true, true);
		TaskScheduler.getInstance().schedule(listener);
		
	}
	
	/**
	 * Writes every row whose parent equals folderId, depth first, and needs the context field that
	 * startSync sets. Example: a folder with _id 5, src 12 and title "A&B" gives <f i="12"
	 * t="A&amp;B" sc=... ct=...>, then the rows with parent 5, then </f>.
	 */
	final void writeFolder(int folderId)  
	{  
	    ContentResolver resolver = context.getContentResolver();  
	    String selection = COLUMN_PARENT + "=" + folderId;  
	  
	    String[] column = new String[]{COLUMN_ID, COLUMN_PARENT, 
	    	COLUMN_TITLE, COLUMN_URL, COLUMN_SRC,
	    	COLUMN_VISITS, COLUMN_TYPE, COLUMN_LAST_MODIFY, 
	    	COLUMN_MOST_FAVORITE, COLUMN_FAST_GROUP};  
	  
	    Cursor cursor = resolver.query(Uri.parse(BOOKMARK_URI), column, selection, null, null);  
	    // An empty folder writes nothing and only closes the cursor.
	    if (cursor.moveToFirst())  
	    {  
	        do  
	        {  
	            currentType = cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE));  
	            // Any type other than 1 is written as an entry.
	            if (currentType == 1)  
	            {  
	                try  
	                {  
	                    // The i attribute takes the src column, while the recursion below follows
	                    // _id.
	                    writer.write("<" + TAG_FOLDER + " ");  
	                    //id  
	                    currentSrc = cursor.getInt(cursor.getColumnIndex(COLUMN_SRC));
	                    // The title escapes & first, so the entities added after it are not
	                    // escaped twice; for example <a> becomes &lt;a&gt;.
	                    writer.write(String.format("%s=\"%s\" ", ATTR_ID, currentSrc));  
	                    //title   
	                    writer.write(String.format("%s=\"%s\" ", ATTR_TITLE, cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)).replace("&",  
	                        "&amp;").replace(">", "&gt;").replace("<", "&lt;").replace("'", "&apos;").replace("\"", "&quot;")));  
	                    //fast group 
	                    writer.write(String.format("%s=\"%s\" ", ATTR_FAST_GROUP, cursor.getInt(cursor.getColumnIndex(COLUMN_FAST_GROUP))));  
	                    //modify time  
	                    writer.write(String.format("%s=\"%s\">\n", ATTR_MODIFY_TIME, cursor.getString(cursor.getColumnIndex(COLUMN_LAST_MODIFY))));   
	                    // Recursing before the closing tag is what nests the children inside the
	                    // folder; an IOException skips the remaining writes for this folder, but
	                    // the loop goes on with the next row.
	                    writeFolder(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));  
	                    //end tag of folder  
	                    writer.write("</" + TAG_FOLDER + ">\n");  
	                }  
	                catch (IOException e)  
	                {  
	                    e.toString();  
	                    e.printStackTrace();  
	                }  
	            }  
	            else  
	            {  
	                // Entries always write sc as 0, an empty b, and at and ut as 0, whatever the
	                // row holds; the title and url are escaped the same way as folder titles.
	                try  
	                {  
	                    //tag of entry
	                    writer.write("<" + TAG_ENTRY + " ");  
	                    //id   
	                    writer.write(String.format("%s=\"%s\" ", ATTR_ID, cursor.getInt(cursor.getColumnIndex(COLUMN_SRC))));   
	                    //title   
	                    writer.write(String.format("%s=\"%s\" ", ATTR_TITLE, cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)).replace("&", "&amp;").replace(">", "&gt;")  
	                        .replace("<", "&lt;").replace("'", "&apos;").replace("\"", "&quot;")));  
	                    //fast group
	                    writer.write(String.format("%s=\"%s\" ", ATTR_FAST_GROUP, 0));  
	                    //url   
	                    writer.write(String.format("%s=\"%s\" ", ATTR_URL, cursor.getString(cursor.getColumnIndex(COLUMN_URL)).replace("&", "&amp;").replace(  
	                        ">", "&gt;").replace("<", "&lt;").replace("'", "&apos;").replace("\"", "&quot;")));  
	                    //visits  
	                    writer.write(String.format("%s=\"%s\" ", ATTR_VISITS, cursor.getInt(cursor.getColumnIndex(COLUMN_VISITS))));   
	                    writer.write(String.format("b=\"\" "));   
	                    writer.write(String.format("%s=\"%s\" ", ATTR_MOST_FAVORITE, cursor.getInt(cursor.getColumnIndex(COLUMN_MOST_FAVORITE))));
	                    //modified time  
	                    writer.write(String.format("%s=\"%s\" ", ATTR_MODIFY_TIME, cursor.getString(cursor.getColumnIndex(COLUMN_LAST_MODIFY))));
	                    writer.write(String.format("at=\"0\" ut=\"0\"/>\n"));
	                }  
	                catch (IOException e)  
	                {  
	                    e.toString();  
	                    e.printStackTrace();  
	                }  
	            }  
	  
	        } while (cursor.moveToNext());  
	    }  
	    // Closed once after the loop; each nested call closes its own cursor before returning.
	    cursor.close();  
	}  
	
	/**
	 * Posts the bytes to the URL and returns the response text from HttpClient, or null after a
	 * protocol or I/O error, which is printed, so callers must check for null.
	 */
	static String postData(URL syncUrl, byte[] data){  
		HttpClient client = new HttpClient();
		
    	try{  
    		return client.post(syncUrl.toString(), data);
        }catch(ClientProtocolException e) {  
        	e.printStackTrace();
        }catch(IOException e){ 
        	e.printStackTrace();
        }
        return null;  
    }	
}
