/*
 * Builds and owns the pie menu used in full-screen mode, with five items: back, forward,
 * multi-window, home and main menu. Each item's view id is its command id. Taps go through
 * PieMenuItemClickListener to the panel listener, touches on the multi-window item go through
 * PieMenuTouchHandler, and selection changes go to ToolbarStateListener. PieMenuVisibilityAdapter
 * reads the package-visible item fields and the activity to refresh enabled states and the window
 * count. addToLayout must run before showMenu or getPieMenu return a usable menu, since pieMenu is
 * created there.
 */
package com.mx.garralia.baseui;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.garralia.net.BrowserUtils;
import com.mx.garralia.tablet.R;
import com.mx.braretro.ClientView;
import com.mx.braretro.ViewHistory;

public final class FullScreenPanel {
	private View.OnClickListener clickListener = new PieMenuItemClickListener(this);
	private ViewTest touchListener = new PieMenuTouchHandler(this);
	private ViewToggleListener selectedListener = new ToolbarStateListener(this);
	private PieMenu pieMenu;
	PieItem backItem;
	PieItem forwardItem;
	private PieItem homeItem;
	private PieItem mainMenuItem;
	PieItem multiWindowItem;
	MxBrowserActivity activity;
	PanelListener actionHandler;
	/**
	 * Pixel size of one item, read once and used for the minimum and layout sizes of every item
	 * view.
	 */
	protected int itemSize;

	public FullScreenPanel(MxBrowserActivity act, PanelListener callback2) {
		activity = act;
		actionHandler = callback2;
		this.itemSize = (int)act.getResources().getDimension(R.dimen.sector_item_size);
	}

	// item view ids double as the command ids passed to the panel listener
	public final void addToLayout(FrameLayout aSuperView) {
		// The menu and its items are built only on the first call; later calls reuse them.
		if (pieMenu == null) {
			int d = activity.getResources().getDimensionPixelSize(R.dimen.qc_radius_increment);
			// Falls back when the resource is zero or negative: screen width plus 10, halved with
			// integer division. For example, 800 px gives (800 + 10) / 2 = 405.
			if (d <= 0) {
				d = (int) (BrowserUtils.getScreenWidth(activity) + 10) / 2;
			}
			Log.i("radius", "radius: " + d);
			pieMenu = new PieMenu(activity, d);
			pieMenu.setPieMenuListener(new PieMenuVisibilityAdapter(this));
			pieMenu.setOnPieMenuTouchListener(touchListener);
			
			if (backItem == null) {
				backItem = createItem(32864, R.drawable.tb_btn_backward);
				backItem.setOnSelectedListener(selectedListener);
			}

			if (forwardItem == null) {
				forwardItem = createItem(32865, R.drawable.tb_btn_forward);
				forwardItem.setOnSelectedListener(selectedListener);
			}

			if (multiWindowItem == null) {
				LinearLayout multiWindowHolder = new LinearLayout(activity);
				// This id is the multi-window command, and PieMenuTouchHandler matches touches
				// against it.
				multiWindowHolder.setId(32866);
				multiWindowHolder.setMinimumWidth(itemSize);
				multiWindowHolder.setOrientation(LinearLayout.VERTICAL);

				// ids 1 and 2 locate the arrow and the window counter when refreshing
				ImageView multiWindowArrow = new ImageView(activity);
				multiWindowArrow.setId(1);
				multiWindowArrow.setImageResource(R.drawable.piemenu_multi_windows_upward_normal);
				multiWindowArrow.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				LinearLayout.LayoutParams arrowImageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				arrowImageParams.bottomMargin = activity.getResources().getDimensionPixelOffset(R.dimen.sector_multi_window_arrow_bottom_margin);
				multiWindowHolder.addView(multiWindowArrow, arrowImageParams);

				TextView numberView = new TextView(activity);
				numberView.setId(2);
				numberView.setGravity(android.view.Gravity.CENTER);
				numberView.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.piemenu_multiwindow_number_margin_left), activity.getResources().getDimensionPixelSize(R.dimen.piemenu_multiwindow_number_margin_top), activity.getResources().getDimensionPixelSize(R.dimen.piemenu_multiwindow_number_margin_right), activity.getResources().getDimensionPixelSize(R.dimen.piemenu_multiwindow_number_margin_bottom));
				numberView.setBackgroundResource(R.drawable.sector_menu_item_multi_window_bg);
				numberView.setMinimumWidth(itemSize);
				numberView.setMinimumHeight(itemSize);
				numberView.setTextColor(Color.parseColor("#e6e6e2"));
				numberView.setTextSize(13);

				ViewGroup.LayoutParams numberViewParams = new ViewGroup.LayoutParams(itemSize, itemSize);
				numberView.setLayoutParams(numberViewParams);
				multiWindowHolder.addView(numberView, numberViewParams);
				// The holder is one item wide, and its height wraps the arrow above the square
				// counter.
				multiWindowHolder.setLayoutParams(new ViewGroup.LayoutParams(itemSize, ViewGroup.LayoutParams.WRAP_CONTENT));
				multiWindowHolder.setOnClickListener(clickListener);

				multiWindowItem = new PieItem(multiWindowHolder);
				multiWindowItem.setOnSelectedListener(selectedListener);
			}

