/*
 * Runs on a thread started by VoteActivityExitListener and records the vote as done through
 * VoteDialogActivity.
 */
package com.mx.garralia;

final class VoteActivityExitTask implements Runnable {
    final VoteActivityExitListener listener;

    VoteActivityExitTask(VoteActivityExitListener voteActivityExitListener) {
        listener = voteActivityExitListener;
    }

    @Override
    public final void run() {
        VoteDialogActivity.reportVoted();
    }
}
