/*
 * Saves an image chosen in a dialog. On API level 14 and above, a data: URL holding an image is
 * decoded from Base64 and written straight to a file whose name comes from the path label, the
 * name field and the image type. Every other case starts a normal download of url through
 * DownloadHelper, using the typed name, the MIME type and the checkbox state.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;
import android.util.Base64;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mx.garralia.AppConfig;
import com.mx.garralia.download.DownloadHelper;

import java.io.FileOutputStream;

final class SaveImageDialogListener implements DialogInterface.OnClickListener {
    final MxWebClientView view;
    final String dataUrl;
    final TextView filePath;
    final EditText fileName;
    final String url;
    final String mimeType;
    final CheckBox downloadOption;
    
    SaveImageDialogListener(MxWebClientView view, String dataUrl, TextView filePath, EditText fileName,
            String url, String mimeType, CheckBox downloadOption) {
        this.view = view;
        this.dataUrl = dataUrl;
        this.filePath = filePath;
        this.fileName = fileName;
        this.url = url;
        this.mimeType = mimeType;
        this.downloadOption = downloadOption;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        //data:image/png;base64,
        String tempData;
        if (AppConfig.sdkInt >= 14 && dataUrl.startsWith("data:image")) {
            int commaPos = dataUrl.indexOf("/");
            commaPos++;
            int endPos = dataUrl.indexOf(";");
            // The extension is the text between the first slash and the first semicolon, for
            // example "png" for a data:image/png;base64 prefix.
            String imgType = dataUrl.substring(commaPos, endPos);
            String allFileName = filePath.getText() + fileName.getText().toString() + "." + imgType;
            // Only the part from the first slash onward is kept as the file path.
            allFileName = allFileName.substring(allFileName.indexOf("/"));
            byte[] imageData = null;
            commaPos = dataUrl.indexOf(',');
            tempData = dataUrl.substring(commaPos, dataUrl.length());
            imageData = Base64.decode(tempData, Base64.DEFAULT);
            try {
                FileOutputStream fos = new FileOutputStream(allFileName);
                fos.write(imageData);
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            DownloadHelper.startDownload(view.getActivity(), url,  url, fileName.getText().toString(), mimeType, downloadOption.isChecked());
        }
    }
}
