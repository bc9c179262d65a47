/*
 * Background work for the vote dialog's close click: it opens the market detail page for
 * com.mx.garralia from the dialog activity, then reports the vote as done.
 */
package com.mx.garralia;

import com.mx.garralia.addons.AddonHelper;

final class VoteActivityCloseTask implements Runnable {
    final VoteActivityCloseListener listener;

    VoteActivityCloseTask(VoteActivityCloseListener voteActivityCloseListener) {
        listener = voteActivityCloseListener;
    }

    @Override
    public final void run() {
        AddonHelper.openMarketDetail(listener.activity, "com.mx.garralia");
        VoteDialogActivity.reportVoted();
    }
}
