/*
 * Shows the user's RSS channels from the user database in a list, seeds default channels from a
 * bundled resource file, and lets the user add, refresh, delete, mark read and pin channels to a
 * widget. The constructor registers for skin broadcasts, builds the list, seeds data and binds a
 * cursor adapter. onActive then installs the header and bottom panels, wires the bottom buttons to
 * handleCommand and posts a refresh. Updates run as background tasks that report to the mHander
 * handler, which shows or closes progress and, after a feed is added through the dialog, either
 * keeps or deletes the newest channel row. The shared mCursor is requeried after each database
 * change so the adapter redraws, and destory closes it and unregisters the receiver.
 */
package com.mx.garralia.rss;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.UpdateManager;
import com.mx.garralia.UserGuideManager;
import com.mx.melberio.AccountManager;
import com.mx.garralia.tablet.R;
import com.mx.garralia.utils.AppUtils;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.CommandHandler;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxAsyncTaskRequest;
import com.mx.braretro.MxClientView;
import com.mx.braretro.MxContextMenu;
import com.mx.braretro.MxListView;
import com.mx.braretro.MxMenuItem;
import com.mx.braretro.MxMenuItemImpl;
import com.mx.braretro.MxTaskManager;
import com.mx.braretro.SkinResource;
import com.mx.braretro.xmlhandler.XmlHandlerBase;
import com.mx.braretro.xmlhandler.XmlParser;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

