/*
 * Downloads a file to a local path in the background, then sends it either through MxFileTransfer
 * or as a cloud upload, chosen by useTransfer.
 */
package com.mx.garralia.cloud;

import android.os.AsyncTask;

import com.mx.garralia.net.QueryParser;

import java.io.File;

final class FileSendTask extends AsyncTask
{
  final MxCloudSendActivity activity;
  final String filePath;
  final String remoteDir;
  final String remoteName;
  final String sourceUrl;
  final boolean useTransfer;

  FileSendTask(MxCloudSendActivity paramMxCloudSendActivity, String paramString1, String paramString2, boolean paramBoolean, String paramString3, String paramString4)
  {
    this.activity = paramMxCloudSendActivity;
    this.sourceUrl = paramString1;
    this.filePath = paramString2;
    this.useTransfer = paramBoolean;
    this.remoteName = paramString3;
    this.remoteDir = paramString4;
  }

  @Override
  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    String str = this.sourceUrl;
    String str1 = this.filePath;
    String str2 = this.activity.remoteDir;
    return QueryParser.downloadFile(str, str1, str2);
  }

  @Override
  protected final void onPostExecute(Object paramObject)
  {
    Boolean localBoolean = (Boolean)paramObject;
    // The exists check also skips sending when the download reported success but left no file at
    // filePath.
    if ((localBoolean.booleanValue()) && (new File(this.filePath).exists()))
    {
      if (this.useTransfer)
      {
        MxFileTransfer.getInstance().sendFile(this.filePath, this.remoteName, this.remoteDir);
      }
      else
      {
        String str1 = this.filePath;
        // 47 is the '/' character, so the upload name is the text after the last slash:
        // "/sdcard/a.pdf" gives "a.pdf". A path with no slash gives index 0 and the whole path.
        int j = str1.lastIndexOf(47) + 1;
        String str2 = str1.substring(j);
        int m = CloudTransferHelper.startCloudUpload(this.activity, str2, this.filePath);
        // Only this branch shows an error for its status code; the transfer branch shows no
        // message.
        FileTypes.showErrorIfUnavailable(this.activity.getApplicationContext(), m);
      }
    }
    super.onPostExecute(localBoolean);
  }
}
