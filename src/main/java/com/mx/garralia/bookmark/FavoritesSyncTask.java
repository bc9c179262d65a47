/*
 * Synchronises the signed-in user's bookmarks with a remote service, choosing between download and
 * upload by comparing the server's version number with one stored per user in shared preferences.
 * execute2 runs first and fills the shared FavoritesSync owner fields (user id, hash key, device
 * id, prefs, local and server version); downloadFavorites and uploadFavorites read them. A
 * download replaces the local bookmark table with a deflated XML tree streamed from the server. An
 * upload writes the local tree as XML, deflates it and posts it in a two-step session. Each path
 * reports progress to the UI through postArg codes and ends with either 104 then 105, or 104 then
 * 108.
 */
package com.mx.garralia.bookmark;

import android.content.ContentValues;
import android.content.SharedPreferences.Editor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Arrays;
import java.util.Stack;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import com.mx.melberio.AccountManager;
import com.mx.garralia.BrowserDatabaseHelper;
import com.mx.garralia.net.BrowserUtils;
import com.mx.garralia.net.HttpClient;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.braretro.UiTask;

/**
 * Runs as a UiTask, so postArg messages reach the UI through the handler given to the constructor.
 */
final class FavoritesSyncTask
  extends UiTask {

  /**
   * Shared state for one sync run; this task writes most of its fields, and
   * FavoritesSync.writeRootFolder writes through owner.writer.
   */
  final FavoritesSync owner;

  /**
   * The handler and the fixed number are passed straight to UiTask.
   */
  FavoritesSyncTask(FavoritesSync owner, Handler handler) {
    super(handler, 8388631);
    this.owner = owner;
  }

  /**
   * Picks the sync direction. Server "5" against local "3" downloads; both "0" imports the
   * browser's bookmarks and then uploads; equal versions with the "sync" flag false only posts
   * 102; anything else, such as local newer or equal with the flag still true, uploads.
   */
  @Override
  protected final void execute2() {
    try {
      this.owner.userId = AccountManager.getInstance().getCurrentUser().userId;
      this.owner.syncKey = AccountManager.getInstance().getHashKey();
      this.owner.deviceId = AccountManager.getInstance().getCurrentUser().deviceId;
      // The preferences file is named per user id, so each account keeps its own last-synced
      // version.
      this.owner.prefs = this.owner.context.getSharedPreferences("version" + this.owner.userId, 0);
      // With no stored version the local side counts as "0".
      this.owner.versionTag = this.owner.prefs.getString("version", "0");
      new StringBuilder().append("uid:").append(this.owner.userId).append(" key:").append(this.owner.syncKey).append(" device:").append(this.owner.deviceId)
           .append(" version:").append(this.owner.versionTag).toString();
      JSONObject input = new JSONObject();
      input.put("app", "mxa");
      input.put("device", this.owner.deviceId);
      String sb = AccountManager.getInstance().getBookmarkSyncUrl() + "/v1/ver/" + this.owner.userId;
      JSONObject output = new JSONObject(FavoritesSync.postData(new URL(sb), input.toString().getBytes()));
      this.owner.versionPrefName = output.getString("version");
      // A non-numeric version from either side throws NumberFormatException, which lands in the
      // catch below.
      int _cmp = Integer.parseInt(this.owner.versionPrefName);
      int _this = Integer.parseInt(this.owner.versionTag);
      if (_cmp > _this) {
        postArg(107);
        downloadFavorites();
      } else if (Integer.parseInt(this.owner.versionPrefName) == 0 && Integer.parseInt(this.owner.versionTag) == 0) {
        BookmarkImporter.getInstance(this.owner.context).importBookmarks();
        postArg(106);
        uploadFavorites();
      } else if (Integer.parseInt(this.owner.versionPrefName) == Integer.parseInt(this.owner.versionTag)
        && !BrowserPreferences.getInstance().getBoolean("sync", true)) {
        postArg(102);
      } else {
        postArg(106);
        uploadFavorites();
      }
    }
    catch (Exception e) {
      // Any failure here, whether network, JSON or number parsing, posts 104 and then 108.
      postArg(104);
      postArg(108);
      e.printStackTrace();
    }
  }

  /**
   * Asks pre_dl for a session id and then GETs the bookmark tree for that session. It parses the
   * XML with a pull parser and writes rows to the bookmark provider in batches of 100, all inside
   * one database transaction.
   */
  private void downloadFavorites() {
    SQLiteDatabase db = BrowserDatabaseHelper.getInstance().getUserDatabase();
    try {
      JSONObject input = new JSONObject();
      input.put("app", "mxa");
      input.put("device", this.owner.deviceId);
      input.put("hash_key", this.owner.syncKey);
      String sb = AccountManager.getInstance().getBookmarkSyncUrl() + "/v1/pre_dl/" + this.owner.userId;
      URL url = new URL(sb);
      JSONObject output = new JSONObject(FavoritesSync.postData(url, input.toString().getBytes()));
      String sessionId = output.getString("session_id");
      String sessionLog = "session_id:" + sessionId;
      String sb3 = AccountManager.getInstance().getBookmarkSyncUrl() + "/v1/dl_blk/" + this.owner.userId + "/" + sessionId;
      HttpEntity entity = new HttpClient().executeGet(sb3).getEntity();
      InputStream stream = entity.getContent();
      // The body is zlib-deflated, the same format uploadFavorites produces with
      // DeflaterOutputStream.
      InflaterInputStream iis = new InflaterInputStream(stream);
      int cursor = 0;
      // Holds one batch; cursor counts the filled slots.
      ContentValues[] contentValues = new ContentValues[100];
      // Holds the ids of the folders currently open, so peek gives the parent of the next node, or
      // 0 at top level.
      Stack stack = new Stack<Integer>();
      // Used as the next _id to assign; ids start at 1 unless browser bookmarks are imported
      // first.
      this.owner.currentType = 1;
      boolean isFavoritesTag = false;
      // Depth stored in each row: 1 for top-level items, raised by each open folder.
      int level = 1;
      // Depth inside a folder that carries an "r" attribute; while it is above zero, every f and e
      // beneath is ignored.
      int skiplevel = 0;
      // Read before anything is deleted or imported, because it decides whether imported bookmarks
      // are merged and then uploaded.
      boolean reset = BookmarkImporter.getInstance(this.owner.context).isFirstImport();
      db.beginTransaction(); // the bookmarks are replaced only by a whole download
      // Clears every bookmark row through the provider before inserting. When reset is true,
      // browser bookmarks are reimported and downloaded ids continue after them: with 12 imported,
      // the first downloaded id is 13.
      this.owner.context.getContentResolver().delete(Uri.parse("content://com.mx.garralia.tablet.browserprovider/bookmark"), null, null);
      if (reset) {
        BookmarkImporter.getInstance(this.owner.context).importBookmarks();
        this.owner.currentType = (int) BookmarkDb.getBookmarkCount() + 1;
      }

      XmlPullParser xmlPullParse = XmlPullParserFactory.newInstance().newPullParser();
      xmlPullParse.setInput(iis, "utf-8");
      // Event codes follow XmlPullParser: 1 is END_DOCUMENT, 2 START_TAG, 3 END_TAG.
      for (int tag = xmlPullParse.getEventType(); tag != 1; tag = xmlPullParse.next()) {
        switch (tag) {
          case 2: {
            // Only f and e elements inside a favorites element are stored.
            if ("favorites".equals(xmlPullParse.getName())) {
              isFavoritesTag = true;
            } else if (isFavoritesTag && "f".equals(xmlPullParse.getName())) {
              // A folder with an "r" attribute starts a skipped subtree.
              if (xmlPullParse.getAttributeValue(null, "r") != null) {
                skiplevel++;
              } else {
                if (skiplevel > 0) {
                  // A folder nested inside a skipped one deepens the skip, so its end tag pairs
                  // off correctly.
                  skiplevel++;
                } else {
                  contentValues[cursor] = new ContentValues();

                  //id
                  contentValues[cursor].put("_id", this.owner.currentType);

                  //parent
                  if (stack.empty()) {
                    contentValues[cursor].put("parent", Integer.valueOf(0));
                  } else {
                    contentValues[cursor].put("parent", (Integer) stack.peek());
                  }

                  //title
                  contentValues[cursor].put(
                    "title",
                    xmlPullParse.getAttributeValue(null, "t").replace("&amp;", "&").replace("&gt;", ">").replace("&lt;", "<")
                      .replace("&apos;", "'")
                      .replace("&quot;", "\""));

                  //position
                  contentValues[cursor].put("position", Integer.valueOf(0));

                  //level
                  contentValues[cursor].put("level", Integer.valueOf(level));
                  if (xmlPullParse.getAttributeValue(null, "i") != null) {
                    // An "i" attribute that is not an integer throws NumberFormatException and
                    // aborts the download.
                    contentValues[cursor].put("src", Integer.valueOf(Integer.parseInt(xmlPullParse.getAttributeValue(null, "i"))));
                  } else {
                    contentValues[cursor].put("src", Integer.valueOf(0));
                  }

                  //type
                  contentValues[cursor].put("type", Integer.valueOf(1));
                  // A missing "ct", or the literal text "null", stores 0; any other value is
                  // parsed as a long.
                  if (xmlPullParse.getAttributeValue(null, "ct") != null && !"null".equals(xmlPullParse.getAttributeValue(null, "ct"))) {
                    contentValues[cursor].put("last_modify", Long.valueOf(Long.parseLong(xmlPullParse.getAttributeValue(null, "ct"))));
                  } else {
                    contentValues[cursor].put("last_modify", Integer.valueOf(0));
                  }

                  //fast group
                  if (xmlPullParse.getAttributeValue(null, "sc") != null) {
                    contentValues[cursor].put("fast_group", Integer.valueOf(Integer.parseInt(xmlPullParse.getAttributeValue(null, "sc"))));
                  } else {
                    contentValues[cursor].put("most_favorite", Integer.valueOf(0));
                  }
                  // Pushes this folder's id so its children record it as parent; the matching end
                  // tag pops it.
                  stack.push(Integer.valueOf(this.owner.currentType));
                  ++cursor;
                  this.owner.currentType += 1;
                  level += 1;
                  // When the batch is full it is flushed and its slots are overwritten from index
                  // 0.
                  if (cursor == 100) {
                    this.owner.context.getContentResolver().bulkInsert(Uri.parse("content://com.mx.garralia.tablet.browserprovider/bookmark"), contentValues);
                    cursor = 0;
                  }
                }
              }
            } else if (isFavoritesTag && "e".equals(xmlPullParse.getName()) && skiplevel == 0) {
              // Built like a folder row, plus url, visits and most_favorite, with type 0.
              contentValues[cursor] = new ContentValues();
              //id
              contentValues[cursor].put("_id", this.owner.currentType);

              //parent
              if (stack.empty()) {
                contentValues[cursor].put("parent", Integer.valueOf(0));
              } else {
                contentValues[cursor].put("parent", (Integer) stack.peek());
              }

              //title
              contentValues[cursor].put(
                "title",
                xmlPullParse.getAttributeValue(null, "t").replace("&amp;", "&").replace("&gt;", ">").replace("&lt;", "<")
                  .replace("&apos;", "'")
                  .replace("&quot;", "\""));

              //url
              contentValues[cursor].put(
                "url",
                xmlPullParse.getAttributeValue(null, "u").replace("&amp;", "&").replace("&gt;", ">").replace("&lt;", "<")
                  .replace("&apos;", "'")
                  .replace("&quot;", "\""));

              //position
              contentValues[cursor].put("position", Integer.valueOf(0));

              //level
              contentValues[cursor].put("level", Integer.valueOf(level));

              //visits
              if (xmlPullParse.getAttributeValue(null, "v") != null) {
                contentValues[cursor].put("visits", Integer.valueOf(Integer.parseInt(xmlPullParse.getAttributeValue(null, "v"))));
              } else {
                contentValues[cursor].put("visits", Integer.valueOf(0));
              }
              if (xmlPullParse.getAttributeValue(null, "i") != null) {
                contentValues[cursor].put("src", Integer.valueOf(Integer.parseInt(xmlPullParse.getAttributeValue(null, "i"))));
              } else {
                contentValues[cursor].put("src", Integer.valueOf(0));
              }
              contentValues[cursor].put("type", Integer.valueOf(0));
              if (xmlPullParse.getAttributeValue(null, "ct") != null && !"null".equals(xmlPullParse.getAttributeValue(null, "ct"))) {
                contentValues[cursor].put("last_modify", Long.valueOf(Long.parseLong(xmlPullParse.getAttributeValue(null, "ct"))));
              } else {
                contentValues[cursor].put("last_modify", Integer.valueOf(0));
              }
              if (xmlPullParse.getAttributeValue(null, "m") != null) {
                contentValues[cursor].put("most_favorite", Integer.valueOf(Integer.parseInt(xmlPullParse.getAttributeValue(null, "m"))));
              } else {
                contentValues[cursor].put("most_favorite", Integer.valueOf(0));
              }
              ++cursor;
              this.owner.currentType += 1;
              if (cursor == 100) {
                this.owner.context.getContentResolver().bulkInsert(Uri.parse("content://com.mx.garralia.tablet.browserprovider/bookmark"), contentValues);
                cursor = 0;
              }
            }
          }
          break;

          case 3: {
            if (isFavoritesTag && "f".equals(xmlPullParse.getName())) {
              // Closing a skipped folder only unwinds skiplevel; closing a stored folder restores
              // level and the parent stack.
              if (skiplevel > 0) {
                skiplevel--;
              } else {
                level--;
                stack.pop();
              }
            }

            if ("favorites".equals(xmlPullParse.getName())) {
              isFavoritesTag = false;
            }
            break;

          }

          default:
            break;
        }

      }

      // Inserts the partial last batch, trimmed so no null slots are passed. For example, 250 rows
      // give two full inserts in the loop and 50 here.
      this.owner.context.getContentResolver().bulkInsert(Uri.parse("content://com.mx.garralia.tablet.browserprovider/bookmark"), Arrays.copyOf(contentValues, cursor));
      // Commits only after the whole document has parsed, so a failed download leaves the
      // transaction uncommitted.
      db.setTransactionSuccessful();
      db.endTransaction();
      this.owner.prefs = this.owner.context.getSharedPreferences("version" + this.owner.userId, 0);
      Editor ed = this.owner.prefs.edit();
      // Stores the server's version, so the next execute2 sees equal versions unless something
      // changes.
      boolean result = ed.putString("version", this.owner.versionPrefName).commit();
      String res = result + ":" + this.owner.versionPrefName;
      if (reset) {
        // After a first import, the merged tree is uploaded; that upload then raises the stored
        // version by one.
        uploadFavorites();
      }
      postArg(104);
      postArg(105);
      BrowserPreferences.getInstance().setBoolean("sync", false);
    }
    catch (Exception e) {
      // Ends without setTransactionSuccessful, so work done on db in this transaction is rolled
      // back.
      if (db.inTransaction()) {
        db.endTransaction();
      }
      e.printStackTrace();
      postArg(104);
      postArg(108);
    }
  }

  /**
   * Writes the bookmark tree to favorites.xml, deflates it into favorites.zip and hashes the XML.
   * It then registers the upload with pre_up (hash and sizes) to get a session id, POSTs the zip
   * to up_blk and, on success, increments the stored local version.
   */
  private void uploadFavorites() {
    try {
      this.owner.xmlFile = new File(FavoritesSync.getSyncFolder(), "favorites.xml");
      this.owner.writer = new FileWriter(this.owner.xmlFile);
      this.owner.writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
      // The root element carries the local version the upload is based on.
      this.owner.writer.write(String.format("<m2fav v=\"%s\" b=\"1\" fr=\"\">\n", new Object[] { this.owner.versionTag }));
      this.owner.writer.write("<favorites>\n");
      // Must run while owner.writer is open, between the favorites tags.
      FavoritesSync.writeRootFolder(this.owner);
      this.owner.writer.write("</favorites>\n");
      this.owner.writer.write("</m2fav>\n");
      this.owner.writer.flush();
      this.owner.writer.close();
      // Posted once the XML file is complete, before compression and network work.
      postArg(101);

      this.owner.xmlFile = new File(FavoritesSync.getSyncFolder(), "favorites.xml");

      File zipFile = new File(FavoritesSync.getSyncFolder(), "favorites.zip");
      FileOutputStream fos = new FileOutputStream(zipFile);
      DeflaterOutputStream gos = new DeflaterOutputStream(fos);
      FileInputStream fis = new FileInputStream(this.owner.xmlFile);
      byte[] buf = new byte[1024];
      int readed = 0;
      while ((readed = fis.read(buf)) != -1) {
        gos.write(buf, 0, readed);
      }
      // Closing finishes the deflate stream and closes the file stream beneath it, so the zip is
      // complete before its length is read.
      gos.close();

      FileInputStream fileInputStream = new FileInputStream(this.owner.xmlFile);
      int ch = 0;
      // Reads the file one byte at a time into chars and narrows them back, so byteSb holds
      // exactly the file's bytes and the MD5 covers the raw XML.
      StringBuffer sb = new StringBuffer();
      while ((ch = fileInputStream.read()) != -1) {
        sb.append((char) ch);
      }
      fileInputStream.close();
      byte[] byteSb = new byte[sb.length()];
      for (int i = 0; i < sb.length(); i++) {
        byteSb[i] = (byte) sb.charAt(i);
      }
      String xmlMd5 = Md5Utils.md5Hex(byteSb);

      JSONObject jo = new JSONObject();
      jo.put("app", "mxa");
      jo.put("device", this.owner.deviceId);
      jo.put("hash_key", this.owner.syncKey);
      jo.put("file_key", xmlMd5);
      this.owner.xmlFile = new File(FavoritesSync.getSyncFolder(), "favorites.xml");
      zipFile = new File(FavoritesSync.getSyncFolder(), "favorites.zip");
      // Both sizes are byte lengths of the finished files on disk.
      jo.put("zip_file_size", zipFile.length());
      jo.put("file_size", this.owner.xmlFile.length());
      String joLog = "jo=" + jo.toString();
      String sb2 = AccountManager.getInstance().getBookmarkSyncUrl() + "/v1/pre_up/" + this.owner.userId;
      URL url = new URL(sb2);
      JSONObject jo2 = new JSONObject(FavoritesSync.postData(url, jo.toString().getBytes()));
      String session_id = jo2.getString("session_id");
      String sessionLog = "session_id:" + session_id;
      String sb3 = AccountManager.getInstance().getBookmarkSyncUrl() + "/v1/up_blk/" + this.owner.userId + "/" + session_id;

      url = new URL(sb3);
      HttpURLConnection conn = null;
      // On a WAP proxy network, the connection goes through a fixed HTTP proxy.
      if (BrowserUtils.isWapProxyNetwork()) {
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
        conn = (HttpURLConnection) url.openConnection(proxy);
      } else {
        conn = (HttpURLConnection) url.openConnection();
      }
      // Only the connect timeout is set, at 20 seconds.
      conn.setConnectTimeout(20000);
      conn.setDoInput(true);
      conn.setDoOutput(true);
      conn.setUseCaches(false);
      conn.setRequestMethod("POST"); //Post
      conn.setRequestProperty("Content-Type", "text/xml");
      conn.setRequestProperty("Charset", "UTF-8");
      OutputStream os = conn.getOutputStream();
      DataOutputStream ds = new DataOutputStream(os);

      FileInputStream fileInputStream2 = new FileInputStream(zipFile);
      // The whole zip is read into one buffer sized from the file length.
      byte[] buffer2 = new byte[(int) zipFile.length()];
      fileInputStream2.read(buffer2, 0, (int) zipFile.length());
      ds.write(buffer2);
      ds.flush();
      ds.close();
      // Sending completes here; HttpURLConnection throws IOException on an error status, which
      // reaches the catch and skips the version bump.
      InputStream inputStream = conn.getInputStream();
      ch = 0;
      sb = new StringBuffer();
      while ((ch = inputStream.read()) != -1) {
        sb.append((char) ch);
      }
      inputStream.close();
      byteSb = new byte[sb.length()];
      for (int i = 0; i < sb.length(); i++) {
        byteSb[i] = (byte) sb.charAt(i);
      }
      String resultLog = "received results from server : " + new String(byteSb);
      this.owner.prefs = this.owner.context.getSharedPreferences("version" + this.owner.userId, 0);
      this.owner.versionTag = this.owner.prefs.getString("version", "0");
      // The new version is the stored one plus one, not a value from the server reply: stored "4"
      // becomes "5".
      int toVersion = Integer.parseInt(this.owner.versionTag) + 1;
      Editor ed = this.owner.prefs.edit();
      boolean result = ed.putString("version", "" + toVersion).commit();
      String res = result + ":" + toVersion;
      postArg(104);
      postArg(105);
      // Clears the flag that otherwise forces an upload when versions are equal.
      BrowserPreferences.getInstance().setBoolean("sync", false);
    }
    catch (Exception e) {
      // A failure here posts 104 and then 108, and the stored version stays unchanged.
      postArg(104);
      postArg(108);
      e.printStackTrace();
    }
  }
}
