package com.mx.garralia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.mx.garralia.addons.AddonHelper;
import com.mx.garralia.baseui.AddressPanel;
import com.mx.garralia.baseui.AddressPanelHost;
import com.mx.garralia.baseui.FavouriteMenu;
import com.mx.garralia.baseui.FullScreenPanel;
import com.mx.garralia.baseui.MainMenuPanel;
import com.mx.garralia.baseui.MultiWindowPanel;
import com.mx.garralia.baseui.PanelListener;
import com.mx.garralia.baseui.TabPanel;
import com.mx.garralia.baseui.TabPanelCallback;
import com.mx.garralia.cloud.FileTypes;
import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.garralia.navigation.QuickDialDao;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.preferences.ScreenOrientation;
import com.mx.garralia.tablet.R;
import com.mx.garralia.widget.FloatButton;
import com.mx.garralia.widget.FloatButtonListener;
import com.mx.braretro.ClientView;
import com.mx.braretro.MenuItem;
import com.mx.braretro.MenuItemClickListener;
import com.mx.braretro.MenuPopup;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxMenuItemImpl;
import com.mx.braretro.MxToolBar;
import com.mx.braretro.ViewHistory;
import com.mx.braretro.ViewManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

/**
 * The main browser screen: tab bar and address bar on top, the tabs' client views in the
 * middle, the tool bar below.
 */
