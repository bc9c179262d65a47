/*
 * Downloads one touch icon in the background and, back on the UI thread, stores its bytes in the
 * icon column of the quick-dial row whose id the owning chrome client holds.
 */
package com.mx.garralia.navigation;

import android.content.ContentValues;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class TouchIconDownloadTask extends AsyncTask
{

    final TouchIconChromeClient chromeClient;

    TouchIconDownloadTask(TouchIconChromeClient touchiconchromeclient)
    {
        super();
        chromeClient = touchiconchromeclient;
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        // Expects the URL as the first array element.
        String as[] = (String[])aobj;
        Object obj = null;
        try
        {
            String s = as[0];
            HttpURLConnection httpurlconnection = (HttpURLConnection)(new URL(s)).openConnection();
            httpurlconnection.setRequestMethod("GET");
            // The connect timeout is 20000 ms, which is 20 seconds.
            httpurlconnection.setConnectTimeout(20000);
            InputStream inputstream = httpurlconnection.getInputStream();
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            byte abyte0[] = new byte[1024];
            // Copies the body in 1 KB chunks until read returns -1 at the end of the stream.
            do
            {
                int i = inputstream.read(abyte0);
                if (i == -1)
                {
                    break;
                }
                bytearrayoutputstream.write(abyte0, 0, i);
            } while (true);
            inputstream.close();
            obj = bytearrayoutputstream.toByteArray();
            bytearrayoutputstream.close();
        }
        catch (Exception exception)
        {
            // Any failure returns null, which onPostExecute treats as nothing to store.
            exception.printStackTrace();
        }
        return obj;
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        byte abyte0[] = (byte[])obj;
        // Runs on the UI thread, and only a successful download writes to the database.
        if (abyte0 != null)
        {
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("icon", abyte0);
            QuickDialDao.updateValues(contentvalues, chromeClient.quickDialId);
        }
        super.onPostExecute(obj);
    }
}
