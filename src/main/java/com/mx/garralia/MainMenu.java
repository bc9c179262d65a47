/*
 * Shows a grid menu anchored to the bottom of the screen, four columns by two rows, and pages
 * through the visible entries of mMenuItems. The constructor attaches the grid to the shared
 * adapter. updateView fills that adapter with one page and gives up the last one or two cells to
 * Back and More items when earlier or later visible entries exist. A click on Back or More turns
 * the page; any other click hides the menu and passes the item to the click listener. mPageHead
 * and mPageTail hold the current page bounds, and hide() resets them to -1 so that initlize starts
 * again at the first page.
 */
package com.mx.garralia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mx.garralia.tablet.R;
import com.mx.garralia.utils.AppUtils;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.MxMenuBase;
import com.mx.braretro.MxMenuItem;
import com.mx.braretro.MxMenuItemImpl;
import com.mx.braretro.SkinResource;
import android.util.Log;

import java.util.ArrayList;

public class MainMenu extends MxMenuBase implements ActionReceiver{
	private static final String LOGTAG = "MainMenu";
	protected MxMenuItem mMoreItem;
	protected MxMenuItem mBackItem;
	protected int mColumns = 4;
	protected int mRows = 2;
	/**
	 * Index into mMenuItems, not into the visible list, of the first item on the current page; -1
	 * means no page has been built.
	 */
	private int mPageHead = -1;
	private int mPageTail = -1;
	private View mMainView;
	/**
	 * hide() calls this without a null check, so the constructor needs a non-null dismiss
	 * listener.
	 */
	MenuDismissListener mMenuDismissListener = null;
	
