/*
 * Runs a background statistics report for the open-online task id. It records a local statistics
 * entry and sends a signed GET with device and build parameters, trying up to three times. It then
 * writes every stored statistics row to a text file, zips the statistics directory, uploads the
 * zip as a multipart POST and deletes both files. The endpoints are chosen by whether the country
 * code is "cn". A static flag records whether the GET got a 200.
 */
package com.mx.garralia.tasks;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.mx.garralia.MxBrowserProperties;
import com.mx.garralia.StatisticsDbWrapper;
import com.mx.garralia.utils.AppUtils;
import com.mx.garralia.utils.MxHttpClient;
import com.mx.braretro.MxAsyncTaskRequest;
import com.mx.calnovan.ZipUtil;
import com.mx.calnovan.Md4Util;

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

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * The task id passed to the constructor decides whether doTaskInBackground does anything.
 */
public class MxStatisticTask extends MxAsyncTaskRequest {

    private final String mImie;
    private final String mVer;
    private final String mLan;
    private final String mLoc;
    private final String mPn;
    private final String mSys;
    private final String mVv;
    private Context mContext;

    private final String mSaveFileName = "mxstatistics.txt";
    private final String mUpFileName = "mxstatistics.zip";

    /**
     * These initializers read the MxBrowserProperties singleton, so it must be set up before this
     * task is constructed.
     */
    private final String mFilePath = MxBrowserProperties.getInstance().MX_DATA_STATISTICS_DIR;
    private final String mUpPathName = MxBrowserProperties.getInstance().MX_DATA_DIR
            + mUpFileName;
    private final String mSavePathName = mFilePath + mSaveFileName;

    private final String mStatUrlCn = "https://stats-cn.example/phone-1/online?";
    private final String mStatUrlCom = "https://stats-global.example/phone-1/online?";
    private final String mNavUrlCn = "https://data-cn.example/upload.html";
    private final String mNavUrlCom = "https://data-global.example/upload.html";
    private final String STATISTIC_VERSION = "1.2";
    private final String URL_POSTFIX = "YOUR_VERIFY_SALT";
    private final int RESPONSE_CODE = 200;
    private final int DEVICE_ID = 1;

    /**
     * Static, so it is shared by all instances; this class only ever sets it to true.
     */
    private static boolean mSendsuccess = false;

    /**
     * Copies the static MxBrowserProperties values once, so later changes to them do not affect
     * this task.
     */
    public MxStatisticTask(Context con, Handler handler, int taskid) {
        super(handler, taskid);

        this.mContext = con;
        mImie = MxBrowserProperties.IMEI;
        mVer = MxBrowserProperties.VERSION_NAME;
        mLan = MxBrowserProperties.LANGUAGE_CODE;
        mLoc = MxBrowserProperties.COUNTRY_CODE;
        mPn = MxBrowserProperties.CHANNEL_ID;
        mSys = MxBrowserProperties.SDK_VER_STRING;
        mVv = STATISTIC_VERSION;
    }

    @Override
    protected void doTaskInBackground() {

        if (getTaskId() != MxTaskDefine.STAT_OPEN_ONLINE) {
            return ;
        }
            // The entry is inserted before writeFile reads all rows, so it is included in this
            // run's upload.
            StatisticsDbWrapper.insert(1, "", 0, ",,1");

        if (AppUtils.isNetworkAvailable(mContext)) {
            int response;
            int resendCount = 3;

            // Runs at most three times and stops early on a 200: resendCount goes 3 to 2, 2 to 1,
            // then 1 to 0, which ends the loop.
            do {
                response = sendOnline();
                resendCount--;
            } while (resendCount > 0 && response != RESPONSE_CODE);

            // Runs after the last attempt whatever its result, as long as the network was
            // available at the start.
            writeFile();
            if (RESPONSE_CODE == response) {
                mSendsuccess = true;
            }
        }

    }

    private int sendOnline() {
        String fr = "";
        // Any code other than "cn", in any letter case, uses the global endpoint.
        if (MxBrowserProperties.getInstance().getCountryCode().equalsIgnoreCase("cn")) {
            fr = fr + mStatUrlCn;
        } else {
            fr = fr + mStatUrlCom;
        }
        // Values are concatenated as they are, with no URL encoding.
        fr = fr + "imie=" + mImie;
        fr = fr + "&ver=" + mVer;
        fr = fr + "&lan=" + mLan;
        fr = fr + "&loc=" + mLoc;
        fr = fr + "&pn=" + mPn;
        fr = fr + "&sys=" + mSys;
        fr = fr + "&devid=" + DEVICE_ID;
        fr = fr + "&vv=" + mVv;

        // the request is signed with the MD4 of the query followed by the salt
        String tmp = fr + URL_POSTFIX;
        String vrf = Md4Util.md4(tmp);

        String reqUrl = fr + "&vrf=" + vrf;
        reqUrl = reqUrl.trim();
        HttpResponse response = getResponse(reqUrl);
        // -1 stands for no response; it never equals 200, so the caller retries.
        int ret = -1;
        if (response != null) {
            ret = response.getStatusLine().getStatusCode();
        }
        return ret;
    }

