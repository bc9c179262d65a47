/*
 * Downloads a file from a source URL to a local path in the background. On success it hands the
 * file, a JSON file list and a remote directory to MxFileTransfer and reports the returned status
 * code.
 */
package com.mx.garralia.cloud;

import android.os.AsyncTask;

import com.mx.garralia.net.QueryParser;

import org.json.JSONArray;

final class FileListSendTask extends AsyncTask
{
  final MxCloudSendActivity activity;
  final JSONArray fileList;
  final String filePath;
  final String remoteDir;
  final String remoteName;
  final String sourceUrl;

  FileListSendTask(MxCloudSendActivity paramMxCloudSendActivity, String paramString1, String paramString2, String paramString3, JSONArray paramJSONArray, String paramString4)
  {
    this.activity = paramMxCloudSendActivity;
    this.sourceUrl = paramString1;
    this.filePath = paramString2;
    this.remoteName = paramString3;
    this.fileList = paramJSONArray;
    this.remoteDir = paramString4;
  }

  @Override
  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    String str = this.sourceUrl;
    String str1 = this.filePath;
    // The download uses the activity's remoteDir as it is when the task runs, while onPostExecute
    // passes this task's own remoteDir field to sendFile.
    String str2 = this.activity.remoteDir;
    return QueryParser.downloadFile(str, str1, str2);
  }

  @Override
  protected final void onPostExecute(Object paramObject)
  {
    // A false result stops here, with no send and no message.
    if (!((Boolean)paramObject).booleanValue())
      return;
    MxFileTransfer localMxFileTransfer = MxFileTransfer.getInstance();
    String str1 = this.filePath;
    String str2 = this.remoteName;
    JSONArray localJSONArray = this.fileList;
    String str3 = this.remoteDir;
    int i = localMxFileTransfer.sendFile(str1, str2, localJSONArray, str3);
    FileTypes.showErrorIfUnavailable(this.activity.getApplicationContext(), i);
  }
}
