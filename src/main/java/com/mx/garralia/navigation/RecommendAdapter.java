/*
 * List adapter over the JSON objects of recommended sites. RecommendHandler appends to items, and
 * each row shows appname, the decoded url, an icon and the in-quick-dial mark.
 */
package com.mx.garralia.navigation;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garralia.R;

import java.util.ArrayList;

import org.json.JSONObject;

// rows of the recommended sites: icon, name, address and whether it is in the quick dial
final class RecommendAdapter extends BaseAdapter {
	final QuickDialRecommendFragment fragment;
	/**
	 * Filled by RecommendHandler; ContentClickListener and LoadingStateRunnable treat an empty
	 * list as nothing loaded yet.
	 */
	final ArrayList<JSONObject> items = new ArrayList<JSONObject>();

	RecommendAdapter(QuickDialRecommendFragment fragment) {
		this.fragment = fragment;
	}

	final JSONObject getItemJson(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are recycled, so every field is set again below.
			convertView = View.inflate(parent.getContext(), R.layout.quickdial_add_list_item, null);
		}
		JSONObject json = items.get(position);
		// Percent-decoded once, e.g. %2F becomes /, and the decoded form is both shown and used
		// for the quick dial check.
		String url = Uri.decode(json.optString("url"));
		((TextView) convertView.findViewById(R.id.item_title)).setText(json.optString("appname"));
		((TextView) convertView.findViewById(R.id.item_text)).setText(url);
		ImageView iconView = (ImageView) convertView.findViewById(R.id.item_icon);
		// The default icon is set first so that a recycled row does not keep the previous site's
		// icon while the real one loads.
		iconView.setImageResource(R.drawable.default_icon);
		String iconUrl = json.optString("icon");
		// optString gives "" for a missing icon key, so such rows keep the default icon.
		if (iconUrl.length() > 0) {
			fragment.loadOrDownloadIcon(iconView, iconUrl);
		}
		fragment.loadLocalIcon((ImageView) convertView.findViewById(R.id.item_image), url);
		return convertView;
	}
}
