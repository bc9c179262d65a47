/*
 * Drives the context menu of the installed-skin list. onContextItemSelected inflates the skin menu
 * XML only when the pressed row carries a SkinInfo tag whose package differs from
 * AppConfig.packageName, so the built-in skin gets no entries. onCreateContextMenu acts on the
 * chosen command. For the uninstall command it opens the system uninstall screen for the row's
 * package.
 */
package com.mx.garralia.skin.skincenter;

import android.content.Intent;
import android.net.Uri;
import android.view.ContextMenu;
import android.widget.AdapterView;

import com.mx.garralia.AppConfig;
import com.mx.garralia.addons.ContextMenuCallback;
import com.mx.garralia.tablet.R;
import com.mx.braretro.ContextMenuView;
import com.mx.braretro.MenuItem;
import com.mx.braretro.MxMenuInflater;

final class OfficialSkinContextMenuListener  implements ContextMenuCallback
{

	OfficialSkinContextMenuListener( OfficialSkinViewWrapper officialskinviewwrapper1) {
		this.owner = officialskinviewwrapper1;
	}

	public final void onCreateContextMenu(MenuItem item, ContextMenu.ContextMenuInfo info) {
		AdapterView.AdapterContextMenuInfo localAdapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) info;
		// Nothing happens when the menu info is missing or the row has no SkinInfo tag.
		if ((localAdapterContextMenuInfo == null)
				|| (localAdapterContextMenuInfo.targetView.getTag() == null))
			return;
		SkinInfo localSkinInfo = (SkinInfo) localAdapterContextMenuInfo.targetView
				.getTag();
		switch (item.getCommandId()) {
		default:
			break;
		case R.id.skin_uninstall:
			// A package: URI with the DELETE action asks the platform to uninstall that package.
			Uri localUri = Uri.parse("package:" + localSkinInfo.packageName);
			Intent localIntent = new Intent("android.intent.action.DELETE",
					localUri);
			this.owner.context.startActivity(localIntent);
		}
	}

	public final boolean onContextItemSelected(ContextMenuView contextmenuview, ContextMenu.ContextMenuInfo contextmenuinfo)
    {
AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo)contextmenuinfo;

if(adaptercontextmenuinfo != null && adaptercontextmenuinfo.targetView.getTag() != null && !((SkinInfo)adaptercontextmenuinfo.targetView.getTag()).packageName.equals(AppConfig.packageName))
        (new MxMenuInflater(owner.context)).inflate(R.xml.skin_contextmenu, contextmenuview);
// Returns true whether or not anything was inflated.
return true;
    }
	
	final OfficialSkinViewWrapper owner;

}
