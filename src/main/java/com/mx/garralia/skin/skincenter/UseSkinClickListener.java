/*
 * Handles a click on a store row: it shows the given view, starts the skin download through
 * MxSkinStoreClientView.downloadSkin and redraws the list. SkinStoreAdapter attaches it to skins
 * that are neither current nor installed.
 */
package com.mx.garralia.skin.skincenter;

import android.view.View;

final class UseSkinClickListener
    implements android.view.View.OnClickListener
{

    UseSkinClickListener(SkinStoreAdapter skinstoreadapter, View view, SkinInfo skininfo)
    {
        super();
        adapter = skinstoreadapter;
        itemView = view;
        skin = skininfo;
    }

   
    public final void onClick(View view)
    {
        itemView.setVisibility(View.VISIBLE);
        MxSkinStoreClientView.downloadSkin(adapter.owner, skin);
        adapter.owner.adapter.notifyDataSetChanged();
    }

    final SkinStoreAdapter adapter;
    final View itemView;
    final SkinInfo skin;
}
