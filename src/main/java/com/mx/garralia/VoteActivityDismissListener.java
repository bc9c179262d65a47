/*
 * Click handler that finishes the vote dialog and then, on a new thread, postpones the vote
 * through VoteActivityDismissTask.
 */
package com.mx.garralia;

import android.view.View;

final class VoteActivityDismissListener implements View.OnClickListener {
    final VoteDialogActivity activity;

    VoteActivityDismissListener(VoteDialogActivity voteDialogActivity) {
        activity = voteDialogActivity;
    }

    @Override
    public final void onClick(View view) {
      activity.finish();
        new Thread(new VoteActivityDismissTask(this)).start();
    }
}
