package com.mx.garralia.baseui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.tablet.R;
import com.mx.braretro.SkinManager;

/**
 * TabWidget是TabPanel的子控件，包含了tab条目的UI以及tab选中的事件处理
 * 
 */
public class TabPanel$TabWidget extends LinearLayout {

	 int selectedIndex = 0;   //当前选中的tab
	 private int spacing = 2;
	 private int gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
	 final TabPanel panel;

	 // 返回tab在子控件中的位置，找不到时返回-1
	 static int indexOfTab(TabPanel$TabWidget widget, View tab) {
		for (int i = 0; i < widget.getChildCount(); i++) {
			if (widget.getChildAt(i).equals(tab)) {
				return i;
			}
		}
		return -1;
	 }

	 public TabPanel$TabWidget(TabPanel tabpanel,Context context) {	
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
		if (index >= 0 && index < getChildCount()) {
			   if(getChildAt(selectedIndex)!=null){
					getChildAt(selectedIndex).setSelected(false);
				}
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
		int nextTab = tabIndex - 1;
		if (nextTab < 0) {
			nextTab = 0;
		}
		String log = "TabPanel removeTab is working" + "nextTab" + nextTab + "  tabIndex" + tabIndex;
		if (panel.listener == null || panel.listener.canSwitchTab(tabIndex)) {
			removeViewAt(tabIndex);
			int count = getChildCount();
			if (count > 0) {
				if (nextTab >= count) {
					// 如果转移到的条目的索引号大于剩余的条目数，就切换到最后一个条目。
					nextTab = count - 1;
				}

				String msg = "removeTab(); next active index=" + nextTab;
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
		if (selectedIndex < 0 && selectedIndex >= getChildCount()) {
			throw new IllegalStateException("invalid selected index :" + selectedIndex);
		}
		return getChildAt(selectedIndex);
	}

	public final void scrollToView(View aChild) {
		Rect childRect = new Rect();
		aChild.getGlobalVisibleRect(childRect);
		Rect scrollRect = new Rect();
		panel.tabGroup.getGlobalVisibleRect(scrollRect);

		if (childRect.right < panel.tabWidth || scrollRect.right - childRect.right < panel.tabWidth) {
			int x = panel.tabWidth * selectedIndex - panel.tabWidth / 2;
			int y = panel.tabGroup.getHeight() + panel.tabGroup.getPaddingTop();
			panel.tabGroup.setSmoothScrollingEnabled(true);
			panel.tabGroup.smoothScrollTo(x, y);
		}
	}

	@Override
	public void addView(View child, int index) {
		if (child.getLayoutParams() == null) {
			LayoutParams lp = new LayoutParams(panel.tabWidth, panel.tabHeight, 1.0f);
			lp.setMargins(0, 0, 0, 0);
			child.setLayoutParams(lp);
		}
		child.setClickable(true);
		super.addView(child, index);
		child.setOnClickListener(clickListener);
		child.setOnLongClickListener(longClickListener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int parentWidth = getMeasuredWidth();
		int parentHeight = getMeasuredHeight();
		int count = getChildCount();

		spacing = SkinManager.getInstance().getSpacing();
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
	    		childLeft = childLeft+childWidth+linlp.rightMargin-spacing;
	    	}
	    }
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		spacing = SkinManager.getInstance().getSpacing();
		if (spacing > 0) {
			int count = getChildCount();
			View child;
			for (int i = count - 1; i >= 0; i--) {
				child = getChildAt(i);
				if (child == null) {
					return;
				}
				drawChild(canvas, child, getDrawingTime());
			}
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
