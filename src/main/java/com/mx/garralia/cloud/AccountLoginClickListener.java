/*
 * Click handler that starts the account screen from the given activity and then dismisses the
 * given dialog. The dialog closes only after the account activity has been launched.
 */
package com.mx.garralia.cloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.mx.garralia.account.AccountActivity;

final class AccountLoginClickListener implements View.OnClickListener
{

    AccountLoginClickListener(Activity activity, Dialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view)
    {
        activity.startActivity(new Intent(activity, AccountActivity.class));
        dialog.dismiss();
    }

    final Activity activity;
    final Dialog dialog;
}
