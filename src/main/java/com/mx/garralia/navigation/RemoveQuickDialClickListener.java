/*
 * Handles the popup's delete button by asking the home view to delete the quick dial at the
 * position stored in QuickDialPopupProvider.
 */
package com.mx.garralia.navigation;

import android.view.View;

final class RemoveQuickDialClickListener implements View.OnClickListener {
    final QuickDialPopupProvider holder;
    
    RemoveQuickDialClickListener(QuickDialPopupProvider _holder) {
        super();
        holder = _holder;
    }

    @Override
    public final void onClick(View v) {
        holder.homeView.deleteQuickDial(holder.position);
    }
}
