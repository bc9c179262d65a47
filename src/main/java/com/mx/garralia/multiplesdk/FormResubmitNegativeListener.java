/*
 * Handles the cancel button of the form-resubmission dialog by sending the stored don't-resend
 * message and then nulling both messages. The null check turns a repeat answer into a no-op.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class FormResubmitNegativeListener implements DialogInterface.OnClickListener
{
    final MxWebViewClient webViewClient;

    FormResubmitNegativeListener(MxWebViewClient webViewClient)
    {
        this.webViewClient = webViewClient;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        if (webViewClient.resubmitDontMessage != null)
        {
            webViewClient.resubmitDontMessage.sendToTarget();
            webViewClient.resubmitMessage = null;
            webViewClient.resubmitDontMessage = null;
        }
    }
}
