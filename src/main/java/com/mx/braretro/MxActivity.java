package com.mx.braretro;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mx.garralia.BrowserView;
import com.mx.garralia.tablet.R;

/**
 * Base activity of the screens: a main frame with a top panel, the client view area and a bottom
 * panel; client views are shown through the view manager.
 */
public abstract class MxActivity<T extends ClientView> extends Activity implements CommandHandler, ViewHost, MenuItemClickListener {
	Handler mNotifyHandler;
	private ViewManager viewManager;
	private MxMainFrameLayout mainFrame;
	private ViewGroup topContent;
	private ViewGroup contentLayout;
	private ViewGroup bottomContent;
	private ClientView activeView;
	public boolean mFullScreenMode = false;
	protected boolean destroyed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SkinResource.getInstance().setupSkinResource(getApplicationContext());
		mNotifyHandler = new ActivityHandler(this);
		setContentView(R.layout.mx_activity);
		mainFrame = (MxMainFrameLayout) findViewById(R.id.mx_main_frame);
		topContent = (ViewGroup) findViewById(R.id.top_content);
		contentLayout = (ViewGroup) findViewById(R.id.main_content);
		bottomContent = (ViewGroup) findViewById(R.id.bottom_content);
		viewManager = new ViewManager(this, new ViewGroupContainer(contentLayout), this);
		mainFrame.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardHeightListener(this, mainFrame));
		setupWindowSize();
		onCreateMxActivity(savedInstanceState);
		setupUI();
		setupViews();
		onPrepare();
	}

	/** the older screens' hooks: build the views when created, then prepare them */
	protected void setupViews() {
	}

	protected void onPrepare() {
	}

	protected void onRestore(ActivityState state) {
	}

	/** the older screens' commands (registerClickEvent, tool bar buttons) */
	public boolean handleClick(int id, View v) {
		return false;
	}

	/** the registration task's result, passed on by the screen's event listener */
	protected void onRegisterResponse(int msg, int arg1, Object obj) {
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		onRestore(new ActivityState(savedInstanceState));
	}

	protected void onCreateMxActivity(Bundle savedInstanceState) {
	}

	protected void setupUI() {
	}

	protected void setupWindowSize() {
	}

	protected void initMainMenu(MenuPopup menu) {
	}

	protected void initMainMenu(MxMenu menu) {
	}

	protected void changeSkin() {
	}

	protected void onMxConfigurationChanged(Configuration newConfig) {
	}

	protected void onMxDestroy() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		onMxConfigurationChanged(newConfig);
		ClientView cv = getViewManager().getCurrentClient();
		if (cv != null) {
			cv.onConfigurationChanged(newConfig);
		}
	}

	protected boolean mActivityInPause;

	@Override
	protected void onPause() {
		super.onPause();
		mActivityInPause = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mActivityInPause = false;
		ClientView cv = getViewManager().getCurrentClient();
		if (cv instanceof BrowserView) { // e.g. the home grid reloads what the add screen saved
			((BrowserView) cv).onResume();
		}
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		onMxDestroy();
		getViewManager().destroyAll();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ClientView cv = getViewManager().getCurrentClient();
			if (cv != null && cv.canGoBack()) {
				cv.goBack();
				return true;
			}
		} else if (getViewManager().getCurrentClient() instanceof View && ((View) getViewManager().getCurrentClient()).onKeyDown(keyCode, event)) {
			return true; // the current client's keys (the web tab pages with the volume keys)
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			showMainMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * the Menu key: the screen's main menu, with the items its initMainMenu puts in
	 */
	protected void showMainMenu() {
		ContextMenuView menu = new MainFrameContextMenu(mainFrame, mainFrame, this,
				(int) getResources().getDimension(R.dimen.context_menu_width));
		initMainMenu(menu);
		menu.show(Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
	}

	/** a main-menu item: its command */
	public void onMxMenuItemClick(MenuItem item, ContextMenu.ContextMenuInfo info) {
		handleCommand(item.getCommandId(), null);
	}

	/**
	 * the current client view is told it became active; afterActive follows from the handler
	 */
	@Override
	public void onClientViewChange(ClientView cv) {
		if (activeView != null && activeView != cv && activeView instanceof MxClientView) {
			((MxClientView) activeView).onDeActive();
		}
		activeView = cv;
		cv.onActive();
		mNotifyHandler.sendEmptyMessage(1002);
	}

	public void onClientViewActivised(ClientView cv) {
	}

	public void handTaskExcuteEvent(int what, int arg1, int arg2, Object obj) {
		getViewManager().notifyEventListeners(what, arg1, arg2, obj);
	}

	public void handleMessage(Message msg) {
	}

	public void activeClientView(ClientView cv) {
		getViewManager().activeClientView(cv);
	}

	/**
	 * commands go to the current client view first
	 */
	@Override
	public boolean handleCommand(int commandId, View view) {
		ClientView cv = getViewManager().getCurrentClient();
		if (cv != null && cv.handleCommand(commandId, view)) {
			return true;
		}
		return handleDefaultCommand(commandId, view);
	}

	public boolean handleDefaultCommand(int commandId, View view) {
		return handleClick(commandId, view);
	}

	public static void bindClickEvent(int viewId, View v, int commandId, CommandHandler handler) {
		if (v != null) {
			v.setOnClickListener(new CommandClickListener(commandId, handler, v, viewId));
		}
	}

	public void registerClickEvent(int viewId, View v, int commandId, CommandHandler handler) {
		bindClickEvent(viewId, v, commandId, handler);
	}

	/** task results sent here reach the event listeners of getTabManager() */
	public Handler getEventHandler() {
		return mNotifyHandler;
	}

	public ViewManager getViewManager() {
		return viewManager;
	}

	/**
	 * the tabs of the add-ons' API are the view manager's client views
	 */
	public ViewManager getTabManager() {
		return getViewManager();
	}

	public Handler getNotifyHandler() {
		return mNotifyHandler;
	}

	public SharedPreferences getMxSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	public MxMainFrameLayout getMainFrame() {
		return mainFrame;
	}

	public ViewGroup getContentLayout() {
		return contentLayout;
	}

	public ViewGroup getTopContentView() {
		return topContent;
	}

	public void setTopContentView(View v) {
		topContent.removeAllViews();
		topContent.addView(v);
	}

	public void setBottomContentView(View v) {
		bottomContent.removeAllViews();
		bottomContent.addView(v);
	}

	public void setTopPanel(View v) {
		setTopContentView(v);
	}

	public void setBottomToolBar(MxToolBar toolBar) {
		setBottomContentView(toolBar);
	}

	public void showTopContent() {
		topContent.setVisibility(View.VISIBLE);
	}

	public void showBottomContent() {
		bottomContent.setVisibility(View.VISIBLE);
	}

	public void resetTopPanel() {
		topContent.removeAllViews();
	}

	public void resetBottomPanel() {
		bottomContent.removeAllViews();
	}

	/**
	 * the search (address) panel of the screen; the browser screen has one
	 */
	public View getSearchComponentView() {
		return null;
	}

	public boolean isFullScreenMode() {
		return mFullScreenMode;
	}

	public void showToastMessage(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
