/*
 * Shows the browsing history stored in the user database as a list, with bookmark and folder icons
 * drawn from the current skin. The constructor registers for skin broadcasts, inflates the layout,
 * wires the menu and click listeners, and fills the adapter before attaching it. reload, called on
 * activation and on resume, swaps in a fresh cursor and reapplies the skin. Icon constant states
 * are held by weak references and rebuilt when collected or when a skin broadcast arrives. destory
 * closes the cursor and unregisters the receiver.
 */
package com.mx.garralia.clientviews;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.mx.garralia.BrowserDatabaseHelper;
import com.mx.garralia.BrowserTabCallback;
import com.mx.garralia.DownloadProjection;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.bookmark.BookmarkActivity;
import com.mx.garralia.net.BrowserUtils;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.statistics.PageViewTracker;
import com.mx.garralia.tablet.R;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxListView;
import com.mx.braretro.SkinManager;

import java.lang.ref.WeakReference;

public class MxHistoryClientView extends MxBrowserClientView implements ActionReceiver {
	HistoryAdapter adapter = null;
	private MxListView listView;

	private Context context = null;

	/**
	 * Weak references let the skin's constant states be collected, and the getters rebuild them on
	 * demand.
	 */
	WeakReference bookmarkIconRef;
	WeakReference folderIconRef;
	int itemCount = 0;

	public MxHistoryClientView(MxActivity activity, BrowserTabCallback callback) {
		super(activity, callback);

		BroadcastManager.getInstance().register("skin_broadcast", this);
		context = activity;

		View.inflate(activity, R.layout.history_list, this);

		applySkin();
		listView = (MxListView) findViewById(R.id.history_list);
		listView.setEmptyView(findViewById(R.id.history_empty));
		listView.setContextMenuListener(new HistoryContextMenuListener(this));
		listView.setOnItemClickListener(new HistoryItemClickListener(this));

		bookmarkIconRef = new WeakReference(SkinManager.getInstance().getCachedDrawable(R.drawable.bm_bookmark_bg)
				.getConstantState());
		folderIconRef = new WeakReference(SkinManager.getInstance().getCachedDrawable(R.drawable.history_folder_bg)
				.getConstantState());
		// The adapter must exist before loadHistory, which reads its current cursor, and the list
		// gets the adapter only once it holds data.
		adapter = new HistoryAdapter(this);
		loadHistory();
		listView.setAdapter(adapter);
		PageViewTracker.init();
		PageViewTracker.trackPage("view://history");
	}

	// The cached constant state is rebuilt from the skin once it has been collected.
	Drawable getBookmarkDrawable() {
		// newDrawable gives every caller its own drawable sharing the cached state, so each row
		// gets a separate instance.
		Drawable.ConstantState state = null;
		if (bookmarkIconRef != null)
			state = (Drawable.ConstantState) bookmarkIconRef.get();
		if (state == null)
		{
			state = SkinManager.getInstance().getCachedDrawable(R.drawable.bm_bookmark_bg).getConstantState();
			bookmarkIconRef = new WeakReference(state);
		}
		return state.newDrawable();
	}

	/**
	 * Same pattern as getBookmarkDrawable, applied to the folder icon.
	 */
	Drawable getFolderDrawable() {
		Drawable.ConstantState state = null;
		if (folderIconRef != null)
			state = (Drawable.ConstantState) folderIconRef.get();
		if (state == null)
		{
			state = SkinManager.getInstance().getCachedDrawable(R.drawable.history_folder_bg).getConstantState();
			folderIconRef = new WeakReference(state);
		}
		return state.newDrawable();
	}

	@Override
	public String getTitle() {
		return getActivity().getResources().getString(R.string.view_title_history);
	}

	/**
	 * History is loaded in the constructor and by reload, so the url is ignored.
	 */
	@Override
	protected void doLoadUrl(String url) {

	}

	private void applySkin() {
		// With favouriteMenu set, the night background from the app's own resources is used;
		// otherwise the skin's list background is used.
		if (BrowserPreferences.getInstance().favouriteMenu)
			BrowserUtils.applyBackground(this.getResources(), R.drawable.list_bg_night, this);
		else
			BrowserUtils.applyBackground(SkinManager.getInstance().getSkinResources(), SkinManager.getInstance()
					.getDrawable(R.drawable.list_bg), this);
	}

	private void loadHistory() {
		SQLiteDatabase mDatabase = BrowserDatabaseHelper.getInstance().getUserDatabase();
		// Rows with bit 2 of status set come first, and each group is ordered newest visit first.
		// For example, a row with status 3 visited long ago sorts above a status 1 row visited
		// today.
		Cursor newcursor = mDatabase.query("history", DownloadProjection.HISTORY_PROJECTION, null,
				null, null, null, "(status&2) DESC, last_visit DESC");
		// The old cursor is closed only after the adapter holds the new one, so the adapter is
		// never left on a closed cursor.
		Cursor oldCursor = adapter.getCursor();
		adapter.setCursor(newcursor);
		if (oldCursor != null)
		{
			if (!oldCursor.isClosed()) oldCursor.close();
		}
	}

	@Override
	public void afterActive() {
		super.afterActive();
		reload();
	}

	@Override
	protected void updateBottomToolbarStatus() {
		super.updateBottomToolbarStatus();

	}

	@Override
	public void reload() {
		loadHistory();
		adapter.notifyDataSetInvalidated();
		applySkin();
		// The page view is tracked again on every reload, not only at construction.
		PageViewTracker.init();
		PageViewTracker.trackPage("view://history");
	}

	@Override
	public void destory() {
		// Closes the current cursor and clears the list, then stops skin broadcasts from reaching
		// this view.
		Cursor cursor = adapter.getCursor();
		if (cursor != null) cursor.close();
		listView.clear();
		BroadcastManager.getInstance().unregister(this);

	}

	@Override
	public boolean handleCommand(int commandId, View v) {
		// The clean command only asks for confirmation here; HistoryClearDialogListener acts when
		// the positive button is pressed.
		if (commandId == R.drawable.tb_btn_clean)
		{
			new AlertDialog.Builder(getContext()).setTitle(R.string.history_delete_dialog_title).setIcon(R.drawable.icon)
					.setMessage(R.string.history_delete_dialog_content)
					.setPositiveButton(R.string.ok, new HistoryClearDialogListener(this))
					.setNegativeButton(R.string.cancel, null).create().show();
		}
		else if (commandId == 32770)
		{ // 转到书签面板
			Intent intent = new Intent(this.context, BookmarkActivity.class);
			this.context.startActivity(intent);
		}
		// Returns false for every command, handled or not.
		return false;
	}

	@Override
	public void onResume() {
		// Resuming reloads the history and the skin, as activation does.
		reload();
	}

	@Override
	public void onReceiveAction(Context context, Intent intent) {
		// Only the skin broadcast is handled. New weak references are taken from the new skin so
		// later rows use its icons, and the background is reapplied.
		if (intent.getAction().equals("skin_broadcast"))
		{
			bookmarkIconRef = new WeakReference(SkinManager.getInstance().getCachedDrawable(R.drawable.bm_bookmark_bg)
					.getConstantState());
			folderIconRef = new WeakReference(SkinManager.getInstance().getCachedDrawable(R.drawable.history_folder_bg)
					.getConstantState());
			applySkin();
		}
	}
}
