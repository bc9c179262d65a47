/*
 * Long-press listener for the installed-skin list that always returns false, leaving the event
 * unconsumed so the list's default long-press handling continues.
 */
package com.mx.garralia.skin.skincenter;

import android.view.View;
import android.widget.AdapterView;

final class OfficialSkinLongClickListener
    implements android.widget.AdapterView.OnItemLongClickListener
{

    OfficialSkinLongClickListener( OfficialSkinViewWrapper officialskinviewwrapper1)
    {
        super();
        owner = officialskinviewwrapper1;
    }

    public final boolean onItemLongClick(AdapterView<?> adapterview, View view, int i, long l)
    {
        return false;
    }

    final  OfficialSkinViewWrapper owner;
}
