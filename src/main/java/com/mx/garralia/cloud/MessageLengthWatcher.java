/*
 * Limits the activity's message box to 140 characters. Longer text brings a short toast naming the
 * limit and is cut to its first 140 characters, and the cursor goes to the end.
 */
package com.mx.garralia.cloud;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Toast;

import com.mx.garralia.tablet.R;

final class MessageLengthWatcher
  implements TextWatcher
{
  final MxCloudSendActivity activity;

  MessageLengthWatcher(MxCloudSendActivity paramMxCloudSendActivity)
  {
    this.activity = paramMxCloudSendActivity;
  }

  @Override
  public final void afterTextChanged(Editable paramEditable)
  {
    new StringBuilder("afterTextChanged： s: ").append(paramEditable);
    String str1 = paramEditable.toString();
    if ((!TextUtils.isEmpty(str1)) && (str1.length() > 140))
    {
      String str3 = this.activity.getResources().getString(R.string.cloud_friends_max_message_chars_toast, String.valueOf(140));
      Toast.makeText(this.activity.getApplicationContext(), str3, 0).show();
      // Example: text pasted to 150 characters keeps characters 0 to 139. If this watcher is
      // attached to messageEditText, setText triggers it again, but at exactly 140 characters the
      // check fails, so it does not recurse.
      String str4 = str1.substring(0, 140);
      this.activity.messageEditText.setText(str4);
      this.activity.messageEditText.setSelection(140);
    }
  }

  @Override
  public final void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
  }

  @Override
  public final void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
  }
}
