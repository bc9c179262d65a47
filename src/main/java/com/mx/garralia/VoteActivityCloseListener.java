/*
 * Click handler that closes the vote dialog and then, on a new thread, opens the app's market page
 * and records the vote.
 */
package com.mx.garralia;

import android.view.View;

final class VoteActivityCloseListener implements View.OnClickListener {
    final VoteDialogActivity activity;

    VoteActivityCloseListener(VoteDialogActivity voteDialogActivity) {
        activity = voteDialogActivity;
    }

    @Override
    public final void onClick(View view) {
          activity.finish();
          new Thread(new VoteActivityCloseTask(this)).start();
    }
}
