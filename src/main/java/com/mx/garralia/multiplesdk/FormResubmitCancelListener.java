/*
 * Answers a cancelled form-resubmission dialog by sending the stored don't-resend message and
 * clearing both stored messages, so MxWebViewClient.onFormResubmission can open a dialog for the
 * next request.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class FormResubmitCancelListener implements DialogInterface.OnCancelListener
{
    final MxWebViewClient webViewClient;

    FormResubmitCancelListener(MxWebViewClient webViewClient)
    {
        this.webViewClient = webViewClient;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if (webViewClient.resubmitDontMessage != null)
        {
            webViewClient.resubmitDontMessage.sendToTarget();
            webViewClient.resubmitMessage = null;
            webViewClient.resubmitDontMessage = null;
        }
    }

}
