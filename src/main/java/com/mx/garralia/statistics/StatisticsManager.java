package com.mx.garralia.statistics;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.mx.melberio.AccountManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.BrowserDatabaseHelper;
import com.mx.garralia.DownloadProjection;
import com.mx.garralia.net.BrowserUtils;
import com.mx.garralia.net.HttpClient;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.tablet.R;
import com.mx.calnovan.ZipUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Singleton that records usage events in tables of mxcommon.db and, at most once a day, exports
 * them to text files under AppConfig.statisticsUiDir, zips those and uploads the zips. setContext
 * must be called before loadFlags, which reads a resource string through the context.
 */
public final class StatisticsManager {
    private boolean userCollectFlag = false; // 用户是否开启用户体验改进计划开关

    boolean serverCollectFlag = true; // 服务器是否开启统计关
    boolean uploadFlag = false; // 是否需要上传；上传后为true表示上传失败
    private Context context;
    HashMap appIds = new HashMap();

    private StatisticsManager() {}

    public static StatisticsManager getInstance() {
        if (instance == null)
            instance = new StatisticsManager();

        return instance;
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    /**
     * @Description: 两个开关都开着才统计
     * @return true 表示允许统计
     */
    final boolean isCollectAllowed() {
        return serverCollectFlag && userCollectFlag;
    }

    /**
     * @Description: 加载统计开关，并在后台线程中初始化对应表、整理和上传统计数据
     */
    public final void loadFlags() {
        // The server switch is stored as a string; any value other than exactly "true" turns it
        // off.
        serverCollectFlag = BrowserPreferences.getInstance().getString(
                "server_collect_flag", "true")
                .equals("true");
        // When the user never set the preference, the default comes from a resource string
        // compared with "true".
        userCollectFlag = BrowserPreferences.getInstance().getBoolean(
                "experience_improved",
                context.getResources().getString(R.string.pref_experience_imporved_default_value)
                        .equals("true"));
        final String log = "serverCollectFlag = " + serverCollectFlag + "userCollectFlag = "
                + userCollectFlag;
        // Map filling, export and upload run off the calling thread because they use the database,
        // files and network. Until the putButtonMap calls below have run, recordUiCommand maps
        // every command to 0 and records nothing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 初始化按钮代码和事件对应的Map
                putButtonMap(3, 32784, 5);
                putButtonMap(3, 32785, 4);
                putButtonMap(3, 32788, 6);
                putButtonMap(3, 32773, 8);
                putButtonMap(3, 32816, 7);
                putButtonMap(3, 32774, 9);
                putButtonMap(3, 32836, 20);
                putButtonMap(3, 32837, 10);
                putButtonMap(3, R.drawable.tb_btn_clean, 11);
                putButtonMap(3, 32795, 12);

                putButtonMap(4, 32812, 12);
                putButtonMap(4, 32772, 13);
                putButtonMap(4, 32774, 14);
                putButtonMap(4, 32810, 16);
                putButtonMap(4, 32836, 17);
                putButtonMap(4, 32783, 19);
                putButtonMap(4, 32794, 18);
                putButtonMap(4, 32777, 20);
                putButtonMap(4, 32832, 21);
                putButtonMap(4, 32779, 23);
                putButtonMap(4, 32820, 24);
                putButtonMap(4, R.string.menu_about, 25);
                putButtonMap(4, 32844, 27);
                putButtonMap(4, 32839, 28);
                putButtonMap(4, 32840, 29);
                putButtonMap(4, 32841, 39);
                putButtonMap(4, 32842, 31);
                putButtonMap(4, 32843, 32);
                putButtonMap(4, 32845, 33);
                putButtonMap(4, 32818, 34);
                putButtonMap(4, 32847, 35);
                putButtonMap(4, 32846, 36);
                putButtonMap(4, 32778, 37);

                putButtonMap(5, R.id.gesture_close_tab, 27);
                putButtonMap(5, R.id.gesture_new_tab, 28);
                putButtonMap(5, R.id.gesture_prev_tab, 29);
                putButtonMap(5, R.id.gesture_next_tab, 30);
                putButtonMap(5, R.id.gesture_undo_close_tab, 31);

                putButtonMap(6, 32774, 33);
                putButtonMap(6, 32783, 34);
                putButtonMap(6, 32784, 35);
                putButtonMap(6, 32785, 36);
                putButtonMap(6, 32777, 37);
                putButtonMap(6, 32786, 38);
                putButtonMap(6, 32795, 39);
                putButtonMap(6, 32797, 41);
                putButtonMap(6, 32798, 42);
                putButtonMap(6, 32799, 43);
                putButtonMap(6, 32800, 44);
                putButtonMap(6, 32801, 45);

                putButtonMap(7, R.id.menu_tab_page_close_others, 1);
                putButtonMap(7, R.id.menu_tab_page_set_homepage, 2);
                // Entries without a resource id use the package name's hashCode as command id, so
                // a caller must pass that same hash to be counted.
                putButtonMap(7, "com.mx.app.simplescreenshot".hashCode(), 7);
                putButtonMap(7, "com.mx.app.websnapshot".hashCode(), 8);
                putButtonMap(7, "com.mx.app.gesture".hashCode(), 9);

                putButtonMap(8, R.id.menu_tab_page_share, 1);
                putButtonMap(8, R.id.menu_tab_page_search, 2);
                putButtonMap(8, R.id.menu_tab_page_select_mode, 3);
                putButtonMap(8, R.id.menu_tab_page_properties, 4);
                putButtonMap(8, R.id.menu_tab_page_save, 5);
                putButtonMap(8, R.id.download_context_menu_id, 6);
                putButtonMap(8, R.id.view_image_context_menu_id, 7);
                putButtonMap(8, R.id.share_image_context_menu_id, 8);
                putButtonMap(8, R.id.open_newtab_context_menu_id, 9);
                putButtonMap(8, R.id.open_newtab_background_context_menu_id, 10);
                putButtonMap(8, R.id.open_newtab_wap_open, 11);
                putButtonMap(8, R.id.copy_link_context_menu_id, 12);
                putButtonMap(8, "com.mx.app.sinaweibo".hashCode(), 13);

                putButtonMap(9, R.id.quick_dial_edit, 1);
                putButtonMap(9, R.id.quick_dial_delete, 2);
                putButtonMap(9, R.id.quick_dial_add_desktop, 3);
                putButtonMap(9, R.id.quick_dial_share, 4);

                putButtonMap(11, R.id.exists_app_open, 1);
                putButtonMap(11, R.id.exists_app_update, 3);

                putButtonMap(17, R.id.addr_function_page_share, 1);
                putButtonMap(17, R.id.addr_function_page_add_quick_dial, 2);
                putButtonMap(17, R.id.addr_function_page_add_bookmark, 3);
                putButtonMap(17, "com.mx.app.readlater".hashCode(), 4);
                // 针对程序UI事件加载 对应Map
                appIds.put("com.mx.app.mxhaha", 1);
                appIds.put("com.mx.app.blessingsms", 2);
                appIds.put("com.mx.app.BookmarkIO", 3);
                appIds.put("com.mx.app.taskmanager", 4);
                appIds.put("com.mx.app.gmarks", 5);
                appIds.put("com.mx.app.filemanager", 6);
                appIds.put("com.mx.app.missedcalls", 7);
                appIds.put("com.mx.app.websnapshot", 8);
                appIds.put("com.mx.app.mxrss", 9);
                appIds.put("com.mx.app.gesture", 10);
                appIds.put("com.mx.app.simplescreenshot", 11);
                appIds.put("com.mx.app.sinaweibo", 12);
                appIds.put("com.mx.app.readlater", 13);

                // 统计发送文件信息
                String d = BrowserUtils.formatDate("yyyyMMdd");
                final String d1 = BrowserPreferences.getInstance().getString(
                        "send_statistics_date", "");
                final String log = "d=" + d + ",d1=" + d1 + ",flag=" + d1.equals(d);
                // Upload at most once per day. If the stored date is today, nothing is sent. If it
                // is a new day, today's date is stored and an upload follows, except on the very
                // first run, when no date was stored yet.
                if (d1.equals(d)) {
                    uploadFlag = false;
                } else {
                    if (!d1.equals("")) {
                        uploadFlag = true;
                    }
                    BrowserPreferences.getInstance().setString(
                            "send_statistics_date", d);
                }
                if (uploadFlag) {
                    AccountManager manager = AccountManager.getInstance();
                    final String userId = AccountManager.getCurrentUserId();
                    // The name must contain "__" for the upload regex below to match it. Zips kept
                    // from earlier failed uploads also match and are sent again.
                    final String zipFilePath = AppConfig.tempDir + AppConfig.deviceId
                            + "__"
                            + AppConfig.getInstance().getVersionName()
                            + "____"
                            + AppConfig.language
                            + "__"
                            + AppConfig.country
                            + "__"
                            + AppConfig.androidVersion
                            + "__"
                            + userId
                            + "__"
                            + BrowserUtils.formatDate("yyyyMMdd") + ".zip";
                    // The text files are opened for appending, so last run's files are removed
                    // first; otherwise old rows would be sent again.
                    clearCacheFiles();
                    final String uiUrl = getStatFilePath("ui");
                    final String ueUrl = getStatFilePath("ue");
                    final String webCountFilePath = getStatFilePath("webcount");
                    final String webSortFilePath = getStatFilePath("websort");
                    final String positionUrl = getStatFilePath("position");
                    final String userUrl = getStatFilePath("user");
                    // User, ui and ue data need both switches; web count, web sort and position
                    // data need only serverCollectFlag.
                    if (isCollectAllowed()) {
                        outputUserData(userUrl);
                    }
                    if (isCollectAllowed()) {
                        outputUiData(uiUrl);
                    }
                    if (isCollectAllowed()) {
                        outputUeData(ueUrl);
                    }
                    if (serverCollectFlag) {
                        outputWebCountData(webCountFilePath);
                    }
                    if (serverCollectFlag) {
                        outputWebSortData(webSortFilePath);
                    }
                    if (serverCollectFlag) {
                        outputPositionData(positionUrl);
                    }
                    // Every file in the statistics directory goes into the zip; a type whose
                    // formatter returned nothing produced no file.
                    String sourceDir = AppConfig.statisticsUiDir;
                    String zipFile = zipFilePath;
                    try {
                        ZipUtil.zipDirectory(zipFile, sourceDir);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 清空服务器统计对应的分表
                    execSql("delete  from statisticsui");
                    execSql("delete from statisticsue");
                    execSql("delete  from statisticswebcount");
                    execSql("delete  from statisticswebsort");
                    execSql("delete  from statisticsposition1");
                    uploadFiles(".*[_]{2}.*.zip",
                            uploadUrl, "file");
                }
            }
        }).start();
    }

    private static void outputUserData(String path) {
        String data = StatsJsonFormatter.buildClientInfoJson();
        final String log = "outputUserData method data = " + data;
        if (!TextUtils.isEmpty(data)) {
            try {
                appendToFile(data.getBytes(), path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void outputUiData(String path) {
        Cursor cursor = BrowserDatabaseHelper.getInstance().getDatabase("mxcommon.db")
                .query("statisticsui", DownloadProjection.BUTTON_EVENT_PROJECTION,
                        null, null, null, null, null);
        String data = StatsJsonFormatter.formatUiEvents(cursor);
        final String log = "outputUiData method data = " + data;
        // Nothing is written for empty data, so no file for this type is created. The cursor is
        // closed on both paths.
        if (!TextUtils.isEmpty(data)) {
            try {
                appendToFile(data.getBytes(), path);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
    }

    private static void outputUeData(String path) {
        Cursor cursor = BrowserDatabaseHelper.getInstance().getDatabase("mxcommon.db")
                .query("statisticsue", DownloadProjection.EVENT_PROJECTION,
                        null, null, null, null, null);
        String data = StatsJsonFormatter.formatUeEvents(cursor);
        final String log = "outputUeData method data = " + data;
        if (!TextUtils.isEmpty(data)) {
            try {
                appendToFile(data.getBytes(), path);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
    }

    private static void outputWebCountData(String path) {
        Cursor cursor = BrowserDatabaseHelper.getInstance().getDatabase("mxcommon.db")
                .query("statisticswebcount", DownloadProjection.EVENT_COUNT_PROJECTION,
                        null, null, null, null, null);
        String data = StatsJsonFormatter.formatWebCountEvents(cursor);
        final String log = "outputWebCountData  method data = " + data;
        if (!TextUtils.isEmpty(data)) {
            try {
                appendToFile(data.getBytes(), path);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
    }

    private static void outputWebSortData(String path) {
        Cursor cursor = BrowserDatabaseHelper.getInstance().getDatabase("mxcommon.db")
                .query("statisticswebsort", DownloadProjection.EVENT_SORT_PROJECTION,
                        null, null, null, null, null);
        String data = StatsJsonFormatter.formatWebSortEvents(cursor);
        final String log = "outputWebSortData method data = " + data;
        if (!TextUtils.isEmpty(data)) {
            try {
                appendToFile(data.getBytes(), path);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Unlike the other exports, every column of the table is read.
     */
    private static void outputPositionData(String path) {
        Cursor cursor = BrowserDatabaseHelper.getInstance().getDatabase("mxcommon.db")
                .query("statisticsposition1", null,
                        null, null, null, null, null);
        String data = StatsJsonFormatter.formatUrlRecords(cursor);
        final String log = "outputPositionData data = " + data;
        if (!TextUtils.isEmpty(data)) {
            try {
                appendToFile(data.getBytes(), path);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Sends each file in AppConfig.tempDir whose whole name matches regex. A file is deleted only
     * when its upload succeeded, so failed ones stay for the next day's run. After the loop
     * uploadFlag holds the result of the last file only.
     */
    private void uploadFiles(String regex, String url, String fieldName) {
        File dir = new File(AppConfig.tempDir);
        RegexFilenameFilter filter = new RegexFilenameFilter(regex);
        File[] files = dir.listFiles(filter);
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                String storePath = files[i].getPath();
                uploadFlag = uploadFile(storePath, url, fieldName);
                final String log = "send file" + storePath + " to " + url + " flag="
                        + uploadFlag;
                if (!uploadFlag) {
                    File file = new File(storePath);
                    file.delete();
                }
            }
        }
    }

    // 返回true表示上传失败
    private static boolean uploadFile(String c_filepath, String c_urlStr, String fieldName) {

        // Builds a one-part multipart body by hand. With boundary "******" the stream is
        // "--******\r\n", the Content-Disposition line, a blank line, the file bytes, then
        // "\r\n--******--\r\n".
        String end = "\r\n";
        String twoHyphens = "--";
        String boundary = "******";
        DataOutputStream ds = null;
        FileInputStream fStream = null;
        InputStream is = null;
        boolean res = true;
        try {
            URL url = new URL(c_urlStr.trim());

            new HttpClient();
            HttpURLConnection con = HttpClient.openConnection(url);
            // 允许输入
            con.setDoInput(true);
            // 允许输出
            con.setDoOutput(true);
            // 不适用缓存
            con.setUseCaches(false);
            // 请求方式为POST
            con.setRequestMethod("POST");
            // 设置连接方式
            con.setRequestProperty("Connection", "Keep-Alive");
            // 字符集编码
            con.setRequestProperty("Charset", "UTF-8");
            // 指定内容类型
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            ds = new DataOutputStream(con.getOutputStream());
            ds.writeBytes(twoHyphens + boundary + end);
            // Only the text after the last '/' is sent as the file name, e.g. "dir/a__b.zip" gives
            // "a__b.zip".
            String filename = c_filepath.substring(c_filepath.lastIndexOf("/") + 1);
            // 上传文件的信息
            String uploadinfo = "Content-Disposition: form-data; name=\"" + fieldName
                    + "\"; filename=\""
                    + filename + "\"" + end;
            ds.writeBytes(uploadinfo);
            ds.writeBytes(end);
            // 创建要上传文件的FileInputStream
            fStream = new FileInputStream(c_filepath);
            // 写到DataOutputStream的缓冲区
            byte[] buffer = new byte[8192];
            int count = 0;
            // 读文件
            while ((count = fStream.read(buffer)) != -1) {
                ds.write(buffer, 0, count);
            }
            fStream.close();
            ds.writeBytes(end);
            // 发送POST请求
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
            ds.flush();

            is = con.getInputStream();
            InputStreamReader isr = new InputStreamReader(is, "utf-8");
            final BufferedReader br = new BufferedReader(isr);
            // The response body is read in full, but only the status code decides the result.
            String tempLine = br.readLine();
            String resultRead = "";
            while (tempLine != null) {
                resultRead += tempLine;
                tempLine = br.readLine();
            }
            final String log = "Result code =" + resultRead;
            int statuscode = con.getResponseCode();
            // 状态码为200是上传成功
            if (statuscode != 200) {
                res = true;
            } else {
                res = false;
            }
            ds.close();
            is.close();
        } catch (Exception e) {
            // Any exception counts as a failed upload, so the file is kept for a later run.
            res = true;
            e.printStackTrace();
        }
        return res;
    }

    /**
     * @param type 类型 (ui/ue/position/webcount)
     * @return 文件路径
     */
    private static String getStatFilePath(final String type) {
        // E.g. type "ui" gives statisticsUiDir + "ui.txt", so that directory string has to end
        // with a separator.
        return AppConfig.statisticsUiDir + type + ".txt";
    }

    /**
     * @Description:清除缓存中的上次使用过的数据
     */
    static void clearCacheFiles() {
        // Only plain files are removed; subdirectories and the directory itself stay.
        File file = new File(AppConfig.statisticsUiDir);
        if (file.exists()) {
            for (File child : file.listFiles())
                if (child.isFile())
                    child.delete();
        }
    }

    private static void appendToFile(byte[] word, String path) throws IOException {
        if (path != null) {
            // Append mode, so repeated calls in one run add to the same file; a null path writes
            // nothing.
            FileOutputStream fileOutputStream = new FileOutputStream(path, true);
            fileOutputStream.write(word);
            fileOutputStream.flush();
        }
    }

    /**
     * @Description: 流程代码和事件代码对应，核心方法
     * @param uitype 流程代码
     * @param commandid 事件id号
     * @param buttonvalue 事件代码
     */
    private void putButtonMap(int uitype, int commandid, int buttonvalue) {
        final String log = "add ui_type=" + uitype + ",commandid=" + commandid + ",ui_button="
                + buttonvalue;
        // The key is "uitype_commandid", e.g. (3, 32784) becomes "3_32784", which maps to 5.
        // Putting the same key again keeps the last value.
        buttonMap.put(uitype + "_" + commandid, buttonvalue);
    }

    private int getButtonValue(int uitype, int commandid) {
        // 0 means unmapped. recordButtonTap skips a commandid of 0, so unmapped commands are never
        // stored.
        int ret = 0;
        String key = uitype + "_" + commandid;
        if (buttonMap.containsKey(key)) {
            ret = (Integer) buttonMap.get(uitype + "_" + commandid);
        }
        return ret;
    }

    static void execSql(String sql) {
        // Each call opens the database by name and closes it afterwards. SQL and state errors are
        // printed and swallowed, so callers cannot tell whether the statement ran.
        SQLiteDatabase db = BrowserDatabaseHelper.getInstance().getDatabase(
                "mxcommon.db");
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    public final void recordButtonTap(int uitype, int commandid) {
        // Only the user switch gates recording; the server switch is applied when the data is
        // exported.
        boolean userCollectFlag = this.userCollectFlag;
        try {
            // Through recordUiCommand, commandid is the mapped event code; values of 0 or less are
            // dropped.
            if (userCollectFlag && commandid > 0) {
                SQLiteDatabase db = BrowserDatabaseHelper.getInstance().getDatabase(
                        "mxcommon.db");
                int tapcount = 0;
                Cursor cursor = db.query("statisticsui",
                        DownloadProjection.BUTTON_EVENT_PROJECTION,
                        "buttontype=? and buttonname=?",
                        new String[] {
                                Integer.toString(uitype), Integer.toString(commandid)
                        }, null, null, null);
                if (cursor.moveToFirst()) {
                    tapcount = cursor.getInt(cursor.getColumnIndex("tapcount"));
                }
                cursor.close();
                String insertsql = "";
                // A first tap inserts a row with tapcount 1; later taps rewrite the count, e.g. 2
                // becomes 3.
                if (tapcount == 0) {
                    tapcount++;
                    insertsql = "insert into statisticsui (buttontype, buttonname,tapcount,timestamp) values("
                            + uitype + ",'" + commandid
                            + "'," + tapcount + "," + System.currentTimeMillis() + ");";

                } else {
                    tapcount++;
                    insertsql = "update statisticsui set tapcount=" + tapcount + " where buttontype="
                            + uitype + " and buttonname=" + commandid;
                }
                execSql(insertsql);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @Description: 按流程代码和事件id号记录对应按钮按下的事件
     * @param uitype 流程代码
     * @param commandid 事件id号
     */
    public final void recordUiCommand(int uitype, int commandid) {
        if (userCollectFlag) {
            String log = "ui_type=" + uitype + ",commandid=" + commandid + ",ui_button="
                    + getButtonValue(uitype, commandid);
            // The mapped event code, not the raw command id, ends up in the buttonname column.
            recordButtonTap(uitype, getButtonValue(uitype, commandid));
        }
    }

    /**
     * @Description: 记录用户体验事件，相同事件只记录一次
     * @param type 事件类型
     * @param content 事件内容
     */
    public final void recordUeEvent(int type, String content) {
        if (userCollectFlag) {
            try {
                // Content is stored URI-encoded, so the lookup must encode it the same way to find
                // an existing row.
                String encodedcontent = Uri.encode(content);
                SQLiteDatabase db = BrowserDatabaseHelper.getInstance().getDatabase(
                        "mxcommon.db");
                boolean exists = false;
                Cursor cursor = db.query("statisticsue",
                        DownloadProjection.EVENT_PROJECTION, "eventcontent=? and eventtype=?",
                        new String[] {
                                encodedcontent, Integer.toString(type)
                        }, null, null, null);
                if (cursor.moveToFirst()) {
                    exists = true;
                }
                cursor.close();
                String insertsql = "";
                if (!exists) {
                    // sqlEscapeString wraps the content in single quotes and doubles any inner
                    // ones.
                    insertsql = "insert into statisticsue (eventtype, eventcontent, timestamp) "
                            + "values('" + type + "', "
                            + DatabaseUtils.sqlEscapeString(encodedcontent) + ", "
                            + System.currentTimeMillis() + ");";
                    execSql(insertsql);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * No switch is checked here; these rows are exported only when serverCollectFlag is on.
     */
    public static void recordWebCount(int type, String content) {
        try {
            String encodedcontent = Uri.encode(content);
            SQLiteDatabase db = BrowserDatabaseHelper.getInstance().getDatabase(
                    "mxcommon.db");
            int count = 0;
            Cursor cursor = db.query("statisticswebcount",
                    DownloadProjection.EVENT_COUNT_PROJECTION, "eventtype=? and eventcontent=?",
                    new String[] {
                            Integer.toString(type), encodedcontent
                    }, null, null, null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex("eventcount"));
            }
            cursor.close();
            String insertsql = "";
            // There is one row per type and encoded content; the count starts at 1 and each call
            // adds 1.
            if (count == 0) {
                count++;
                insertsql = "insert into statisticswebcount (eventtype, eventcontent, eventcount, timestamp) "
                        + "values('" + type + "', " + DatabaseUtils.sqlEscapeString(encodedcontent)
                        + ",'" + count + "', "
                        + System.currentTimeMillis() + ");";
            } else {
                count++;
                insertsql = "update statisticswebcount set eventcount="
                        + count + " where eventtype=" + type + " and eventcontent="
                        + DatabaseUtils.sqlEscapeString(encodedcontent);
            }
            execSql(insertsql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * type2 goes to eventtype and type1 to eventsort. A row is keyed by eventtype, encoded content
     * and encoded type1, and is counted like recordWebCount.
     */
    public static void recordWebSort(int type2, String type1, String content) {
        try {
            String encodedcontent = Uri.encode(content);
            String encodedType1 = Uri.encode(type1);
            SQLiteDatabase db = BrowserDatabaseHelper.getInstance().getDatabase(
                    "mxcommon.db");
            int count = 0;
            Cursor cursor = db.query("statisticswebsort",
                    DownloadProjection.EVENT_SORT_PROJECTION,
                    "eventtype=? and eventcontent=? and eventsort=?",
                    new String[] {
                            Integer.toString(type2), encodedcontent, encodedType1
                    }, null, null, null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex("eventcount"));
            }
            cursor.close();
            String insertsql = "";
            if (count == 0) {
                count++;
                insertsql = "insert into statisticswebsort (eventtype, eventsort, eventcontent, eventcount, timestamp) "
                        + "values('" + type2 + "', " + DatabaseUtils.sqlEscapeString(encodedType1) + ","
                        + DatabaseUtils.sqlEscapeString(encodedcontent) + ",'" + count + "', "
                        + System.currentTimeMillis()
                        + ");";
            } else {
                count++;
                insertsql = "update statisticswebsort set eventcount=" + count + " where eventtype="
                        + type2 + " and eventsort=" + DatabaseUtils.sqlEscapeString(encodedType1)
                        + " and eventcontent=" + DatabaseUtils.sqlEscapeString(encodedcontent);
            }
            execSql(insertsql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private HashMap buttonMap = new HashMap();
    private static StatisticsManager instance = null;
    public static String uploadUrl = "http://stats.example/android/ueip";
}
