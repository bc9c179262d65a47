/*
 * Dispatches messages posted to the owning MxWebClientView on the looper of the thread that
 * created this handler. Message 102 runs a link context-menu action on a URL. Message 103 shows,
 * hides or moves the side toolbar. Message 104 reports the view's active state to the activity.
 * The handler works only through the shared view's fields and the BrowserPreferences singleton.
 */
package com.mx.garralia.multiplesdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.net.BrowserUtils;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.tablet.R;

final class ClientMessageHandler extends Handler {
	final MxWebClientView view;

	ClientMessageHandler(MxWebClientView view) {
		super();
		this.view = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch(msg.what) {
		// The URL comes from the message's data bundle under "url", and the chosen menu item id
		// comes from arg1; a null or empty URL, or an id that matches no case, does nothing.
		case 102: {
			Bundle data = msg.getData();
			String urlInfo = "url=" + ((String) data.get("url"));
			String url = (String) data.get("url");
			if(url != null && url.length() != 0) {
				switch(msg.arg1) {
				case R.id.open_newtab_context_menu_id: {
					if(!TextUtils.isEmpty(url)) {
						view.openNewUrl(url, true);
					}

					break;
				}
				
				case R.id.open_newtab_wap_open:
                    if (!TextUtils.isEmpty(url)) {
                        // Appends a fixed fragment that starts with "&", so it joins an existing
                        // query string before the URL is opened.
                        url += "&_gate_=_mygate_";
                        view.openNewUrl(url, true);
                    }
					break;
					
				case R.id.open_newtab_background_context_menu_id: {
					if(!TextUtils.isEmpty(url)) {
						view.openNewUrl(url, true, false);
						// Duration 0 is Toast.LENGTH_SHORT.
						Toast.makeText(view.getActivity(), R.string.open_url_in_background_tip, 0).show();
					}

					break;
				}
				
				case R.id.copy_link_context_menu_id: {
					BrowserUtils.copyToClipboard(view.getContext(), (CharSequence) url);
					view.getActivity().showToastMessage(view.getResources().getText(R.string.copied_to_clipboard));
					break;
				}
				}
			}

			break;
		}

		case 103: {
			// Outside orientation 0, the toolbar is made visible (0) in full-screen mode and
			// invisible (4) otherwise, with no position check.
			if(BrowserUtils.getOrientation(view.getContext()) != 0 && view.mSideToolbar != null) {
				if(view.getActivity().isFullScreenMode()) {
					view.mSideToolbar.setVisibility(0);
				}
				else {
					view.mSideToolbar.setVisibility(4);
				}

				break;
			}

			if(BrowserPreferences.getInstance().sideToolbarEnabled) {
				if(view.mSideToolbar != null) {
					int toolbarOffset = BrowserPreferences.getInstance().toolbarOffset;
					int webViewHeight = view.mWv.getHeight();
					int orientation = BrowserUtils.getOrientation(view.getContext());
					// The stored Y for the current orientation plus the offset must fit in the web
					// view's height. For example, a Y of 900 with an offset of 100 in an 800-pixel
					// view is clamped to 700, written to both the field and the preferences, and
					// the toolbar is rebuilt.
					if((orientation == 0 ? BrowserPreferences.getInstance().landscapeUpDownY : BrowserPreferences.getInstance().portraitUpDownY) +
							toolbarOffset > webViewHeight) {
						view.saveY = webViewHeight - toolbarOffset;
						if(BrowserUtils.getOrientation(view.getContext()) == 0) {
							BrowserPreferences.getInstance().landscapeUpDownY = view.saveY;
							BrowserPreferences.getInstance().putInt("page_landscape_updown_y", view.saveY);
						}
						else {
							BrowserPreferences.getInstance().portraitUpDownY = view.saveY;
							BrowserPreferences.getInstance().putInt("page_updown_y", view.saveY);
						}

						// The old page control is removed first, then setupSideToolbar builds the
						// toolbar again at the clamped Y.
						View pageControl = view.findViewById(R.id.page_control);
						if(pageControl != null) {
							view.removeView(pageControl);
						}

						view.setupSideToolbar();
					}
				}
			}

			break;
		}

		case 104: {
			((MxBrowserActivity) view.getActivity()).updateActiveState(view.isActive());
			break;
		}
		}
	}
}
