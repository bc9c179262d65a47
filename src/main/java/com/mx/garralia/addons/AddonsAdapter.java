/*
 * Feeds the add-on list. Each position below the last is bound to the Addon at that index in
 * clientView.addons, and the final position is drawn as a fixed market entry instead. Rows keep
 * their child views in an AddonViewHolder stored as the view tag. Each bind resets visibility and
 * listeners before applying the add-on's state, because recycled rows still carry the previous
 * add-on's setup. An update marker appears when clientView.products lists a higher versionCode for
 * the same package.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.garralia.tablet.R;

final class AddonsAdapter extends BaseAdapter {
	
	/**
	 * Source of both lists read while binding: addons sets the row count and the row contents, and
	 * products only decides the update marker.
	 */
	final MxExistsAddonsClientView clientView;

	public AddonsAdapter(MxExistsAddonsClientView view) {
		this.clientView = view;
	}

	/**
	 * Inflates a list item layout with the standard add-on item height.
	 */
	private RelativeLayout inflateItemLayout() {
		LayoutInflater infater = (LayoutInflater) clientView.getActivity().
						getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		RelativeLayout rl = (RelativeLayout) infater.inflate(R.layout.mx_exists_apps_item,null);
		int itemHeight = clientView.getResources().getDimensionPixelSize(R.dimen.add_on_item_height);
		// Inflating with a null parent drops the layout's own root params, so list params with the
		// standard height are set here; the market row overrides the height later.
		rl.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, itemHeight));
		return rl;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout item = null;
		// Every position except the last is an add-on row. With three entries in addons, positions
		// 0 and 1 bind add-ons and position 2 becomes the market row.
		if(position < getCount() - 1) { //add on items		
			//复用ConvertView
			if (convertView != null && convertView.getTag() != null) {
				item = (RelativeLayout) convertView; 
			} else {
				item = inflateItemLayout();
				AddonViewHolder viewHolder = new AddonViewHolder(this);
				item.setTag(viewHolder);
				viewHolder.statusIcon = (ImageView)item.findViewById(R.id.app_icon);
				viewHolder.descriptionView = (TextView)item.findViewById(R.id.app_name);
				viewHolder.titleView = (TextView)item.findViewById(R.id.app_vname);				
				viewHolder.iconView = (ImageView)item.findViewById(R.id.icon_update);
				viewHolder.root = (LinearLayout)item.findViewById(R.id.app_info);
				viewHolder.contentLayout = (RelativeLayout)item.findViewById(R.id.app_panel);
				viewHolder.menuButton = (ImageButton)item.findViewById(R.id.app_enable);
				viewHolder.actionButton = (ImageButton)item.findViewById(R.id.app_disable);
				viewHolder.settingsButton = (ImageButton)item.findViewById(R.id.app_uninstall);
			}
			AddonViewHolder vo = (AddonViewHolder) item.getTag();
			// A recycled row may come from an add-on in another state, so every toggled view and
			// listener is put back to its default before binding.
			vo.statusIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);			
			vo.iconView.setVisibility(View.GONE);
			vo.contentLayout.setVisibility(View.VISIBLE);
			vo.actionButton.setVisibility(View.VISIBLE);
			vo.menuButton.setVisibility(View.VISIBLE);
			vo.settingsButton.setVisibility(View.VISIBLE);
			vo.titleView.setVisibility(View.VISIBLE);
			vo.statusIcon.setVisibility(View.VISIBLE);
			item.setOnClickListener(null);
			vo.statusIcon.setOnClickListener(null);	
			vo.menuButton.setOnClickListener(null);		
			vo.settingsButton.setOnClickListener(null);
			Addon addon = clientView.addons.get(position);	
			vo.statusIcon.setImageDrawable(addon.getIcon());
			String label = addon.getLabel();
			vo.descriptionView.setText(label);
			vo.titleView.setText("v"+addon.getVersionName());					
			// Enabled add-ons show only the button wired to AddonDisableListener, and disabled
			// ones show only the button wired to AddonEnableListener.
			if(addon.isEnabled()) {						
				vo.actionButton.setVisibility(View.VISIBLE);
				vo.menuButton.setVisibility(View.GONE);
			} else {
				vo.actionButton.setVisibility(View.GONE);
				vo.menuButton.setVisibility(View.VISIBLE);
			}
			// The first product whose packageName matches the add-on id, ignoring case, decides
			// the marker. An installed versionCode of 3 against a listed 4 shows it; an equal or
			// lower listed value leaves it hidden from the reset above.
			int versionCode = addon.getVersionCode();
			for (int i = 0,len = clientView.products.size();i < len;++i) {
				if (addon.getId().
					equalsIgnoreCase(clientView.products.get(i).packageName)) {
					if (clientView.products.get(i).versionCode > versionCode)
						vo.iconView.setVisibility(View.VISIBLE);
					break;
				}
			}
			// New listeners are built on every bind so that each one captures the add-on currently
			// shown in the row.
			vo.statusIcon.setOnClickListener(new AddonUpdateListener(this,addon));
			vo.actionButton.setOnClickListener(new AddonDisableListener(this,addon));
			vo.menuButton.setOnClickListener(new AddonEnableListener(this,addon));
			vo.settingsButton.setOnClickListener(new AddonUninstallListener(this,addon));
			vo.root.setOnClickListener(new AddonMenuListener(this,addon));
			
		} else { // add-on market 
			TextView tv = new TextView(clientView.getActivity());			
			tv.setText(R.string.bp_add_item);
			tv.setTextColor(clientView.getResources().getColor(R.color.addon_title));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);	
			// The inflated layout serves only as a sized container here. Its children are cleared
			// and replaced by the text label, and it gets the taller market height.
			item = inflateItemLayout();
			item.removeAllViews();
			int itemHeight = clientView.getResources().
				getDimensionPixelSize(R.dimen.add_on_item_height_add);
			item.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, itemHeight));
			item.addView(tv);			
			item.setOnClickListener(new AddonMarketListener(this));			
		}
		return item;
	}
		
	@Override
	public final int getCount() {
		return clientView.addons.size();
	}

	@Override
	public final Object getItem(int position) {
		return clientView.addons.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Ids are simply positions and shift whenever the addons list changes.
		return position;
	}

}