    /**
     * Returns null when building or executing the request throws.
     */
    private HttpResponse getResponse(String url) {
        HttpResponse response = null;
        try {
            HttpClient httpClient = new MxHttpClient().getMxHttpClient();
            HttpGet method = new HttpGet(url.trim());
            response = httpClient.execute(method);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    private void writeFile() {
        StringBuilder sb = new StringBuilder();
        Cursor c = null;
        try {
            // Each row becomes one CRLF-terminated comma-separated line: its five column values
            // followed by the seven fields held by this task. A data value that contains commas
            // adds extra fields to that line.
            c = StatisticsDbWrapper.getAllEntries();
            if (c.moveToFirst()) {
                do {
                    String time = c.getString(c.getColumnIndex("time"));
                    int ls = c.getInt(c.getColumnIndex("login_state"));
                    String tn = c.getString(c.getColumnIndex("type_name"));
                    int ta = c.getInt(c.getColumnIndex("type_action"));
                    String da = c.getString(c.getColumnIndex("data"));

                    sb.append(time).append(",")
                      .append(ls).append(",").append(tn).append(",")
                      .append(ta).append(",").append(da).append(",")
                      .append(mImie).append(",").append(mVer).append(",")
                      .append(mLan).append(",").append(mLoc).append(",")
                      .append(mPn).append(",").append(mSys).append(",")
                      .append(mVv)
                      .append("\r\n");
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // Uses the platform default charset.
        byte[] bytes = sb.toString().getBytes();
        try {
            // Appends, so a text file left by an earlier run that was not deleted gets these lines
            // added after its own.
            saveToFile(bytes, mSavePathName);
            try {
                // Compresses the statistics directory, which holds the text file, into the zip at
                // mUpPathName that uploadFile sends.
                ZipUtil.zipDirectory(mUpPathName, mFilePath);
                if (AppUtils.isNetworkAvailable(mContext)) {
                    uploadFile();
                    // uploadFile catches its own exceptions, so rows are cleared whenever the
                    // network check passes, whether or not the upload succeeded.
                    StatisticsDbWrapper.deleteAllEntries();
                }
                // Both files are removed even when offline. The rows then remain in the database
                // and are written again on the next run.
                File f = new File(mSavePathName);
                f.delete();
                f = new File(mUpPathName);
                f.delete();

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stream is closed in finally, even if the write throws.
     */
    private void saveToFile(byte[] bytes, String fileName) throws IOException {
        FileOutputStream fostream = new FileOutputStream(fileName, true);
        try {
            fostream.write(bytes);
            fostream.flush();
        } finally {
            fostream.close();
        }
    }

    private void uploadFile() {
        // Same path as mUpPathName.
        String upFile = MxBrowserProperties.getInstance().MX_DATA_DIR +"mxstatistics.zip";
        String end = "\r\n";
        String ends = "--";

        try {
            String boundary = "******";
            String surl = "";
            if (MxBrowserProperties.getInstance().getCountryCode().equalsIgnoreCase("cn")) {
                surl = mNavUrlCn;
            } else {
                surl = mNavUrlCom;
            }
            URL url = new URL(surl.trim());
            HttpURLConnection con = new MxHttpClient().getMxURLConnection(url);
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            // The body is a single file part: the opening boundary, a disposition header, a blank
            // line, the raw zip bytes, then the closing boundary.
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            DataOutputStream ds = new DataOutputStream(con.getOutputStream());
            ds.writeBytes(ends + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; "
                    + "name=\"file\"; filename=\""
                    + upFile.substring(upFile.lastIndexOf("/") + 1) + "\"" + end);
            ds.writeBytes(end);

            FileInputStream fis = new FileInputStream(upFile);
            byte[] buffer = new byte[8192];
            int count = 0;
            while ((count = fis.read(buffer)) != -1) {
                ds.write(buffer, 0, count);
            }
            fis.close();
            ds.writeBytes(end);
            // The closing delimiter is "--" followed by the boundary and then "--", as multipart
            // requires.
            ds.writeBytes(ends + boundary + ends + end);
            ds.flush();

            // Getting the input stream completes the request. The first line of the reply is read
            // and then discarded.
            InputStream l_urlStream = con.getInputStream();
            InputStreamReader isr = new InputStreamReader(l_urlStream, "utf-8");
            BufferedReader l_reader = new BufferedReader(isr);
            l_reader.readLine();
            ds.close();
            l_urlStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stays true once any run has received a 200.
     */
    public static boolean getSendFlag(){
        return mSendsuccess;
    }

}
