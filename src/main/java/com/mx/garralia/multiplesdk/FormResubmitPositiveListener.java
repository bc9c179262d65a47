/*
 * Handles the OK button of the form-resubmission dialog by sending the stored resend message, so
 * WebView posts the form again. Both messages are then cleared so a later request can open a new
 * dialog.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class FormResubmitPositiveListener implements DialogInterface.OnClickListener
{
    final MxWebViewClient webViewClient;

    FormResubmitPositiveListener(MxWebViewClient webViewClient)
    {
        this.webViewClient = webViewClient;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        if (webViewClient.resubmitMessage != null)
        {
            webViewClient.resubmitMessage.sendToTarget();
            webViewClient.resubmitMessage = null;
            webViewClient.resubmitDontMessage = null;
        }
    }

}
