/*
 * Opens the skin's detailUrl through the store view's openNewUrl on click; SkinStoreAdapter
 * attaches it to installed skins that have a detail URL.
 */
package com.mx.garralia.skin.skincenter;

import android.view.View;

final class OpenUrlClickListener implements View.OnClickListener
{

    OpenUrlClickListener(SkinStoreAdapter skinstoreadapter, SkinInfo skininfo)
    {
        adapter = skinstoreadapter;
        skin = skininfo;
    }

   
    public final void onClick(View view)
    {
        adapter.owner.openNewUrl(skin.detailUrl);
    }

    final SkinStoreAdapter adapter;
    final SkinInfo skin;
}