public class MxBrowserActivity extends MxActivity implements BrowserController,
		AddressPanelHost, TabPanelCallback, PanelListener, MenuItemClickListener, FloatButtonListener {

	View tabBar;
	TabPanel tabPanel;
	View topToolbar;
	View bottomToolbar;
	Rect visibleRect = new Rect();
	boolean preReadFlag = false;
	MainViewLayer browserViewManager;
	String lastUserId;
	Dialog dialog;

	private ReflectiveViewFactory viewManager;
	AddressPanel addressPanel;
	MultiWindowPanel multiWindowPanel;
	private FullScreenPanel fullScreenPanel;
	FloatButton floatButton;
	MainMenuPanel mainMenu;
	FavouriteMenu favouriteMenu;
	private LimitedHistoryStack closedTabs;
	private Timer timer;
	private java.util.Observer prefObserver;
	private java.util.Observer fullScreenObserver;
	// BroadcastManager holds its receivers weakly
	private final VersionUpdateReceiver versionUpdateReceiver = new VersionUpdateReceiver(this);
	private final CloudMessageReceiver cloudMessageReceiver = new CloudMessageReceiver(this);
	private final MessageBoxReceiver messageBoxReceiver = new MessageBoxReceiver(this);

	@Override
	protected void onCreateMxActivity(Bundle savedInstanceState) {
		((MxBrowser) getApplication()).initialize();
		// Holds the urls of closed tabs for undo close.
		closedTabs = new LimitedHistoryStack(this);

		TabViewAddonManager views = TabViewAddonManager.getInstance();
		views.init(this);
		// The default view class is the one used for urls that no tab view below maps.
		views.setDefaultClientView(com.mx.garralia.multiplesdk.WebViewSdkFactory.getInstance().getClientClassName());
		ProviderRegistry.getInstance().registerProvider("provider://default", new UrlSuggestionProvider(this));
		views.addTabView("com.mx.garralia.navigation.MxHomeView", MxURIDefine.HOME_URL);
		views.addTabView("com.mx.garralia.clientviews.MxHistoryClientView", MxURIDefine.HISTORY_URL);
		views.addTabView("com.mx.garralia.clientviews.BrowserClientViewIndex", MxURIDefine.CLIENT_VIEWS_URL);
		views.addTabView("com.mx.garralia.clientviews.MxActivityClientView", MxURIDefine.ACTIVITY_URL);
		views.addTabView("com.mx.garralia.addons.MxAddonsListClientView", "mx://addons/market");
		views.addTabView("com.mx.garralia.addons.MxExistsAddonsClientView", MxURIDefine.ADDONS_URL);
		views.addTabView("com.mx.garralia.clientviews.DesktopAPPClientView", "mx://apps");
		views.addTabView("com.mx.garralia.clientviews.MxLocalWebClientView", "file://");
		views.addTabView("com.mx.garralia.clientviews.MxNavigationClientView", MxURIDefine.NAVIGATION_URL);
		views.addTabView("com.mx.garralia.navigation.MxWebNavigationView", "mx://webnav");
		views.addTabView("com.mx.garralia.quickdial.MxQuickDialClientView", MxURIDefine.QUICK_DIAL_URL);
		views.addTabView("com.mx.garralia.quickdial.MxMoreAppClientView", MxURIDefine.MORE_URL);
		views.addTabView("com.mx.garralia.clientviews.MxHahaClientView", MxURIDefine.HAHA_URL);
		views.addTabView("com.mx.garralia.app.gfan.MxGfanHomeClientView", MxURIDefine.APP_GFAN_URL);
		views.addTabView("com.mx.garralia.clientviews.MxSkinSettingsClientView", MxURIDefine.SKIN_URL);
		views.addTabView("com.mx.garralia.skin.skincenter.MxSkinStoreClientView", "mx://skstore");
		views.addTabView("com.mx.garralia.navigation.reader.MxReaderSubscribeClientView", "mx://news/subscribe");
		views.addTabView("com.mx.garralia.navigation.reader.MxReaderChannelNewsClientView", "mx://news/");
		com.mx.braretro.BroadcastManager.getInstance().register(MxActionDefine.CHECK_BROWSER_VERSION_UPDATE, versionUpdateReceiver);
		// One receiver takes both the dsnd and the usnd actions.
		com.mx.braretro.BroadcastManager.getInstance().register("com.mx.garralia.cloud.dsnd", cloudMessageReceiver);
		com.mx.braretro.BroadcastManager.getInstance().register("com.mx.garralia.cloud.usnd", cloudMessageReceiver);
		com.mx.braretro.BroadcastManager.getInstance().register(MxActionDefine.SHOW_SERVER_NOTIFYCATION, messageBoxReceiver);
		com.mx.braretro.BroadcastManager.getInstance().register("com.mx.garralia.MX_MESSAGE_BAR", messageBoxReceiver);

		prefObserver = new PreferenceChangeObserver(this, (byte) 0);
		fullScreenObserver = new FullScreenPrefObserver(this);
		// Both observers are removed again in onMxDestroy.
		BrowserPreferences.getInstance().addObserver(prefObserver);
		BrowserPreferences.getInstance().addObserver(fullScreenObserver);
	}

	@Override
	protected void setupUI() {
		browserViewManager = new MainViewLayer(this, new ActivityTouchListener(this, (byte) 0));
		FrameLayout content = (FrameLayout) getMainFrame().findViewById(R.id.main_content);
		// Index 0 puts the view layer beneath the frame's other children; -1 fills both width and
		// height.
		content.addView(browserViewManager.getView(), 0, new FrameLayout.LayoutParams(-1, -1));
		// Created after browserViewManager, which it takes.
		viewManager = new ReflectiveViewFactory(this, this, browserViewManager, this);

		LinearLayout top = new LinearLayout(this);
		top.setOrientation(LinearLayout.VERTICAL);
		tabPanel = new TabPanel(this, this);
		tabPanel.setListener(this);
		tabBar = tabPanel;
		top.addView(tabPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				getResources().getDimensionPixelSize(R.dimen.tb_tab_height)));
		addressPanel = new AddressPanel(this, this, this);
		top.addView(addressPanel, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		topToolbar = top;
		setTopContentView(top);

		MxToolBar toolbar = (MxToolBar) View.inflate(this, R.layout.mx_tool_bar, null);
		bottomToolbar = toolbar;
		setBottomContentView(toolbar);

		multiWindowPanel = new MultiWindowPanel(getMainFrame(),
				getResources().getDimensionPixelSize(R.dimen.mw_content_height));
		multiWindowPanel.setCallback(new TabPanelEventListener(this));
		fullScreenPanel = new FullScreenPanel(this, this);
		fullScreenPanel.addToLayout(getMainFrame());
		floatButton = new FloatButton(this, null);
		floatButton.setListener(this);
		// Stays hidden until full screen; setFullScreen shows it.
		floatButton.setVisibility(View.GONE);
		getMainFrame().addView(floatButton, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		mainMenu = new MainMenuPanel(getMainFrame(), this,
				getResources().getDimensionPixelSize(R.dimen.m_menu_width));
		initMainMenu(mainMenu);
		favouriteMenu = new FavouriteMenu(getMainFrame(), this);

		// Defers the startup work until the main queue is idle.
		Looper.myQueue().addIdleHandler(new StartupIdleHandler(this));
		// Runs last, because opening a url needs viewManager, tabPanel and addressPanel in place.
		handleIntent(getIntent(), true);
	}

	/**
	 * Each row holds a title, an icon and a command id, and the rows keep the menu's order; the
	 * favourites row uses a view id as its command, which handleDefaultCommand handles.
	 */
	@Override
	protected void initMainMenu(MenuPopup menu) {
		// title, icon, command: new tab, undo close, full screen, night mode, brightness, windows,
		// favourites menu, zoom in, zoom out, data-saving gateway, add-ons, skins, rss reader, exit
		int[][] items = { { R.string.m_menu_new_tab, R.drawable.m_menu_new_tab, 32798 },
				{ R.string.m_menu_undo_close, R.drawable.m_menu_undo_close, 32799 },
				{ R.string.m_menu_full_screen, R.drawable.m_menu_full_screen, 32795 },
				{ R.string.m_menu_night_mode, R.drawable.m_menu_night_mode, 32781 },
				{ R.string.m_menu_brightness, R.drawable.m_menu_brightness, 32818 },
				{ R.string.m_menu_windows, R.drawable.m_menu_windows, 32866 },
				{ R.string.m_menu_favourites, R.drawable.m_menu_favourites, R.id.m_menu_favourites },
				{ R.string.m_menu_zoom_in, R.drawable.m_menu_zoom_in, 32789 },
				{ R.string.m_menu_zoom_out, R.drawable.m_menu_zoom_out, 32790 },
				{ R.string.m_menu_data_saving, R.drawable.m_menu_data_saving, 32833 },
				{ R.string.menu_addons, R.drawable.m_menu_addons, 32836 },
				{ R.string.menu_switch_skin, R.drawable.m_menu_skin, 32832 },
				{ R.string.m_menu_rss, R.drawable.m_menu_rss, 32819 },
				{ R.string.m_menu_exit, R.drawable.m_menu_exit, 32783 } };
		for (int i = 0; i < items.length; i++) {
			MxMenuItemImpl item = (MxMenuItemImpl) mainMenu.createItem();
			item.update(items[i][0], items[i][1], items[i][2]);
			mainMenu.addPrimaryItem(item);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes getIntent return the newest intent from now on.
		setIntent(intent);
		handleIntent(intent, false);
	}

	/**
	 * opens what an intent asks for; at start an empty intent opens the home page
	 */
	void handleIntent(Intent intent, boolean starting) {
		String action = intent == null ? null : intent.getAction();
		// The url comes from the intent's data, or else from its url extra.
		String url = intent == null || intent.getData() == null ? null : intent.getDataString();
		if (intent != null && url == null) {
			url = intent.getStringExtra("url");
		}
		if (MxActionDefine.OPEN_URL_IN_CURRENT_ACTION.equals(action) && url != null) {
			// Opens in the current tab unless there is no tab yet.
			openUrl(url, viewManager.getGroupCount() == 0);
		} else if (MxActionDefine.OPEN_BG_URL_IN_NEW_ACTION.equals(action) && url != null) {
			openUrl(url, true, false);
		} else if (MxActionDefine.MX_OPEN_URL_ACTION.equals(action) && url != null) {
			// The newtab extra defaults to true; with no tabs, a new tab is always made.
			openUrl(url, intent.getBooleanExtra("newtab", true) || viewManager.getGroupCount() == 0);
		} else if ("com.mx.garralia.cloud.usnd".equals(action)) {
			Bundle bundle = intent.getBundleExtra("usnd");
			if (bundle != null) {
				lastUserId = bundle.getString("userId");
			}
			// At start there is no tab yet, so the home page opens before the dialog.
			if (starting) {
				openUrl(BrowserPreferences.getInstance().homepage, true);
			}
			showReceivedDialog(bundle);
		} else if ("com.mx.garralia.cloud.dsnd".equals(action)) {
			if (starting) {
				openUrl(BrowserPreferences.getInstance().homepage, true);
			}
			// the broadcast carries one message, the notification's intent none: the stored ones
			com.mx.garralia.cloud.MxFileTransfer.getInstance().receive(intent.getStringExtra("dsnd"));
		} else if (url != null) {
			// VIEW, OPEN_IN_NEW, weather: a new tab for the url
			openUrl(url, true);
		} else if (viewManager.getGroupCount() == 0) {
			openUrl(BrowserPreferences.getInstance().homepage, true);
		}
	}

	/**
	 * what a contact sent: opened by one button, dismissed by back or by the other
	 */
	private void showReceivedDialog(Bundle bundle) {
		View view = View.inflate(this, R.layout.cloud_received_dialog, null);
		if (bundle != null) {
			((android.widget.TextView) view.findViewById(R.id.cloud_received_content))
					.setText(bundle.getString("content"));
			((android.widget.TextView) view.findViewById(R.id.cloud_received_postscript))
					.setText(bundle.getString("postscript"));
		}
		view.findViewById(R.id.cloud_received_open).setOnClickListener(new ClearHistoryClickListener(this));
		view.findViewById(R.id.cloud_received_close).setOnClickListener(new RemoveDownloadClickListener(this));
		dialog = new AlertDialog.Builder(this).setView(view).create();
		dialog.setOnKeyListener(new DismissOnBackKeyListener(this));
		dialog.show();
	}

	@Override
	public ViewManager getViewManager() {
		// Before setupUI the field is null, so the superclass manager serves.
		return viewManager != null ? viewManager : super.getViewManager();
	}

	@Override
	public View getSearchComponentView() {
		return addressPanel;
	}

	public void openUrl(String url) {
		openUrl(url, viewManager.getGroupCount() == 0);
	}

	public void openUrl(String url, boolean newTab) {
		openUrl(url, newTab, true);
	}

	/**
	 * loads the url in the current tab, or in a new tab (in front or behind)
	 */
	private void openUrl(String url, boolean newTab, boolean active) {
		// Returns right after the command, so no tab is made for this url.
		if (MxURIDefine.RSS_URL.equals(url)) { // the rss reader is a screen of its own
			handleCommand(32819, null);
			return;
		}
		MxBrowserClientView current = (MxBrowserClientView) viewManager.getCurrentClient();
		// a row of the client-view index opens mx://views/<class>
		String row = url.startsWith(MxURIDefine.CLIENT_VIEWS_URL + "/") ? url.substring(MxURIDefine.CLIENT_VIEWS_URL.length() + 1) : null;
		MxBrowserClientView view = current;
		// The current view is kept only when no new tab is asked for and its class is the one the
		// url maps to; otherwise a fresh view is made.
		if (newTab || current == null || !current.getClass().getName().equals(row != null ? row : TabViewAddonManager.getInstance().getClientViewName(url))) {
			view = row != null ? (MxBrowserClientView) viewManager.createView(row) : TabViewAddonManager.getInstance().createClientView(url);
		}
		// When no view exists for the url, nothing opens and the tabs stay as they were.
		if (view == null) {
			return;
		}
		if (newTab || current == null) {
			// New tabs are appended, so the index is the count before insertion; with 3 tabs the
			// new one is index 3.
			int index = viewManager.getGroupCount();
			viewManager.insertGroup(view, active, index);
			// Added at the same index as the group, so tab panel positions and group indices stay
			// aligned.
			tabPanel.addItem(view.getTitle(), false, index);
			if (active) {
				tabPanel.selectTab2(index);
			}
		} else if (view != current) {
			// A view of another class replaces the current one within the same tab.
			viewManager.setCurrentClient(view, false);
		}
		view.loadUrl(url);
		refreshTabState();
	}

	public void openNewTab() {
		openUrl(BrowserPreferences.getInstance().homepage, true);
	}

	public void removeTabAt(int index) {
		// Out-of-range indices are ignored.
		if (index < 0 || index >= viewManager.getGroupCount()) {
			return;
		}
		MxBrowserClientView view = (MxBrowserClientView) viewManager.getGroup(index).getCurrent();
		// Only views with a non-empty url are kept for undo close.
		if (view != null && view.getUrl().length() > 0) {
			closedTabs.push(view.getUrl());
		}
		if (viewManager.getGroupCount() == 1) {
			// the tab bar adds a tab beside its selected one: the new tab comes before the last one goes
			openNewTab();
		}
		// With one tab, the new one lands at index 1 and index 0 then goes, leaving one tab.
		tabPanel.removeTab(index);
		viewManager.removeGroup(index);
	}

	public void refreshTabState() {
		int count = viewManager.getGroupCount();
		// Bounded by both counts, so a tab panel that lags the groups is never indexed past its
		// end.
		for (int i = 0; i < count && i < tabPanel.getTabCount(); i++) {
			ClientView cv = viewManager.getGroup(i).getCurrent();
			if (cv instanceof MxBrowserClientView) {
				tabPanel.setTabTitle(((MxBrowserClientView) cv).getTitle(), i);
			}
		}
		int current = viewManager.getCurrentIndex();
		// A current index of -1 means no tab and selects nothing.
		if (current >= 0 && current != tabPanel.getSelectedIndex()) {
			tabPanel.selectTab2(current);
		}
		ClientView cv = viewManager.getCurrentClient();
		if (cv instanceof MxBrowserClientView) {
			MxBrowserClientView view = (MxBrowserClientView) cv;
			addressPanel.setUrl(view.getUrl());
			addressPanel.setProgress(view.getLoadingProgress());
			addressPanel.setReadModeVisible(view.isInReadMode());
			String next = view instanceof MxWebClientView ? ((MxWebClientView) view).getNextPageUrl() : null;
			// Only when the view cannot go forward, so the read-ahead page becomes the forward
			// step.
			if (next != null && BrowserPreferences.getInstance().preReadFlag && !view.canForward()) {
				// pre-reading: the next page the page found loads behind it, not viewed yet, where forward goes
				MxWebClientView page = (MxWebClientView) TabViewAddonManager.getInstance().createClientView(next);
				page.setHasViewed(false);
				viewManager.getCurrentGroup().appendView(page);
				page.loadUrl(next);
				view.updateToolbarStatus(); // forward leads to it now
			}
		}
	}

	private MxBrowserClientView getCurrentView() {
		ClientView cv = viewManager.getCurrentClient();
		return cv instanceof MxBrowserClientView ? (MxBrowserClientView) cv : null;
	}

	/**
	 * Paired ids share a case. Returns true when handled; unknown ids go to add-ons and return
	 * false.
	 */
	@Override
	public boolean handleDefaultCommand(int commandId, View view) {
		MxBrowserClientView current = getCurrentView();
		switch (commandId) {
		case 32784: // back
		case 32864:
			// Back goes first within the view, then through the tab's own history.
			if (current != null && current.canGoBack()) {
				current.goBack();
			} else if (viewManager.getCurrentGroup() != null
					&& viewManager.getCurrentGroup().canGoBack()) {
				viewManager.getCurrentGroup().goBack();
			}
			break;
		case 32785: // forward
		case 32865:
			if (current != null && current.canForward()) {
				current.goForward();
			} else if (viewManager.getCurrentGroup() != null
					&& viewManager.getCurrentGroup().canGoForward()) {
				ViewHistory group = viewManager.getCurrentGroup();
				// Forward at the tab level shows the history's next view.
				group.addView(group.getViewAt(group.getIndex() + 1), true);
			}
			break;
		case 32786: // refresh
		case 32835:
			if (current != null) {
				current.reload();
			}
			break;
		case 32769: // stop
		case 32834:
			if (current != null) {
				current.stopLoading();
			}
			break;
		case 32788: // home
		case 32867:
			openUrl(BrowserPreferences.getInstance().homepage, false);
			break;
		case 32798: // new tab
		case R.id.tab_menu_new:
			openNewTab();
			break;
		case 32797: // close tab
		case R.id.tab_menu_close:
			closeCurrentTab();
			break;
		case 32802: // close the other tabs
		case R.id.tab_menu_close_others:
			// Walks from the end, so a removal never shifts an index still to visit; the current
			// tab stays, so removeTabAt never sees a single tab.
			for (int i = viewManager.getGroupCount() - 1; i >= 0; i--) {
				if (i != viewManager.getCurrentIndex()) {
					removeTabAt(i);
				}
			}
			refreshTabState();
			break;
		case 32799: // undo close tab
		case R.id.tab_menu_undo_close:
			// Null when nothing was closed.
			String url = (String) closedTabs.pop();
			if (url != null) {
				openUrl(url, true);
			}
			break;
		case 32800: // previous / next tab
		case 32801:
			// 32800 goes to the previous tab and 32801 to the next; a step past either end is
			// ignored.
			int index = viewManager.getCurrentIndex() + (commandId == 32800 ? -1 : 1);
			if (index >= 0 && index < viewManager.getGroupCount()) {
				tabPanel.selectTab2(index);
			}
			break;
		case 32866: // windows
			showMultiWindow();
			break;
		case 32795: // full screen
		case 32821:
		case 32822:
			// 32821 turns full screen on, 32822 turns it off, and 32795 toggles it.
			setFullScreen(commandId == 32821 || (commandId == 32795 && !mFullScreenMode));
			break;
		case 32816: // main menu
		case 32870:
			if (mainMenu.isShowing()) {
				mainMenu.dismiss();
			} else {
				mainMenu.show();
			}
			break;
		case 32789:
			if (current != null) {
				current.zoomIn();
			}
			break;
		case 32790:
			if (current != null) {
				current.zoomOut();
			}
			break;
		case 32781: // night mode
			toggleNightMode();
			break;
		case 32818: // brightness
			showBrightnessDialog();
			break;
		case 32871: // voice search where a recogniser is installed, else the address bar's function menu
			Intent voice = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).putExtra(
					RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
			if (getPackageManager().resolveActivity(voice, 0) != null) {
				// The request code is the one onActivityResult checks.
				startActivityForResult(voice, 32871);
			} else {
				addressPanel.showFunctionMenu();
			}
			break;
		case 32772: // bookmarks
		case R.id.fav_menu_bookmark_content:
			startActivity(new Intent(this, com.mx.garralia.bookmark.BookmarkActivity.class));
			break;
		case R.id.fav_menu_add_bookmark:
		case R.id.addr_function_page_add_bookmark:
			// Returns the view's own result instead of true.
			return current != null && current.handleCommand(32773, view);
		case 32873: // the page to the quick dial of the home page
		case R.id.addr_function_page_add_quick_dial:
			if (current != null) {
				QuickDialDao.addQuickDial(this, current.getTitle(), current.getUrl());
			}
			break;
		case R.id.m_menu_favourites:
			favouriteMenu.show();
			break;
		case R.id.menu_tab_page_select_mode: // the blank-area menu's "select text"
			if (current != null) {
				current.selectText();
			}
			break;
		case 32774: // history
			openUrl(MxURIDefine.HISTORY_URL, false);
			break;
		case 32810: // downloads
			startActivity(new Intent(this, com.mx.garralia.download.DownloadActivity.class));
			break;
		case 32819: // rss reader
			startActivity(new Intent(this, com.mx.garralia.rss.RssActivity.class));
			break;
		case 32812: // account
			startActivity(new Intent(this, com.mx.garralia.account.AccountActivity.class));
			break;
		case 32777: // settings
			startActivity(new Intent(this, com.mx.garralia.preferences.BrowserPreferencesPage.class));
			break;
		case 32779: // help
			openUrl(AppConfig.getInstance().getHelpUrl(), true);
			break;
		case 32820: // feedback
			openUrl(AppConfig.getFeedbackUrl(), true);
			break;
		case 32778: // upgrade: offer the newer version the server configuration named
			String updateUrl = BrowserPreferences.getInstance().getString("new_version_url", null);
			// Offered only when the stored version code is above this build's.
			if (updateUrl != null && BrowserPreferences.getInstance().getInt("new_version", 0) > AppConfig.versionCode) {
				AlertDialog update = new AlertDialog.Builder(this).setTitle(R.string.update_title)
						.setMessage(BrowserPreferences.getInstance().getString("new_version_changelog", ""))
						.setPositiveButton(R.string.update, null).setNegativeButton(R.string.update_later, null).show();
				// The buttons exist only after show(); setting their listeners here replaces the
				// builder's ones, which dismiss automatically, so these listeners close the dialog
				// themselves.
				update.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new MarketOrDownloadClickListener(this, updateUrl, update));
				update.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new DismissClickListener(this, update));
			}
			break;
		case 32836: // add-ons
			openUrl(MxURIDefine.ADDONS_URL, false);
			break;
		case 32863: // cloud tabs: the web view resolves mx://cloudtab to the tabs server
			openUrl("mx://cloudtab", true);
			break;
		case 32875: // favourites menu: send the page to my devices
			if (current != null) {
				startActivity(new Intent(this, com.mx.garralia.cloud.MxCloudSendActivity.class).putExtra("cloud.data_type", "link")
						.putExtra("cloud.data_content", current.getUrl()));
			}
			break;
		case 32832: // skins
			openUrl(MxURIDefine.SKIN_URL, false);
			break;
		case 32844: // share the page
		case R.id.addr_function_page_share:
			if (current != null) {
				Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
						.putExtra(Intent.EXTRA_SUBJECT, current.getTitle()).putExtra(Intent.EXTRA_TEXT, current.getUrl());
				startActivity(Intent.createChooser(send, getText(R.string.addr_function_share)));
			}
			break;
		case 32874: // the page on the home screen
			if (current != null) {
				Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW,
						Uri.parse(current.getUrl())).setClass(this, MxBrowserActivity.class));
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, current.getTitle());
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
						Intent.ShortcutIconResource.fromContext(this, R.drawable.icon));
				sendBroadcast(shortcut);
			}
			break;
		case 32783: // exit
			exitBrowser();
			break;
		default: // an add-on's menu item: its command is its entry's hash code; the entry gets the page
			HashMap<String, String> page = new HashMap<String, String>();
			if (current != null) {
				page.put("url", current.getUrl());
				page.put("title", current.getTitle());
			}
			AddonHelper.launchEntry(this, commandId, page);
			// Add-on entries report the command as not handled.
			return false;
		}
		return true;
	}

	private void closeCurrentTab() {
		int index = viewManager.getCurrentIndex();
		// -1 means there is no tab to close.
		if (index >= 0) {
			removeTabAt(index);
			refreshTabState();
		}
	}

	private void showMultiWindow() {
		if (multiWindowPanel.isShowing()) {
			multiWindowPanel.hide();
			return;
		}
		for (int i = 0; i < viewManager.getGroupCount(); i++) {
			ClientView cv = viewManager.getGroup(i).getCurrent();
			multiWindowPanel.addWindow(cv, ((MxBrowserClientView) cv).getTitle());
		}
		multiWindowPanel.show();
		// Selected after show so the current tab is highlighted.
		multiWindowPanel.selectItem(viewManager.getCurrentIndex());
	}

	private void setFullScreen(boolean fullScreen) {
		mFullScreenMode = fullScreen;
		updateToolbarVisibility(!fullScreen);
		floatButton.setVisibility(fullScreen ? View.VISIBLE : View.GONE);
	}

	/**
	 * the Menu key: the main menu, in full screen too
	 */
	@Override
	protected void showMainMenu() {
		// Goes through handleCommand so it shares the main menu's toggle.
		handleCommand(32816, null);
	}

	// FloatButtonListener: the float button of the full screen opens the pie menu; a long press leaves

	public void onFloatButtonClick(FloatButton button) {
		fullScreenPanel.showMenu();
	}

	public boolean onFloatButtonLongClick(FloatButton button) {
		// 32822 always leaves full screen.
		handleCommand(32822, null);
		return true;
	}

	public void hideToolbars() {
		topToolbar.setVisibility(View.GONE);
		bottomToolbar.setVisibility(View.GONE);
	}

	public void updateToolbarVisibility(boolean visible) {
		int visibility = visible ? View.VISIBLE : View.GONE;
		getTopContentView().setVisibility(visibility);
		topToolbar.setVisibility(visibility);
		bottomToolbar.setVisibility(visibility);
		// The bottom content frame is hidden along with the tool bar.
		findViewById(R.id.bottom_content).setVisibility(visibility);
	}

	private void toggleNightMode() {
		BrowserPreferences prefs = BrowserPreferences.getInstance();
		prefs.nightModeEnabled = !prefs.nightModeEnabled;
		prefs.nightMode = prefs.nightModeEnabled; // what the pages' night script and the skins read
		// Persisted so the choice outlives the process.
		prefs.putBoolean("night_mode", prefs.nightModeEnabled);
		if (prefs.nightModeEnabled && !prefs.nightModeDialogNotPrompt) {
			View view = View.inflate(this, R.layout.night_mode_dialog, null);
			SeekBar bar = (SeekBar) view.findViewById(R.id.night_mode_seekbar);
			bar.setProgress(prefs.brightness);
			new AlertDialog.Builder(this).setView(view)
					.setPositiveButton(android.R.string.ok, new NightModeDialogListener(this, bar,
							(android.widget.CheckBox) view.findViewById(R.id.night_mode_not_prompt)))
					.show();
		}
		browserViewManager.showLayer();
		sendBroadcast(new Intent("skin_broadcast")); // the open tabs run their nightmode / daytimemode script
	}

	private void showBrightnessDialog() {
		SeekBar bar = new SeekBar(this);
		// The slider spans 0 to 255, starting from the stored level.
		bar.setMax(255);
		bar.setProgress(BrowserPreferences.getInstance().brightness);
		bar.setOnSeekBarChangeListener(new BrightnessSeekListener(this));
		new AlertDialog.Builder(this).setTitle(R.string.m_menu_brightness).setView(bar)
				.setPositiveButton(android.R.string.ok, new BrightnessApplyListener(this)).show();
	}

	private void exitBrowser() {
		if (timer != null) {
			// Stops the periodic task before the activity finishes.
			timer.cancel();
		}
		sendBroadcast(new Intent(MxActionDefine.BROWSER_APP_EXIT_ACTION));
		finish();
	}

	/**
	 * night-mode brightness from the dialog's seek bar
	 */
	private void applyNightBrightness(int level) {
		BrowserPreferences.getInstance().brightness = level;
		BrowserPreferences.getInstance().putInt("brightness", level);
		com.mx.garralia.net.BrowserUtils.setBrightness(level, getWindow());
	}

	/**
	 * Lets the listener classes reach the private method.
	 */
	static void applyNightBrightness(MxBrowserActivity activity, int level) {
		activity.applyNightBrightness(level);
	}

	/**
	 * the pre-read mode was switched on: the current page reads ahead its next page
	 */
	private void enablePreread(String value, int index) {
		preReadFlag = BrowserPreferences.getInstance().preReadFlag;
		if (fullScreenPanel != null) {
			fullScreenPanel.refreshForwardButton();
		}
	}

	/**
	 * Lets the listener classes reach the private method.
	 */
	static void enablePreread(MxBrowserActivity activity, String value, int index) {
		activity.enablePreread(value, index);
	}

	void performIdleTasks() {
		timer = new Timer();
		// First runs after 60 s, then every 60 s until cancel.
		timer.schedule(new PeriodicTask(this), 60000L, 60000L);
		// Runs 5 s after idle, and the task on the next line runs 10 s after idle.
		getNotifyHandler().postDelayed(new CloudSyncTaskRunner(this), 5000L);
		getNotifyHandler().postDelayed(new NotifyHandlerTask(this), 10000L);
		GestureManager.load(this);
	}

	static void scheduleStartupTasks() {
		// the tip on pressing and holding links, once
		UserGuideManager.getInstance().showGuide(131072);
	}

	void onTimerTick() {
		// The timer runs on its own thread; the work is moved to the UI thread.
		runOnUiThread(new ClearWebStorageTask(this));
	}

	/**
	 * opens in new tabs the links of what the contact sent
	 */
	void clearHistory(String userId) {
		// Removed from the cache, so the same links open only once.
		HashMap<String, ArrayList<String>> sent = FileTypes.fileCache.remove(userId);
		if (sent != null) {
			for (ArrayList<String> links : sent.values()) {
				for (String link : links) {
					openUrl(link, true);
				}
			}
		}
	}

	void onConfirmed() {
		BrowserPreferences.getInstance().putBoolean("is_first_use", false);
	}

	void onSaveFlowTipDismissed() {
		// commit writes synchronously, before returning.
		getMxSharedPreferences().edit().putBoolean("save_flow_mode_is_show_tipmsg", false).commit();
	}

	public void updateActiveState(boolean active) {
		if (active) {
			refreshTabState();
		}
	}

	/**
	 * a view became the tab's current one (back, forward, a tab's own view change): the bar shows its address
	 */
	@Override
	public void onClientViewActivised(ClientView cv) {
		refreshTabState();
	}

	public void setQuickDialDragging(boolean dragging) {
		// The swipe layer hides while quick dial items are dragged; otherwise it follows the
		// preference.
		browserViewManager.setVisible(!dragging && BrowserPreferences.getInstance().swipeGestureEnabled);
	}

	public void setScreenOrientation(ScreenOrientation orientation) {
		if (orientation == ScreenOrientation.Landscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (orientation == ScreenOrientation.Portrait) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			// Any other value, null included, lets the system choose the orientation.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	@Override
	protected void onMxDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		BrowserPreferences.getInstance().deleteObserver(prefObserver);
		BrowserPreferences.getInstance().deleteObserver(fullScreenObserver);
	}

	// BrowserTabCallback

	public void onTabStateChanged(int progress, boolean background) {
		// Background tabs never touch the address bar.
		if (!background) {
			addressPanel.setProgress(progress);
		}
	}

	public void onTabTitleChanged(BrowserView v, String title) {
		refreshTabState();
	}

	public void onTabSelected(BrowserView v) {
		refreshTabState();
	}

	public void onTabThumbnailUpdated(BrowserView v, Bitmap screenshot, boolean forced) {
	}

	public void onUrlIconUpdated(String url, Bitmap icon, boolean background) {
		if (!background) {
			addressPanel.setUrl(url);
			addressPanel.setIcon(icon);
			addressPanel.setReadModeVisible(getCurrentView() != null && getCurrentView().isInReadMode()); // a new page
		}
	}

	/**
	 * a page found its next page (NextPageBinder): the current page's is read ahead now, another
	 * tab's when that tab is shown
	 */
	public void onUrlProgress(String url, int progress) {
		// Only the value 1 triggers a refresh.
		if (progress == 1) {
			refreshTabState();
		}
	}

	public void onFullscreenChanged(boolean background) {
		if (!background) {
			// Sets the bar to complete, since the page is shown again.
			addressPanel.setProgress(100);
			refreshTabState();
		}
	}

	public void onTabClosed(BrowserView v) {
	}

	/**
	 * links to the browser's own pages open their view in the tab; the web view loads the rest
	 */
	public boolean shouldOverrideUrl(String url) {
		// The view opens in the current tab, and returning true stops the web view from loading
		// it.
		if (url.startsWith("mx://")) {
			openUrl(url, false);
			return true;
		}
		return false;
	}

	public boolean onTabUrlLoading(BrowserView v, String url) {
		return shouldOverrideUrl(url);
	}

	public void onLoadingStopped(boolean active) {
		if (active) {
			addressPanel.setProgress(100);
		}
	}

	public void onReceivedTitle(BrowserView v, String title, boolean background) {
		refreshTabState();
	}

	public void onTitleChanged(BrowserView v, String title) {
		refreshTabState();
	}

	// AddressPanelHost

	public void loadUrl(String text, boolean newTab) {
		// Surrounding spaces are dropped, and blank input does nothing.
		String url = text.trim();
		if (TextUtils.isEmpty(url)) {
			return;
		}
		MxBrowserClientView current = getCurrentView();
		if (!newTab && current != null && current.consumeUrl(url)) { // e.g. the market searches what is typed
			return;
		}
		if (!url.startsWith("mx://") && Uri.parse(url).getScheme() == null) {
			if (url.indexOf(' ') < 0 && Patterns.WEB_URL.matcher(url).matches()) {
				url = "http://" + url;
			} else {
				url = SearchEngineManager.getInstance().buildSearchUrl(url);
			}
		}
		// With no tab open, a new one is always made.
		openUrl(url, newTab || viewManager.getGroupCount() == 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when recognition was cancelled.
		ArrayList<String> heard = data == null ? null : data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
		if (requestCode == 32871 && resultCode == RESULT_OK && heard != null && !heard.isEmpty()) {
			loadUrl(heard.get(0), true); // what was said is searched in a new tab
		}
	}

	public void onStateChanged(String url, boolean newTab) {
		loadUrl(url, newTab);
	}

	public void onAddressChanged(Editable text) {
	}

	public void setText2(CharSequence s) {
	}

	public void onFocusChanged(boolean focused) {
	}

	public void showSuggestions() {
		// refresh button while idle
		handleCommand(32786, null);
	}

	public void hideSuggestions() {
		// refresh button while loading
		handleCommand(32769, null);
	}

	/**
	 * the address bar's read-mode button, shown while the page is readable
	 */
	public void toggleMenu() {
		if (getCurrentView() instanceof MxWebClientView) {
			((MxWebClientView) getCurrentView()).goToReadMode();
		}
	}

	// TabPanelCallback: the add button, a long press on the selected tab, a click on the
	// selected tab, a change of the selected tab, a tab about to go

	public void close() {
		openNewTab();
	}

	public void newTab() {
		tabPanel.showContextMenu();
	}

	public void selectTab(int position) {
		removeTabAt(position);
		refreshTabState();
	}

	public void closeTab(int position) {
		// The current tab and positions past the end are ignored.
		if (position != viewManager.getCurrentIndex() && position < viewManager.getGroupCount()) {
			viewManager.switchToGroup(position);
			refreshTabState();
		}
	}

	/**
	 * Every switch is allowed.
	 */
	public boolean canSwitchTab(int position) {
		return true;
	}

	// PanelListener: menus send their command ids

	public void onIndexChanged(int commandId) {
		handleCommand(commandId, null);
	}

	public void onRefresh() {
	}

	// MenuItemClickListener: the tab context menu

	public void onMxMenuItemClick(MenuItem item, ContextMenu.ContextMenuInfo info) {
		handleCommand(item.getCommandId(), null);
	}
}
