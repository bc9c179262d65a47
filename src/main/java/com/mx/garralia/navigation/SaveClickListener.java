package com.mx.garralia.navigation;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.mx.garralia.tablet.R;
import com.mx.braretro.MxActivity;

final class SaveClickListener
  implements View.OnClickListener
{
  final MxAddManuallyActivity activity;

  SaveClickListener(MxAddManuallyActivity mxAddManuallyActivity)
  {
    this.activity = mxAddManuallyActivity;
  }

  @Override
  public final void onClick(View paramView)
  {
    String str1 = this.activity.titleEdit.getText().toString().trim();
    String str2 = this.activity.urlEdit.getText().toString().trim();
    // Validation stops at the first empty field, shows an error on it and focuses it, leaving the
    // screen open.
    if (TextUtils.isEmpty(str1))
    {
      this.activity.titleEdit.setError(this.activity.getResources().getString(R.string.bm_error_title_empty));
      this.activity.titleEdit.requestFocus();
      return;
    }
    if (TextUtils.isEmpty(str2))
    {
      this.activity.urlEdit.setError(this.activity.getResources().getString(R.string.bm_error_url_empty));
      this.activity.urlEdit.requestFocus();
      return;
    }
    if ((!str2.startsWith("http")) && (!str2.startsWith("mx://")))
      str2 = "http://" + str2;
    if (this.activity.action != null)
      if (this.activity.action.equals("com.mx.quickdial.EDIT_QUICKDIAL"))
        if (!this.activity.initialUrl.equals(str2))
        {
          new StringBuilder("url: ").append(str2).toString();
          if (QuickDialDao.existsUrl(str2))
          {
            Toast.makeText(this.activity.activity, this.activity.activity.getText(R.string.quick_dial_url_had_exist), 1).show();
          }
          else
          {
            MxActivity localMxActivity1 = this.activity.activity;
            QuickDialDao.updateAsUserModified(str1, str2, this.activity.quickDialId);
            // After the changed url is saved, the icon is loaded for the new url.
            QuickDialDao.loadPageIcon(this.activity.activity, str1, str2);
          }
        }
        else
        {
          // With the url unchanged, only the title and url are rewritten for the same quick-dial
          // id.
          QuickDialDao.updateTitleAndUrl(str1, str2, this.activity.quickDialId);
        }
      else if (this.activity.action.equals("com.mx.quickdial.ADD_QUICKDIAL"))
      {
        QuickDialDao.addQuickDial(this.activity.activity, str1, str2);
      }
    this.activity.activity.setResult(2);
    this.activity.activity.finish();
  }
}
