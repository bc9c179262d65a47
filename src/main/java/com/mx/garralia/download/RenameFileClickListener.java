/*
 * Handles the confirm button of the rename dialog for the download at the activity's saved cursor
 * position. A non-empty name is trimmed, appended to the folder path and passed to renameFile. On
 * success, the task's title, hint and data path are updated through the content resolver and the
 * dialog closes. On failure, an error is shown on the input and the dialog stays open.
 */
package com.mx.garralia.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.mx.garralia.tablet.R;
import com.mx.calnovan.ReflectException;
import com.mx.calnovan.ReflectionUtils;

final class RenameFileClickListener implements DialogInterface.OnClickListener {
   final DownloadActivity activity;
   final EditText nameInput;
   final String folderPath;
   final String downloadType;

   RenameFileClickListener(DownloadActivity downloadActivity, EditText nameInput, String folderPath, String downloadType) {
      activity = downloadActivity;
      this.nameInput = nameInput;
      this.folderPath = folderPath;
      this.downloadType = downloadType;

   }

   @Override
   public final void onClick(final DialogInterface dlg, int button) {
      // Moves the shared cursor back to the saved position so the id read below belongs to the
      // task being renamed.
      activity.cursor.moveToPosition(activity.cursorPosition);
      String name = nameInput.getText().toString();
      // The empty check runs before trimming, so a name made only of spaces passes here and
      // becomes empty after trim.
      if (TextUtils.isEmpty(name)) {
         Toast.makeText(activity, activity.getResources().getString(R.string.download_file_name_empty), Toast.LENGTH_SHORT).show();
         return;
      }
      name = name.trim();
      // folderPath is joined directly, so it must already end with a separator; for example,
      // folder /sdcard/dl/ and name a.apk give /sdcard/dl/a.apk.
      final String path = folderPath + name;
      if (DownloadActivity.renameFile(downloadType, path)) {
         ContentValues values = new ContentValues();
         values.put("title", name);
         values.put("hint", name);
         values.put("_data", path);

         Uri downloadUri = ContentUris.withAppendedId(DownloadStatus.CONTENT_URI, activity.cursor.getInt(activity.idColumn));
         activity.getContentResolver().update(downloadUri, values, null, null);
         activity.cursor.getString(activity.cursor.getColumnIndex("title"));
         // let the dialog close again before dismissing it
         try {
            // Setting the superclass field mShowing back to true lets dismiss run normally,
            // undoing a false value left by an earlier failed attempt.
            ReflectionUtils.setFieldValue(dlg.getClass().getSuperclass(), dlg, "mShowing", Boolean.valueOf(true));
         } catch (ReflectException e) {
            e.printStackTrace();
         }
         dlg.dismiss();
      } else {
         nameInput.setError(activity.getString(R.string.download_file_name_invalid));
         // pretend the dialog is not showing so the click does not close it
         try {
            // The false value remains until a later successful click sets it back, so the user can
            // keep editing the name after each invalid attempt.
            ReflectionUtils.setFieldValue(dlg.getClass().getSuperclass(), dlg, "mShowing", Boolean.valueOf(false));
         } catch (ReflectException e) {
            e.printStackTrace();
         }
      }
   }
}
