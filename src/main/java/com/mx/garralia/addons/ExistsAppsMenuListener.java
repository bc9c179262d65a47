/*
 * Builds the context menu for clientView.selectedAddon and acts on it; that field must be set
 * before either method runs. onContextItemSelected fills the menu, picking the update variant when
 * hasUpdate reports a newer product and dropping entries the add-on can't use. onCreateContextMenu
 * then carries out the chosen command: opening the add-on's main view, adding it to quick dial, or
 * downloading its newer package. Each command id passed in, whether matched or not, is recorded in
 * statistics.
 */
package com.mx.garralia.addons;

import android.view.ContextMenu;
import android.widget.Toast;

import com.mx.garralia.AppConfig;
import com.mx.garralia.download.DownloadHelper;
import com.mx.garralia.navigation.QuickDialDao;
import com.mx.garralia.statistics.StatisticsManager;
import com.mx.garralia.tablet.R;
import com.mx.braretro.ContextMenuView;
import com.mx.braretro.MenuItem;
import com.mx.braretro.MxMenuInflater;

final class ExistsAppsMenuListener implements ContextMenuCallback {
	final MxExistsAddonsClientView clientView;
	
	ExistsAppsMenuListener(MxExistsAddonsClientView view) {
		this.clientView = view;
	}
	
	@Override
	public final void onCreateContextMenu(MenuItem item,
			ContextMenu.ContextMenuInfo menuInfo) {
		switch (item.getCommandId()) {
		case R.id.exists_app_open:
			AddonExPoint ex = AddonHelper.findMainView(this.clientView.selectedAddon.getId());
			// An add-on without a main view does nothing here; the menu built below removes this
			// entry for such add-ons.
			if (ex != null)
				ex.execute(this.clientView.getActivity(),null);
			break;
		case R.id.addr_function_page_add_quick_dial:
			// An id already in quick dial only shows a notice and skips the insert. The duration
			// of 0 is Toast.LENGTH_SHORT.
			if (QuickDialDao.existsUrl(this.clientView.selectedAddon.getId())) {
				Toast.makeText(this.clientView.getActivity(),this.clientView.getActivity().getText(R.string.quick_dial_url_had_exist), 0).show();
				break;
			}
			long r = QuickDialDao.addQuickDialWithIcon(this.clientView.selectedAddon.getLabel(),this.clientView.selectedAddon.getId(),this.clientView.selectedAddon.getIcon());
			// The success toast appears only when the insert returns something other than -1.
			if (r != -1)
				Toast.makeText(this.clientView.getActivity(),this.clientView.getActivity().getText(R.string.quick_dial_add_success), 0).show();
			break;
		case R.id.exists_app_update:
			String id = this.clientView.selectedAddon.getId();
			// Takes the first product whose packageName matches the id, ignoring case; with no
			// match, nothing is downloaded. The file name is name plus versionName plus .apk, so
			// name Foo and version 2.1 give Foo2.1.apk.
			for (int i = 0,len = this.clientView.products.size();i < len;++i) {
				if (id.equalsIgnoreCase(this.clientView.products.get(i).packageName)) {
					String downUrl = AppConfig.
						getInstance().replaceUrlPlaceholders(this.clientView.products.get(i).downloadUrl);
					this.clientView.showToastMessage(this.clientView.getResources().
						getString(R.string.start_download_tip));
					DownloadHelper.startDownload(this.clientView.getActivity(), downUrl,this.clientView.products.get(i).name +
						this.clientView.products.get(i).versionName + ".apk");					
					break;
				}
			}
		}
		
		// Runs for every command id, including ids that no case above handles.
		StatisticsManager.getInstance().
			recordUiCommand(11, item.getCommandId());
	}

	@Override
	public final boolean onContextItemSelected(ContextMenuView menu,
			ContextMenu.ContextMenuInfo menuInfo) {
		if (MxExistsAddonsClientView.hasUpdate(this.clientView,this.clientView.selectedAddon)) 
			new MxMenuInflater(this.clientView.getContext()).
				inflate(R.xml.cm_update_exists_apps, menu);
		else
			new MxMenuInflater(this.clientView.getContext()).
				inflate(R.xml.cm_exists_apps, menu);
		// Without a main view, both the open and the quick-dial entries are dropped; disabled
		// add-ons also lose the quick-dial entry below.
		if (AddonHelper.findMainView(this.clientView.selectedAddon.getId()) == null) {
			menu.removeItem(R.id.exists_app_open);
			menu.removeItem(R.id.addr_function_page_add_quick_dial);
		}
		if (!this.clientView.selectedAddon.isEnabled()) {
			menu.removeItem(R.id.addr_function_page_add_quick_dial);
		}
		return true;
	}
	
}
