/*
 * Keeps the details of a download request and acts on the index chosen in a dialog. Index 0 starts
 * a download through DownloadHelper using the stored url, content disposition, user agent, file
 * name and length. Index 1 offers the url and MIME type to other apps through an ACTION_VIEW
 * intent. Any other index does nothing.
 */
package com.mx.garralia.navigation;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.mx.garralia.download.DownloadHelper;

final class ExternalLinkDialogListener implements android.content.DialogInterface.OnClickListener {
    final MxFullscreenWebView4AppCenter activity;
    final String url;
    final String contentDisposition;
    final String userAgent;
    final String fileName;
    final long contentLength;
    final String mimeType;
    
    ExternalLinkDialogListener(MxFullscreenWebView4AppCenter _activity, String _url, 
            String _contentDisposition, String _userAgent, String _fileName, 
            long _contentLength, String _mimeType) {
        super();
        activity = _activity;
        url = _url;
        contentDisposition = _contentDisposition;
        userAgent = _userAgent;
        fileName = _fileName;
        contentLength = _contentLength;
        mimeType = _mimeType;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                // mimeType is not part of the download call; only the view choice uses it.
                DownloadHelper.startDownload(activity, url, contentDisposition, userAgent,
                        fileName, contentLength);
                break;
            case 1:
                // If no installed app handles this url and type, ActivityNotFoundException is
                // caught and the choice has no visible effect.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri ur = Uri.parse(url);
                    // Data and type are set together. Calling setData and then setType separately
                    // would clear the data, because each of those calls clears the other.
                    intent.setDataAndType(ur, mimeType);
                    activity.startActivity(intent);
                } catch (android.content.ActivityNotFoundException ex) {
                    ex.getMessage();
                    ex.fillInStackTrace();
                }
                break;
            default:
                break;
        }
    }
}
