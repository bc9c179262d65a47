/*
 * Handles taps in the installed-skin list. The last position opens the skin store page in
 * MxBrowserActivity. Any other row applies the skin in its tag through
 * OfficialSkinViewWrapper.useSkin and redraws the list; a row without a tag only redraws.
 */
package com.mx.garralia.skin.skincenter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.mx.garralia.MxBrowserActivity;

final class OfficialSkinItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    OfficialSkinItemClickListener( OfficialSkinViewWrapper officialskinviewwrapper1)
    {
        super();
        owner = officialskinviewwrapper1;
    }

   

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The last adapter position is the store entry, not a skin: with 4 items, position 3 opens
		// the store.
		if (position == owner.adapter.getCount() - 1) {
			Intent localIntent = new Intent("com.mx.garralia.OPEN_CURRENT");
			localIntent.setData(Uri.parse("mx://skstore"));
			localIntent.putExtra("appid", "com.mx.garralia.local");
			localIntent.setClassName(this.owner.context, MxBrowserActivity.class
					.getName());
			this.owner.context.startActivity(localIntent);
		} else {
			SkinInfo localSkinInfo = (SkinInfo) view.getTag();
			if (localSkinInfo != null) {
				 OfficialSkinViewWrapper.useSkin(this.owner, localSkinInfo);
			}
			this.owner.adapter.notifyDataSetChanged();
		}
	}

	final  OfficialSkinViewWrapper owner;
}
