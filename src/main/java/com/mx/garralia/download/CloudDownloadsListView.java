/*
 * Lists cloud files with a context menu. Rows are FileEntry objects, and the menu offers one
 * delete command. Confirming it leads to deleteCloudFile, which starts a nonblocking delete and
 * shows a progress dialog while DeleteCloudFileCallback waits for the result. Every step that
 * shows a dialog or toast uses the shared activity field. It must be set, through the
 * DownloadActivity constructor or setActivity, before menus or deletion run.
 */
package com.mx.garralia.download;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mx.garralia.cloud.disk.CloudDiskTransfer;
import com.mx.garralia.cloud.filesync.FileEntry;
import com.mx.garralia.tablet.R;
import com.mx.braretro.MenuItem;
import com.mx.braretro.ContextMenuView;
import com.mx.braretro.MxListView;
import com.mx.braretro.MxMenuItemImpl;

public class CloudDownloadsListView extends MxListView {
    /**
     * Host activity. The XML constructor leaves it null until setActivity is called.
     */
    DownloadActivity activity;

    // Shows a progress dialog while the cloud file is deleted; the callback reports the result.
    static void deleteCloudFile(final CloudDownloadsListView view, final FileEntry entry) {
        String title = view.getContext().getString(R.string.download_delete_cloud_file);
        String message = view.getContext().getString(R.string.download_deleting);
        // Indeterminate and not cancelable, so the user cannot dismiss it during the delete. The
        // same dialog is handed to the callback below.
        ProgressDialog dialog = ProgressDialog.show(view.activity, title, message, true, false);
        DeleteCloudFileCallback callback = new DeleteCloudFileCallback(view, dialog);
        // -39: the file is busy with another task
        if (CloudDiskTransfer.getInstance().deleteFileNonblock(entry.path, callback, view) == -39) {
            // On this return the dialog is closed here and a toast explains why. For any other
            // return the dialog stays up and is left to the callback.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            Toast.makeText(view.activity, R.string.downloader_delete_file_fail_same_task_prompt,
                    Toast.LENGTH_SHORT).show();
        }
    }

    public CloudDownloadsListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public CloudDownloadsListView(final DownloadActivity a) {
        super(a);
        activity = a;
        setupView();
    }

    public final void setActivity(final DownloadActivity a) {
        activity = a;
    }

    private void setupView() {
        setCacheColorHint(0);
        setDividerHeight(0);
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Weight 1.0 with full width lets the list take the remaining height of a vertical
        // LinearLayout parent.
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

        setOnItemClickListener(new CloudItemClickListener(this));
    }

    @Override
    public void onMxMenuItemClick(final MenuItem item, final ContextMenu.ContextMenuInfo menuInfo) {
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The row under the context menu gives the FileEntry that the command acts on.
        final FileEntry fileEntry = (FileEntry) getAdapter().getItem(info.position);

        switch (item.getCommandId()) {
        case 32776:
            // Deletion begins only after the user confirms; cancel goes to CancelDeleteListener
            // instead.
            new AlertDialog.Builder(getContext()).setIcon(R.drawable.icon)
                    .setTitle(R.string.download_delete_cloud_file).setPositiveButton(R.string.ok,
                            new ConfirmDeleteListener(this, fileEntry)).setNegativeButton(R.string.cancel,
                            new CancelDeleteListener(this)).create().show();
            break;
        default:
            break;
        }
    }


    @Override
    public boolean onCreateMxContextMenu(final ContextMenuView view, final View hoverView,
            final ContextMenu.ContextMenuInfo menuInfo) {
        // Each row is {icon, command id, label}; update below takes them in label, icon, id order.
        int[][] menuItems = {
                { R.drawable.c_menu_delete, 32776, R.string.download_menu_clear },
        };

        for (int i = 0; i < menuItems.length; i++) {
            MenuItem item = view.createItem();
            view.addMenuItem(((MxMenuItemImpl) item).update(menuItems[i][2], menuItems[i][0], menuItems[i][1]));
        }
        return true;
    }
}