	public MainMenu(ViewGroup parent, MxMenuItem.MxMenuItemClickListener listener, MenuDismissListener dismissListener) {
		super(parent, listener);
		mMenuDismissListener = dismissListener;
		
		mMainView = View.inflate(mContext, R.layout.menu_main_view, null);
		GridView gridView = (GridView)mMainView.findViewById(R.id.menu_main_grid_view);
	
		gridView.setNumColumns(mColumns);
		gridView.setSelector(SkinResource.getInstance().getDrawable(R.drawable.m_menu_item_bg));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MxMenuItem item = mAdapter.getItem(position);
				// Dispatch goes by command id rather than position, because Back and More sit
				// after however many items fit on the page.
				switch (item.getCommandId()) {
				case 32794: // "more" item: next page
					updateView(true);
					break;
				case 32817: // "back" item: previous page
					updateView(false);
					break;
				default:
					hide();
					mItemClickListener.onMxMenuItemClick(item, null);
					break;
				}
			}
			
		});
		
		setMenuView(mMainView);

		gridView.setAdapter(mAdapter);
		
		changeSkin();
		// Registers this menu for "skin_broadcast" actions, which arrive in onReceiveAction.
		BroadcastManager.getInstance().register("skin_broadcast", this);
	}
	
	private ArrayList<Integer> getAllVisibleItemIndexs() {
		ArrayList<Integer> itemsToShow = new ArrayList<Integer>();
		for (int i = 0; i < mMenuItems.size(); i++) {
			MxMenuItem item = mMenuItems.get(i);
			if (item.isVisible()) {
				itemsToShow.add(i);
			}
		}
		
		return itemsToShow;
	}
	
	/**
	 * Returns up to mColumns*mRows menu indices, 8 by default. Going forward keeps the first
	 * indices after mPageTail; going back walks from the end and keeps the indices before
	 * mPageHead.
	 */
	private ArrayList<Integer> getItemToShowIndexs(ArrayList<Integer> allVisibleItems, boolean showNext) {
		int count = mColumns * mRows;
		ArrayList<Integer> itemsToShow = new ArrayList<Integer>(count);
		
		if (showNext) {
			for (int i = 0; i < allVisibleItems.size() && itemsToShow.size() < count; i++) {
				if (allVisibleItems.get(i) > mPageTail) {
					itemsToShow.add(allVisibleItems.get(i));
				}
			}
		} else {
			for (int i = allVisibleItems.size() - 1; i >= 0 && itemsToShow.size() < count; i --) {
				if (allVisibleItems.get(i) < mPageHead) {
					itemsToShow.add(allVisibleItems.get(i));
				}
			}
			
			// The backward walk collected indices in descending order; reversing them keeps the
			// result ascending, so updateView can treat the first entry as the smallest.
			Integer[] array = itemsToShow.toArray(new Integer[0]);
			itemsToShow.clear();
			for (int i = array.length - 1; i >= 0; i --) {
				itemsToShow.add(array[i]);
			}
		}
		
		Log.v("MxMainMenu", "visible=" + allVisibleItems.size() + "; show=" + itemsToShow.size());
		
		return itemsToShow;
	}	
	
	private void updateView(boolean showNext) {
		ArrayList<Integer> allVisibleItems = getAllVisibleItemIndexs();
		ArrayList<Integer> itemsToShow = getItemToShowIndexs(allVisibleItems, showNext);
		if (itemsToShow.isEmpty()) {
			return;
		}
		
		int count = itemsToShow.size();
		int total = mColumns * mRows;
		int minIdx = itemsToShow.get(0);
		int maxIdx = itemsToShow.get(count - 1);
		// Back is needed when the page starts after the first visible item, and More when it ends
		// before the last one; each of them takes one of the cells.
		boolean hasPrev = minIdx > allVisibleItems.get(0);
		boolean hasMore = maxIdx < allVisibleItems.get(allVisibleItems.size() - 1);
		
		// With 12 visible items at indices 0..11, the first forward call takes 0..7: hasPrev is
		// false and hasMore is true, so slots is 7. Items 0..6 are shown plus More, with head 0
		// and tail 6. The next forward call takes 7..11 with Back and no More.
		int slots = total;
		if (hasPrev) {
			slots --;
		}
		if (hasMore) {
			slots --;
		}
		
		// Notifications are suspended so the clear and the adds below trigger a single refresh at
		// the end.
		mAdapter.setNotifyOnChange(false);
		mAdapter.clear();
		
		if (showNext) {
			int i;
			for (i = 0; i < slots && i < itemsToShow.size(); i ++) {
				mAdapter.add(mMenuItems.get(itemsToShow.get(i)));
			}
			
			mPageHead = itemsToShow.get(0);
			// i has stopped at the number of items added, so i-1 is the last one shown; candidates
			// beyond slots wait for the next page.
			mPageTail = itemsToShow.get(i-1);
		} else {
			// Keeps the last slots indices, the ones nearest the old head. Going back from head 7
			// in the 12-item example gives 0..6 with slots 7, so i is 0 and the page is 0..6 with
			// More.
			int i = itemsToShow.size() - slots;
			mPageHead = itemsToShow.get(i);
			mPageTail = itemsToShow.get(itemsToShow.size() - 1);
			
			for (; i < itemsToShow.size(); i ++) {
				mAdapter.add(mMenuItems.get(itemsToShow.get(i)));
			}
		}
		
		
		// Default Back and More items are created on first use unless setBackMenuItem or
		// setMoreMenuItem supplied them earlier.
		if (mBackItem == null) {
			createBackMenuItem();
		}
		if (mMoreItem == null) {
			createMoreMenuItem();
		}
		if (hasPrev) {
			mAdapter.add(mBackItem);
		}
		if (hasMore) {
			mAdapter.add(mMoreItem);
		}
		
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Builds the first page only when no page is current, so showing the menu again keeps the page
	 * until hide() resets it.
	 */
	@Override
	public void initlize() {
		if (mPageHead == -1 && mPageTail == -1) {
			updateView(true);
		}

	}

	@Override
	public void show() {
		if (isShowing()) {
			return;
		}
		// The offset from the bottom edge is the height of bottom_content; if that view has no
		// height yet (0), the code falls back to address_panel_height minus one density unit.
		int y = ((Activity)mContext).findViewById(R.id.bottom_content).getHeight();
		if(y==0)
			y=(int)((int)mContext.getResources().getDimension(R.dimen.address_panel_height)-1.0F*AppUtils.getDentisy(mContext));
		
		showMenu(Gravity.BOTTOM, 0,y);
	}

	/**
	 * Clears the page state and the adapter before hiding so the next initlize rebuilds from the
	 * first page; the dismiss listener runs after super.hide().
	 */
	@Override
	public void hide() {
		mPageHead = -1;
		mPageTail = -1;
		mAdapter.clear();
		
		super.hide();
		mMenuDismissListener.onMenuDismiss();
	}
	
	@Override
	public MxMenuItem createMenuItemImpl() {
		return new MxMenuItemImpl(mContext, R.layout.menu_grid_item, 
				R.id.menu_main_view_item_text, R.id.menu_main_view_item_icon);
	}

	/**
	 * Sets each cell to menu_item_width by menu_item_height. The cast requires every adapter
	 * entry, Back and More included, to be an MxMenuItemImpl.
	 */
	@Override
	public View getItemView(int position) {
		MxMenuItemImpl itemView = (MxMenuItemImpl)mAdapter.getItem(position);
		itemView.setLayoutParams(new AbsListView.LayoutParams((int)mContext.getResources().getDimension(R.dimen.menu_item_width), (int)mContext.getResources().getDimension(R.dimen.menu_item_height)));
		return itemView;
	}

	/**
	 * Forces the command id that the click handler treats as "more", whatever id the caller had
	 * set.
	 */
	public void setMoreMenuItem(MxMenuItem more) {
		more.setCommandId(32794);
		mMoreItem = more;
	}
	
	public void setBackMenuItem(MxMenuItem back) {
		back.setCommandId(32817);
		mBackItem = back;
	}
	
	
	private void createMoreMenuItem() {
		mMoreItem = createMenuItemImpl();
		mMoreItem.setCommandId(32794);
		mMoreItem.setIcon(SkinResource.getInstance().getDrawable(R.drawable.m_menu_more));
		mMoreItem.setIcon(R.drawable.m_menu_more);
		mMoreItem.setTitle(mContext.getResources().getString(R.string.menu_more));
	}
	
	private void createBackMenuItem() {
		mBackItem = createMenuItemImpl();
		mBackItem.setCommandId(32817);
		mBackItem.setIcon(SkinResource.getInstance().getDrawable(R.drawable.tb_btn_return));
		mBackItem.setIcon(R.drawable.tb_btn_return);
		mBackItem.setTitle(mContext.getResources().getString(R.string.menu_back));
	}
	
	/**
	 * Reapplies the skin-dependent background and selector, then refreshes the adapter so the
	 * cells redraw.
	 */
	private void changeSkin(){
		mMainView.setBackgroundDrawable(SkinResource.getInstance().getDrawable(R.drawable.m_menu_bg));
		((GridView)mMainView.findViewById(R.id.menu_main_grid_view)).setSelector(SkinResource.getInstance().getDrawable(R.drawable.m_menu_item_bg));
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onReceiveAction(Context context, Intent intent) {
		if(intent.getAction().equals("skin_broadcast")){
			changeSkin();
			Log.e("MainMenu", "mainMenu change skin");
		}
	}
	
	public interface MenuDismissListener {
		public void onMenuDismiss();
	}

}
