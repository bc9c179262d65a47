package com.mx.garralia.tasks;

import android.content.Context;
import android.os.Handler;

import com.mx.garralia.utils.MxHttpClient;
import com.mx.braretro.MxAsyncTaskRequest;
import com.mx.braretro.xmlhandler.XmlHandler;
import com.mx.braretro.xmlhandler.XmlParser;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;

public class XmlResourceRequest extends MxAsyncTaskRequest {

    public String mUrl = null;
    Context mContext = null;
    int mResourceId = 0;
    XmlHandler mXmlHandler = null;

    public XmlResourceRequest(Context context, Handler h, XmlHandler xmlHandler, int resourceId) {
        super(h, MxTaskDefine.XML_RESOURCE_REQUEST);
        mContext = context;
        mResourceId = resourceId;
        mXmlHandler = xmlHandler;
    }

    public XmlResourceRequest(Context context, String uriOrFilePath, XmlHandler xmlHandler)
            throws MalformedURLException {
        super(MxTaskDefine.XML_RESOURCE_REQUEST);
        mUrl = uriOrFilePath;
        mIgnoreIfExist = false;
        mContext = context;
        mXmlHandler = xmlHandler;
    }

    @Override
    protected void doTaskInBackground() {
        // A new parser is built on each run around the stored handler, so mXmlHandler must be set
        // before the task executes.
        XmlParser parser = new XmlParser(mXmlHandler);
        try {
            if (mUrl == null) {
                parser.parse(mContext.getResources().openRawResource(mResourceId));
            } else {
                if (mUrl.toLowerCase().startsWith("http://")) {
                    MxHttpClient mxhc = new MxHttpClient();
                    byte[] body = mxhc.getBody(this.mUrl);

                    // A null body skips parsing, so the handler receives nothing.
                    if (body != null) {
                        InputStream inst = new ByteArrayInputStream(body);
                        parser.parse(inst);
                        // The full response is logged after parsing, decoded with the default
                        // charset.
                        Log.v("XML_RES", "CONTENT: " + new String(body));
                    }
                } else {
                    InputStream inst = new FileInputStream(mUrl);
                    parser.parse(inst);
                }
            }
        } catch (Exception e) {
            // Errors from opening, fetching or parsing are printed and swallowed.
            e.printStackTrace();
        }
    }

    /**
     * The empty body means nothing runs here before execution, since the base implementation is
     * not called.
     */
    @Override
    protected void onPreExecute() {
    }

    /**
     * Only delegates to the base implementation.
     */
    @Override
    public boolean tryCancel() {
        return super.tryCancel();
    }

}
