package com.mx.garralia.clientviews;

import com.mx.garralia.BrowserClientViewListener;
import com.mx.garralia.tablet.R;
import com.mx.braretro.MxActivity;

public class MxWebNavigationClientView extends MxWebClientView {

    public MxWebNavigationClientView(MxActivity context,
            BrowserClientViewListener listener) {
        super(context, listener);
    }

    @Override
    protected void doLoadUrl(String url) {
    	super.doLoadUrl(getActivity().getString(R.string.default_navigation_url));
    }
}
