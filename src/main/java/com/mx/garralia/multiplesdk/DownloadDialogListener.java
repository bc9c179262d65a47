/*
 * Handles a two-item choice dialog for a file the web view offered. Item 0 passes the stored
 * request details to the view's downloadStart. Item 1 asks the system to open the URL with a
 * viewer for the file MIME type. Any other index is ignored.
 */
package com.mx.garralia.multiplesdk;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class DownloadDialogListener implements DialogInterface.OnClickListener {
    final MxWebClientView view;
    final String url; 
    final String userAgent;
    final String contentDisposition;
    final String mimeType;
    final long contentLength;
    final String fileMimeType;
    
    DownloadDialogListener(MxWebClientView view, String url, 
            String userAgent, String contentDisposition, String mimeType, long contentLength, String fileMimeType) {
        this.view = view;
        this.url = url;
        this.userAgent = userAgent;
        this.contentDisposition = contentDisposition;
        this.mimeType = mimeType;
        this.contentLength = contentLength;
        this.fileMimeType = fileMimeType;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                    //download
                    view.downloadStart(url, userAgent, contentDisposition, mimeType, contentLength);
                break;
            case 1:
                try {
                    //open
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // This branch uses fileMimeType, not the response mimeType that is passed to
                    // downloadStart.
                    intent.setDataAndType(Uri.parse(url), fileMimeType);
                    view.getActivity().startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    ex.getMessage();
                    ex.fillInStackTrace();
                }
                break;
        }
    }
}
