/*
 * Runs on a thread started by VoteActivityDismissListener and only asks VoteDialogActivity to
 * postpone the vote prompt.
 */
package com.mx.garralia;

final class VoteActivityDismissTask implements Runnable {
    final VoteActivityDismissListener listener;

    VoteActivityDismissTask(VoteActivityDismissListener voteActivityDismissListener) {
        listener = voteActivityDismissListener;
    }

    @Override
    public final void run() {
        VoteDialogActivity.postponeVote();
    }
}
