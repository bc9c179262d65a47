/*
 * A horizontal tab strip that lays out three children itself: a scrolling TabGroup holding a
 * TabWidget of tab views, a fixed-width button panel for adding tabs, and an image that covers the
 * right end of the tab group when the last tab is cut off there. Tabs are added through addItem,
 * which inflates each view through TabItem. Selection, removal, clicks and long clicks are handled
 * inside TabWidget, which reports them to the TabPanelEventListener. A removal can be vetoed by
 * the listener, then happens after a 200 ms delay, followed by selecting a neighbouring tab.
 * Colors and drawables come from SkinResource and are reapplied when a "skin_broadcast" action
 * arrives through BroadcastManager.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.baseui.TabGroup;
import com.mx.garralia.tablet.R;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.SkinResource;
import android.util.Log;

public class TabPanel extends ViewGroup 
				implements View.OnClickListener , ActionReceiver{

	private static final String LOGTAG = "TabPanel";

	/**
	 * Callbacks to the panel's owner. onTabChange fires only for selection changes made with
	 * validate false, onRemoveTab can cancel a removal by returning false, and onAddNewTab fires
	 * for every click that reaches this panel's onClick.
	 */
	public interface TabPanelEventListener {

		public void onTabChange(int tabIdx);

		public void onUserPortraitClick();

		public void onTabClick(int tabIdx);

		public void onAddNewTab();

		public void onLongClick(int tabIdx);

		public boolean onRemoveTab(int tabIdx);

   }

	  /**
	   * Set through setTabPanelEventListener; the paths that check it for null skip their callback
	   * until it is set.
	   */
	  private TabPanel.TabPanelEventListener mTabPanelEventListener;
	    private LinearLayout mAddNewBtn;

	    private TabGroup mTabGroup;
	    private TabWidget mTabWidget;
	    
	    /**
	     * Default overwritten in setupTabPanel from tb_new_tab_width; it is the exact width given
	     * to both the add-button panel and the cover image.
	     */
	    protected int mNewBtnPanelWidth = 36;
	    
	    /**
	     * Overwritten from tb_tab_width; it is the default layout width of each tab, the scroll
	     * step in checkTabPostion and the width threshold in checkTabPanelShader.
	     */
	    public int TAB_ITEM_WIDTH = 110;
	    public int TAB_ITEM_HEIGHT = 41;
	    
	    /**
	     * Cover image over the right end of the tab group; it starts invisible and
	     * checkTabPanelShader toggles it.
	     */
	    private ImageView mImg;
	    public TabPanel(Context context) {
	        super(context);
	        setupTabPanel();
	        // Registration lets onReceiveAction reapply the skin when the broadcast arrives.
	        BroadcastManager.getInstance().register("skin_broadcast", this);

	    }
	        
	    public TabPanel(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	        // Unlike the one-argument constructor, this one does not register for
	        // "skin_broadcast".
	        setupTabPanel();
	    }
	    
	    void setupTabPanel() {
	    	 // Dimensions are read before any tab can exist, because TabWidget.addView uses
	    	 // TAB_ITEM_WIDTH and TAB_ITEM_HEIGHT for default tab layout params; the int casts
	    	 // drop fractional pixels.
	    	 mNewBtnPanelWidth = (int) getContext().getResources().getDimension(R.dimen.tb_new_tab_width);
	    	 TAB_ITEM_WIDTH = (int) getContext().getResources().getDimension(R.dimen.tb_tab_width);
	    	 TAB_ITEM_HEIGHT = (int) getContext().getResources().getDimension(R.dimen.tb_tab_height);
	    	mTabGroup = (TabGroup)View.inflate(getContext(), R.layout.tp_custom_tab_group, null);
		    // Runs after each TabGroup draw, so the cover image is re-evaluated whenever the group
		    // scrolls or redraws.
		    mTabGroup.setDrawListener(new TabGroup.DrawListener() {
	            public void afterDraw() {
	                checkTabPanelShader();
	            }
	        });
	        mTabWidget = new TabWidget(getContext());
	        // Tab clicks reach this listener with clicked true; it selects with validate false, so
	        // the owner gets onTabChange when the clicked tab differs from the current one.
	        mTabWidget.setTabChangeListener(new OnTabChangedListener() {
	            public void onTabSelectionChanged(int tabIndex, boolean clicked) {
	                mTabWidget.setCurrentTab(tabIndex);
	            }
	        });

	        mTabGroup.addView(mTabWidget);

	        mAddNewBtn = (LinearLayout)View.inflate(getContext(), R.layout.tp_new_tbl_panel, null);
	        mAddNewBtn.setClickable(true);
	        mAddNewBtn.setOnClickListener(this);
	        // The panel and its inner button both route to onClick, so a click on either asks the
	        // owner for a new tab.
	        mAddNewBtn.findViewById(R.id.add_new_tab_btn).setOnClickListener(this);
	        mImg = new ImageView(getContext());

	        mImg.setBackgroundResource(R.drawable.hidetab_cover_right);
	        mImg.setVisibility(INVISIBLE);
	        // Children are added in this order so the cover image draws above the tab group and
	        // button; changeSkin must run last because it dereferences mAddNewBtn and mTabWidget.
	        addView(mTabGroup);
	        addView(mAddNewBtn);
	        addView(mImg);
	        changeSkin();
	    }
	    
	    /* Add a tab view */
	    public void addItem(String strLabel, boolean validate, int index) {
	        // index is the position among the TabWidget's children. With validate true, selection
	        // is deferred through mTabHandler and arrives as setCurrentTab(index, false), so the
	        // owner gets onTabChange if index differs from the current tab. With validate false,
	        // the selection stays as it is and the selected tab is only scrolled into view.
	        TabItem item = new TabItem(strLabel);
	        View view = item.createItemView();
	        mTabWidget.addView(view, index); 
	        if (validate) {
	            mTabHandler.obtainMessage(MSG_ACTIVITE_TAB, index, -1).sendToTarget();
	        } else {
	            mTabWidget.checkTabPostion(mTabWidget.getSelectItemView());
	        }
	    }

		public void addItem(String strLabel, boolean validate) {
	        TabItem item = new TabItem(strLabel);
	        // Appends after the last tab: with 3 tabs the new one goes to index 3.
	        int index = getTabCount();
	        View view = item.createItemView();
	        mTabWidget.addView(view, index); 
	        if (validate) {
	            mTabHandler.obtainMessage(MSG_ACTIVITE_TAB, index, -1).sendToTarget();
	        } else {
	            mTabWidget.checkTabPostion(mTabWidget.getSelectItemView());
	        }
	    }
	    
	    public void addItem(String strLabel, int index) {
	        addItem(strLabel, true, index);
	    }

	    public void addItem(String strLabel) {
	        addItem(strLabel, true);
	    }

	    /* Measure */
	    @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	        
	        Log.i(LOGTAG, "the width is:" + MeasureSpec.getSize(widthMeasureSpec) + 
	        		"  the height is: " + MeasureSpec.getSize(heightMeasureSpec));
	        int maxHeight = 0;
	        int maxWidth = 0;
	        // resolveSize with a desired size of 0 gives the spec size only under EXACTLY; under
	        // AT_MOST or UNSPECIFIED it yields 0. Example: rw 800, mNewBtnPanelWidth 36, no
	        // padding and tb_padding_left 10 gives a tab group width of 754.
	        int rw = resolveSize(maxWidth, widthMeasureSpec);
	        int rh = resolveSize(maxHeight, heightMeasureSpec);

	        int tabGroupWidth = rw - mNewBtnPanelWidth - getPaddingLeft() - (int) getResources().getDimension(R.dimen.tb_padding_left);
	        int tabGroupHeight = rh - getPaddingTop();
	        if (mTabGroup != null) {
	            int tblGroupMesureWidth = MeasureSpec.makeMeasureSpec(tabGroupWidth, MeasureSpec.EXACTLY);
	            mTabGroup.measure(tblGroupMesureWidth, tabGroupHeight);
	        }

	        if (mAddNewBtn != null) {
	            // The button panel and the cover image both get exactly mNewBtnPanelWidth by the
	            // tab group's height.
	            int btnWidthMeasure = MeasureSpec.makeMeasureSpec(mNewBtnPanelWidth, MeasureSpec.EXACTLY);
	            int btnHeightMeasure = MeasureSpec.makeMeasureSpec(tabGroupHeight, MeasureSpec.EXACTLY);

	            mAddNewBtn.measure(btnWidthMeasure, btnHeightMeasure);
	        }
	        
	        if (mImg != null) {
	            int btnWidthMeasure = MeasureSpec.makeMeasureSpec(mNewBtnPanelWidth, MeasureSpec.EXACTLY);
	            int btnHeightMeasure = MeasureSpec.makeMeasureSpec(tabGroupHeight, MeasureSpec.EXACTLY);

	            mImg.measure(btnWidthMeasure, btnHeightMeasure);
	        }

	        setMeasuredDimension(rw, rh);
	    }
	    /* Layout */
	    @Override
	    protected void onLayout(boolean changed, int l, int t, int r, int b) {
	    	Log.i(LOGTAG, "onLayout is working");
	        // Layout reuses the measured sizes. Example: startX 10 and a 754-wide group put the
	        // group at 10..764 and the button at 764..800. The image goes at 728..764, over the
	        // last mNewBtnPanelWidth pixels of the group; its width equals the button's because
	        // both were measured at the same width.
	        int startX = getPaddingLeft() + (int) getResources().getDimension(R.dimen.tb_padding_left);
	        int startY = getPaddingTop();

	        if (mTabGroup != null) {
	            mTabGroup.layout(startX, startY,
	                    startX + mTabGroup.getMeasuredWidth(),
	                    startY + mTabGroup.getMeasuredHeight());
	        }

	        if (mAddNewBtn != null && mTabGroup != null) {
	            int actLeft = startX + mTabGroup.getMeasuredWidth();
	            int actTop = startY;
	            int actRight = actLeft + mAddNewBtn.getMeasuredWidth();
	            int actBottom = startY + mAddNewBtn.getMeasuredHeight();
	            mAddNewBtn.layout(actLeft, actTop, actRight, actBottom);
	        }
	        if (mImg != null) {
	            int actLeft = mTabGroup.getMeasuredWidth() + startX - mNewBtnPanelWidth;
	            int actTop = startY;
	            int actRight = actLeft + mAddNewBtn.getMeasuredWidth();
	            int actBottom = startY + mAddNewBtn.getMeasuredHeight();
	            mImg.layout(actLeft, actTop, actRight, actBottom);
	        }
	    }
	    
	    /**
	     * Passes validate false, so the owner is notified if index differs from the current tab.
	     */
	    public void setCurrentTab(int index) {
	        mTabWidget.setCurrentTab(index, false);
	    }
	    
	    public void setCurrentTab(int index, boolean validate) {
	        mTabWidget.setCurrentTab(index, validate);
	    }
	    
	    public void removeTab(int index, boolean validate) {
	     	// The next selection defaults to the tab before the removed one, or to index 0.
	     	Log.i("TabcontextMenu","TabPanel :removeTab is working");
	        mTabWidget.removeTab(index, validate);
	    }

	    public void removeTab(int tabIndex, boolean validate, int nextTabIndex) {
	        mTabWidget.removeTab(tabIndex, validate, nextTabIndex);
	    }

	    /**
	     * Returns 0 before any selection, even with no tabs, and -1 after the last tab has been
	     * removed.
	     */
	    public int getCurTabIndex() {
	        return mTabWidget.getCurTabIndex();
	    }
	    
	    public View getTab(int index) {
	        return mTabWidget.getTab(index);
	    }

	    public void setTabPanelEventListener(TabPanelEventListener listener) {
	        mTabPanelEventListener = listener;
	    }

	    interface OnTabChangedListener {
	        void onTabSelectionChanged(int tabIndex, boolean clicked);
	    }
	    
	    /**
	     * Every view that has this panel as its click listener means "add a new tab"; tab clicks
	     * go through TabWidget's own listeners instead.
	     */
	    public void onClick(View v) {
	        if (mTabPanelEventListener != null) {
	            mTabPanelEventListener.onAddNewTab();
	        }
	    }
	    /**
	     * Visibility rules for the cover image. If the panel is no wider than the tab group, the
	     * image is hidden. Otherwise the last tab's visible rectangle is compared with the
	     * group's. If it ends left of the group's right edge, the tab is fully in view and the
	     * image is hidden. If it ends at that edge with less than TAB_ITEM_WIDTH visible, it is
	     * clipped and the image shows (e.g. visible 700..754 against a group right of 754 is 54 <
	     * 110). It also shows if the tab ends past the edge, and is hidden otherwise.
	     */
	    void checkTabPanelShader() {
	        int width = getWidth();
	        int indicatorWidth = mTabGroup.getWidth();

	        if (width <= indicatorWidth) {
	            mImg.setVisibility(View.INVISIBLE);
	        }
	        else {
	            int count = mTabWidget.getChildCount();
	            Log.i(LOGTAG,"the child count is: " + count);
	            // With no tabs the index is -1; getChildAt returns null for an out-of-range index,
	            // so the image is left as it is.
	            View tab = mTabWidget.getChildAt(count - 1);
	            if (tab != null) {
	                Rect r = new Rect();
	                tab.getGlobalVisibleRect(r);
	                Rect r2 = new Rect();
	                mTabGroup.getGlobalVisibleRect(r2);
	                Log.i(LOGTAG,"the r.left: " + r.left + "  the r.right: " + r.right + " r2: " 
	                		+ r2.right + " TAB_ITEM_WIDTH: " + TAB_ITEM_WIDTH);
	                if (r.right < r2.right) {
	                    mImg.setVisibility(View.INVISIBLE);
	                }
	                else if (r.right == r2.right && (r.right - r.left) < TAB_ITEM_WIDTH) {
	                    mImg.setVisibility(View.VISIBLE);;
	                }
	                else if (r.right > r2.right) {
	                    mImg.setVisibility(View.VISIBLE);

	                }
	                else {
	                    mImg.setVisibility(View.INVISIBLE);
	                }

	            }
	        }
	        
	    }
	   

	    public void reset() {
	        // Only the tab views are removed; mSelectedTab keeps its value.
	        mTabWidget.removeAllViews();
	    }
	    
	    public int getTabCount() {
	        return mTabWidget.getChildCount();
	    }

	    public void setTabTitle(String title, int tabIndex) {
            Log.v(LOGTAG, "setTabTitle(\"" + title + "\", \"" + tabIndex
                            + "\")");
	        // An out-of-range index gives null and nothing changes; the text color is reapplied
	        // from the current skin on each call.
	        View item = mTabWidget.getTab(tabIndex);
	        if (item != null) {
	            TextView textView = (TextView) item.findViewById(R.id.title);
	            textView.setTextColor(SkinResource.getInstance().getColor(R.color.tp_tab_text));
                Log.v(LOGTAG, "setTabTitle(); " + textView.getText() + " => " + title);
                textView.setText(title);
	        }
	    }
	    
	    public void setTabTitle(String title) {
	        // Uses the selected index; when it is -1, getTab returns null and the call does
	        // nothing.
	        int tabIndex = getCurTabIndex();
	        setTabTitle(title, tabIndex);
	    }

	    private static final int MSG_ACTIVITE_TAB = 0x100;
	    /**
	     * A no-argument Handler binds to the Looper of the thread that constructs the panel, so
	     * deferred selections run on that thread after the posting call returns.
	     */
	    private Handler mTabHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	                case MSG_ACTIVITE_TAB:
	                    mTabWidget.setCurrentTab(msg.arg1);
	                    break;
	            }
	        }
	    };
	    
	    
	    /**
	     * Holds only a title, for building one tab view.
	     */
	    class TabItem {

	        String mTitle;

	        TabItem(String title) {
	            mTitle =  title;
	        }

	        View createItemView() {
	            View rootView = 
	                View.inflate(getContext(), R.layout.tp_tab_indicator, null);
	            // Every new tab starts with the selected drawable; setCurrentTab and changeSkin
	            // later set the correct drawable for its state.
	            rootView.setBackgroundDrawable(SkinResource.getInstance().getDrawable(R.drawable.tp_tab_indicator_selected));
	            TextView view = (TextView)rootView.findViewById(R.id.title);
	            view.setText(mTitle);
	            view.setTextSize((int) getResources().getDimension(R.dimen.tb_title_font_size));
	            view.setTextColor(SkinResource.getInstance().getColor(R.color.tp_tab_text));

	            return rootView;
	        }


	    }

	    
	    /**
	     * Horizontal LinearLayout with its own measure, layout and draw passes, so neighbouring
	     * tabs overlap and the selected one is painted on top.
	     */
	    public class TabWidget extends LinearLayout {

	        /**
	         * Pixels by which each pair of neighbouring tabs overlaps; onMeasure, onLayout and
	         * dispatchDraw all depend on it.
	         */
	        private static final int COVER_WIDTH = 28;
	        protected boolean mSelectChanged;
	        private OnTabChangedListener mTabChangeListener;

	        public TabWidget(Context context) {
	            super(context);
	            initTabWidget();
	        }

	        /**
	         * Starts at 0 even with no children; set to -1 when the last tab is removed.
	         */
	        private int mSelectedTab = 0;
	        /**
	         * The only gravity onLayout supports; any other value makes it throw.
	         */
	        private int mGravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;

	        @Override
	        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	            mSelectChanged = true;
	            super.onSizeChanged(w, h, oldw, oldh);
	            mTabWidget.getWidth();
	            if (w - oldw == 0) {
	                Log.e(LOGTAG, "the w is: ");
	            }

	        }

	        void setTabChangeListener(OnTabChangedListener listener) {
	            mTabChangeListener = listener;
	        }

	        private void initTabWidget() {
	            setOrientation(HORIZONTAL);
	            setFocusable(false);
	        }


	        public void setCurrentTab(int index, boolean validate) {
	            
	            // Out-of-range indices are ignored. The previous selection is cleared first;
	            // getChildAt returns null for a stale index, which the null check covers.
	            if (index < 0 || index >= getChildCount()) return;
	            if (getChildAt(mSelectedTab) != null) {
	                getChildAt(mSelectedTab).setBackgroundDrawable(SkinResource.getInstance().getDrawable(R.drawable.tp_tab_indicator_unselected));
	                getChildAt(mSelectedTab).setSelected(false);
	            }

        	    // The owner is told before any view or mSelectedTab changes, so calling
        	    // getCurTabIndex inside onTabChange still returns the old index; validate true
        	    // suppresses the callback.
        	    if (index != mSelectedTab && !validate && mTabPanelEventListener != null) {
        	    	mTabPanelEventListener.onTabChange(index);
        	    }
        	    final int size = getChildCount();
        	    int padding = getResources().getDimensionPixelSize(R.dimen.tp_tab_indicator_title_padding_right);
        	    // Every unselected tab hides its close button and gives its title right padding to
        	    // fill that space.
        	    for (int i = 0; i < size; i++) {
                    if(i == index) continue;
                    View v = getChildAt(i);                    
                    v.findViewById(R.id.closetab).setVisibility(View.GONE);
                    v.findViewById(R.id.title).setPadding(0, 0, padding, 0);
                }
        	    mSelectedTab = index;
                View v = getChildAt(mSelectedTab);
                v.setBackgroundDrawable(SkinResource.getInstance().getDrawable(R.drawable.tp_tab_indicator_selected));
                v.setSelected(true);
                // A single tab never shows a close button; with two or more, only the selected tab
                // shows one, and its title loses the right padding.
                if (size == 1) {
                    v.findViewById(R.id.closetab).setVisibility(View.GONE);
                    v.findViewById(R.id.title).setPadding(0, 0, padding, 0);
                } else {
                    v.findViewById(R.id.closetab).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.title).setPadding(0, 0, 0, 0);
                }
        	    mSelectChanged = true;

        	    invalidate();

        	    // Scrolls the tab group so the newly selected tab is in view.
        	    checkTabPostion(v);
                
	        }
	       
	        public void setCurrentTab(int index) {
	            // Just invoke the real setCurrentTab().
	            setCurrentTab(index, false);
	        }
	        
	        public void removeTab(final int tabIndex, final boolean validate, final int nextTabIndex) {
	        	// With validate false and a listener set, the owner can cancel by returning false;
	        	// validate true skips the question entirely.
	        	if(mTabPanelEventListener != null && !validate){
                	if(!mTabPanelEventListener.onRemoveTab(tabIndex)){
                		return;
                	}
                }
	        	Log.i("TabcontextMenu","TabPanel :mTabPanelEventListener  removeTab is working");
                final View tab = getChildAt(tabIndex); // another tab closed meanwhile moves its index
                tab.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.scale_close));
                
                // The view is removed 200 ms later, leaving time for the close animation.
                // Afterwards nextTabIndex is clamped to the last tab. Example: 3 tabs, remove 2
                // with next 1, leaving 2 tabs, so tab 1 is selected. If no tabs remain,
                // mSelectedTab becomes -1.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        removeView(tab);
                        final int tabCount = getChildCount();
                        if (tabCount > 0) {
                            int nextActiveTab = 0;
                            if (nextTabIndex >= tabCount) {
                                nextActiveTab = tabCount - 1;
                            } else {
                                nextActiveTab = nextTabIndex;
                            }
                            Log.d(LOGTAG, "removeTab(); next active index=" + nextActiveTab);
                            setCurrentTab(nextActiveTab, validate);
                        } else {
                            mSelectedTab = -1;
                        }
                    }
                }, 200);
               
	        }
	        
	        public void removeTab(int tabIndex, boolean validate) {
	            // Example: closing tab 0 gives next index 0, which after removal is the tab that
	            // moved into position 0.
	            int nextTabIndex = tabIndex - 1;
	            if (nextTabIndex < 0) {
	                nextTabIndex = 0;
	            }
	            Log.i("TabcontextMenu","TabPanel removeTab is workingnextTab" + nextTabIndex+ "  tabIndex" + tabIndex);
	            
	            removeTab(tabIndex, validate, nextTabIndex);
	        }

	        public int getCurTabIndex() {
	            return mSelectedTab;
	        }

	        public View getTab(int index) {
	            // Returns null for an index outside 0..count-1.
	            return  getChildAt(index);
	        }
	        
	        public View getSelectItemView() {
	            if (mSelectedTab < 0 && mSelectedTab >= getChildCount()) {
	                throw new IllegalStateException("invalid selected index :" +  mSelectedTab);
	            }
	            // getChildAt returns null when mSelectedTab is -1 or past the last child.
	            return getChildAt(mSelectedTab);
	        }
	        

	        /**
	         * Finds the clicked tab's position by scanning the children, then reports it with
	         * clicked true.
	         */
	        private View.OnClickListener mTabClickListener = new OnClickListener() {
                public void onClick(View v) {
                    final int tabIndex = getViewIndex(v);
                    if (mTabChangeListener != null) {
                    	Log.i("tabpanel","onTabSelectionChanged is working");
                    	mTabChangeListener.onTabSelectionChanged(tabIndex, true);
                    }
                }
            };
            
           private View.OnClickListener mCloseTabListener = new OnClickListener() {
    			public void onClick(View v) {
    				Log.i("tabpanel","mCloseTabListener is working");
    				// The close button's parent is taken to be the tab root. Only a close click on
    				// the selected tab reaches the owner, and it goes through onTabClick; that is
    				// also the only tab whose close button setCurrentTab makes visible.
    				View view = (View)v.getParent();
    				final int tabIndex = getViewIndex(view);
    				if (mSelectedTab == tabIndex) {
	                	mTabPanelEventListener.onTabClick(tabIndex);
    				}
    			} 	
           };
            
            /**
             * Only a long click on the selected tab is reported and consumed by returning true; on
             * any other tab it returns false.
             */
            private View.OnLongClickListener mTabLongClickListener = new OnLongClickListener() {
                public boolean onLongClick(View v) {
                    if (mTabPanelEventListener != null) {
                        final int tabIndex = getCurTabIndex();
                        View selectView = mTabWidget.getSelectItemView();
                        if (selectView != null && selectView == v) {
                            mTabPanelEventListener.onLongClick(tabIndex);
                            return true;
                        }
                    }
                    return false;
                }
            };

	        /**
	         * Both rectangles are in global coordinates. leftScrollWidth is this widget's left
	         * padding plus tb_padding_left plus the group's left padding. If the tab's right edge
	         * is less than one tab width past that offset, the group scrolls left by
	         * TAB_ITEM_WIDTH. If the edge is at or past the group's right edge, it scrolls right
	         * by the overshoot plus one tab width, e.g. 800 - 754 + 110 = 156.
	         */
	        public void checkTabPostion(View v) {
	            Rect rect = new Rect();
	            v.getGlobalVisibleRect(rect);
	            Rect r2 = new Rect();
	            mTabGroup.getGlobalVisibleRect(r2);
	            Log.i(LOGTAG, "selectTabRect.right: " + rect.right + "  tabGroupRect.right: " + r2.right);
	            int leftScrollWidth = getPaddingLeft() + (int) getResources().getDimension(R.dimen.tb_padding_left) + mTabGroup.getPaddingLeft();
	            //right
	            if (rect.right - leftScrollWidth < TAB_ITEM_WIDTH){
	                int x = -TAB_ITEM_WIDTH;
	                Log.i(LOGTAG, "right offcet the x is: " + x);
	                int y = mTabGroup.getHeight() + mTabGroup.getPaddingTop();
	                mTabGroup.setSmoothScrollingEnabled(true);
	                mTabGroup.smoothScrollBy(x, y);
	            }

	            else if (rect.right >= r2.right) {
	                int x = rect.right - r2.right + TAB_ITEM_WIDTH;
	                Log.i(LOGTAG, "left offcet the x is: " + x);
	                int y = mTabGroup.getHeight() +  mTabGroup.getPaddingTop();
	                mTabGroup.setSmoothScrollingEnabled(true);
	                mTabGroup.smoothScrollBy(x, y);
	            }
	        
	        }
	                
	        /**
	         * Linear scan by equals; returns -1 for a view that is not a direct child.
	         */
	        private int getViewIndex(View v) {
	            for (int i = 0, l = getChildCount(); i < l; i++) {
	                View child = getChildAt(i);
	                if (child.equals(v)) {
	                    return i;
	                }
	            }
	            return -1;
	        }

	        @Override
	        public void addView(View child, int index) {
	            // A view inflated without a parent has no layout params, so it gets TAB_ITEM_WIDTH
	            // by TAB_ITEM_HEIGHT with weight 1 and no margins. Each child must contain a
	            // closetab view, because the next lines dereference it.
	            if (child.getLayoutParams() == null) {
	                final LayoutParams lp = new LayoutParams(TAB_ITEM_WIDTH, TAB_ITEM_HEIGHT, 1.0f);
	                lp.setMargins(0, 0, 0, 0);
	                child.setLayoutParams(lp);
	            }
	            child.setClickable(true);
	            child.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.scale_add_tab));
	            child.setOnClickListener(mTabClickListener);
	            View view = child.findViewById(R.id.closetab);
	            view.setClickable(true);
	            view.setOnClickListener(mCloseTabListener);
	            super.addView(child, index);
	            child.setOnLongClickListener(mTabLongClickListener);
	        }
	        
	        /*
	         * Measure
	         */
	        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	            // Shrinks the measured width by the overlap: 4 tabs of 110 measure 440 in
	            // LinearLayout, minus 3 × 28 = 84, which gives 356.
	            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	            int width = getMeasuredWidth();
	            int coverWidth = (getChildCount() - 1 ) * COVER_WIDTH;
	            setMeasuredDimension(width - coverWidth, getMeasuredHeight());
	        }

	        /*
	         * Layout
	         */
	        @Override
	        protected void onLayout(boolean changed, int l, int t, int r, int b) {
	            // Children are centred vertically in the padded height, shifted by the top margin
	            // minus the bottom margin. Gone children take no space. Each tab starts
	            // COVER_WIDTH before the previous one ends, so 110-wide tabs with no margins land
	            // at 0, 82 and 164.
	            final int h = getHeight() - getPaddingTop() - getPaddingBottom();
	            final int count = getChildCount();
	            final int g = mGravity;

	            switch (g) {
	                case Gravity.LEFT | Gravity.CENTER_VERTICAL:
	                    int childLeft = getPaddingLeft();

	                    for (int x = 0; x < count; ++x) {
	                        View child = getChildAt(x);
	                        if (child == null) {
	                            childLeft += 0;
	                        } else if (child.getVisibility() == GONE) {

	                        } else {
	                            final int childH = child.getMeasuredHeight();
	                            final int childW = child.getMeasuredWidth();
	                            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
	                            int childTop = (h - childH) / 2 + lp.topMargin - lp.bottomMargin + getPaddingTop();
	                            
	                            Log.i(LOGTAG, "childSpace :" + h + "  childHeight: " + childH + " marginTop: " + lp.topMargin + 
	                            		"  marginBottom: " + lp.bottomMargin +
	                            		"  paddingTop: " + getPaddingTop() + "  paddingLeft: " + getPaddingLeft());
	                            childLeft += lp.leftMargin;
	                            setChildFrame(child, childLeft, childTop, childW, childH);
	                            // neighbouring tabs overlap by COVER_WIDTH
	                            childLeft += childW + lp.rightMargin - COVER_WIDTH;
	                        }
	                    }
	                    break;
	                default:
	                    // Thrown for any gravity other than left with vertical centring.
	                    throw new RuntimeException("暂不支持其他的gravity");
	            }

	        }

	        private void setChildFrame(View child, int left, int top, int width, int height) {
	            child.layout(left, top, left + width, top + height);
	        }

	        @Override
	        protected void dispatchDraw(Canvas canvas) {
	            final int count = getChildCount();
	            
	            // Drawing from last to first makes earlier tabs paint over later ones where they
	            // overlap; a null child stops the loop early.
	            for (int x = count - 1; x >= 0; --x) {
	                View child = getChildAt(x);
	                if (child == null) {
	                    return;
	                }
	                drawChild(canvas, child, getDrawingTime());
	            }
	            // draw the selected tab last so it stays on top
	            if ((mSelectedTab >= 0) && (mSelectedTab < count)) {
	            	View child = getChildAt(mSelectedTab);
	                if (child != null) {
	                	drawChild(canvas, child, getDrawingTime());
	                }
	            }
	        }
	        
	    }
		
		/**
		 * Reapplies skin colors and drawables to the panel, the add button and every tab, choosing
		 * the selected or unselected drawable from each tab's isSelected state, which
		 * setCurrentTab keeps in sync.
		 */
		private void changeSkin() {

			setBackgroundColor(SkinResource.getInstance().getColor(R.color.tab_panel_bg_color));
			mAddNewBtn.findViewById(R.id.add_new_tab_btn).setBackgroundDrawable(SkinResource.getInstance().getDrawable(R.drawable.tp_new_tbl_panel_bg));
           for (int i = 0; i < mTabWidget.getChildCount(); i++){

        	   View v = mTabWidget.getChildAt(i);

        	   int res;
        	   if (v.isSelected()) {

        		   res = R.drawable.tp_tab_indicator_selected;
        	   } else {

        		   res = R.drawable.tp_tab_indicator_unselected;
        	   }
        	   v.setBackgroundDrawable(SkinResource.getInstance().getDrawable(res));
        	   TextView tv = (TextView) mTabWidget.getChildAt(i).findViewById(R.id.title);

        	   if (tv != null) {

        		   tv.setTextColor(SkinResource.getInstance().getColor(R.color.tp_tab_text));
        	   }

           }
		}

		public void onReceiveAction(Context context, Intent i) {
 
			// Only the "skin_broadcast" action triggers a reskin; other actions are ignored.
			if (i.getAction().equals("skin_broadcast")) {
				changeSkin();
				Log.e("TabPanel", "TabPanel change skin");
			}
		}
}
