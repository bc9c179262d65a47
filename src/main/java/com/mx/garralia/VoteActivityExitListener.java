/*
 * Click handler that finishes the vote dialog and, on a new thread, reports the vote as done
 * without opening the market page.
 */
package com.mx.garralia;

import android.view.View;

final class VoteActivityExitListener implements View.OnClickListener {
    final VoteDialogActivity activity;

    VoteActivityExitListener(VoteDialogActivity voteDialogActivity) {
        activity = voteDialogActivity;
    }

    @Override
    public final void onClick(View view) {
      activity.finish();
        new Thread(new VoteActivityExitTask(this)).start();
    }
}
