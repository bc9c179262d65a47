/*
 * Handler of the recommend fragment that applies worker results to the views: new pages of sites,
 * decoded icons, end of list, load failure, the loading indicator and toasts.
 */
package com.mx.garralia.navigation;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONObject;

final class RecommendHandler extends Handler {
	final QuickDialRecommendFragment fragment;

	RecommendHandler(QuickDialRecommendFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		int what = msg.what;
		if (what == QuickDialRecommendFragment.MSG_DATA_LOADED) {
			JSONArray array = (JSONArray) msg.obj;
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.optJSONObject(i);
				// Items that containsJson already finds in the list are skipped, so a page fetched
				// again after a retry does not add rows twice.
				if (json != null && !QuickDialRecommendFragment.containsJson(fragment.adapter.items, json)) {
					fragment.adapter.items.add(json);
				}
			}
			fragment.adapter.notifyDataSetChanged();
			// Clears isLoadingMore after a page, unless MSG_NO_MORE has set hasLoadedAll, in which
			// case it stays true.
			fragment.isLoadingMore = fragment.hasLoadedAll;
		} else if (what == QuickDialRecommendFragment.MSG_ICON_LOADED) {
			Object[] iconAndView = (Object[]) msg.obj;
			// The payload is {ImageView, Bitmap}; a null bitmap leaves the current image in place.
			if (iconAndView[1] != null) {
				((ImageView) iconAndView[0]).setImageBitmap((Bitmap) iconAndView[1]);
			}
		} else if (what == QuickDialRecommendFragment.MSG_NO_MORE) {
			fragment.hasLoadedAll = true;
			fragment.isLoadingMore = true;
		} else if (what == QuickDialRecommendFragment.MSG_LOAD_FAILED) {
			// Swaps the spinner for the empty text, which ContentClickListener uses to retry.
			fragment.loadingBar.setVisibility(View.GONE);
			fragment.emptyText.setVisibility(View.VISIBLE);
		} else if (what == QuickDialRecommendFragment.MSG_SHOW_LOADING) {
			fragment.loadingBar.setVisibility(View.VISIBLE);
			fragment.emptyText.setVisibility(View.GONE);
		} else if (what == AddRecommendTask.MSG_TOAST) {
			// arg1 carries the string id chosen by AddRecommendTask.
			QuickDialRecommendFragment.showToast(fragment.getActivity(), msg.arg1);
		}
	}
}
