/*
 * Horizontal top tab strip: a TabGroup holding a TabWidget of tab views on the left, and a new-tab
 * panel in the remaining width on the right. Tabs are added, removed, selected and retitled by
 * index through the TabWidget, which reports selection moves and asks about removals through a
 * TabPanelCallback. Skin drawables are applied at construction and again on every skin broadcast.
 * TabWidget overlaps neighbouring tabs by a skin-given width and draws them right to left with the
 * selected tab last, so it sits on top.
 */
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
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Gravity;

/**
 * TabPanel 为顶部的Tab切换工具栏 它由TabGroup和新建窗口组成,用户在TabPanel可以进行切换窗口, 新建窗口和关闭窗口
 * 
 */
public class TabPanel extends LinearLayout implements View.OnClickListener,
		ActionReceiver,ContextMenuListener {

	private LinearLayout newTabPanel;
	TabGroup tabGroup;
	TabWidget tabWidget;
	TabPanelCallback listener;

	protected MenuItemClickListener menuItemHandler;
	public Context context;
	/**
	 * Fallback pixel sizes; the constructor replaces all three with dimension resources.
	 */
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

		// The group is inflated from a layout and gets the TabWidget as a child once its selection
		// listener is set.
		tabGroup = (TabGroup) View.inflate(getContext(), R.layout.tp_custom_tab_group, null);
		tabWidget = new TabWidget(this, getContext());
		tabWidget.setSelectionListener(new TabSelectAdapter(this));
		tabGroup.addView(tabWidget);

		newTabPanel = (LinearLayout) View.inflate(getContext(),R.layout.tp_new_tbl_panel, null);
		newTabPanel.setClickable(true);
		// Clicks on the panel and on its button both go to onClick.
		newTabPanel.setOnClickListener(this);
		newTabPanel.findViewById(R.id.add_new_tab_btn).setOnClickListener(this);

		this.addView(tabGroup);
		this.addView(newTabPanel, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));

		applySkin();
		// Registering for skin_broadcast makes onReceiveAction reapply the skin.
		BroadcastManager.getInstance().register("skin_broadcast", this);

	}

	public final void addItem(String title, boolean enableAnimation, int index) {
		String msg = "addItem(); title=" + title + "; index=" + index;
		TabEntry tabItem = new TabEntry(this, title);
		View tab = View.inflate(tabItem.panel.getContext(), R.layout.tp_tab_indicator, null);
		tab.setBackgroundDrawable(SkinManager.getInstance().getSkinDrawable(R.drawable.tp_tab_indicator));
		((TextView) tab.findViewById(R.id.title)).setText(tabItem.text);
		// index is a child position in the TabWidget; the two-argument addItem passes the child
		// count to append.
		tabWidget.addView(tab, index);
		if (enableAnimation) {
			// With animation, message 256 carrying the index goes to the panel's handler; adding
			// never changes selectedIndex.
			handler.obtainMessage(256, index, -1).sendToTarget();
		} else if (tabWidget.getSelectedIndex() >= 0) {
			tabWidget.scrollToView(tabWidget.getSelectedView());
		}
	}

	public final void addItem(String title, boolean enableAnimation) {		
		addItem(title, enableAnimation, tabWidget.getChildCount());
	}

	// the tab group gets the width left beside the new tab button, the button takes the rest
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize with 0 returns 0 for AT_MOST and UNSPECIFIED specs, so only an EXACTLY spec
		// gives a real size here.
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
			// E.g. width 800, newTabWidth 31, no padding: the group gets at most 769; if it
			// measures 660, the new-tab panel is exactly 140 wide.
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

	/**
	 * Receives the message addItem sends when animation is requested.
	 */
	private Handler handler = new TabPanelHandler(this);

	public final int getSelectedIndex() {
		return tabWidget.getSelectedIndex();
	}

	public final void setListener(TabPanelCallback listener) {
		this.listener = listener;
	}

	/**
	 * Reached from the new-tab panel and its button; forwards to the listener's close when one is
	 * set.
	 */
	public void onClick(View v) {
		if (listener != null) {
			listener.close();
		}
	}

	public final void clearTabs() {
		// Only the tab views go; selectedIndex keeps its value.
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
			// A retitled tab gets the selected text color whether or not it is selected; the next
			// selectTab recolors every label.
			labelView.setTextColor(getResources().getColor(R.color.tabpanel_text_selected));
			labelView.setText(title);
		}
	}

	public final void setTabTitle(String title) {
		// With selectedIndex -1, getTabAt returns null and nothing changes.
		setTabTitle(title, tabWidget.getSelectedIndex());
	}

	/**
	 * Re-fetches skinned drawables for the background, the new-tab button and every existing tab;
	 * tabs added later get theirs in addItem.
	 */
	private void applySkin() {
		setBackgroundDrawable(SkinManager.getInstance().getSkinDrawable(R.drawable.tp_bg));
		newTabPanel.findViewById(R.id.add_new_tab_btn).setBackgroundDrawable(SkinManager.getInstance().getSkinDrawable(R.drawable.tp_new_tbl_panel_bg));
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			tabWidget.getChildAt(i).setBackgroundDrawable(SkinManager.getInstance().getSkinDrawable(R.drawable.tp_tab_indicator));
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
		// The menu is inflated only when the view is this TabPanel; true is returned in both
		// branches.
		if (v instanceof TabPanel) {
			MxMenuInflater inflater = new MxMenuInflater(context);
			inflater.inflate(R.xml.tab_contextmenu, menu);
			AddonHelper.populateIcons(menu, "c_menu_tab");
			return true;
		}
		return true;
	}

	public void onMxMenuItemClick(MenuItem item, ContextMenu.ContextMenuInfo menuInfo) {
		// Every click goes to the constructor's handler first, then is recorded with 7 and the
		// item's command id.
		menuItemHandler.onMxMenuItemClick(item, menuInfo);
		StatisticsManager.getInstance().recordUiCommand(7, item.getCommandId());
	}

	/**
	 * TabWidget是TabPanel的子控件，包含了tab条目的UI以及tab选中的事件处理
	 * 
	 */
	public static class TabWidget extends LinearLayout {

		 /**
		  * Starts at 0 even before any tab exists and becomes -1 when the last tab is removed.
		  */
		 int selectedIndex = 0;   //当前选中的tab
		 /**
		  * Pixel overlap between neighbouring tabs, refreshed from the skin in onMeasure and
		  * dispatchDraw.
		  */
		 private int spacing = 2;
		 /**
		  * Only this gravity is supported; onLayout throws for any other.
		  */
		 private int gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		 final TabPanel panel;

		 // 返回tab在子控件中的位置，找不到时返回-1
		 static int indexOfTab(TabWidget widget, View tab) {
			for (int i = 0; i < widget.getChildCount(); i++) {
				if (widget.getChildAt(i).equals(tab)) {
					return i;
				}
			}
			return -1;
		 }

		 public TabWidget(TabPanel tabpanel,Context context) {	
			super(context);
			this.panel = tabpanel;
			setOrientation(LinearLayout.HORIZONTAL);
			setFocusable(false);
		}

		protected boolean sizeChanged;

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			sizeChanged = true;
			super.onSizeChanged(w, h, oldw, oldh);
		}

		TabSelectListener selectionListener;

		final void setSelectionListener(TabSelectListener listener) {
			selectionListener = listener;
		}

		// the tab click listener
		private OnClickListener clickListener = new TabClickListener(this);

		// the tab longpress listener
		private OnLongClickListener longClickListener = new TabLongClickListener(this);

		// 切换选中的tab
		public final void selectTab(int index) {
			// Out-of-range indexes are ignored, including on an empty strip.
			if (index >= 0 && index < getChildCount()) {
				   // getChildAt returns null for a stale index such as -1, so the old tab is
				   // deselected only when a child still sits there.
				   if(getChildAt(selectedIndex)!=null){
						getChildAt(selectedIndex).setSelected(false);
					}
					// closeTab is told the new index only when the selection moves, and before
					// selectedIndex is updated.
					if (index != selectedIndex && panel.listener != null) {
						panel.listener.closeTab(index);
					}
					selectedIndex = index;
					View tab = getChildAt(selectedIndex);
					tab.setSelected(true);
					sizeChanged = true;
					scrollToView(tab);
					for (int i = 0; i < panel.tabWidget.getChildCount(); i++) {
						TextView labelView = (TextView) panel.tabWidget.getChildAt(i).findViewById(R.id.title);
						if(i == panel.tabWidget.getSelectedIndex()) {
							labelView.setTextColor(panel.getResources().getColor(R.color.tabpanel_text_selected));
						} else {
							labelView.setTextColor(panel.getResources().getColor(R.color.tabpanel_text_unselected));
						}
					}
			}
		}

		public final void selectTab2(int index) {
			selectTab(index);
		}

		public final void removeTab(int tabIndex) {
			// Always selects the previous tab: removing index 2 of 4 selects 1, removing index 0
			// selects the new 0, removing the only tab sets selectedIndex to -1.
			int nextTab = tabIndex - 1;
			if (nextTab < 0) {
				nextTab = 0;
			}
			// Without a listener removal always proceeds; with one, canSwitchTab can veto it and
			// nothing changes.
			if (panel.listener == null || panel.listener.canSwitchTab(tabIndex)) {
				removeViewAt(tabIndex);
				int count = getChildCount();
				if (count > 0) {
					if (nextTab >= count) {
						// 如果转移到的条目的索引号大于剩余的条目数，就切换到最后一个条目。
						nextTab = count - 1;
					}

					String msg = "removeTab(); next active index=" + nextTab;
					// closeTab fires only if nextTab differs from the old selectedIndex: removing
					// tab 2 while tab 1 is selected reselects 1 without calling it.
					selectTab(nextTab);
				} else {
					// 已经没有tab条目了
					selectedIndex = -1;
				}
			}
		}

		public final int getSelectedIndex() {
			return selectedIndex;
		}

		public final View getTabAt(int pos) {
			return getChildAt(pos);
		}

		public final View getSelectedView() {
			if (selectedIndex < 0 || selectedIndex >= getChildCount()) {
				throw new IllegalStateException("invalid selected index :" + selectedIndex);
			}
			return getChildAt(selectedIndex);
		}

		public final void scrollToView(View aChild) {
			Rect childRect = new Rect();
			aChild.getGlobalVisibleRect(childRect);
			Rect scrollRect = new Rect();
			panel.tabGroup.getGlobalVisibleRect(scrollRect);

			// Scrolls only when the tab's right edge is within one tab width of the screen's left
			// or of the group's visible right edge; x comes from selectedIndex, not aChild:
			// tabWidth 110 and index 3 give 330 - 55 = 275.
			if (childRect.right < panel.tabWidth || scrollRect.right - childRect.right < panel.tabWidth) {
				int x = panel.tabWidth * selectedIndex - panel.tabWidth / 2;
				int y = panel.tabGroup.getHeight() + panel.tabGroup.getPaddingTop();
				panel.tabGroup.setSmoothScrollingEnabled(true);
				panel.tabGroup.smoothScrollTo(x, y);
			}
		}

		@Override
		public void addView(View child, int index) {
			// Tabs added without layout params get tabWidth by tabHeight with weight 1; params
			// already set are kept.
			if (child.getLayoutParams() == null) {
				LayoutParams lp = new LayoutParams(panel.tabWidth, panel.tabHeight, 1.0f);
				lp.setMargins(0, 0, 0, 0);
				child.setLayoutParams(lp);
			}
			child.setClickable(true);
			super.addView(child, index);
			// Listeners are attached after adding, to every tab including those from addItem.
			child.setOnClickListener(clickListener);
			child.setOnLongClickListener(longClickListener);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			int parentWidth = getMeasuredWidth();
			int parentHeight = getMeasuredHeight();
			int count = getChildCount();

			spacing = SkinManager.getInstance().getTabWidgetCoverWidth();
			// Width shrinks by the overlap between each pair: if super measures 550 for 5 tabs and
			// the overlap is 10, the result is 550 - 4*10 = 510.
			setMeasuredDimension(parentWidth - (count - 1) * spacing,
					parentHeight);
		
		}

		/**
		 * 条目从左到右排列并上下居中，相邻条目重叠spacing个像素。暂时仅支持左对齐。
		 */
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			final int count = getChildCount();
			int childLeft =0;
			int childTop = 0;
			// Each child is centered in the padded height, shifted by its top minus bottom margin.
			final int heightSpace = getHeight() - getPaddingTop()
					- getPaddingBottom();
			if (gravity == (Gravity.CENTER_VERTICAL | Gravity.LEFT)) {
				childLeft = getPaddingLeft();
			}else{
				throw new RuntimeException("暂不支持其他的gravity");
			}
		    for(int i = 0 ; i< count ; i ++){
		    	View child = getChildAt(i);
		    	if(child == null){
		    		childLeft += 0;
		    	}else if(child.getVisibility() != View.GONE){
		    		int childHeight = child.getMeasuredHeight();
		    		int childWidth = child.getMeasuredWidth();
		    		LinearLayout.LayoutParams linlp = (LinearLayout.LayoutParams) child.getLayoutParams();
		    		childTop = (heightSpace - childHeight)/2+getPaddingTop()+linlp.topMargin-linlp.bottomMargin;
		    		String msg = "childSpace :"+heightSpace+"  childHeight: "+childHeight+" marginTop: "+linlp.topMargin+"  marginBottom: "+linlp.bottomMargin+"  paddingTop: "+getPaddingTop()+"  paddingLeft: "+getPaddingLeft();
	    		
		    		childLeft += linlp.leftMargin;
		    		child.layout(childLeft, childTop, childLeft+childWidth,childTop+childHeight);
		    		// Each next tab starts spacing pixels early: no padding or margins, widths
		    		// 110, spacing 10 gives lefts 0, 100, 200.
		    		childLeft = childLeft+childWidth+linlp.rightMargin-spacing;
		    	}
		    }
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			spacing = SkinManager.getInstance().getTabWidgetCoverWidth();
			if (spacing > 0) {
				int count = getChildCount();
				View child;
				// Drawing from last to first makes lower indexes cover higher ones where they
				// overlap; a null child ends drawing, skipping the selected redraw.
				for (int i = count - 1; i >= 0; i--) {
					child = getChildAt(i);
					if (child == null) {
						return;
					}
					drawChild(canvas, child, getDrawingTime());
				}
				// Drawing the selected tab again puts it above both neighbours; with no overlap
				// the default order is used.
				if (selectedIndex >= 0 && selectedIndex < getChildCount()) {
					child = getChildAt(selectedIndex);
					if (child != null) {
						drawChild(canvas, child, getDrawingTime());
					}
				}
			} else {
				super.dispatchDraw(canvas);
			}

		}
	}
}
