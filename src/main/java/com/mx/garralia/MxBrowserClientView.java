/*
 * Serves as the abstract base for browser tab views. It keeps the current URL and load progress,
 * passes load events to a BrowserTabCallback, and keeps the activity's toolbars in step with
 * canGoBack and canForward. loadUrl records the URL before handing it to the subclass's doLoadUrl.
 * The notify methods set mLoadingProgress at once and post the visible update to the UI thread.
 * The bottom toolbar is built when the first instance is constructed and rebuilt whenever it
 * reports itself dirty.
 */
package com.mx.garralia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;

import com.mx.garralia.net.QueryParser;
import com.mx.garralia.tablet.R;
import com.mx.braretro.ContextMenuListener;
import com.mx.braretro.ContextMenuView;
import com.mx.braretro.MenuItem;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientView;
import com.mx.braretro.MxNormalPanel;
import com.mx.braretro.MxToolBar;

import java.util.Hashtable;

public abstract class MxBrowserClientView extends MxClientView implements
		BrowserView, ContextMenuListener {

	/**
	 * Bit flags for the three-argument constructor, stored in mFlags; each takes its own bit, so
	 * several can be combined with |.
	 */
	public static final int FLAG_SUPPORT_GATE = 0x02;
	public static final int FLAG_SUPPORT_COPY = 0x04;
	public static final int FLAG_SUPPORT_AS_BOOKMARK = 0x08;
	public static final int FLAG_SUPPORT_REFERSH = 0x10;

	private static boolean mToolbarInit = false; // 底部工具栏初始化
	static int sInstance = 0; // client views made, shown by MxClientViewContainer's debug panel
	boolean mOffline = false;
	protected String mUrl = null;
	public int mLoadingProgress = 0;
	BrowserTabCallback mListener = null;
	String mAppId = null;

	/**
	 * Hands everything after the first '?' to QueryParser, e.g. "page?x=1&y=2" passes "x=1&y=2"; a
	 * URL without '?' passes an empty string, and a null url throws NullPointerException.
	 */
	public Hashtable getQueryData(String url) {
		Hashtable ht = new Hashtable();
		int pos = url.indexOf('?');
		String queryString = pos >= 0 ? url.substring(pos + 1) : "";
		QueryParser.parse(queryString, ht);
		return ht;
	}

	public BrowserTabCallback getClientViewListener() {
		return mListener;
	}

	public MxBrowserClientView(MxActivity activity, BrowserTabCallback l) {
		this(activity, l, 0);
	}

	/**
	 * mToolbarInit is static, so only the first instance built in the process sets up the toolbar;
	 * later instances rely on updateBottomToolbarStatus rebuilding it when it is marked dirty.
	 */
	public MxBrowserClientView(MxActivity activity, BrowserTabCallback l,
			int flags) {
		super(activity);
		mListener = l;
		sInstance++;

		if (mToolbarInit == false) {
			setupBottomToolbar();
			mToolbarInit = true;
		}
		mFlags = flags;
	}

	public void setAppId(String id) {
		mAppId = id;
	}

	public String getAppId() {
		return mAppId;
	}

	/**
	 * The action is chosen from newTab, then active=false overrides it, so a background open
	 * always targets a new tab whatever newTab says; the intent is sent explicitly to
	 * MxBrowserActivity.
	 */
	public void openNewUrl(String url, boolean newTab, boolean active) {
		String cls = MxBrowserActivity.class.getName();
		Intent intent;
		if (newTab) {
			intent = new Intent("com.mx.garralia.OPEN_IN_NEW");
		} else {
			intent = new Intent("com.mx.garralia.OPEN_CURRENT");
		}
		if (!active) {
			intent = new Intent("com.mx.garralia.OPEN_BG_IN_NEW");
		}
		intent.setData(Uri.parse(url));
		intent.putExtra("appid", "com.mx.garralia.local");
		intent.setClassName(this.getActivity(), cls);
		getActivity().startActivity(intent);
	}

	public void openNewUrl(String url, boolean newTab) {
		openNewUrl(url, newTab, true);
	}

	public void openNewUrl(String url) {
		openNewUrl(url, false);
	}

	// tab button 图标接口
	public Bitmap getFavicon() {
		return null;
	}

	public boolean isInReadMode() {
		return false;
	}

	public void setoffline(boolean isoffline) {
		mOffline = isoffline;
	}

	public boolean offline() {
		return false;
	}

	public String getTitle() {
		return getActivity().getResources()
				.getString(R.string.view_title_default);
	}

	/**
	 * The URL is stored before the subclass runs, so getUrl and saveState already report it while
	 * doLoadUrl is in progress.
	 */
	public void loadUrl(String url) {
		mUrl = url;
		doLoadUrl(url);
	}

	public void stopLoading() {
		BrowserTabCallback listener = this.getClientViewListener();
		this.getUrl();
		listener.onLoadingStopped(this.isActive());
	}

	protected abstract void doLoadUrl(String url);

	public int getLoadingProgress() {
		return mLoadingProgress;
	}

	public String getUrl() {
		return mUrl == null ? "" : mUrl;
	}

	public void reload() {
	}

	public String toString() {
		return super.toString() + "@" + mUrl;
	}

	public boolean isSelectTextMode() {
		return false;
	}

	public void cancelSelectTextMode() {
	}

	public void selectText() {
	}

	public void zoomIn() {
	}

	public void zoomOut() {
	}

	public boolean supportZoom() {
		return false;
	}

	/**
	 * The field is set on the calling thread and the UI update is posted, so getLoadingProgress
	 * can run ahead of what the screen shows.
	 */
	public void notifyUpdateProgress(int progress) {
		mLoadingProgress = progress;
		getActivity().runOnUiThread(new ClientViewLoadingTask(this, progress));

	}

	/**
	 * The last argument to onUrlIconUpdated is true when this view is not the active one.
	 */
	protected void notifyLoadStart() {
		mLoadingProgress = 0;
		getClientViewListener().onUrlIconUpdated(this.getUrl(),
				this.getFavicon(), !this.isActive());
	}

	public void notifyLoadFinish() {
		mLoadingProgress = 100;
		getActivity().runOnUiThread(new ClientViewFinishTask(this));
	}

	protected void onLoadFinish() {
	}

	public void onScreenSizeChange() {
		updateToolbarStatus();
	}

	// 更新浏览器底部工具栏，地址栏的工具栏
	protected void updateToolbarStatus() {
		updateBottomToolbarStatus();
		updateTopPanelToolbarStatus();
	}

	protected void updateTopPanelToolbarStatus() {
		// Only the tablet10 layout updates the address panel; its back and forward buttons are
		// found using drawable resource ids as view ids.
		if (AppConfig.sourceType.equalsIgnoreCase("tablet10")) {
			View topPanel = getActivity().getTopContentView()
					.findViewById(R.id.mx_top_panel);
			MxNormalPanel panel = (MxNormalPanel) topPanel
					.findViewById(R.id.address_panel);
			ImageButton back = (ImageButton) panel
					.findViewById(R.drawable.tb_btn_backward);
			ImageButton forward = (ImageButton) panel
					.findViewById(R.drawable.tb_btn_forward);
			// state 1 enables the button, 0 disables it
			if (this.canGoBack()) {
				MxNormalPanel.setButtonState(back, 1);
			} else {
				MxNormalPanel.setButtonState(back, 0);
			}
			if (this.canForward()) {
				MxNormalPanel.setButtonState(forward, 1);
			} else {
				MxNormalPanel.setButtonState(forward, 0);
			}
		}
	}

	protected void updateBottomToolbarStatus() {
		MxToolBar toolbar = (MxToolBar) getActivity().getMainFrame()
				.findViewById(R.id.mx_tool_bar);
		// With no toolbar nothing happens; a dirty toolbar is rebuilt first so indexes 0 and 1
		// match the back and forward buttons that setupBottomToolbar adds first.
		if (toolbar != null) {
			if (toolbar.isDirty()) {
				setupBottomToolbar();
			}
			// state 3 enables the button, 2 disables it
			if (this.canGoBack()) {
				toolbar.setButtonState(0, 3);
			} else {
				toolbar.setButtonState(0, 2);
			}

			if (this.canForward()) {
				toolbar.setButtonState(1, 3);
			} else {
				toolbar.setButtonState(1, 2);
			}
		}
	}

	protected void setupBottomToolbar() {
		MxToolBar toolbar = (MxToolBar) getActivity().getMainFrame()
				.findViewById(R.id.mx_tool_bar);
		if (toolbar != null) {
			// Existing buttons are cleared first so repeated setup does not duplicate them;
			// clearDirty then stops updateBottomToolbarStatus from rebuilding until the toolbar is
			// marked dirty again.
			toolbar.resetButtons();
			// command ids: back, forward, home, fullscreen, main menu
			toolbar.addButton(32784, R.drawable.tb_btn_backward,
					this.getActivity());
			toolbar.addButton(32785, R.drawable.tb_btn_forward,
					this.getActivity());
			toolbar.addButton(32788, R.drawable.tb_btn_home,
					this.getActivity());
			toolbar.addButton(32795,
					R.drawable.tb_btn_fullscreen, this.getActivity());
			toolbar.addButton(32816,
					R.drawable.tb_btn_main_menu, this.getActivity());

			toolbar.clearDirty();
		}
	}

	public boolean onCreateMxContextMenu(ContextMenuView menu, View parent,
			ContextMenu.ContextMenuInfo info) {
		return false;
	}

	/**
	 * Only the command id is forwarded; the activity handles it with a null argument.
	 */
	public void onMxMenuItemClick(MenuItem item, ContextMenu.ContextMenuInfo menuInfo) {
		item.getCommandId();
		getActivity().handleCommand(item.getCommandId(), null);
	}

	public void afterActive() {
		String message = "afterActive(); ClientView: " + this.getClass().getName();
		super.afterActive();
		updateToolbarStatus();
	}

	public void onResume() {
		updateToolbarStatus();
	}

	public void onPause() {
	}

	public void onActive() {
		super.onActive();
		ProviderRegistry.getInstance().setCurrentProvider("provider://default");
	}

	public boolean shouldHandleUrl(CharSequence url) {
		return false;
	}

	public void saveState(Bundle bundle) {
		// restore reads back only this key and always returns true; a bundle without it leaves
		// mUrl null, which getUrl turns into an empty string.
		bundle.putString("url", mUrl);
		super.saveState(bundle);
	}

	public boolean restore(Bundle bundle) {
		mUrl = bundle.getString("url");
		return true;
	}

	public void redirect(BrowserView to) {
		getActivity().getViewManager().getContainer(this).removeView(this);
		getActivity().getViewManager().open(to);
	}

	public int getMxScrollX() {
		return this.getScrollX();
	}

	public int getMxScrollY() {
		return this.getScrollY();
	}

	private boolean mCanPerformGesture = true;

	public void setCanPerformGesture(boolean can) {
		mCanPerformGesture = can;
	}

	public boolean canPerformGesture() {
		return mCanPerformGesture;
	}

}