			if (homeItem == null) {
				homeItem = createItem(32867, R.drawable.tb_btn_home);
				homeItem.setOnSelectedListener(selectedListener);
			}

			if (mainMenuItem == null) {
				mainMenuItem = createItem(32870, R.drawable.tb_btn_main_menu);
				mainMenuItem.setOnSelectedListener(selectedListener);
			}

			pieMenu.addItem(backItem);
			pieMenu.addItem(forwardItem);
			pieMenu.addItem(multiWindowItem);
			pieMenu.addItem(homeItem);
			pieMenu.addItem(mainMenuItem);
		}
		// Runs on every call, including when the menu already existed; the menu stays hidden until
		// showMenu.
		pieMenu.setVisibility(View.GONE);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		pieMenu.setLayoutParams(lp);
		aSuperView.addView(pieMenu, lp);
	}

	/**
	 * Wraps a centred icon in an itemSize square view whose id doubles as the command id, and
	 * attaches the panel's shared click listener.
	 */
	private PieItem createItem(int id, int icon) {
		ImageView image = new ImageView(activity);
		image.setId(id);
		image.setImageResource(icon);
		image.setMinimumWidth(itemSize);
		image.setMinimumHeight(itemSize);
		image.setScaleType(ImageView.ScaleType.CENTER);
		image.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));
		image.setOnClickListener(clickListener);
		return new PieItem(image);
	}

	public final void showMenu() {
		// Requires addToLayout to have created the menu.
		pieMenu.show(false);
	}

	/**
	 * Forces forward to be enabled and fully opaque with the prereader icon, using the hover
	 * variant while the item is selected. History is not checked here.
	 */
	public final void refreshForwardButton() {
		ImageView forwardImage = (ImageView)forwardItem.getView();
		forwardItem.setEnabled(true);
		forwardImage.setAlpha(255);
		if (forwardItem.isSelected()) {
			forwardImage.setImageResource(R.drawable.tb_btn_prereader_forward_hover);
		} else {
			forwardImage.setImageResource(R.drawable.tb_btn_prereader_forward);
		}
	}

	public final boolean isMenuOpen() {
		// Reports closed until addToLayout has created the menu.
		return (pieMenu != null) ? pieMenu.isOpen() : false;
	}
	
	/**
	 * True only when the history entry right after the current index is an MxWebClientView that
	 * has not been viewed. Example: at index 2, entry 3 is checked. No history, another view type
	 * or an already viewed page gives false.
	 */
	final boolean shouldShowPrereader() {
		MxWebClientView view = null;
		ViewHistory history = activity.getViewManager().getViewHistory();
		if (history != null) {
			ClientView tmp = history.getViewAt(history.getIndex() + 1);
			if (tmp instanceof MxWebClientView)
				view = (MxWebClientView)tmp;
		}
		
		return null != view ? !view.hasViewed() : false;
	}
	
	public final PieMenu getPieMenu() {
		return pieMenu;
	}
}
