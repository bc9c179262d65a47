/*
 * Shows one-off tip toasts for UI features and counts how often each was shown. Each tip is an int
 * flag. The static shownGuides mask records tips already handled in this process, and guideCounts
 * holds one character counter per slot, saved in default SharedPreferences under max_tip_key. init
 * must run before showGuide, which reads both context and guideCounts. Once a toast is shown,
 * GuideHandler shows it again after two seconds, and toastShowing blocks every other tip until the
 * handler clears it at six seconds.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.garralia.tablet.R;
import com.mx.calnovan.BitUtils;

public final class UserGuideManager {
	/**
	 * Created lazily by getInstance and shared for the rest of the process.
	 */
	private static UserGuideManager instance = null;

	/**
	 * Message codes GuideHandler dispatches on. MSG_SHOW_TOAST carries the Toast to show, and
	 * MSG_RESET_SHOWN clears toastShowing.
	 */
	static int MSG_SHOW_TOAST = 1000;

	static int MSG_RESET_SHOWN = 1001;

	private Context context;
	
	/**
	 * True from the moment a toast is shown until GuideHandler handles MSG_RESET_SHOWN; while it
	 * is true, showGuide does nothing.
	 */
	boolean toastShowing = false;
	
	/**
	 * Process-wide mask of handled tips. A tip is skipped only when all of its bits are set here,
	 * and resetShownGuides clears it.
	 */
	static int shownGuides = 0x00;

	private boolean enabled = true;
	
	/**
	 * The field initializer runs inside getInstance, so the handler uses the looper of the thread
	 * that makes the first getInstance call.
	 */
	private Handler handler = new GuideHandler(this);
	
	/**
	 * Saved per-slot show counts as characters starting at '0' (0x30). init replaces the array
	 * with the stored string, so its length then follows whatever was saved.
	 */
	private char[] guideCounts = new char[32];
	
	private UserGuideManager() {
	}

	public static UserGuideManager getInstance() {
		if (instance == null) {
			instance = new UserGuideManager();
		}
		return instance;
	}

	public final void init(Context context) {
		this.context = context;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
		String countStr = sp.getString("max_tip_key", "");
		// A missing or empty max_tip_key yields 32 '0' counters, as if no tip had ever been shown.
		if (countStr.equals("")) {
			for (int i = 0; i < 32; i++) {
				guideCounts[i] = (char) 0x30;
			}
			countStr = new String(guideCounts);
		}
		// toCharArray gives an array separate from the String, so later increments change only
		// guideCounts until they are written back.
		guideCounts = countStr.toCharArray();
	}

	public final void showGuide(int tipId) {
	    Log.i("GuideStatus","enableGuide="+enabled);
		if (!this.enabled)
			return;

		// Tips appear only in portrait. In landscape the call neither shows nor marks the tip, so
		// it can still show on a later portrait call.
		boolean isPortrait = this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		// Three gates: no tip is on screen, the device is in portrait, and tipId is not yet fully
		// covered by shownGuides.
		if (!toastShowing && isPortrait && !((shownGuides & tipId) == tipId)) {
			// Tips without the top bit (0x80000000) check the saved count. If they were shown in
			// any earlier run, they are only marked in shownGuides and not shown.
			if (!((tipId & 0x80000000) == 0x80000000)
					&& isGuideShown(tipId)) {
				shownGuides |= tipId;
			} else if (!((tipId & 0xC0000000) == 0xC0000000)
					|| !PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("cancel_gesture", false)) {
				// Reached when a tip skipped or passed the saved-count check. A tipId with both
				// top bits (0xC0000000) set is blocked when the cancel_gesture preference is true.
				// The two negative cases below are 0x80000200 and 0x80000100: they have the top
				// bit without bit 30, so they ignore both the saved count and cancel_gesture, and
				// show once per process.
				Toast toast = new Toast(this.context);
				toast.setDuration(Toast.LENGTH_LONG);
				
                // Inflates the shared tip layout, whose four child views each case below fills or
                // hides.
                View tipView = LinearLayout.inflate(this.context, R.layout.tip_user_guide_toast,
                        null);
                
                TextView preTip = (TextView) tipView.findViewById(R.id.user_guide_pre_tip);
                ImageView tipIcon = (ImageView) tipView.findViewById(R.id.user_guide_tip_icon);
                ImageView picTip = (ImageView) tipView.findViewById(R.id.user_guide_pic_tip);
                TextView nextTip = (TextView) tipView.findViewById(R.id.user_guide_next_tip);
                preTip.setSingleLine(false);
				// Cases match the exact tipId value. Each sets the text and, for some tips, the
				// background, gravity, width or visibility.
				switch (tipId) {
				case 128:
                    tipIcon.setVisibility(View.GONE);
				    preTip.setWidth((int)this.context.getResources().getDimension(R.dimen.bookmark_tip_toast_width));
                    preTip.setGravity(Gravity.CENTER);
				    preTip.setText(R.string.bookmark_tip);
                    tipView.setBackgroundResource(R.drawable.select_menu_down_bg);
				    toast.setGravity(Gravity.BOTTOM,(int)this.context.getResources().getDimension(R.dimen.bookmark_tip_x),(int)this.context.getResources().getDimension(R.dimen.bookmark_tip_y));
                    toast.setView(tipView);
					break;
				case 64:
				    preTip.setText(R.string.search_bookmarks_tip);
					tipView.setBackgroundResource(R.drawable.select_menu_up_bg);
					toast.setGravity(Gravity.TOP, 0,(int) this.context.getResources().getDimension(R.dimen.search_bookmarks_tip_y));
					toast.setView(tipView);
					break;//64
				case 32768:
					preTip.setText(R.string.quick_dial_can_move_tip);
					picTip.setVisibility(View.GONE);
					nextTip.setVisibility(View.GONE);
					toast.setView(tipView);
					// This fixed 90 and the ones below are raw pixel offsets, unlike the dimension
					// resources used elsewhere.
					toast.setGravity(Gravity.BOTTOM, 0, 90);
					break;//32768
                case 131072:
                    preTip.setText(R.string.press_and_links_tip);
                    toast.setGravity(Gravity.TOP, 0,(int) this.context.getResources().getDimension(R.dimen.first_open_url_tip_y));
                    toast.setView(tipView);
                    break;//131072
				case 2048:
	                preTip.setText(R.string.press_and_hold_the_page_is_blank_tip);
                    toast.setGravity(Gravity.TOP, 0,(int) this.context.getResources().getDimension(R.dimen.first_open_url_tip_y));
                    toast.setView(tipView);
                    break;//2048
				case 8192:
					preTip.setText(R.string.user_guide_online_bookmark);
					picTip.setVisibility(View.GONE);
					nextTip.setVisibility(View.GONE);
					toast.setView(tipView);
					break;//8192
				case 16384:
					preTip.setText(R.string.user_guide_draw_text);
					picTip.setImageResource(R.drawable.tip_icon_undo);
					nextTip.setText(R.string.user_guide_undo_close);
					toast.setView(tipView);
					toast.setGravity(Gravity.TOP, 0, 90);
					break;//16384
				case 32:
					preTip.setText(R.string.user_guide_draw_text);
					picTip.setImageResource(R.drawable.tip_icon_pre_tab);
					nextTip.setText(R.string.user_guide_pre_tab_text_1);
					toast.setView(tipView);
					toast.setGravity(Gravity.TOP, 0, 90);
					break;//32
				case 16:
					preTip.setText(R.string.user_guide_draw_text);
					picTip.setImageResource(R.drawable.tip_icon_next_tab);
					nextTip.setText(R.string.user_guide_next_tab_text_1);
					toast.setView(tipView);
					toast.setGravity(Gravity.TOP, 0, 90);
					break;//16
				case 8:
					preTip.setText(R.string.user_guide_draw_text);
					picTip.setImageResource(R.drawable.tip_icon_new_tab);
					nextTip.setText(R.string.user_guide_new_tab_text_2);
					toast.setView(tipView);
					toast.setGravity(Gravity.TOP, 0, 90);
					break;//8
				case 1:
					preTip.setText(R.string.user_guide_draw_text);
					picTip.setImageResource(R.drawable.tip_icon_close);
					nextTip.setText(R.string.user_guide_close_tab_text_1);
					toast.setView(tipView);
					toast.setGravity(Gravity.TOP, 0, 90);
					break; //1
				case 4096:
					preTip.setText(R.string.user_guide_fullscreen_text);
					picTip.setVisibility(View.GONE);
					nextTip.setVisibility(View.GONE);
					toast.setView(tipView);
					break;//4096
				case -2147483136:
	                preTip.setText(R.string.not_load_images_tipmsg);
					picTip.setVisibility(View.GONE);
					nextTip.setVisibility(View.GONE);
					toast.setView(tipView);
					break;//-2147483136
				case -2147483392:
	                preTip.setText(R.string.save_flow_mode_tipmsg);
	                picTip.setVisibility(View.GONE);
	                nextTip.setVisibility(View.GONE);
	                toast.setView(tipView);
	                break;//-2147483392
				case 1024:
				    preTip.setText(R.string.address_bar_search_tip);
					tipView.setBackgroundResource(R.drawable.select_menu_up_bg);
					toast.setGravity(Gravity.TOP, 0,(int) this.context.getResources().getDimension(R.dimen.address_bar_search_tip_y));
					toast.setView(tipView);
				    break;//1024
				case 4:
				    preTip.setText("input keywords for search");
					tipView.setBackgroundResource(R.drawable.select_menu_up_bg);
					toast.setView(tipView);
					toast.setGravity(Gravity.TOP, 0, 90);
				    break;//4
				case 1048576:
					preTip.setText(R.string.cloud_help_tip);
					tipView.setBackgroundResource(R.drawable.select_menu_up_fav_menu_bg);
					toast.setGravity(Gravity.TOP, (int)this.context.getResources().getDimension(R.dimen.cloud_help_tip_x), (int)this.context.getResources().getDimension(R.dimen.cloud_help_tip_y));
					toast.setView(tipView);
					break;//1048576
				case 262144:
				    tipIcon.setVisibility(View.GONE);
					preTip.setText(R.string.preread_tip);
					tipView.setBackgroundResource(R.drawable.select_menu_down_bg);
					toast.setGravity(Gravity.BOTTOM,(int)this.context.getResources().getDimension(R.dimen.preread_tip_x),(int)this.context.getResources().getDimension(R.dimen.preread_tip_y));
					toast.setView(tipView);
                    break;//262144
				case 524288:
				    tipIcon.setVisibility(View.GONE);
                    preTip.setWidth((int)this.context.getResources().getDimension(R.dimen.readmode_tip_toast_width));
                    preTip.setGravity(Gravity.CENTER);
                    preTip.setText(R.string.readmode_tip);
                    tipView.setBackgroundResource(R.drawable.select_menu_down_bg);
                    // The x offset is a third of bookmark_tip_x, negated and truncated to int. For
                    // example, a bookmark_tip_x of 90 px gives -30.
                    toast.setGravity(Gravity.BOTTOM,(int)((0-this.context.getResources().getDimension(R.dimen.bookmark_tip_x))/3),(int)this.context.getResources().getDimension(R.dimen.bookmark_tip_y));
                    toast.setView(tipView);
                    break;//524288
				case 256:
				    tipIcon.setVisibility(View.GONE);
                    preTip.setWidth((int) this.context.getResources().getDimension(R.dimen.replace_the_avatar_toast_width));
                    preTip.setGravity(Gravity.CENTER);
                    preTip.setText(R.string.click_on_picture);
                    preTip.setSingleLine(false);
                    tipView.setBackgroundResource(R.drawable.select_menu_up_bg);
                    // getDimensionPixelOffset truncates to int itself, matching the (int)
                    // getDimension casts in the other cases.
                    toast.setGravity(Gravity.TOP,
                    this.context.getResources().getDimensionPixelOffset(R.dimen.replace_the_avatar_tip_x), 
                    this.context.getResources().getDimensionPixelOffset(R.dimen.replace_the_avatar_tip_y));
                    toast.setView(tipView);
                    break;//256
				} 
				
				toast.show();
				
				// Set right after show, so any further showGuide call is blocked until the reset
				// message arrives.
				toastShowing = true;
                // The same toast is shown again at 2 s, and MSG_RESET_SHOWN at 6 s lets the next
                // tip through. Both messages carry the toast, but only MSG_SHOW_TOAST uses it.
                handler.sendMessageDelayed(handler.obtainMessage(MSG_SHOW_TOAST, toast), 2000);
                handler.sendMessageDelayed(handler.obtainMessage(MSG_RESET_SHOWN, toast), 6000);
				// Marks the tip for this process, whatever its saved count.
				shownGuides = shownGuides | tipId;
				// Raises the counter in the slot BitUtils.indexOfBit gives by one character, for
				// example from '0' to '1', which makes isGuideShown true from then on.
				char index = (char) BitUtils.indexOfBit(tipId);
				guideCounts[index] += 1;
				String countStr = new String(guideCounts);
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
				// commit writes the whole counter string synchronously before returning.
				sp.edit().putString("max_tip_key", countStr).commit();
			}
		}
	}
	
	public static void resetShownGuides() {
		UserGuideManager.shownGuides = 0x00;
	}

	/**
	 * Returns true when the tip's saved counter shows at least one earlier display.
	 */
	private boolean isGuideShown(int tipId) {
		try {
			char count = guideCounts[BitUtils.indexOfBit(tipId)];
			// A counter of '1' (0x31) or above means at least one earlier show.
			return count >= 0x31;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception, for example a slot beyond the saved string's length;
		// the tip is then treated as shown.
		return true;
	}

	/**
	 * Later showGuide calls return at once, but toasts and handler messages already queued still
	 * run.
	 */
	public final void disable() {
		this.enabled = false;
		this.context.getApplicationContext().getResources();
		Resources.getSystem().getDisplayMetrics();
	}
}
