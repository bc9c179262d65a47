/*
 * Click handler whose only effect is to dismiss the dialog it was built with.
 */
package com.mx.garralia.cloud;

import android.app.Dialog;
import android.view.View;

final class DismissClickListener implements View.OnClickListener
{

    DismissClickListener(Dialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view)
    {
        dialog.dismiss();
    }

    final Dialog dialog;
}