public class RssChannelListView extends MxClientView implements
		CommandHandler, ActionReceiver {
	/**
	 * Message code handled by mHander: it requeries the list and may show a guide. onActive posts
	 * it.
	 */
	private static final int MSG_FRESH = 100;
	private MxActivity mActivity;
	/**
	 * Static, so the listener set through setRssWidgetListener is shared by every instance. It is
	 * told when a channel is added to or removed from the widget.
	 */
	private static RssActivity.RssWidgetListener mRssWgtListener;
	private MxListView mListView;
	/**
	 * Filled only while default channels are seeded, through MyRssHandler; otherwise it stays
	 * null.
	 */
	private ArrayList<RssList> mRssList;
	private File mRssFile;
	/**
	 * Constant state of the skinned row background. bindView makes a fresh drawable from it for
	 * each row so that rows don't share one drawable's state. changeSkin replaces it.
	 */
	private Drawable.ConstantState mItemViewBgCache;
	/**
	 * Cursor over all channels that backs the adapter. loadRssChannel creates it, each change
	 * requeries it, and destory closes it.
	 */
	private Cursor mCursor = null;
	private View mTopHeader;
	private View mBottomPanel;
	private UserGuideManager mHelper = null;
	/**
	 * Set when the add-feed dialog starts an update, so that the next completion message validates
	 * the new channel instead of being treated as a plain refresh.
	 */
	private boolean mAddRssFeed = false;

	public RssChannelListView(MxActivity activity) {
		super(activity);
		mActivity = activity;
		BroadcastManager.getInstance().register(
				"skin_broadcast", this);
		mHelper = UserGuideManager.getInstance();
		// setupListView must run before loadRssChannel, which attaches the adapter to mListView.
		// Seeding runs before loading so that the first cursor already holds the default channels.
		setupListView();
		checkRssChannelData();
		loadRssChannel();
	}

	// Seeds the default channels from the bundled rss resource once per user.
	private void checkRssChannelData() {
		try {
			SQLiteDatabase db = BrowserDatabase.getInstance().getUserDb();
			// The argument 1 matches the value passed to insertRssChannel for seeded rows below;
			// the add dialog stores user feeds with 2.
			int recRssCount = RssDbWrapper.queryRssChannelCount(1);
			AccountManager.getInstance();
			String uid = AccountManager.getCurrentUser().userId;
			SharedPreferences p = PreferenceManager
					.getDefaultSharedPreferences(getContext());
			// The flag is stored per user: user id "42" gives the key "rss_channel42". Seeding
			// runs only when no type-1 channel exists and the flag is unset, so a user who deleted
			// every default channel doesn't get them back.
			boolean addRssChannelSuc = p.getBoolean("rss_channel" + uid, false);
			if (recRssCount == 0 && !addRssChannelSuc) {
				mRssList = new ArrayList<RssList>();
				initRssData();
				if (mRssList.size() > 0) {
					boolean flag = false;
					for (RssList rss : mRssList) {
						RssDbWrapper.insertRssChannel(db, rss.title, rss.url, 1);
						// flag becomes true only if at least one channel was inserted. An empty or
						// missing resource leaves the preference unset, so seeding is tried again
						// next time.
						flag = true;
					}
					if (flag) {
						p.edit().putBoolean("rss_channel" + uid, flag).commit();
					}
				}
			}
		} catch (Exception e) {
			// Any failure is only logged, and the view goes on to load whatever channels exist.
			e.printStackTrace();
		}
	}

	/**
	 * Parses the bundled rss resource into mRssList through MyRssHandler. If the file doesn't
	 * exist, nothing is parsed and the list stays empty.
	 */
	private void initRssData() {
		XmlParser parser = new XmlParser(new MyRssHandler());
		try {
			mRssFile = new File(UpdateManager.getInstance().getResourceFileName("rss"));
			if (mRssFile != null && mRssFile.exists()) {
				parser.parse(new FileInputStream(mRssFile));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setupListView() {
		mListView = new MxListView(getContext());
		mListView.setMxContextMenuListener(new MxListViewContextMenuListener());
		// A long press opens the context menu built by MxListViewContextMenuListener.
		mListView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				mListView.showContextMenu();
				return true;
			}
		});
		
		addView(mListView);
	}

	@Override
	public void onActive() {
		// Records in RssActivity's static field that the channel list is the current view.
		RssActivity.CURRENT_VIEW = "channel_list";
		// Header and footer are inflated again on each activation. changeSkin must run after this
		// because it sets their backgrounds.
		mTopHeader = View.inflate(mActivity, R.layout.wg_rss_manager_head,
				null);
		mBottomPanel = View.inflate(mActivity,
				R.layout.wg_rss_mgr_view_bottom, null);
		changeSkin();
		mActivity.setTopContentView(mTopHeader);
		mActivity.setBottomContentView(mBottomPanel);
		// Each bottom button sends its command id to handleCommand: 32824 finishes the activity,
		// 32823 refreshes all channels and 32831 opens the add dialog.
		MxActivity.bindClickEvent(R.id.rss_mgr_return, mBottomPanel
				.findViewById(R.id.rss_mgr_return), 32824,
				this);
		MxActivity.bindClickEvent(R.id.rss_mgr_fresh, mBottomPanel
				.findViewById(R.id.rss_mgr_fresh), 32823,
				this);
		MxActivity.bindClickEvent(R.id.wg_rss_add_feed, mBottomPanel
				.findViewById(R.id.wg_rss_add_feed),
				32831, this);
		
		// Posting MSG_FRESH makes the handler requery the cursor, so changes made while this view
		// was inactive appear.
		mHander.sendEmptyMessage(MSG_FRESH);
	}

	@Override
	public boolean handleCommand(int commandid, View view) {
		switch (commandid) {
		case 32831:
			addRssDialog();
			break;
		// A full refresh starts only when at least one channel exists, no task with id 8388616 is
		// running and the network is available. The task is then executed on mHander with id
		// 8388612.
		case 32823:
			Cursor c = null;
			try {
				c = RssDbWrapper.getAllChannel(BrowserDatabase.getInstance()
						.getUserDb());
				// The cursor is used only for its row count and is closed in the finally block on
				// every path.
				if (c.getCount() > 0) {
					MxAsyncTaskRequest task = MxTaskManager.getInstance()
							.findTask(8388616);
					if (task != null) {
						Toast.makeText(mActivity,
								mActivity.getString(R.string.wg_rss_task_updating),
								Toast.LENGTH_SHORT).show();
					} else {
						if (!AppUtils.isNetworkAvailable(mActivity)) {
							RssDialog.checkNetworkDialog(mActivity);
							
						} else {
							MxTaskManager.getInstance().executeTask(mHander,
									8388612);
						}
					}
				} else {
					Toast.makeText(mActivity,
							mActivity.getString(R.string.wg_rss_no_feed),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}
			break;
		case 32824:
			mActivity.finish();
			break;
		}
		return false;
	}

	/**
	 * The handler is bound to the looper of the thread that constructs the view. Besides
	 * MSG_FRESH, it gets messages with what 8388616, the value given to each RssUpdateTask that
	 * update starts.
	 */
	Handler mHander = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FRESH:
				// Drops any further pending refreshes, so several posts collapse into one requery.
				mHander.removeMessages(MSG_FRESH);
				if (mCursor != null) {
					mCursor.requery();
				}
				// Guide 2048 is shown only once at least one channel exists.
				if (mHelper != null) {
					Cursor c = null;
					try {
						c = RssDbWrapper.getAllChannel(BrowserDatabase.getInstance().getUserDb());
						if (c.getCount() > 0) {
							mHelper.showGuide(2048);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally{
						if (c != null) {
							c.close();
						}
					}
				}
				break;
				
			case 8388616:
				// arg1 0 opens the shared progress dialog and 1 closes it and processes the
				// result. Other values are ignored.
				if (msg.arg1 == 0) {
					RssActivity.showProgressDialog(mActivity);
				} else if (msg.arg1 == 1) {
					if (RssActivity.mProgressDialog != null
							&& RssActivity.mProgressDialog.isShowing()) {
						RssActivity.mProgressDialog.cancel();
					}
					
					SQLiteDatabase db = BrowserDatabase.getInstance()
							.getUserDb();
					
					// The added channel is taken to be the row with the highest id, since
					// addRssDialog inserted it just before starting the update. If the update
					// counted items, the placeholder title is replaced with the feed's channel
					// title. Otherwise the row is deleted and the validate flag is set.
					if (mAddRssFeed) {
						mAddRssFeed = false;
						if (RssUpdateTask.getUpdateCount() > 0) {
							String title = RssUpdateTask.getChannelTitle()
									.toString().trim();
							if (title != null && title.length() > 0) {
								RssDbWrapper.updateRSSChannelTitle(db, RssDbWrapper
										.getMaxIdFromChannel(db), title);
							}
							
						} else {
							Toast.makeText(
									mActivity,
									mActivity
											.getString(R.string.wg_rss_add_new_feed_validate_faile),
									Toast.LENGTH_LONG).show();
							RssDbWrapper.delChannelById(db, RssDbWrapper
									.getMaxIdFromChannel(db));
							// Setting this flag suppresses the update toast below for the failed
							// add.
							RssUpdateTask.setValidateAddRSS(true);
						}
					}
					
					if (mCursor != null) {
						mCursor.requery();
					}
					
					if (!RssUpdateTask.getValidateAddRSS()) {
						RssDialog.showUpdateToast(mActivity);
					}

				}
				break;

			default:
				break;
			}
		}
	};

	public static void setRssWidgetListener(RssActivity.RssWidgetListener l) {
		mRssWgtListener = l;
	}

	/**
	 * Releases the adapter's cursor and the skin broadcast registration taken in the constructor.
	 */
	public void destory() {
		if (mCursor != null) {
			mCursor.close();
		}
		BroadcastManager.getInstance().unregister(this);
	}

	/**
	 * Default channel entry. The empty-string fields are overwritten by attribute values, which
	 * XmlPullParser returns as null when an attribute is absent.
	 */
	class RssList {
		public String title = "";
		public String url = "";
	}

	/**
	 * Builds one RssList at each item start tag and appends it to mRssList at the matching end
	 * tag. For example, an element item with title="A" and url="B" yields one entry with title A
	 * and url B.
	 */
	class MyRssHandler extends XmlHandlerBase {
		RssList nl = null;

		protected MyRssHandler() {
			super();
		}

		@Override
		public void doParse(XmlPullParser xmlpull, int eventCode) {
			if (eventCode == XmlPullParser.START_TAG) {
				if (xmlpull.getName().equals("item")) {
					nl = new RssList();
					nl.title = xmlpull.getAttributeValue("", "title");
					nl.url = xmlpull.getAttributeValue("", "url");
				}
			} else if (eventCode == XmlPullParser.END_TAG) {
				if (xmlpull.getName().equalsIgnoreCase("item")) {
					mRssList.add(nl);
				}
			}
		}

	}

	private class MxListViewContextMenuListener implements
			MxContextMenu.MxContextMenuListener {

		/**
		 * The menu depends on three per-channel facts: widget flag, unread count and item count.
		 * For example, a channel not on the widget with 5 items, 2 of them unread, gets update,
		 * add to widget, mark all read and delete. The widget branch doesn't check the item count.
		 */
		public boolean onCreateMxContextMenu(MxContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			SQLiteDatabase db = BrowserDatabase.getInstance().getUserDb();
			int[][] menuIds = null;
			AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
			boolean isAddWidgetFlag = RssDbWrapper.isAddToWidget(db, contextMenuInfo.id);
			int unRead = RssDbWrapper.getChannelItemUnreadByChannelId(db,
					(int) contextMenuInfo.id);
			int count = RssDbWrapper.getChannelItemCountByChannelId(db,
					(int) contextMenuInfo.id);
			// Each row: icon, command id, title.
			if (!isAddWidgetFlag) {
				if (count > 0) {
					if (unRead == 0) {
						menuIds = new int[][] {
								{
										R.drawable.c_menu_redownload,
										32830,
										R.string.wg_rss_update },
								{
										R.drawable.c_menu_add_widget,
										32826,
										R.string.wg_rss_add_to_widget },
								{
										R.drawable.c_menu_delete,
										32828,
										R.string.wg_rss_mgr_delete }, };
					} else {
						menuIds = new int[][] {
								{
										R.drawable.c_menu_redownload,
										32830,
										R.string.wg_rss_update }, 
								{
										R.drawable.c_menu_add_widget,
										32826,
										R.string.wg_rss_add_to_widget }, 
								{
										R.drawable.rss_wg_marker_had_read,
										32827,
										R.string.wg_rss_mgr_marker_all_had_read }, 
								{
										R.drawable.c_menu_delete,
										32828,
										R.string.wg_rss_mgr_delete }, };
					}
				} else {
					menuIds = new int[][] {
							{
									R.drawable.c_menu_redownload,
									32830,
									R.string.wg_rss_update }, 
							{
									R.drawable.c_menu_delete,
									32828,
									R.string.wg_rss_mgr_delete }, };
				}
			} else {
				if (unRead == 0) {
					menuIds = new int[][] {
							{
									R.drawable.c_menu_redownload,
									32830,
									R.string.wg_rss_update }, 
							{
									R.drawable.c_menu_cancel_widget,
									32829,
									R.string.wg_rss_cancel_to_widget }, 
							{
									R.drawable.c_menu_delete,
									32828,
									R.string.wg_rss_mgr_delete }, };
				} else {
					menuIds = new int[][] {
							{
									R.drawable.c_menu_redownload,
									32830,
									R.string.wg_rss_update }, 
							{
									R.drawable.c_menu_cancel_widget,
									32829,
									R.string.wg_rss_cancel_to_widget }, 
							{
									R.drawable.rss_wg_marker_had_read,
									32827,
									R.string.wg_rss_mgr_marker_all_had_read }, 
							{
									R.drawable.c_menu_delete,
									32828,
									R.string.wg_rss_mgr_delete }, };
				}
			}
			if (menuIds != null) {
				for (int i = 0; i < menuIds.length; i++) {
					// Reads title, icon and command id from indices 2, 0 and 1 of each row, in
					// that order.
					menu.add(((MxMenuItemImpl) menu.createMenuItemImpl())
							.update(menuIds[i][2], menuIds[i][0],
									menuIds[i][1]));
				}
			}
			return true;
		}

		/**
		 * Every database change is followed by mCursor.requery so the row's markers and counts
		 * redraw.
		 */
		public void onMxMenuItemClick(MxMenuItem item, ContextMenu.ContextMenuInfo menuInfo) {
			AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
			switch (item.getCommandId()) {
			case 32829:
				RssDbWrapper.cancelWidgetShow(BrowserDatabase.getInstance()
						.getUserDb(), contextMenuInfo.id);
				mCursor.requery();
				if (mRssWgtListener != null) {
					mRssWgtListener.onCancelFromWidget((int)contextMenuInfo.id);
				}
				Toast.makeText(getContext(),
						mActivity.getString(R.string.wg_rss_cancel_to_widget),
						Toast.LENGTH_SHORT).show();
				break;
			case 32826:
				Toast.makeText(getContext(),
						mActivity.getString(R.string.wg_rss_added_to_widget),
						Toast.LENGTH_SHORT).show();
				RssDbWrapper.addToRssWidget(BrowserDatabase.getInstance()
						.getUserDb(), contextMenuInfo.id);
				mCursor.requery();
				if (mRssWgtListener != null) {
					mRssWgtListener.onAddToWidget((int)contextMenuInfo.id);
				}
				if (mHelper != null) {
					mHelper.showGuide(128);
				}
				break;
			// Deleting a channel also sends onCancelFromWidget, because the deleted channel can no
			// longer be shown there.
			case 32828:
				RssDbWrapper.delChannelById(BrowserDatabase.getInstance()
						.getUserDb(), contextMenuInfo.id);
				mCursor.requery();
				if (mRssWgtListener != null) {
					mRssWgtListener.onCancelFromWidget((int)contextMenuInfo.id);
				}
				Toast.makeText(
						getContext(),
						mActivity
								.getString(R.string.wg_rss_mgr_delete_success),
						Toast.LENGTH_SHORT).show();
				break;
			case 32827:
				RssDbWrapper.markAllReadByChannelId(BrowserDatabase
						.getInstance().getUserDb(), contextMenuInfo.id);
				mCursor.requery();
				Toast.makeText(
						getContext(),
						mActivity.getString(R.string.wg_rss_mgr_marker_all_had_read_tip),
						Toast.LENGTH_SHORT).show();
				break;
			case 32830:
				// The channel id comes from the cursor's _id as a long and is cast to int for
				// update.
				update((int)contextMenuInfo.id);
				break;
			}
		}
	}
	
	/**
	 * The URL field is validated only on the Add click. A valid URL inserts a placeholder channel
	 * and starts its update, and the handler later keeps or removes that row.
	 */
	private void addRssDialog() {
		LinearLayout mEditView = (LinearLayout) LayoutInflater.from(mActivity)
				.inflate(R.layout.wg_rss_add_rss_feed_view, null);
		final TextView url = (TextView) mEditView.findViewById(R.id.rss_feed_url);
		
		
		AlertDialog dialog = new AlertDialog.Builder(mActivity).setIcon(
				R.drawable.rss_icon).setTitle(R.string.wg_rss_add_new_feed_title).setView(
				mEditView).setPositiveButton(
				R.string.wg_rss_add_new_feed_add,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						InputMethodManager imm = 
							(InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm != null) {
							imm.hideSoftInputFromWindow(mEditView.getWindowToken(), 0);			
						}
						String urlText = url.getText().toString();
						String urlPrefix = "^(http|https|Http|Https).*";
						boolean validatePrefix = Pattern.matches(urlPrefix,
								urlText);
	
						if (validatePrefix) {
							SQLiteDatabase db = BrowserDatabase.getInstance()
									.getUserDb();
							// The new row gets the date-unknown string as its placeholder title
							// and type 2. The handler replaces this title or deletes the row when
							// the update finishes.
							RssDbWrapper.insertRssChannel(db, mActivity.getText(
									R.string.wg_rss_date_unknown).toString(),
									urlText, 2);
							// Relies on the new row having the highest id. A result of -1 means no
							// id was found, and then nothing more happens.
							int id = RssDbWrapper.getMaxIdFromChannel(db);
							
							if (id != -1) {
								mAddRssFeed = true;
								update(id);
								mCursor.requery();
								// Scrolls toward the end of the list, where the new channel with
								// the highest id is expected to appear.
								mListView.setSelectionFromTop(RssDbWrapper.getChannelCount(db), 0);
							}
						} else {
							Toast.makeText(
									mActivity.getBaseContext(),
									mActivity
											.getString(R.string.wg_rss_add_new_feed_validate_faile),
									Toast.LENGTH_SHORT).show();
						}
					}

				}).setNegativeButton(R.string.cancel, null).show();

		// The Add button starts disabled, and afterTextChanged enables it only while the URL field
		// holds at least one character.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
		url.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			public void afterTextChanged(Editable s) {
				dialog.getButton(DialogInterface.BUTTON_POSITIVE)
						.setEnabled(url.getText().length() > 0);
			}
		});
	}
	
	/**
	 * Checks, in order, the network, any running task with id 8388616, and the channel's stored
	 * url. Only then does it start an RssUpdateTask whose completion reaches the 8388616 case of
	 * mHander. A missing or empty url does nothing.
	 */
	private void update(int id) {
		if (!AppUtils.isNetworkAvailable(mActivity)) {
			RssDialog.checkNetworkDialog(mActivity);
		} else {
			MxAsyncTaskRequest task = MxTaskManager.getInstance().findTask(
					8388616);
			if (task != null) {
				Toast.makeText(mActivity,
						mActivity.getString(R.string.wg_rss_task_updating),
						Toast.LENGTH_SHORT).show();
			} else {
				Cursor c = null;
				try {
					c = RssDbWrapper.getChannelById(BrowserDatabase
							.getInstance().getUserDb(), id);
					if (c.moveToFirst()) {
						String url = c.getString(c.getColumnIndex("url"));
						if (url != null && url.length() > 0) {
							MxTaskManager.getInstance().executeTask(
									new RssUpdateTask(mActivity, mHander,
											8388616,
											url, id));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (c != null) {
						c.close();
					}
				}
			}
			
		}
	}

	class MyRssClickListener implements AdapterView.OnItemClickListener {

		public MyRssClickListener() {
		}

		public void onItemClick(android.widget.AdapterView<?> parent,
				View view, int position, long id) {
			// The channel id is stored statically on RssActivity before the item list view is
			// activated.
			RssActivity.setChannelId((int)id);
			RssChannelItemListView channelItem = new RssChannelItemListView(
					mActivity);
			mActivity.activeClientView(channelItem);
		}

	}

	private void loadRssChannel() {
		mItemViewBgCache = SkinResource.getInstance().getDrawable(
				R.drawable.rss_list_bg).getConstantState();
		mCursor = RssDbWrapper.getAllChannel(BrowserDatabase.getInstance()
				.getUserDb());
		CursorAdapter cAdapter = new CursorAdapter(mActivity, mCursor) {

			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				// Each bind makes a new drawable from the cached state, so rebound rows pick up a
				// skin change.
				view.setBackgroundDrawable(mItemViewBgCache.newDrawable());
				ImageView icon = (ImageView) view
						.findViewById(R.id.wg_mgr_list_item_favicon);
				ImageView addToWidget = (ImageView) view
						.findViewById(R.id.wg_mgr_add_to_wg);
				ImageView rss_new = (ImageView) view.findViewById(R.id.wg_new);
				
				TextView title = (TextView) view
						.findViewById(R.id.wg_mgr_list_title);
				title.setText(cursor.getString(cursor
						.getColumnIndex("title")));
				TextView unReadcount = (TextView) view
						.findViewById(R.id.wg_mgr_list_count);
				
				int channel_id = cursor.getInt(cursor.getColumnIndex("_id"));
				// Each bound row runs two extra database queries, one for its unread count and one
				// for its item count.
				int unRead = RssDbWrapper.getChannelItemUnreadByChannelId(
						BrowserDatabase.getInstance().getUserDb(), channel_id);
				int count = RssDbWrapper.getChannelItemCountByChannelId(BrowserDatabase.getInstance().getUserDb(), 
						channel_id);
				// A channel holding any items gets the "new" icon, and an empty channel gets the
				// plain icon.
				if (count > 0) {
					icon.setBackgroundResource(R.drawable.list_rss_icon_new);
				}else {
					icon.setBackgroundResource(R.drawable.list_rss_icon);
				}
				
				// The "new" marker appears only when the channel has unread items and
				// RssChannelUpdate reports updates for it. An unread count of 3 shows "3", while
				// zero shows empty text.
				if (unRead > 0) {
					int updCount = RssChannelUpdate.getChannelUpdCount(channel_id);
					if (updCount > 0) {
						rss_new.setVisibility(View.VISIBLE);
					}else {
						rss_new.setVisibility(View.GONE);
					}
					unReadcount.setText(unRead + "");
				} else {
					unReadcount.setText("");
					rss_new.setVisibility(View.GONE);
				}
				// The add_widget column equal to 1 shows the widget marker. Any other value hides
				// it.
				if (cursor.getInt(cursor
						.getColumnIndex("add_widget")) == 1) {
					addToWidget.setVisibility(View.VISIBLE);
				} else {
					addToWidget.setVisibility(View.GONE);
				}

			}

			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				// Inflated without a parent, so the list sets the row's layout when it attaches
				// it.
				View listItem = LayoutInflater.from(mActivity).inflate(R.layout.wg_rss_mgr_list_item, null);
				return listItem;
			}

		};

		mListView.setAdapter(cAdapter);
		mListView.setOnItemClickListener(new MyRssClickListener());
	}

	@Override
	public void onReceiveAction(Context context, Intent intent) {
		// Only the skin broadcast registered in the constructor triggers a reskin.
		if (intent.getAction().equals("skin_broadcast")) {
			changeSkin();
		}
	}

	/**
	 * Rows already on screen keep their old background until they are bound again, because
	 * bindView reads mItemViewBgCache only when binding.
	 */
	private void changeSkin() {
		mItemViewBgCache = SkinResource.getInstance().getDrawable(
				R.drawable.rss_list_bg).getConstantState();
		mTopHeader.setBackgroundDrawable(SkinResource.getInstance()
				.getDrawable(R.drawable.title_bg));
		mBottomPanel.setBackgroundDrawable(SkinResource.getInstance()
				.getDrawable(R.drawable.tb_bg));
	}

}
