/*
 * Redraws the store list when a message with what 1 arrives, as BitmapSaveTask sends after each
 * icon download; other codes are ignored.
 */
package com.mx.garralia.skin.skincenter;

import android.os.Handler;
import android.os.Message;

final class StoreRefreshHandler extends Handler
{

    StoreRefreshHandler(MxSkinStoreClientView mxskinstoreclientview)
    {
        super();
        owner = mxskinstoreclientview;
    }

    public final void handleMessage(Message message)
    {
        switch(message.what)
        {
        case 1: // '\001'
            owner.adapter.notifyDataSetChanged();
            break;
        }
    }

    final MxSkinStoreClientView owner;
}
