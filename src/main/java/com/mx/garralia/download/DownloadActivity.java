/*
 * Runs the downloads screen: a top bar with local and cloud tabs, a bottom tool bar, and a view
 * manager that swaps between the local list, the cloud list and a new-task page. The local list
 * reads a managed cursor over DownloadStatus.CONTENT_URI that createLocalPage opens. Most per-item
 * actions first move that shared cursor to the package-private cursorPosition, which this class
 * only reads, and then read or update that row. Tool bar and menu commands arrive as integer ids
 * in handleCommand. Broadcasts registered in onCreateMxActivity trigger skin changes, badge
 * updates and cloud syncs. refreshState requeries the cursor and recomputes hasActiveTask, which
 * decides whether the pause/resume-all command pauses or resumes.
 */
package com.mx.garralia.download;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.melberio.AccountManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.DownloadProjection;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.cloud.CloudTransferHelper;
import com.mx.garralia.cloud.FileTypes;
import com.mx.garralia.cloud.disk.CloudDiskTransfer;
import com.mx.garralia.net.BrowserUtils;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.tablet.R;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.MenuPopup;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientView;
import com.mx.braretro.MxToolBar;
import com.mx.braretro.SkinManager;
import com.mx.braretro.TaskScheduler;
import com.mx.calnovan.FileUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadActivity extends MxActivity implements ActionReceiver {
	/**
	 * Managed cursor over non-hidden download rows, newest _id first. Many methods move its
	 * position, so no caller can assume it stays where it was left.
	 */
	public Cursor cursor;
	private DownloadsListView listView;
	private CloudDownloadsListView cloudListView;
	private DownloadListAdapter localAdapter;
	MxToolBar toolBar;
	/**
	 * Static map from command id to tool bar button index, filled in setupUI. showLocalPage and
	 * showCloudPage unbox its values, so it must be filled before either runs or the unboxing
	 * throws.
	 */
	private static HashMap buttonIndexMap = null;
	/**
	 * Recomputed by refreshState. It is true when some row has status 192 or 1990 with control 0,
	 * and then the pause/resume-all command pauses instead of resuming.
	 */
	private boolean hasActiveTask = false;
	DownloadNotifier downloadNotifier;
	private boolean newTaskShowing = false;
	/**
	 * Row that the item actions work on. showDeleteDialog, cancelCloudTask, deleteLocalFile,
	 * restartDownload and showRenameDialog move the cursor here first. markVisible, openFile,
	 * saveToCloud and handleItemAction use whatever row the cursor is on.
	 */
	int cursorPosition;
	/**
	 * Column indexes are cached when createLocalPage opens the cursor and stay zero until then.
	 */
	int statusColumn;
	int idColumn;
	private int titleColumn;
	ProgressDialog syncDialog;
	private View localTab;
	private DownloadListClientView cloudPage;

	private DownloadPanelClientView localPage;

	/**
	 * Passing 0 hides the count, but the new-file icon still shows if the cloud_show_new_icon
	 * preference is on.
	 */
	static void clearCloudNewBadge(DownloadActivity activity) {
		activity.updateCloudNewBadge(0);
	}

	// Removes every download in the cursor, optionally deleting the downloaded files too.
	static void removeAllTasks(DownloadActivity activity, Boolean deleteFiles) {
		// An empty cursor skips the loop, yet the media broadcast at the end still goes out when
		// deleteFiles is true.
		if (activity.cursor.moveToFirst()) {
			while (!activity.cursor.isAfterLast()) {
				if (deleteFiles) {
					int id = activity.cursor.getInt(activity.cursor.getColumnIndexOrThrow("_id"));
					String fileName = activity.cursor.getString(activity.cursor.getColumnIndex("_data"));
					String type = activity.cursor.getString(activity.cursor.getColumnIndexOrThrow("type"));
					// Any row with a file path whose type is not exactly "normal", including a
					// null type, also has its transfer cancelled through CloudTransferHelper
					// before the file is removed.
					if (!TextUtils.isEmpty(fileName) && !"normal".equals(type)) {
						CloudTransferHelper.cancelTask(activity.getApplication(),
								ContentUris.withAppendedId(DownloadStatus.CONTENT_URI, id), true);
					}
					if (fileName != null) {
						File file = new File(fileName);
						if (file.exists()) {
							file.delete();
						}
					}
				}
				// The notification is cancelled under the row id, the same integer deleteTask
				// uses.
				int id = activity.cursor.getInt(activity.cursor.getColumnIndex("_id"));
				activity.downloadNotifier.notificationManager.cancel(id);
				activity.getContentResolver().delete(
						ContentUris.withAppendedId(DownloadStatus.CONTENT_URI, id), null, null);
				activity.cursor.moveToNext();
			}
		}
		// A MEDIA_MOUNTED broadcast on the external storage root asks the media scanner to rescan,
		// so deleted files drop out of media listings.
		if (deleteFiles) {
			activity.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED",
					Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		}
	}

	static void access$2300() {
	}

	/**
	 * Removes the row and its notification but leaves the file on disk. The long id is cast to int
	 * for the notification id.
	 */
	final void deleteTask(long id) {
		downloadNotifier.notificationManager.cancel((int) id);
		getContentResolver().delete(ContentUris.withAppendedId(DownloadStatus.CONTENT_URI, id), null, null);
	}

	@Override
	protected void onCreateMxActivity(Bundle savedInstanceState) {
		BroadcastManager.getInstance().register(
				"com.mx.garralia.cloud.storage", this);
		BroadcastManager.getInstance().register(
				"com.mx.garralia.cloud.storage.local", this);
		BroadcastManager.getInstance().register("skin_broadcast",
				this);
		BroadcastManager.getInstance().register(
				"com.mx.garralia.clouddisk.upload.success", this);
	}

	@Override
	public void setTopContentView(View v) {
		// Clears the top container first, so a second call swaps the top view instead of stacking
		// a new one on it.
		this.getTopContentView().removeAllViews();
		this.getTopContentView().addView(v);
	}

	@Override
	public void onMxConfigurationChanged(Configuration newConfig) {
		this.changeSkin();
	}

	@Override
	protected void setupUI() {

		// Order matters. showLocalPage reads toolBar and buttonIndexMap, and refreshState
		// dereferences cursor and localAdapter, which only createLocalPage assigns. So the local
		// page must already be built when refreshState runs.
		RelativeLayout topContent = (RelativeLayout) LayoutInflater.from(
				this.getBaseContext()).inflate(R.layout.download_top_panel,
				null);
		int topHeight = this.getResources().getDimensionPixelSize(
				R.dimen.view_item_height);
		topContent.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, topHeight));

		final View localTab = topContent.findViewById(R.id.download_local);
		final View cloudTab = topContent.findViewById(R.id.download_cloud);

		// The local tab starts pressed because the local page is shown first.
		localTab.setPressed(true);
		this.localTab = localTab;

		localTab.setOnTouchListener(new LocalTabTouchListener(this,
				cloudTab));
		cloudTab.setOnTouchListener(new CloudLoginTouchListener(this,
				localTab));

		setTopContentView(topContent);

		toolBar = (MxToolBar) View.inflate(this, R.layout.mx_tool_bar, null);

		// Because the map is static, later instances reuse it and the puts below overwrite the
		// same keys.
		if (buttonIndexMap == null) {
			buttonIndexMap = new HashMap();
		}

		// 32783: refresh cloud, 32769: back
		if (AppConfig.sourceType.equals("tablet10")) {
			// On tablet10, refresh sits at index 0 and back at index 1. Otherwise the order flips,
			// and the map lets later code find the refresh button in either layout.
			toolBar.addButtonWeighted(32783,
					R.drawable.addr_btn_refresh, this, 0,this.getResources().getDimensionPixelSize(
									R.dimen.tools_bar_btn_width));
			toolBar.addButtonWeighted(32769,
					R.drawable.tb_btn_return, this, 0,this.getResources().getDimensionPixelSize(
									R.dimen.tools_bar_btn_width));
			buttonIndexMap.put(32783,0);
			buttonIndexMap.put(32769, 1);
			// Both branches give the refresh button state 0 while the local tab shows. The else
			// branch writes its index as the literal 1.
			toolBar.setButtonState(((Integer)buttonIndexMap.get(32783)).intValue(), 0);
		} else {
			toolBar.addButtonWeighted(32769,
					R.drawable.tb_btn_return, this, 0,this.getResources().getDimensionPixelSize(
									R.dimen.tools_bar_btn_width));
			toolBar.addButtonWeighted(32783,
					R.drawable.addr_btn_refresh, this, 0,this.getResources().getDimensionPixelSize(
									R.dimen.tools_bar_btn_width));
			buttonIndexMap.put(32769, 0);
			buttonIndexMap.put(32783, 1);
			toolBar.setButtonState(1, 0);
		}

		setBottomContentView(toolBar);
		showLocalPage();
		// Seeds the badge from the stored count of new cloud files, then passes 0 to
		// addNewLocalFileCount, as onStop also does.
		updateCloudNewBadge(CloudTransferHelper.getNewCloudFileCount(this));
		CloudTransferHelper.addNewLocalFileCount(0);
		DownloadUtils.init(this);

		refreshState();
		this.changeSkin();
		// Anonymous users skip the first sync. A signed-in user gets one that shows no progress
		// dialog.
		if (AccountManager.getInstance().isCurrentUserAnonymous() == false) {
			syncCloud(false);
		}
	}

	@Override
	protected void setupWindowSize() {
		// Only tablet10 builds change the window's width, height and offset from dimension
		// resources. Other builds leave the window attributes untouched.
		if (com.mx.garralia.AppConfig.sourceType.equals("tablet10")) {
			WindowManager.LayoutParams lp = this.getWindow().getAttributes();
			lp.width = (int) (this.getResources().getDimension(
					R.dimen.pw_mxactivity_theme_width));
			lp.height = (int) this.getResources().getDimension(
					R.dimen.pw_mxactivity_theme_height);
			lp.x = this.getResources().getDimensionPixelSize(
					R.dimen.pw_mxactivity_theme_x);
			lp.y = this.getResources().getDimensionPixelSize(
					R.dimen.pw_mxactivity_theme_y);
		}

	}

	public void showLocalPage() {

		// Clearing the view manager first keeps one page on screen. The local page is built once,
		// and later calls reuse it, with notifyDataSetInvalidated making the list redraw from the
		// cursor.
		this.getViewManager().clear();
		if (localPage == null) {
			localPage = new DownloadPanelClientView(this, this);
			this.getViewManager().showView(localPage);
		} else {
			this.getViewManager().showView(localPage);
			localAdapter.notifyDataSetInvalidated();
		}
		// localTab is pointed at whichever tab is current; showCloudPage sets it to the cloud tab.
		// So focusTopTab, onStart and onReceiveAction treat it as the current tab, not strictly
		// the local one.
		localTab = this.getTopContentView().findViewById(
				R.id.download_local);
		focusTopTab();
		// The refresh button gets state 0 here and state 1 on the cloud page.
		toolBar.setButtonState(((Integer)buttonIndexMap.get(32783)).intValue(), 0);
	}

	public void focusTopTab() {
		if (localTab != null) {
			localTab.requestFocus();
			localTab.setPressed(true);
		}
	}

	/**
	 * A cancelable progress dialog is kept in syncDialog when asked for. The sync itself runs as a
	 * FileSyncTask through TaskScheduler, which also receives showDialog and a callback bound to
	 * this activity.
	 */
	private void syncCloud(boolean showDialog) {
		if (showDialog) {
			syncDialog = ProgressDialog.show(this, null,
					getString(R.string.download_sync_cloud), true, true);
		}

		CloudSyncCallback callback = new CloudSyncCallback(this);

		FileSyncTask task = new FileSyncTask(this, callback, showDialog);
		TaskScheduler.getInstance().execute(task);

	}

	public void showCloudPage() {
		// Lists what CloudDiskTransfer holds at call time. The refresh command calls this right
		// after starting syncCloud, so the page shows the list from that moment.
		ArrayList files = new ArrayList();

		String log = "get cloud files ret="
				+ CloudDiskTransfer.getInstance().getFileList(files);

		this.getViewManager().clear();
		if (this.cloudPage == null) {
			cloudPage = new DownloadListClientView(this, this, files);
			this.getViewManager().showView(cloudPage);
		} else {
			// Repeat visits hand the new list to the existing adapter, which relies on
			// createCloudPage having set cloudListView.
			this.getViewManager().showView(cloudPage);
			((DownloadsAdapter)this.cloudListView.getAdapter()).setItems(files);
		}
		// From here localTab holds the cloud tab view; onReceiveAction compares against it to tell
		// which tab is showing.
		this.localTab = this.getTopContentView().findViewById(
				R.id.download_cloud);
		focusTopTab();
		toolBar.setButtonState(((Integer)buttonIndexMap.get(32783)).intValue(), 1);
	}

	/**
	 * When the cloud_show_new_icon preference is on, which is its default, only the icon shows and
	 * the count is ignored. When it is off, the number view appears only for a count above zero,
	 * so 0 or a negative count hides it.
	 */
	final void updateCloudNewBadge(int newFileCount) {
		TextView newNum = (TextView) this.getTopContentView().findViewById(
				R.id.download_cloud_new_num);
		ImageView newIcon = (ImageView) this.getTopContentView().findViewById(
				R.id.download_cloud_new_icon);
		BrowserPreferences bp = BrowserPreferences.getInstance();
		if (bp.getBoolean("cloud_show_new_icon", true)) {
			newNum.setVisibility(View.GONE);
			newIcon.setVisibility(View.VISIBLE);
		} else {
			newIcon.setVisibility(View.GONE);
			if (newFileCount <= 0) {
				newNum.setVisibility(View.GONE);
			} else {
				newNum.setText("");
				newNum.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Builds the local list page and opens the cursor behind it. managedQuery ties the cursor to
	 * this activity's lifecycle.
	 */
	public ViewGroup createLocalPage() {
		LinearLayout listPage = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.browser_downloads_page, null);
		listView = (DownloadsListView) listPage
				.findViewById(R.id.downloader_list);

		TextView emptyTextView = (TextView) listPage
				.findViewById(R.id.downloader_empty);
		listView.setEmptyView(emptyTextView);
		listView.setActivity(this);

		// The filter keeps rows whose visibility is NULL as well as those not equal to '2'. A bare
		// <> test would drop NULL rows, because SQL comparisons with NULL are never true.
		cursor = managedQuery(DownloadStatus.CONTENT_URI,
				DownloadProjection.DOWNLOADS_PROJECTION,
				"visibility IS NULL OR visibility <> '2'", null,
				"_id desc");

		// If the query returns null, the column indexes, adapter and list listeners all stay
		// unset.
		if (cursor != null) {
			statusColumn = cursor.getColumnIndexOrThrow("status");
			idColumn = cursor.getColumnIndexOrThrow("_id");
			titleColumn = cursor.getColumnIndexOrThrow("title");

			localAdapter = new DownloadListAdapter(this, cursor);
			listView.setAdapter(localAdapter);
			listView.setOnCreateContextMenuListener(this);
			listView.setOnItemClickListener(new ListItemClickListener(this));

			// When the launching intent carries a download row URI, its trailing id is looked up
			// and the list scrolls to that row. findPositionById may also pop an error dialog for
			// that row.
			Intent intent = getIntent();
			if (intent != null && intent.getData() != null) {
				int pos = findPositionById(ContentUris.parseId(intent.getData()));
				if (pos >= 0) {
					listView.setSelection(pos);
				}
			}
		}
		return listPage;
	}

	@SuppressWarnings("unchecked")
	public View createCloudPage(ArrayList files) {
		LinearLayout listPage = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.browser_downloads_cloud_page, null);

		cloudListView = (CloudDownloadsListView) listPage
				.findViewById(R.id.downloader_cloud_list);
		cloudListView.setActivity(this);
		TextView emptyTextView = (TextView) listPage
				.findViewById(R.id.downloader_cloud_empty);
		cloudListView.setEmptyView(emptyTextView);
		DownloadsAdapter adapter = new DownloadsAdapter(this, files);
		cloudListView.setAdapter(adapter);
		return listPage;
	}

	/**
	 * Scans the cursor in order and returns the matching row's position or -1, leaving the cursor
	 * on the match or past the last row. With ids 9, 7, 4 in that order, id 7 gives position 1.
	 */
	final int findPositionById(long id) {
		int pos = -1;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			if (id == cursor.getLong(idColumn)) {
				pos = cursor.getPosition();
				break;
			}
			cursor.moveToNext();
		}

		// Not being past the last row means a match was found, so only the matched row is checked.
		// An empty cursor also counts as past the last row, so nothing is checked.
		if (!cursor.isAfterLast()) {
			int status = cursor.getInt(statusColumn);
			if (DownloadStatus.isStatusError(status)) {
				// Status 492 gets its own dialog with a retry button wired to
				// DeleteConfirmListener for this id. Any other error status shows the message that
				// DownloadListAdapter.getErrorStringRes picks.
				if (status == 492) {
					String title = cursor.getString(titleColumn);
					// A null or empty title falls back to the generic unknown-filename string in
					// the message.
					if (title == null || title.length() == 0)
						title = this.getString(R.string.download_unknown_filename);
					String msg = this.getString(
							R.string.download_file_error_dlg_msg, title);

					new AlertDialog.Builder(this)
							.setTitle(R.string.download_file_error_dlg_title)
							.setIcon(android.R.drawable.ic_popup_disk_full)
							.setMessage(msg)
							.setPositiveButton(R.string.ok, null)
							.setNegativeButton(R.string.retry,
									new DeleteConfirmListener(this, id))
							.show();
				} else {
					new AlertDialog.Builder(this)
							.setTitle(R.string.download_failed_generic_dlg_title)
							.setIcon(R.drawable.ic_dialog_browser_security_bad)
							.setMessage(
									DownloadListAdapter.getErrorStringRes(status))
							.setPositiveButton(R.string.ok, null).show();
				}
			}
		}
		return pos;
	}

	@Override
	protected void initMainMenu(MenuPopup menu) {
		// The menu item's id, 32772, reaches handleCommand and opens the new-task page.
		menu.addItem(getString(R.string.downloader_new_task), null, 32772);
	}

	@Override
	public boolean handleCommand(int id, View sender) {
		switch (id) {
		case 32769: // back
			goBackOrFinish();
			break;
		case 32770: // clear all
			showClearDialog();
			break;
		case 32811: // open file
			openFile();
			break;
		case 32771: // pause or resume all
			// hasActiveTask is only as fresh as the last refreshState call, made from setupUI,
			// goBackOrFinish or refreshOnResume.
			if (hasActiveTask) {
				CloudTransferHelper.pauseAllTasks(this, true);
			} else {
				CloudTransferHelper.resumeAllTasks(this, true);
			}
			break;
		case 32772: { // new task
			// Shows the new-task page, then binds its buttons back to this handler as 32779 for
			// cancel and 32780 for confirm. The findViewById calls need the page already on
			// screen.
			NewTaskClientView addTaskPage = new NewTaskClientView(this, this, this);
			this.getViewManager().showView(addTaskPage);
			bindClickEvent(R.id.downloader_new_task_cancel,
					this.findViewById(R.id.downloader_new_task_cancel),
					32779, this);
			bindClickEvent(R.id.downloader_new_task_confirm,
					this.findViewById(R.id.downloader_new_task_confirm),
					32780, this);
			newTaskShowing = true;
		}
			break;
		case 32780: { // new task confirmed
			newTaskShowing = false;
			String url = ((EditText) this
					.findViewById(R.id.downloader_url_edit)).getText()
					.toString();
			if (url.length() > 7 && URLUtil.isNetworkUrl(url)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden while the edit text is still attached and has a window
				// token, before the page is popped.
				imm.hideSoftInputFromWindow(((EditText) this
						.findViewById(R.id.downloader_url_edit))
						.getWindowToken(), 0);
				String tip;
				// The new-task page is popped, and refreshState has run, before the download
				// starts.
				goBackOrFinish();
				// A failure to create or start UrlDownloadTask is only printed, and the user sees
				// no message.
				try {
					UrlDownloadTask ud = new UrlDownloadTask(this, url);
					ud.start();
				} catch (Exception e) {
					tip = "url=" + url;
					e.printStackTrace();
				}
			} else {
				Toast.makeText(
						this,
						this.getResources().getString(
								R.string.downloader_bad_url), Toast.LENGTH_SHORT)
						.show();
			}
		}
			break;
		case 32779: // new task canceled
			newTaskShowing = false;
			goBackOrFinish();
			break;

		case 32783: // refresh cloud
			// Starts a sync with the progress dialog and switches to the cloud tab at once,
			// without waiting for the sync.
			syncCloud(true);
			showCloudPage();
			break;
		default:
		}

		return false;
	}

	/**
	 * Pops the current client view if it has history; otherwise it closes the activity. Either way
	 * it clears newTaskShowing and calls refreshState, so the cursor and adapter must already
	 * exist.
	 */
	private void goBackOrFinish() {
		if (((MxClientView) this.getViewManager().getCurrentView())
				.canGoBack()) {
			((MxClientView) this.getViewManager().getCurrentView())
					.goBack();
		} else {
			finish();
		}
		newTaskShowing = false;
		refreshState();
	}

	/**
	 * The box starts checked, so by default deleting a task also deletes its file. The box is
	 * handed to DeleteTaskListener for the OK button.
	 */
	public void showDeleteDialog() {
		cursor.moveToPosition(cursorPosition);
		CheckBox checkBox = new CheckBox(this);
		checkBox.setText(R.string.download_delete_file);
		checkBox.setChecked(true);
		checkBox.setWidth(260);

		new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon)
				.setTitle(R.string.downloader_dialog_title)
				.setView(checkBox)
				.setPositiveButton(R.string.ok,
						new DeleteTaskListener(this, checkBox))
				.setNegativeButton(R.string.cancel,
						new EmptyClickListener(this)).create().show();
	}

	/**
	 * Cancels the transfer for the row at cursorPosition, passing false where removeAllTasks
	 * passes true.
	 */
	public void cancelCloudTask() {
		cursor.moveToPosition(cursorPosition);
		int cursorId = cursor
				.getInt(cursor.getColumnIndex("_id"));

		Uri baseUri = DownloadStatus.CONTENT_URI;
		Uri uri = ContentUris.withAppendedId(baseUri, cursorId);

		CloudTransferHelper.cancelTask(this, uri, false);
	}

	/**
	 * Deletes only the file and keeps the row. A null _data value or a missing file is skipped
	 * without notice.
	 */
	final void deleteLocalFile() {
		cursor.moveToPosition(cursorPosition);
		String fileName = cursor.getString(cursor
				.getColumnIndex("_data"));
		if (fileName != null) {
			File file = new File(fileName);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * Works on the cursor's current row, not cursorPosition. An empty path and a path to a missing
	 * file both show the same not-exists toast.
	 */
	public void openFile() {
		int colIndex = cursor
				.getColumnIndexOrThrow("_data");
		String filePath = cursor.getString(colIndex);
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.exists()) {
				// A .murl file is read as JSON: its url value opens in MxBrowserActivity and this
				// activity finishes. Malformed JSON is only printed.
				if (filePath.toLowerCase().endsWith(".murl")) {
					try {
						String data = FileUtil.readFileText(filePath);
						JSONObject json =new JSONObject(data);
						String url =json.getString("url");
						Intent intent = new Intent("com.mx.garralia.OPEN_CURRENT");
						intent.setClass(this, MxBrowserActivity.class);
						intent.setData(Uri.parse(url));
						intent.putExtra("appid", "com.mx.garralia.local");
						startActivity(intent);
						this.finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					int mimeIndex = cursor
							.getColumnIndexOrThrow("mimetype");
					String mimeType = cursor.getString(mimeIndex);
					// A bare path has no scheme and is wrapped as a file URI. A string that
					// already has a scheme is used as it is.
					Uri path = Uri.parse(filePath);
					if (path.getScheme() == null) {
						path = Uri.fromFile(new File(filePath));
					}
					Intent activityIntent = new Intent(Intent.ACTION_VIEW);
					activityIntent.setDataAndType(path, mimeType);
					activityIntent.putExtra("appid",
							"com.mx.garralia.local");
					activityIntent
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// text/html is sent to MxBrowserActivity directly. Other types go to any app
					// that handles ACTION_VIEW for them, and if none does, an alert says so.
					if (mimeType != null && mimeType.equals("text/html")) {
						activityIntent.setClass(this.getApplicationContext(),
								MxBrowserActivity.class);
					}
					try {
						startActivity(activityIntent);
					} catch (ActivityNotFoundException ex) {
						new AlertDialog.Builder(this)
								.setTitle(R.string.download_open_file)
								.setIcon(
										R.drawable.download_state_failed)
								.setMessage(R.string.download_no_application)
								.setPositiveButton(R.string.ok, null).show();
					}
				}
			} else {
				Toast.makeText(this,
						R.string.download_open_file_not_exists, Toast.LENGTH_LONG)
						.show();
			}
		} else {
			Toast.makeText(this, R.string.download_open_file_not_exists, Toast.LENGTH_LONG)
					.show();
		}

	}

	/**
	 * Uses the cursor's current row. A successful or completed row whose visibility is 1 or 3 gets
	 * visibility 0, and every other row is left as it is.
	 */
	public void markVisible() {
		int status = cursor.getInt(statusColumn);

		int visibilityColumnIndex = cursor
				.getColumnIndexOrThrow("visibility");

		int visibility = cursor.getInt(visibilityColumnIndex);
		if ((DownloadStatus.isStatusSuccess(status) || DownloadStatus.isStatusCompleted(status))
				&& (visibility == 1 || visibility == 3)) {
			ContentValues values = new ContentValues();
			values.put("visibility", 0);

			Uri downloadsUri = DownloadStatus.CONTENT_URI;
			getContentResolver().update(
					ContentUris.withAppendedId(downloadsUri,
							cursor.getLong(idColumn)), values, null, null);
		}
	}

	/**
	 * Deletes the partial file, then resets the row's byte count, status, control, operation and
	 * visibility so the download starts again from zero.
	 */
	final void restartDownload() {
		cursor.moveToPosition(cursorPosition);
		this.deleteLocalFile();
		String type = cursor.getString(cursor
				.getColumnIndexOrThrow("type"));
		// Local types are also rewritten to type "normal". Other types keep their type and are
		// resumed through CloudTransferHelper after the reset.
		if (DownloadStatus.isLocalType(type)) {
			ContentValues values = new ContentValues();
			values.put("current_bytes", 0);
			values.put("status", 190);
			values.put("control", 0);
			values.put("type",
					"normal");
			values.put("operation",
					0);
			values.put("visibility",
					1);

			Uri downloadsUri = DownloadStatus.CONTENT_URI;
			getContentResolver().update(
					ContentUris.withAppendedId(downloadsUri,
							cursor.getInt(idColumn)), values, null, null);
		} else {
			int cursorId = cursor.getInt(cursor
					.getColumnIndexOrThrow("_id"));

			ContentValues values = new ContentValues();
			values.put("current_bytes", 0);
			values.put("status", 190);
			values.put("control", 0);
			values.put("operation",
					0);
			values.put("visibility",
					1);

			Uri downloadsUri = DownloadStatus.CONTENT_URI;
			getContentResolver().update(
					ContentUris.withAppendedId(downloadsUri,
							cursor.getInt(idColumn)), values, null, null);

			Uri baseUri = DownloadStatus.CONTENT_URI;
			Uri uri = ContentUris.withAppendedId(baseUri, cursorId);
			CloudTransferHelper.resumeTask(this, uri, true);
		}
	}

	/**
	 * Anonymous users get a login prompt instead of an upload. For signed-in users the current row
	 * is uploaded, and the returned file type code goes to FileTypes to decide whether to show an
	 * error.
	 */
	final void saveToCloud() {

		if (AccountManager.getInstance().isCurrentUserAnonymous()) {
			CloudTransferHelper
					.showSyncPromptDialog(
							this,
							R.string.cloud_disk_save_login_title,
							R.string.cloud_disk_save_login_prompt);
		} else {
			int index = cursor
					.getColumnIndexOrThrow("_id");
			int id = cursor.getInt(index);
			Uri baseUri = DownloadStatus.CONTENT_URI;
			Uri uri = ContentUris.withAppendedId(baseUri, id);
			int fileType = CloudTransferHelper.uploadFileToCloudDisk(this, uri);
			FileTypes.showErrorIfUnavailable(this.getApplicationContext(), fileType);
		}
	}

	/**
	 * Only empty, normal, normal_disk and normal_push types are toggled; any other type does
	 * nothing here. The row's id, control, range support and file path go to
	 * DownloadUtils.toggleTask.
	 */
	final void handleItemAction() {
		String type = cursor.getString(cursor
				.getColumnIndexOrThrow("type"));
		if (TextUtils.isEmpty(type) || type.equals("normal")
				|| type.equals("normal_disk")
				|| type.equals("normal_push")) {
			int id = cursor.getInt(cursor
					.getColumnIndexOrThrow("_id"));
			int control = cursor.getInt(cursor
					.getColumnIndexOrThrow("control"));
			int status = cursor.getInt(cursor
					.getColumnIndexOrThrow("status"));
			int range = cursor
					.getInt(cursor
							.getColumnIndexOrThrow("supportrange"));
			String filename = cursor.getString(cursor
					.getColumnIndexOrThrow("_data"));
			DownloadUtils.toggleTask(this.getBaseContext(), id, control, range,
					filename);
		}

	}

	/**
	 * These accessors move the shared cursor to position and leave it there. That is why the item
	 * actions move back to cursorPosition before reading.
	 */
	public int getIdAt(int position) {
		cursor.moveToPosition(position);
		return cursor.getInt(idColumn);
	}

	public int getStatusAt(int position) {
		cursor.moveToPosition(position);
		return cursor.getInt(cursor.getColumnIndex("status"));
	}

	public String getTypeAt(int position) {
		cursor.moveToPosition(position);
		return cursor.getString(cursor.getColumnIndex("type"));
	}

	public int getControlAt(int position) {
		cursor.moveToPosition(position);
		return cursor.getInt(cursor.getColumnIndex("control"));
	}

	/**
	 * Requeries so the list and the scan below see current rows. The scan stops at the first row
	 * with status 192 or 1990 whose control is 0.
	 */
	private void refreshState() {
		hasActiveTask = false;

		cursor.requery();
		localAdapter.notifyDataSetChanged();
		if (cursor != null && cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				if ((192 == status || 1990 == status)
						&& cursor.getInt(cursor.getColumnIndex("control")) == 0) {
					hasActiveTask = true;
					break;
				}
				if (193 == status || 1991 == status) {
					cursor.getInt(cursor.getColumnIndex("control"));
				}
				cursor.moveToNext();
			}
		}

		// downloadNotifier is first assigned here, so deleteTask and removeAllTasks depend on
		// refreshState having run.
		downloadNotifier = DownloadNotifier.getInstance(this);

	}

	/**
	 * Returns at once on an empty list. Unlike single delete, the delete-files box starts
	 * unchecked, so clearing all keeps files unless the user ticks it.
	 */
	final void showClearDialog() {
		if (cursor.getCount() == 0)
			return;

		CheckBox checkBox = new CheckBox(this);
		checkBox.setText(R.string.download_delete_file);
		checkBox.setChecked(false);
		checkBox.setWidth(260);
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon)
				.setTitle(R.string.downloader_btn_bottom_button)
				.setView(checkBox)
				.setPositiveButton(R.string.ok,
						new ClearConfirmListener(this, checkBox))
				.setNegativeButton(R.string.cancel,
						new CancelClickListener(this)).create().show();
	}

	/**
	 * Skips the refresh while the base class marks the activity as paused.
	 */
	public void refreshOnResume() {
		if (!this.mActivityInPause) {
			refreshState();
		}
	}

	/**
	 * Does network I/O synchronously, so a caller on the UI thread blocks. It copies selected
	 * response headers, normalizes the content type and hands everything to
	 * DownloadHelper.startDownload.
	 */
	public void downloadUrl(String url) {

		String contentDisposition = null;
		String contentEncoding = null;
		String rawContentType = null;
		String transferEncoding = null;
		String userAgent = null;
		long contentLength = 0;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setRequestProperty("User-Agent", "Maxthon");
			// A response code of 400 or more ends the method with no download. A thrown exception
			// instead falls through and starts the download with whatever headers were read so
			// far, possibly none.
			if (conn.getResponseCode() >= 400) {
				return;
			}

			// HttpURLConnection uses header index 0 for the status line, so the scan starts at 1
			// and ends at the first null key.
			int idx = 1;
			while (true) {
				String key = conn.getHeaderFieldKey(idx);
				if (key == null)
					break;
				if (key.equalsIgnoreCase("content-length")) {
					// Integer.parseInt throws on a non-number or a value above Integer.MAX_VALUE.
					// The catch below takes it, contentLength stays 0, and later headers go
					// unread.
					contentLength = Integer.parseInt(conn.getHeaderField(key));
				} else if (key.equalsIgnoreCase("content-type")) {
					rawContentType = conn.getHeaderField(key);
				} else if (key.equalsIgnoreCase("content-disposition")) {
					contentDisposition = conn.getHeaderField(key);
				} else if (key.equalsIgnoreCase("user-agent")) {
					userAgent = conn.getHeaderField(key);
				} else if (key.equalsIgnoreCase("content-encoding")) {
					contentEncoding = conn.getHeaderField(key);
				} else if (key.equalsIgnoreCase("transfer-encoding")) {
					transferEncoding = conn.getHeaderField(key);
				}
				idx++;
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		String contentType = null;

		if (rawContentType != null) {
			// normalize the content type reported by the server
			String new_t = DownloadHelper.remapMimeType(url, rawContentType);

			// A generic text/plain or octet-stream type is replaced by the type DownloadHelper
			// derives from the URL, when it derives one.
			if (new_t.equals("text/plain")
					|| new_t.equals("application/octet-stream")) {
				String ext = DownloadHelper.getMimeTypeFromUrl(url);
				if (ext != null) {
					contentType = ext;
				} else {
					contentType = new_t;
				}
			} else if (new_t.equals("text/vnd.wap.wml")) {
				contentType = "text/plain";
			} else if (new_t.equals("application/vnd.wap.xhtml+xml")) {
				contentType = "application/xhtml+xml";
			} else {
				contentType = new_t;

			}
		} else {
			// With no Content-Type header, including after a failed request, the type is guessed
			// from the URL alone.
			contentType = DownloadHelper.guessMimeType(url, null);
		}
		DownloadHelper.startDownload(this, url, userAgent,
				contentDisposition, contentType, contentLength);
	}

	/**
	 * Checks that the file exists first. If it does, the folder keeps its trailing separator, so
	 * /mnt/x/a.zip gives /mnt/x/. The dialog starts with the row's title, not the name on disk.
	 */
	public void showRenameDialog() {
		cursor.moveToPosition(cursorPosition);
		String fileName = cursor.getString(cursor
				.getColumnIndex("_data"));

		if (!FileUtil.exists2(fileName)) {
			Toast.makeText(this, R.string.download_open_file_not_exists,
					Toast.LENGTH_SHORT).show();
		} else {

			int index = fileName.lastIndexOf(File.separator);
			String folder = fileName.substring(0, index + 1);
			String name = cursor.getString(cursor
					.getColumnIndex("title"));

			View view = LayoutInflater.from(this).inflate(
					R.layout.download_rename_dialog, null);
			EditText rename = (EditText) view
					.findViewById(R.id.download_rename);
			rename.setText(name);

			new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon)
					.setTitle(R.string.download_menu_rename)
					.setView(view)
					.setPositiveButton(
							R.string.ok,
							new RenameFileClickListener(this, rename, folder,
									fileName))
					.setNegativeButton(R.string.cancel,
							new RenameCancelListener(this)).create().show();
		}
	}

	/**
	 * Returns File.renameTo's result. false stands for every kind of failure, with no reason
	 * given.
	 */
	public static boolean renameFile(String oldPath, String newPath) {
		File fromFile = new File(oldPath);
		File toFile = new File(newPath);
		return fromFile.renameTo(toFile);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Restores the pressed look on whichever tab localTab points at.
		if (localTab != null) {
			localTab.setPressed(true);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		CloudTransferHelper.addNewLocalFileCount(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// Coming back from another activity puts focus back on the current tab.
		focusTopTab();
	}

	@Override
	protected void changeSkin() {
		super.changeSkin();
		// When favouriteMenu is set, a fixed night background from the app's own resources is
		// used. Otherwise the list background comes through SkinManager, so the current skin
		// applies.
		if (BrowserPreferences.getInstance().favouriteMenu) {
			BrowserUtils.setBackground(getResources(), R.drawable.list_bg_night,
					getMainFrame().findViewById(R.id.main_content));
		} else {

			BrowserUtils.setBackground(SkinManager.getInstance().getResources(),
					SkinManager.getInstance().getDrawableId(R.drawable.list_bg),
					getMainFrame().findViewById(R.id.main_content));
		}
	}

	@Override
	public void onReceiveAction(Context context, Intent intent) {
		String action = intent.getAction();
		String log = "action=" + action;
		if ("skin_broadcast".equals(action)) {
			this.changeSkin();
		} else if ("com.mx.garralia.clouddisk.upload.success".equals(action)) {
			View cloudTab = this.getTopContentView().findViewById(
					R.id.download_cloud);
			// After an upload, the badge is refreshed only when the cloud tab is not the current
			// one, with localTab serving as the current-tab marker.
			if (localTab != cloudTab) {
				this.updateCloudNewBadge(CloudTransferHelper
						.getNewCloudFileCount(this));
			}
		} else if ("com.mx.garralia.cloud.storage".equals(action)) {
			// The plain storage action runs a silent sync. The local variant also clears the badge
			// and switches to the cloud page.
			syncCloud(false);
		} else if ("com.mx.garralia.cloud.storage.local".equals(action)) {
			syncCloud(false);
			updateCloudNewBadge(0);
			showCloudPage();
		}
	}
}
