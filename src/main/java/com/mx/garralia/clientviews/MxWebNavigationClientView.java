/*
 * A web client view whose doLoadUrl ignores the requested URL and always loads the URL from the
 * default_navigation_url string resource.
 */
package com.mx.garralia.clientviews;

import com.mx.garralia.BrowserTabCallback;
import com.mx.garralia.tablet.R;
import com.mx.braretro.MxActivity;
import com.mx.garralia.multiplesdk.MxWebClientView;

public class MxWebNavigationClientView extends MxWebClientView {

    public MxWebNavigationClientView(MxActivity context,
            BrowserTabCallback listener) {
        super(context, listener);
    }

    @Override
    protected void doLoadUrl(String url) {
    	super.doLoadUrl(getActivity().getString(R.string.default_navigation_url));
    }
}
