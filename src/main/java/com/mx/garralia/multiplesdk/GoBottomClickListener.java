/*
 * Click listener that forwards to the activity's handleCommand with the page_gobottom id and a
 * null argument, leaving the action to the activity.
 */
package com.mx.garralia.multiplesdk;

import android.view.View;

import com.mx.garralia.tablet.R;

final class GoBottomClickListener implements View.OnClickListener {
    final MxWebClientView view;
    
    GoBottomClickListener(MxWebClientView view) {
        this.view = view;
    }
    
    @Override
    public final void onClick(View v) {
        view.getActivity().handleCommand(R.id.page_gobottom, null);
    }
}
