package com.mx.garralia.baseui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.addons.AddonHelper;
import com.mx.garralia.statistics.StatisticsManager;
import com.mx.garralia.tablet.R;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.ContextMenuListener;
import com.mx.braretro.ContextMenuView;
import com.mx.braretro.MenuItem;
import com.mx.braretro.MenuItemClickListener;
import com.mx.braretro.MxMenuInflater;
import com.mx.braretro.SkinManager;

/**
 * TabPanel 为顶部的Tab切换工具栏 它由TabGroup和新建窗口组成,用户在TabPanel可以进行切换窗口, 新建窗口和关闭窗口
 * 
 */
public class TabPanel extends LinearLayout implements View.OnClickListener,
		ActionReceiver,ContextMenuListener {

	private LinearLayout newTabPanel;
	TabGroup tabGroup;
	TabPanel$TabWidget tabWidget;
	TabPanelCallback listener;

	protected MenuItemClickListener menuItemHandler;
	public Context context;
	protected int newTabWidth = 31;
	public int tabWidth = 110;
	public int tabHeight = 41;

	public TabPanel(Context context, MenuItemClickListener itemHandler) {
		super(context);
		this.menuItemHandler = itemHandler;
		this.context = context;
		newTabWidth = (int) getContext().getResources().getDimension(R.dimen.tb_new_tab_width);
		tabWidth = (int) getContext().getResources().getDimension(R.dimen.tb_tab_width);
		tabHeight = (int) getContext().getResources().getDimension(R.dimen.tb_tab_height);

		tabGroup = (TabGroup) View.inflate(getContext(), R.layout.tp_custom_tab_group, null);
		tabWidget = new TabPanel$TabWidget(this, getContext());
		tabWidget.setSelectionListener(new TabSelectAdapter(this));
		tabGroup.addView(tabWidget);

		newTabPanel = (LinearLayout) View.inflate(getContext(),R.layout.tp_new_tbl_panel, null);
		newTabPanel.setClickable(true);
		newTabPanel.setOnClickListener(this);
		newTabPanel.findViewById(R.id.add_new_tab_btn).setOnClickListener(this);

		this.addView(tabGroup);
		this.addView(newTabPanel, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));

		applySkin();
		BroadcastManager.getInstance().register("skin_broadcast", this);

	}

	public final void addItem(String title, boolean enableAnimation, int index) {
		String msg = "addItem(); title=" + title + "; index=" + index;
		TabItem tabItem = new TabItem(this, title);
		View tab = View.inflate(tabItem.panel.getContext(), R.layout.tp_tab_indicator, null);
		tab.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tp_tab_indicator));
		((TextView) tab.findViewById(R.id.title)).setText(tabItem.title);
		tabWidget.addView(tab, index);
		if (enableAnimation) {
			handler.obtainMessage(256, index, -1).sendToTarget();
		} else {
			tabWidget.scrollToView(tabWidget.getSelectedView());
		}
	}

	public final void addItem(String title, boolean enableAnimation) {		
		addItem(title, enableAnimation, tabWidget.getChildCount());
	}

	// the tab group gets the width left beside the new tab button, the button takes the rest
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthSize = resolveSize(0, widthMeasureSpec);
		final int heightSize = resolveSize(0, heightMeasureSpec);
		int tabPanelWidth = widthSize - newTabWidth - getPaddingLeft() - getPaddingRight();
		int tpHeightNoPadding = heightSize - getPaddingTop();
		if (tabGroup != null) {
			int tabGroupWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
					tabPanelWidth, MeasureSpec.AT_MOST);
			tabGroup.measure(tabGroupWidthMeasureSpec, tpHeightNoPadding);
		}
		if (newTabPanel != null) {
			int newWindowWidthSpec = MeasureSpec
					.makeMeasureSpec(widthSize
							- tabGroup.getMeasuredWidth() - getPaddingLeft()
							- getPaddingRight(), MeasureSpec.EXACTLY);
			int newWindowHeightSpec = MeasureSpec
					.makeMeasureSpec(tpHeightNoPadding,MeasureSpec.EXACTLY);
			newTabPanel.measure(newWindowWidthSpec, newWindowHeightSpec);

		}
		setMeasuredDimension(widthSize, heightSize);
	}

	public final void selectTab(int index) {
		tabWidget.selectTab(index);
	}

	public final void selectTab2(int index) {
		tabWidget.selectTab(index);
	}

	public final void removeTab(int index) {
		tabWidget.removeTab(index);
	}

	private Handler handler = new TabPanelHandler(this);

	public final int getSelectedIndex() {
		return tabWidget.getSelectedIndex();
	}

	public final void setListener(TabPanelCallback listener) {
		this.listener = listener;
	}

	public void onClick(View v) {
		if (listener != null) {
			listener.close();
		}
	}

	public final void clearTabs() {
		tabWidget.removeAllViews();
	}

	public final int getTabCount() {
		return tabWidget.getChildCount();
	}

	public final void setTabTitle(String title, int index) {
		String msg = "setTabTitle(\"" + title + "\", \"" + index + "\")";
		View tab = tabWidget.getTabAt(index);
		if (tab != null) {
			TextView labelView = (TextView) tab.findViewById(R.id.title);
			String change = "setTabTitle(); " + labelView.getText() + " => " + title;
			labelView.setTextColor(getResources().getColor(R.color.tabpanel_text_selected));
			labelView.setText(title);
		}
	}

	public final void setTabTitle(String title) {
		setTabTitle(title, tabWidget.getSelectedIndex());
	}

	private void applySkin() {
		setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tp_bg));
		newTabPanel.findViewById(R.id.add_new_tab_btn).setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tp_new_tbl_panel_bg));
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			tabWidget.getChildAt(i).setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tp_tab_indicator));
			tabWidget.getChildAt(i).findViewById(R.id.title);
		}		
	}

	public void onReceiveAction(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("skin_broadcast")) {
			applySkin();
		}
	}

	public boolean onCreateMxContextMenu(ContextMenuView menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		if (v instanceof TabPanel) {
			MxMenuInflater inflater = new MxMenuInflater(context);
			inflater.inflate(R.xml.tab_contextmenu, menu);
			AddonHelper.attachMenu(menu, "c_menu_tab");
			return true;
		}
		return true;
	}

	public void onMxMenuItemClick(MenuItem item, ContextMenu.ContextMenuInfo menuInfo) {
		menuItemHandler.onMxMenuItemClick(item, menuInfo);
		StatisticsManager.getInstance().recordUiCommand(7, item.getCommandId());
	}
}
