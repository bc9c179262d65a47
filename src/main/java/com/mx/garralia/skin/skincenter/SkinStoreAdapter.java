/*
 * Backs the store list with owner.skins and builds or rebinds one ReOfficalSKinItemView per row.
 * The row's state falls into three cases. The skin named by default_skin_name is marked selected
 * and the row takes no clicks. An installed skin opens its details or downloads. Any other skin
 * gets a download click. A badge shows downloadable skins, and each icon comes from the bitmap
 * cache, a bundled drawable or a default.
 */
package com.mx.garralia.skin.skincenter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mx.garralia.tablet.R;

final class SkinStoreAdapter extends BaseAdapter
{

    SkinStoreAdapter(MxSkinStoreClientView mxskinstoreclientview)
    {
        super();
        owner = mxskinstoreclientview;
    }

    public final int getCount()
    {
       return owner.skins.size();
    }

    /**
     * Every row has a null item and id 0; rows are read from owner.skins by position instead.
     */
    public final Object getItem(int i)
    {
       return null;
    }

    public final long getItemId(int i)
    {
        return 0L;
    }

    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        MxSkinStoreClientView.ReOfficalSKinItemView reofficalskinitemview;
        // A null convertView means a new row; otherwise a recycled row is rebound, so each branch
        // below must reset the listener, button and selection mark it relies on.
        if(view == null)
            reofficalskinitemview = new MxSkinStoreClientView.ReOfficalSKinItemView(owner, owner.getContext());
        else
            reofficalskinitemview = (MxSkinStoreClientView.ReOfficalSKinItemView)view;
        SkinInfo skininfo = (SkinInfo)owner.skins.get(i);
        View selected = reofficalskinitemview.root.findViewById(R.id.icon_selected);
        reofficalskinitemview.setTag(skininfo);
        reofficalskinitemview.nameView.setText(skininfo.title);
        // When the preference is unset, the current skin falls back to the app's own package name,
        // so the built-in skin shows as selected.
        String packagename = owner.getPreferenceStringValue(owner.getActivity(), "default_skin_name", owner.getActivity().getPackageName());
        if(skininfo.packageName.equals(packagename))
        {
            // For the current skin, the button is clickable only when a download is offered, and
            // the row itself takes no clicks.
            if(skininfo.downloadable)
            {
                reofficalskinitemview.actionButton.setClickable(true);
                reofficalskinitemview.actionButton.setImageResource(R.drawable.skin_center_btn_download_bg);
            } else
            {
                reofficalskinitemview.actionButton.setClickable(false);
                reofficalskinitemview.actionButton.setImageResource(R.drawable.skin_center_btn_use_bg);
            }
            selected = reofficalskinitemview.root.findViewById(R.id.icon_selected);
            selected.setVisibility(View.VISIBLE);
            reofficalskinitemview.setOnClickListener(null);
        } else
        if(skininfo.installed)
        {
            reofficalskinitemview.actionButton.setClickable(true);
            reofficalskinitemview.actionButton.setImageResource(R.drawable.skin_center_btn_download_bg);
            selected = reofficalskinitemview.root.findViewById(R.id.icon_selected);
            selected.setVisibility(View.GONE);
            // An installed skin with a detail URL opens that page; without one it downloads if one
            // is offered, and otherwise the row click is cleared.
            if(skininfo.detailUrl != null)
                reofficalskinitemview.setOnClickListener(new OpenUrlClickListener(this, skininfo));
            else
            if(skininfo.downloadable)
            {
                selected = reofficalskinitemview.root.findViewById(R.id.icon_selected);
                reofficalskinitemview.setOnClickListener(new DownloadClickListener(this, selected, skininfo));
            } else
            {
                reofficalskinitemview.setOnClickListener(null);
            }
        } else
        {
            reofficalskinitemview.actionButton.setImageResource(R.drawable.skin_center_btn_use_bg);
            selected = reofficalskinitemview.root.findViewById(R.id.icon_selected);
            selected.setVisibility(View.GONE);
            selected = reofficalskinitemview.root.findViewById(R.id.icon_selected);
            reofficalskinitemview.setOnClickListener(new UseSkinClickListener(this, selected, skininfo));
        }
        // Visibility 0 is VISIBLE and 8 is GONE, so a downloadable skin shows the badge and any
        // other hides it.
        selected = reofficalskinitemview.downloadBadge;
        byte byte0;
        if(skininfo.downloadable)
            byte0 = 0;
        else
            byte0 = 8;
        selected.setVisibility(byte0);
        // The app's own package uses a bundled drawable scaled to the owner's icon size instead of
        // the cache.
        if(owner.getActivity().getPackageName().equals(skininfo.packageName))
        {
            Drawable drawable = owner.getActivity().getResources().getDrawable(R.drawable.skin_icon_blue);
            drawable.setBounds(0, 0, owner.iconWidth, owner.iconHeight);
            reofficalskinitemview.nameView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        } else
        {
            // A cache miss loads the icon inside getBitmap; only when that also fails does the row
            // show the default icon at its intrinsic size.
            Bitmap bitmap = owner.bitmapCache.getBitmap(skininfo.packageName);
            if(bitmap != null)
            {
                BitmapDrawable bitmapdrawable = new BitmapDrawable(bitmap);
                bitmapdrawable.setBounds(0, 0, owner.iconWidth, owner.iconHeight);
                String s1 = (new StringBuilder("skinStore: name: ")).append(skininfo.title).append("   width: ").append(bitmap.getWidth()).append("\n  height: ").append(bitmap.getHeight()).toString();
                reofficalskinitemview.nameView.setCompoundDrawables(null, bitmapdrawable, null, null);
            } else
            {
                reofficalskinitemview.nameView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.skin_icon_default, 0, 0);
            }
        }
        return reofficalskinitemview;
    }

    final MxSkinStoreClientView owner;
}
