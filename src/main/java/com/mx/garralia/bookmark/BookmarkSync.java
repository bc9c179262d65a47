/*
 * Syncs the browser's bookmark tree, held in a content provider, with a remote server using a
 * per-account version number. sync() stores the context and mode, optionally shows a progress
 * dialog, and runs the background task. The task compares the server's version with the one saved
 * in preferences, then downloads, does nothing, or uploads. Upload walks the provider tree through
 * func() into an XML file, deflates it and posts it; download fetches and inflates the file, then
 * replaces every provider row by parsing it. Step codes go to the handler, which updates the
 * dialog, stores a status line and broadcasts; the one instance's fields carry state between task,
 * func() and handler.
 */
package com.mx.garralia.bookmark;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.MxBrowserProperties;
import com.mx.melberio.AccountManager;
import com.mx.garralia.tablet.R;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.MxAsyncTaskRequest;
import com.mx.braretro.MxTaskManager;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Stack;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class BookmarkSync {
	/**
	 * Created only for manual syncs (isauto false), and the handler touches it only in that case.
	 */
	private ProgressDialog progressdialog = null;
	/**
	 * These five strings are overwritten at the start of each background run; uid also names the
	 * preferences file that holds version and status.
	 */
	private String uid = "uid";
	private String key = "key";
	private String device = "device";
	private String version = "version";
	private String versionget = "versionget";
	private Context mContext;
	private SharedPreferences sharedpreferences;
	private Intent intent;
	private StringBuffer status;
	private Calendar cal;
	/**
	 * The writer is opened by uploadFunc and written by the recursive func(), so it must be open
	 * before func(0) is called.
	 */
	private File mFile = null;
	private FileWriter writer = null;
	/**
	 * Each endpoint has the account id appended; the up_blk and dl_blk URLs also get a session id
	 * from the matching pre_ request.
	 */
	private static final String PRE_UP_URL = "https://bookmark.sync.example/v1/pre_up/";
	private static final String UP_URL = "https://bookmark.sync.example/v1/up_blk/";
	private static final String PRE_DL_URL = "https://bookmark.sync.example/v1/pre_dl/";
	private static final String DL_URL = "https://bookmark.sync.example/v1/dl_blk/";
	private static final String QUERY_URL = "https://bookmark.sync.example/v1/ver/";
	/**
	 * Element and attribute names shared by the XML writer in func() and the pull parser in
	 * downloadFunc.
	 */
	private static final String XML_FAVORITES_START = "favorites";
	private static final String XML_dir = "f";
	private static final String XML_favorite = "e";
	private static final String XML_title = "t";
	private static final String XML_url = "u";
	private static final String XML_i = "i";
	private static final String XML_v = "v";
	private static final String XML_trash = "r";
	private static final String XML_ct = "ct";
	/**
	 * Both directions reuse these two paths in the export folder, so each run overwrites the
	 * previous files.
	 */
	private static final String XML_NAME = "favorites.xml";
	private static final String ZIP_NAME = "favorites.zip";
	private static final String CONTENT_PROVIDER_NAME = "content://com.mx.garralia.browserprovider/bookmark";
	private static final String DB_id = "_id";
	private static final String DB_src = "src";
	private static final String DB_title = "title";
	private static final String DB_url = "url";
	private static final String DB_parent = "parent";
	private static final String DB_position = "position";
	private static final String DB_level = "level";
	private static final String DB_type = "type";
	private static final String DB_last_modify = "last_modify";
	private static final String DB_visits = "visits";
	/**
	 * Step codes sent by the task and read from arg1 by the handler.
	 */
	private static final int START_ZIP_UPLOAD = 101;
	private static final int NO_SYNC = 102;
	private static final int START_PARSE_XML = 103;
	private static final int PROGRESS_FINISH = 104;
	private static final int ALL_FINISH = 105;
	private static final int PROGRESS_UPLOAD_START = 106;
	private static final int PROGRESS_DOWNLOAD_START = 107;
	private static final int ERROR = 108;
	/**
	 * Used as the next _id counter while parsing a download, and as scratch for the row type
	 * inside func().
	 */
	private int temp=0;
	private int tempint2=0;
	/**
	 * True means a background sync: no dialog and no toasts, only the stored status and broadcast.
	 */
	private boolean isauto = true;
	
	private static BookmarkSync mInstance;
	/**
	 * Created on first call and reused afterwards, so fields such as version and isauto persist
	 * between syncs.
	 */
	public static BookmarkSync getInstance(){
		if(mInstance == null){
			mInstance = new BookmarkSync();
		}
		return mInstance;
	}
	private BookmarkSync() {
		super();
	}

	/**
	 * The task runs off the calling thread; all UI feedback comes back through the handler's
	 * messages.
	 */
	public void sync(Context context,boolean isautoget) {
		mContext = context;
		isauto = isautoget;
		if(!isauto)
		{
		progressdialog = ProgressDialog.show(mContext, mContext.getString(R.string.account_sync_title), mContext.getString(R.string.sync_connect), true, true);
		}
		MxTaskManager.getInstance().executeTask(myTask);
	}
	
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that first
	 * calls getInstance().
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// message id of the sync task, carries the progress state in arg1
			case 8388631:
				// The three outcome cases write the same status layout, "last time" with a kk:mm
				// clock (hour 1-24) on one line and "last status" on the next.
				switch (msg.arg1)
				{
				case ALL_FINISH:
					cal = Calendar.getInstance();
					status = new StringBuffer();
					status.append(mContext.getString(R.string.sync_last_time)) .append(' ')
					.append(DateFormat.format("yyyy-MM-dd kk:mm",cal.getTimeInMillis())).append('\n')
					.append(mContext.getString(R.string.sync_last_status)).append(' ').append(mContext.getString(R.string.sync_success));
					sharedpreferences = mContext.getSharedPreferences("version"+uid, Context.MODE_PRIVATE);
					// Stored per account, then the broadcast tells listeners to reread the status.
					sharedpreferences.edit().putString("status",status.toString()).commit();
					intent = new Intent("com.mx.garralia.syncstatus");
					BroadcastManager.getInstance().broadcast(intent);
					if(!isauto)
					{
						Toast.makeText(mContext, mContext.getString(R.string.sync_success), Toast.LENGTH_SHORT).show();
					}
					break;
				// The no-update path sends no PROGRESS_FINISH, so the dialog is dismissed here
				// instead; the stored status still reads as success.
				case NO_SYNC:
					cal = Calendar.getInstance();
					status = new StringBuffer();
					status.append(mContext.getString(R.string.sync_last_time)) .append(' ')
					.append(DateFormat.format("yyyy-MM-dd kk:mm",cal.getTimeInMillis())).append('\n')
					.append(mContext.getString(R.string.sync_last_status)).append(' ').append(mContext.getString(R.string.sync_success));
					sharedpreferences = mContext.getSharedPreferences("version"+uid, Context.MODE_PRIVATE);
					sharedpreferences.edit().putString("status",status.toString()).commit();
					intent = new Intent("com.mx.garralia.syncstatus");
					BroadcastManager.getInstance().broadcast(intent);
					if(!isauto)
					{
					progressdialog.dismiss();
					Toast.makeText(mContext, mContext.getString(R.string.sync_no_sync), Toast.LENGTH_SHORT).show();
					}
					break;
					
				// The dialog is already closed by the PROGRESS_FINISH sent just before every
				// ERROR.
				case ERROR:
					cal = Calendar.getInstance();
					status = new StringBuffer();
					status.append(mContext.getString(R.string.sync_last_time)) .append(' ')
					.append(DateFormat.format("yyyy-MM-dd kk:mm",cal.getTimeInMillis())).append('\n')
					.append(mContext.getString(R.string.sync_last_status)).append(' ').append(mContext.getString(R.string.sync_failure));
					sharedpreferences = mContext.getSharedPreferences("version"+uid, Context.MODE_PRIVATE);
					sharedpreferences.edit().putString("status",status.toString()).commit();
					intent = new Intent("com.mx.garralia.syncstatus");
					BroadcastManager.getInstance().broadcast(intent);
					if(!isauto)
					{
					Toast.makeText(mContext, mContext.getString(R.string.sync_failure_toast), Toast.LENGTH_SHORT).show();
					}
					break;
				// Sent before ALL_FINISH and ERROR so the dialog closes before the final toast.
				case PROGRESS_FINISH:
					if(!isauto)
					{
					progressdialog.dismiss();
					}
					break;
					
				case START_PARSE_XML:
					if(!isauto)
					{
					progressdialog.setMessage(mContext.getString(R.string.sync_parse_xml));
					}
					break;
				case START_ZIP_UPLOAD:
					if(!isauto)
					{
					progressdialog.setMessage(mContext.getString(R.string.sync_compress_upload_xml));
					}
					break;
				case PROGRESS_UPLOAD_START:
					if(!isauto)
					{
					progressdialog.setMessage(mContext.getString(R.string.sync_make_xml));
					}
					break;
				case PROGRESS_DOWNLOAD_START:
					if(!isauto)
					{
					progressdialog.setMessage(mContext.getString(R.string.sync_download_uncompress_xml));
					}
					break;
				}
				break;
			}	
		}	
	};
	
	/**
	 * The message id given here is the one the handler's outer switch matches.
	 */
	private MxAsyncTaskRequest myTask = new MxAsyncTaskRequest(handler,8388631){
		
		@Override
		protected void doTaskInBackground() {
			// Any exception before uploadFunc or downloadFunc starts, including a non-numeric
			// version string, ends in the catch below and reports an error.
			try{
			//获取uid,key,device
			uid = AccountManager.getCurrentUserId();
			key = AccountManager.getHashKey();
			device = MxBrowserProperties.getInstance().getMxDeviceId();
			// One preferences file per account keeps each account's version and status apart.
			sharedpreferences = mContext.getSharedPreferences("version"+uid, Context.MODE_PRIVATE);
			version = sharedpreferences.getString("version", "0");
			Log.v("BookmarkSync","uid:" + uid + " device:" + device + " version:" + version);
			//获取versionget
			JSONObject jo = new JSONObject();
			// The version query sends only the app tag and the device id, without the hash key.
			jo.put("app", "mxa");
			jo.put("device", device);
			URL url = new URL(QUERY_URL + uid);
			// getBytes() uses the platform default charset.
			byte[] bytes = jo.toString().getBytes();
			// queryPost returns null when the request fails with an IOException; any exception
			// from building the JSON reply reaches the catch below.
			JSONObject jobj = new JSONObject(queryPost(url,bytes));
			versionget = jobj.getString("version");
			Log.v("BookmarkSync","versionget:" + versionget);
			// Example: local "3", server "5" downloads; both "5" with the sync flag false gives
			// NO_SYNC; both "5" with the flag true, or a server version below the local one,
			// uploads.
			if(Integer.parseInt(versionget) > Integer.parseInt(version))
			{
			//状态改变，开始下载
			sendMessage(PROGRESS_DOWNLOAD_START);
			downloadFunc();
			}
			else if(Integer.parseInt(versionget) == Integer.parseInt(version) && BrowserPreferences.getInstance().getBoolean("sync", true)==false)
			{
			//状态不变，无更新
			sendMessage(NO_SYNC);
			}
			else
			{
			//上传
			sendMessage(PROGRESS_UPLOAD_START);
			uploadFunc();
			}
			}catch(Exception e)
			{
			// PROGRESS_FINISH goes first so the dialog is gone before the failure toast.
			sendMessage(PROGRESS_FINISH);	
			sendMessage(ERROR);
            e.printStackTrace();
			}
		}
		
		// Exports the tree to XML, deflates it, registers the upload to get a session id, posts
		// the compressed bytes, then bumps the local version.
		private void uploadFunc()
		{
			try {
				mFile = new File(getBookmarksExportFolder(),XML_NAME);
				writer = new FileWriter(mFile);
				
				
				writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
				// The root element carries the current local version in its v attribute.
				writer.write(String.format("<m2fav v=\"%s\" b=\"1\" fr=\"\">\n", version));
				writer.write("<"+XML_FAVORITES_START+">\n");

				// Parent 0 selects the top-level rows; func() recurses into each folder.
				func(0);
				
				writer.write("</"+XML_FAVORITES_START+">\n");
				writer.write("</m2fav>\n");
				writer.flush();
				// The writer must be closed before the file is read back for compression and
				// hashing.
				writer.close(); 
				sendMessage(START_ZIP_UPLOAD);
		            
		    	   mFile = new File(getBookmarksExportFolder(),XML_NAME);
		    	   File zipFile = new File(getBookmarksExportFolder(),ZIP_NAME);
		    	   // DeflaterOutputStream writes zlib-format data, which InflaterInputStream in
		    	   // downloadFunc reads back.
		    	   DeflaterOutputStream out = new DeflaterOutputStream(new FileOutputStream(zipFile));
		            FileInputStream in = new FileInputStream(mFile); 
		            byte[] buf = new byte[1024]; 
		            int b; 
		            while ((b = in.read(buf)) != -1) { 
		            out.write(buf,0,b); 
		            } 

		            out.close();  
		    	   
		    	   //上传zip
		            FileInputStream in3 = new FileInputStream(mFile);
		            // read() returns values 0-255, so storing each as a char and casting back to
		            // byte below recovers the file's exact bytes.
		            StringBuffer b3 = new StringBuffer();
		    		int ch3;
		            while (-1 != (ch3 = in3.read()))
		            {
		                b3.append((char)ch3);
		            }
		            in3.close();
		            if(b3.length() == 0)
		            {
		    	    Log.v("BookmarkSync","b:" + "null" + " md5");	
		            }
		            
		            byte[] dec = new byte[b3.length()];
		            for(int i=0;i<b3.length();i++)
		            {
		            dec[i] = (byte) b3.charAt(i);
		            }
		            
		            JSONObject jo = new JSONObject();
		    		jo.put("app", "mxa");
		    		jo.put("device", device);
		    		jo.put("hash_key", key);
		    		// The hash covers the uncompressed XML, while the sizes below give both the
		    		// compressed and uncompressed lengths.
		    		jo.put("file_key", Md5Utils.md5Hex(dec));
		            mFile = new File(getBookmarksExportFolder(),XML_NAME);
		            File zipFile2 = new File(getBookmarksExportFolder(),ZIP_NAME);
		    		jo.put("zip_file_size", zipFile2.length());
		    		jo.put("file_size", mFile.length());
		    		URL url = new URL(PRE_UP_URL + uid);
		    		byte[] bytes = jo.toString().getBytes();
	
		    		// The pre-upload reply must contain session_id; its absence throws and reports
		    		// an error.
		    		JSONObject jobj = new JSONObject(queryPost(url,bytes));
		    		String session_id = jobj.getString("session_id");
		    		Log.v("BookmarkSync","session_id:" + session_id);
		    		
				    URL url2 = new URL(UP_URL + uid + "/" + session_id);
					// The body is the raw deflated file, posted in one write after a 20 second
					// connect timeout.
					HttpURLConnection con = (HttpURLConnection) url2.openConnection();
					con.setConnectTimeout(20000);
					con.setDoInput(true);
					con.setDoOutput(true);
					con.setUseCaches(false);
					con.setRequestMethod("POST");
					con.setRequestProperty("Content-Type", "text/xml");
					con.setRequestProperty("Charset", "UTF-8");
					DataOutputStream ds = new DataOutputStream(con.getOutputStream());
					FileInputStream filein = new FileInputStream(zipFile2);
					// The whole compressed file is read into one array sized by its length.
					byte[] b2 = new byte[(int) zipFile2.length()];
					filein.read(b2, 0, (int) zipFile2.length());
					ds.write(b2);
					ds.flush();
					ds.close();
					
					// The reply is only logged; reading it without an exception is taken as
					// success.
					InputStream is = con.getInputStream();
		    		StringBuffer b1 = new StringBuffer();
		    		int ch;
		            while (-1 != (ch = is.read()))
		            {
		                b1.append((char)ch);
		            }
		            is.close();
		            if(b1.length() == 0)
		            {
		    	    Log.v("BookmarkSync","b:" + "null" + " up");	
		            }
                    
		            dec = new byte[b1.length()];
		            for(int i=0;i<b1.length();i++)
		            {
		            dec[i] = (byte) b1.charAt(i);
		            }
		            String s = new String(dec);
		    		Log.v("BookmarkSync", "received results from server : " + s);
		    		//version++
		    	    sharedpreferences = mContext.getSharedPreferences("version"+uid, Context.MODE_PRIVATE);
		    	    // The version is reread from preferences and raised by one, so a stored "4"
		    	    // becomes "5" for the next comparison with the server.
		    	    version = sharedpreferences.getString("version", "0");
		    	    int version2 = Integer.parseInt(version) + 1;
		    	    Log.v("BookmarkSync",sharedpreferences.edit().putString("version", "" + version2).commit() + ":" + version2);			    
		    		
			    	sendMessage(PROGRESS_FINISH);
			    	sendMessage(ALL_FINISH);
			    	// Clearing the flag makes the next sync with equal versions report NO_SYNC
			    	// instead of uploading again.
			    	BrowserPreferences.getInstance().putBoolean("sync", false);
				
			} catch (Exception e1) {
               Log.v("BookmarkSync", "upload error");
               sendMessage(PROGRESS_FINISH);
		    	sendMessage(ERROR);
				e1.printStackTrace();
			}
		}
		
		// Fetches the server copy, inflates it, deletes all local rows and rebuilds them from the
		// XML, then stores the server version.
		private void downloadFunc()
		{
			try{
				// Unlike the version query, this request includes the hash key; its reply must
				// contain session_id.
				JSONObject jo = new JSONObject();
				jo.put("app", "mxa");
				jo.put("device", device);
				jo.put("hash_key", key);
			URL url = new URL(PRE_DL_URL + uid);
		    byte[] bytes = jo.toString().getBytes();

			JSONObject jobj = new JSONObject(queryPost(url,bytes));
			String session_id = jobj.getString("session_id");
    		Log.v("BookmarkSync","session_id:" + session_id);
			//下载zip
			HttpURLConnection con = (HttpURLConnection) new URL(DL_URL + uid + "/" + session_id).openConnection();
			// No request method is set, so this is a GET.
			con.connect();
			Log.v("BookmarkSync","" + con.getHeaderFields());
			InputStream is = con.getInputStream();
			
		    // The response body is saved as the compressed file before anything is parsed.
		    File zipFile = new File(getBookmarksExportFolder(),ZIP_NAME);
			FileOutputStream out = new FileOutputStream(zipFile);
		    byte[] buf = new byte[1024];
		    int bb;
		    while ((bb = is.read(buf)) != -1) {
		    out.write(buf,0,bb); 
            }
		    is.close();
            out.close();
            Log.v("BookmarkSync","dl_blk success");
            
			//解压缩
			InflaterInputStream in = new InflaterInputStream(new FileInputStream(zipFile));
			File mFile = new File(getBookmarksExportFolder(),XML_NAME);
			// createNewFile does nothing when the file exists; the FileOutputStream then truncates
			// it.
			mFile.createNewFile();
			FileOutputStream out1 = new FileOutputStream(mFile);
			byte[] buf1 = new byte[1024];
			int bb1;
			while ((bb1 = in.read(buf1)) != -1) {
				out1.write(buf1,0,bb1); 
            }
			out1.close();
			in.close();
			Log.v("BookmarkSync","unzip success");
			sendMessage(START_PARSE_XML);
			
			// aa counts rows in the current batch; rows are bulk-inserted 100 at a time and the
			// array is reused.
			int aa=0;
    		int capacity = 100;
            ContentValues[] bookrr = new ContentValues[capacity];          
    		// Holds the _id of each open folder; its top is the parent of the next row, and empty
    		// means parent 0.
    		Stack<Integer> id_parent = new Stack<Integer>();
    		// Ids are given in document order from 1, so a first folder gets 1 and its first
    		// bookmark 2.
    		temp = 1;
    		
    		// Every row is deleted before parsing; if parsing fails later, rows already inserted
    		// stay and the stored version is not changed.
    		mContext.getContentResolver().delete(
    				Uri.parse(CONTENT_PROVIDER_NAME), null, null);
    		
    		// Only elements between the favorites start and end tags are read.
    		boolean inside_xml = false;
    		int trash_count = 0;
    		// Top-level rows get level 1; each open folder adds one.
    		int my_level = 1;
        	int eventType; 
        	File nFile = new File(getBookmarksExportFolder(),XML_NAME);
        	InputStream inputStream = new FileInputStream(nFile);
        	XmlPullParser xmlpull =XmlPullParserFactory.newInstance().newPullParser();
        	xmlpull.setInput(inputStream, "utf-8");
        	eventType = xmlpull.getEventType();
        	while (eventType != XmlPullParser.END_DOCUMENT) {
	    		
    			switch (eventType) {
    			case XmlPullParser.START_DOCUMENT:	
    				
    			    break;
    				
    			case XmlPullParser.START_TAG:	
    				if(XML_FAVORITES_START.equals(xmlpull.getName())){
    					inside_xml = true;
                     }
    				else if(inside_xml && XML_dir.equals(xmlpull.getName()))
    				{
                        // folders marked as trash are skipped together with their content
                        if(xmlpull.getAttributeValue(null,XML_trash) != null)
                        {
                        // trash_count is the depth inside a trashed folder: a trashed f sets it to
                        // 1, a nested f raises it to 2, and end tags lower it back to 0.
                        trash_count++;
                        
                        break;
                        }
                        
                        if(trash_count > 0)
                        {
                        trash_count++;
                        
                        break;
                        	
                        }
                        
    					
    					// A missing t attribute makes getAttributeValue return null, and the
    					// replace call then throws, ending the download with an error.
    					bookrr[aa] = new ContentValues();
    					bookrr[aa].put(DB_id, temp);
    					if(id_parent.empty())
    					bookrr[aa].put(DB_parent, 0);
    						
    					else
    					bookrr[aa].put(DB_parent, id_parent.peek());
    						
    					// &amp; is replaced first, so "&amp;lt;" becomes "&lt;" and then "<".
    					bookrr[aa].put(DB_title, xmlpull.getAttributeValue(null,XML_title).replace("&amp;", "&").replace("&gt;", ">").replace("&lt;", "<").replace("&apos;", "'").replace("&quot;", "\""));
    					bookrr[aa].put(DB_position, 0);
    					bookrr[aa].put(DB_level, my_level);
    					if(xmlpull.getAttributeValue(null,XML_i) != null)
    						bookrr[aa].put(DB_src, Integer.parseInt(xmlpull.getAttributeValue(null, XML_i)));
    					else 
    						bookrr[aa].put(DB_src, 0);
    					// Type 1 marks a folder and 0 a bookmark, the same test func() uses on
    					// export.
    					bookrr[aa].put(DB_type, 1);
    					// func() writes a null timestamp as the text "null", since String.format
    					// prints null that way, so that value is stored as 0 too.
    					if(xmlpull.getAttributeValue(null,XML_ct) != null && !("null".equals(xmlpull.getAttributeValue(null,XML_ct))))
    					bookrr[aa].put(DB_last_modify, Long.parseLong(xmlpull.getAttributeValue(null,XML_ct)));
    					else
    					bookrr[aa].put(DB_last_modify, 0);
    						
    					// Pushed after this row is built, so the folder is its own row's parent
    					// only for rows nested inside it.
    					id_parent.push(temp);
    			    		
    			    	aa++;
    			    	temp++;
    					my_level++;
    					
    					
    			    	// A full batch is inserted at once, and later rows overwrite the array
    			    	// from index 0.
    			    	if(aa == capacity)
    			        { 
    			        mContext.getContentResolver().bulkInsert(
    				            Uri.parse(CONTENT_PROVIDER_NAME), bookrr);
    			        aa=0;
    			        }
    				}
    				else if(inside_xml && XML_favorite.equals(xmlpull.getName()) && trash_count == 0)
    				{
    			    	// Bookmarks are taken only when trash_count is 0; a missing u attribute
    			    	// throws like a missing title.
    			    	bookrr[aa] = new ContentValues();
    			    	bookrr[aa].put(DB_id, temp);
    			    	if(id_parent.empty())
    						bookrr[aa].put(DB_parent, 0);
    						
    					else
    						bookrr[aa].put(DB_parent, id_parent.peek());
    			    			
    			    	bookrr[aa].put(DB_title, xmlpull.getAttributeValue(null, XML_title).replace("&amp;", "&").replace("&gt;", ">").replace("&lt;", "<").replace("&apos;", "'").replace("&quot;", "\""));
    			    	bookrr[aa].put(DB_url, xmlpull.getAttributeValue(null, XML_url).replace("&amp;", "&").replace("&gt;", ">").replace("&lt;", "<").replace("&apos;", "'").replace("&quot;", "\""));
    					bookrr[aa].put(DB_position, 0);
    					bookrr[aa].put(DB_level, my_level);
    					// Visit count from v, else 0.
    					if(xmlpull.getAttributeValue(null,XML_v) != null)
    						bookrr[aa].put(DB_visits, Integer.parseInt(xmlpull.getAttributeValue(null,XML_v)));
    					else 
    						bookrr[aa].put(DB_visits, 0);
    					if(xmlpull.getAttributeValue(null,XML_i) != null)
    						bookrr[aa].put(DB_src, Integer.parseInt(xmlpull.getAttributeValue(null,XML_i)));
    					else 
    						bookrr[aa].put(DB_src, 0);
    					bookrr[aa].put(DB_type, 0);
    					if(xmlpull.getAttributeValue(null,XML_ct) != null && !("null".equals(xmlpull.getAttributeValue(null,XML_ct))))
    					bookrr[aa].put(DB_last_modify, Long.parseLong(xmlpull.getAttributeValue(null,XML_ct)));
    					else
    					bookrr[aa].put(DB_last_modify, 0);
    					
    					aa++;
    					temp++;
    					if(aa == capacity)
    			        { 
    			        mContext.getContentResolver().bulkInsert(
    				            Uri.parse(CONTENT_PROVIDER_NAME), bookrr);
    			        aa=0;
    			        }
    					
    				}
    			    	
    				break;
    					
    			case XmlPullParser.END_TAG:
    				if(inside_xml && XML_dir.equals(xmlpull.getName()))
    				{
    					// Inside trash only the counter drops; the trashed folder's own end tag
    					// also decrements because its start tag incremented.
    					if(trash_count > 0)
    					{
    					trash_count--;
    					break;
    					}
    					// Closing a kept folder restores the parent and level of its own siblings.
    					my_level--;
    					id_parent.pop();
    				}
    				// Leaving favorites stops any further rows from being read.
    				if(XML_FAVORITES_START.equals(xmlpull.getName())){
    					inside_xml = false;
    				}
    				
    				break;
    					
    				
    				default:
    		
    					break;
    					
    				}
        	eventType = xmlpull.next();
        	}
    		// aa here is only the size of the final partial batch, not the total inserted.
    		Log.v("BookmarkSync","inserted:"+aa);
    		// Copying to length aa keeps leftover rows from an earlier batch out of the final
    		// insert; with aa 0 the array is empty.
    		mContext.getContentResolver().bulkInsert(
		            Uri.parse(CONTENT_PROVIDER_NAME), Arrays.copyOf(bookrr, aa));
    	    
    	    // The stored version is set to the server's, so the next query with no change finds
    	    // them equal.
    	    sharedpreferences = mContext.getSharedPreferences("version"+uid, Context.MODE_PRIVATE);
    	    Log.v("BookmarkSync",sharedpreferences.edit().putString("version", versionget).commit() + ":" + versionget);
			
	    	sendMessage(PROGRESS_FINISH);
	    	sendMessage(ALL_FINISH);
	    	BrowserPreferences.getInstance().putBoolean("sync", false);
	    } catch (Exception e) {
			Log.v("BookmarkSync","dl error");
	    	e.printStackTrace();
            sendMessage(PROGRESS_FINISH);
	    	sendMessage(ERROR);
	    }

		}
	    
	};
	
	/**
	 * Returns null when external storage is not writable; a File built with a null parent then
	 * names a path relative to the working directory.
	 */
	private static File getBookmarksExportFolder() {
		File folder = null;
		File root = getApplicationFolder();
		if (root != null) {
			folder = new File(root, "sync_favorites");
			if (!folder.exists()) {
				folder.mkdir();
			}
		}
        
		return folder;
	}
	
	/**
	 * Creates the app folder under external storage only when the storage root can be written.
	 */
	private static File getApplicationFolder() {
		File folder = null;
		File root = Environment.getExternalStorageDirectory();
		if (root.canWrite()) {
			folder = new File(root, "MxBrowser");
			if (!folder.exists()) {
				folder.mkdir();
			}
		}

		return folder;
	}
	
    /**
     * Writes the rows whose parent is parent2int as XML, recursing into each folder before writing
     * its closing tag, so the output nests like the tree and recursion depth equals folder depth.
     */
    private void func(int parent2int){
		int tempint;
		Cursor cursor2 = mContext.getContentResolver().query(
				Uri.parse(CONTENT_PROVIDER_NAME),
				new String[] { BookmarkSync.DB_id, BookmarkSync.DB_parent,
						BookmarkSync.DB_title, BookmarkSync.DB_url,
						BookmarkSync.DB_src, BookmarkSync.DB_visits,
						BookmarkSync.DB_type, BookmarkSync.DB_last_modify }, BookmarkSync.DB_parent + "=" + parent2int,
						null, null);
		// An empty result writes nothing for this parent.
		if(cursor2.moveToFirst())
		{
		do{
			// Type 1 rows become f elements with children; all other types become self-closing e
			// elements.
			temp = cursor2.getInt(cursor2.getColumnIndex(BookmarkSync.DB_type));
			if(temp == 1)
			{
				try {
				writer.write("<"+XML_dir+" ");
				tempint2 = cursor2.getInt(cursor2.getColumnIndex(BookmarkSync.DB_src));
				writer.write(String.format("i=\"%s\" ", tempint2));
				// & is escaped first so the entities added by the later replaces are not escaped
				// again, e.g. "A&B<" becomes "A&amp;B&lt;".
				writer.write(String.format("t=\"%s\" ", cursor2.getString(cursor2
						.getColumnIndex(BookmarkSync.DB_title)).replace("&", "&amp;").replace(">", "&gt;").replace("<", "&lt;").replace("'", "&apos;").replace("\"", "&quot;")));
				writer.write(String.format("sc=\"0\" "));
				writer.write(String.format("ct=\"%s\">\n", cursor2.getString(cursor2
						.getColumnIndex(BookmarkSync.DB_last_modify))));
				// This row's _id becomes the parent filter for the nested call.
				tempint = cursor2.getInt(cursor2.getColumnIndex(BookmarkSync.DB_id));
				func(tempint);
				writer.write("</"+XML_dir+">\n");
				} catch (IOException e1) {
             // A write failure is logged for this row and the loop moves on to the next one.
             Log.w("Bookmark export failed", e1.toString());
			e1.printStackTrace();
            }
				
			}
			else
			{
				try {
					writer.write("<"+XML_favorite+" ");
			writer.write(String.format("i=\"%s\" ", cursor2.getInt(cursor2
						.getColumnIndex(BookmarkSync.DB_src))));
			writer.write(String.format("t=\"%s\" ", cursor2.getString(cursor2
					.getColumnIndex(BookmarkSync.DB_title)).replace("&", "&amp;").replace(">", "&gt;").replace("<", "&lt;").replace("'", "&apos;").replace("\"", "&quot;")));
			writer.write(String.format("sc=\"0\" "));
			writer.write(String.format("u=\"%s\" ", cursor2.getString(cursor2
					.getColumnIndex(BookmarkSync.DB_url)).replace("&", "&amp;").replace(">", "&gt;").replace("<", "&lt;").replace("'", "&apos;").replace("\"", "&quot;")));
			writer.write(String.format("v=\"%s\" ", cursor2.getInt(cursor2
					.getColumnIndex(BookmarkSync.DB_visits))));
			// These attributes are always written as fixed values.
			writer.write(String.format("b=\"\" m=\"0\" "));
			writer.write(String.format("ct=\"%s\" ", cursor2.getString(cursor2
					.getColumnIndex(BookmarkSync.DB_last_modify))));
			writer.write(String.format("at=\"0\" ut=\"0\"/>\n"));
				} catch (IOException e1) {
	             Log.w("Bookmark export failed", e1.toString());
				e1.printStackTrace();
	            }
			}
			}while(cursor2.moveToNext());
		    cursor2.close();
		}
	}
	
	/**
	 * Posts a JSON body and returns the reply as a string, or null if any IOException occurs,
	 * including an error status making getInputStream throw.
	 */
	private String queryPost(URL url,byte[] bytes){	
		byte[] dec;
		String s = null;
		try {
		StringBuffer b = new StringBuffer();
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setConnectTimeout(20000);
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setUseCaches(false);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "application/json");
		con.setRequestProperty("Charset", "UTF-8");
		DataOutputStream ds = new DataOutputStream(con.getOutputStream());
		ds.write(bytes);
		ds.flush();
		ds.close();
		
		// Asking for the header fields sends the request and waits for the reply headers.
		Log.v("BookmarkSync","head:" + con.getHeaderFields());
		InputStream is = con.getInputStream();
		
		int ch;
		while (-1 != (ch = is.read()))
		{
		    b.append((char)ch);
		}
		is.close();
		if(b.length() == 0)
		{
	    Log.v("BookmarkSync","b:" + "null" + url);	
		}
		
		// The chars are narrowed back to the received bytes and then decoded with the platform
		// default charset.
		dec = new byte[b.length()];
		for(int i=0;i<b.length();i++)
		{
		dec[i] = (byte) b.charAt(i);
		}
		s = new String(dec);
		Log.v("BookmarkSync", "received results from server : " + s);
		
		}catch (IOException e) {
		   Log.v("BookmarkSync", "error:" + url);
           e.printStackTrace();
        }
		return s;
	}
}
