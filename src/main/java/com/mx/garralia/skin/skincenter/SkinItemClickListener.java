/*
 * Handles a click bound to a store row. An installed skin is applied and the action button is made
 * unclickable, while a skin that is not installed is downloaded. The store list is redrawn in both
 * cases. A row without a SkinInfo tag is ignored.
 */
package com.mx.garralia.skin.skincenter;

import android.view.View;

final class SkinItemClickListener
    implements android.view.View.OnClickListener
{

    SkinItemClickListener(MxSkinStoreClientView.ReOfficalSKinItemView reofficalskinitemview)
    {
        super();
        itemView = reofficalskinitemview;
    }

   
    public final void onClick(View view)
    {
        SkinInfo skininfo = (SkinInfo)itemView.getTag();
        if(skininfo != null)
        {
            if(skininfo.installed)
            {
                MxSkinStoreClientView.useSkin(itemView.owner, skininfo);
                itemView.actionButton.setClickable(false);
            } else
            {
                MxSkinStoreClientView.downloadSkin(itemView.owner, skininfo);
            }
            itemView.owner.adapter.notifyDataSetChanged();
        }
    }

    final MxSkinStoreClientView.ReOfficalSKinItemView itemView;
}
