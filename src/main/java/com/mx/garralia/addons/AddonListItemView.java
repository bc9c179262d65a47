/*
 * One row of the add-on list. It is a RelativeLayout that inflates the item layout into itself and
 * keeps references to its icon, name, size, version, description and download button. The adapter
 * fills these without repeated view lookups.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.garralia.tablet.R;

final class AddonListItemView extends RelativeLayout
{
	final MxAddonsListClientView owner;
	public ImageView icon;
	public TextView nameView;
	public TextView sizeView;
	public TextView versionView;
	public TextView descriptionView;
	public Button downloadButton;
	
	public AddonListItemView(MxAddonsListClientView owner, Context context)
	{
		super(context);
		this.owner = owner;
		View.inflate(context, R.layout.mx_apps_list_item, this);
		// AbsListView.LayoutParams because the row is returned as a child of a list view; full
		// width, height wrapping its content.
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		icon = (ImageView) findViewById(R.id.app_icon);
		nameView = (TextView) findViewById(R.id.app_name);
		sizeView = (TextView) findViewById(R.id.app_size);
		versionView = (TextView) findViewById(R.id.app_vname);
		descriptionView = (TextView) findViewById(R.id.app_description);
		downloadButton = (Button) findViewById(R.id.app_download);
	}

}
