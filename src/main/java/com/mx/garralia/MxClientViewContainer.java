package com.mx.garralia;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.preferences.ScreenOrientation;
import com.mx.garralia.GestureConfig.GestureItem;
import com.mx.garralia.addons.AddonsManager;
import com.mx.garralia.tablet.R;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.ClientView;
import com.mx.braretro.ClientViewContainer;
import com.mx.braretro.MxFrameLayout;
import com.mx.braretro.MxUiDefine;
import com.mx.braretro.SkinResource;
import com.mx.braretro.TouchInterceptor;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Hosts the client view of the activity together with the floating toolbar,
 * the screen panel, an optional gesture extension view and the debug panel.
 */
public class MxClientViewContainer implements ClientViewContainer, ActionReceiver {
	private MxBrowserActivity mActivity; //activity refrence
	private MxGestureView mContainer; // client view host
	private Drawable mOverlayDrawble = null;
	private FloatToolbar mFloatingToolbar; //toolbar on the clientview
	private FloatScreenPanel mFloatScreenPanel;
	private boolean mEnableGesture = true;
	private View mDebugPanel;
	private Observer mOrientationObserver;
	
	/**
	 * Order matters: mContainer must exist before checkGestureExtension, which binds the target
	 * view on it. The toolbar, screen panel and debug panel must be built before addClientView,
	 * which adds them.
	 */
	public MxClientViewContainer(MxBrowserActivity activity, TouchInterceptor hooker) {
		mActivity = activity;
		
		// Registers for broadcasts and loads the first overlay before the container can draw.
		setupOverlayDrawble();
				
		mContainer= new MxGestureView(mActivity) {
			@Override
			public void draw(Canvas canvas) {
				// The overlay is drawn after the children so it sits on top. Its bounds are reset
				// on every draw so it follows size changes.
				super.draw(canvas);
				if (mOverlayDrawble != null) {
					Rect rect = new Rect();
					getDrawingRect(rect);
					mOverlayDrawble.setBounds(rect);
					mOverlayDrawble.draw(canvas);
				}
			}
		};
		checkGestureExtension();
		// When a gesture extension is found, the container's own gesture handling is turned off.
		if (mGestureExInfo != null)
			mContainer.setGestureEnabled(false);
	
		mContainer.setTouchInterceptor(hooker);
		mContainer.setGestureListener(new SimpleGestureListener());
		
		if (MxBrowserProperties.getInstance().enableDebugPanelFlag) {
			buildDebugPanel();
		}
		
		buildFloatingToolbar();
		
		buildScreenPanel();
	}
	
	ResolveInfo mGestureExInfo = null;
	View mGestureExtImpl = null;
	
	private void checkGestureExtension() {
		// Lookup runs only while no extension is known. Once one is found, later package-added
		// broadcasts change nothing. Until then each call binds null again.
		if (mGestureExInfo == null) {			
			
			if (mEnableGesture) 
				mGestureExInfo = AddonsManager.getInstance().getExtensionInfo("com.mx.intent.category.GESTURE");
			
			// Without metaData no extension view is loaded and mGestureExtImpl stays null.
			if ((mGestureExInfo != null) && (mGestureExInfo.activityInfo.applicationInfo.metaData!=null)) {
				String gestureExViewID = mGestureExInfo.activityInfo.applicationInfo.metaData.getString("gesture_view_ex");
				mGestureExtImpl = AddonsManager.getInstance().loadExtensionView(mGestureExInfo.activityInfo.applicationInfo, gestureExViewID);						
			}
			
			mContainer.bindTargetView(mGestureExtImpl);
		}
	}
	
	@Override
	public void onReceiveAction(Context context, Intent intent) {
		if (intent.getAction().equals("skin_broadcast")) 
			changeSkin();
		else if (intent.getAction().equals("com.mx.intent.broadcast.EXCUTE_COMMAND")) {
			
		} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			// A newly installed package may supply the gesture extension.
			checkGestureExtension();
		}
	}
	
	public void setGestureEnable(boolean enabled) {
		mContainer.setGestureEnabled(enabled);
	}
	
	private void setupOverlayDrawble() {
		BroadcastManager.getInstance().register("skin_broadcast", this);
		BroadcastManager.getInstance().register("com.mx.intent.broadcast.EXCUTE_COMMAND", this);
		
		BroadcastManager.getInstance().register(Intent.ACTION_PACKAGE_ADDED, this);		
		changeSkin();
	}
	
	private void changeSkin() {
		mOverlayDrawble = SkinResource.getInstance().getDrawable(R.drawable.bounds);
	}
	
	/**
	 * Clears every child, including the previous client view, then rebuilds the stack from bottom
	 * to top: client view, debug panel, screen panel, toolbar, gesture extension. The debug text
	 * is refreshed on each call.
	 */
	public void addClientView(ClientView clientView) {
		mContainer.removeAllViews();
		mContainer.addView(clientView.getView(), MxUiDefine.COVER_PARENT_PARAMS);
		if (MxBrowserProperties.getInstance().enableDebugPanelFlag) {
			mContainer.addView(mDebugPanel);
			TextView debug = (TextView) mDebugPanel.findViewById(R.id.debug_info);
			debug.setText(getDebugText());
		}
		
		clientView.getView().requestFocus();
		
		FrameLayout.LayoutParams floatpanelParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		floatpanelParams.gravity = Gravity.CENTER;
		mContainer.addView(mFloatScreenPanel, floatpanelParams);
		
		FrameLayout.LayoutParams floatToolbarParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, 
				mActivity.getResources().getDimensionPixelSize(R.dimen.menu_bp_tools_bar_height));
		floatToolbarParams.gravity = Gravity.BOTTOM;
		// Layout margins are in pixels.
		floatToolbarParams.bottomMargin = 30;
		mContainer.addView(mFloatingToolbar, floatToolbarParams);
		
		if (mGestureExtImpl != null)
			mContainer.addView(mGestureExtImpl, FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
	}
	
	public void removeClientView(ClientView clientView) {
		// removeViewInLayout removes the view without requesting a new layout.
		mContainer.removeViewInLayout(clientView.getView());
		
	}
	
	/**
	 * clear data of ClientViewContainer
	 */
	public void cleanData() {
		mContainer.removeAllViews();
	}
	
	/**
	 * Unregisters the orientation observer so the preferences stop calling into this container. A
	 * second call skips this because the field is nulled.
	 */
	public void destory() {
		if (mOrientationObserver != null) {
			BrowserPreferences.getInstance().deleteObserver(mOrientationObserver);
			mOrientationObserver = null;
		}
		cleanData();
	}
	
	/**
	 * @return view, client view container
	 */
	public View getView() {
		return mContainer;
	}
	
	public void onGoBack() {
		
	}
	
	public void onGoForward() {
		
	}

	public void reDispatchTouchEvent(MotionEvent event) {
		mContainer.processTouchEvent(event);
	}
	
	private void buildFloatingToolbar() {
		//inflate float toolbar
		FloatToolbar  layout = (FloatToolbar)View.inflate(mActivity, R.layout.mx_float_toolbar, null);
		// The toolbar receives skin broadcasts itself.
		BroadcastManager.getInstance().register("skin_broadcast", layout);
		mFloatingToolbar = layout;
		mFloatingToolbar.show();
	}
	
	private void buildScreenPanel() {
		mFloatScreenPanel = (FloatScreenPanel)View.inflate(mActivity,  R.layout.float_screen_layout, null);
		mFloatScreenPanel.setActivity(mActivity);
		// Started here, but setScreenOrientation stops it again unless the saved mode is Auto.
		mFloatScreenPanel.startOrientationListener();
		setScreenOrientation(BrowserPreferences.getInstance().screenOrientation);
		mOrientationObserver = new Observer() {
			
			@Override
			public void update(Observable observable, Object data) {
				// Assumes the observable is BrowserPreferences, so this observer may only be added
				// there.
				ScreenOrientation type = ((BrowserPreferences)observable).screenOrientation;
				setScreenOrientation(type);
			}
		};
		BrowserPreferences.getInstance().addObserver(mOrientationObserver);
	}
	
	/**
	 * Auto follows the sensor through the panel's listener. Landscape is locked. Every other value
	 * locks portrait.
	 */
	private void setScreenOrientation(ScreenOrientation type) {
		if (type == ScreenOrientation.Auto) {
			mFloatScreenPanel.startOrientationListener();
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		} else {
			mFloatScreenPanel.stopOrientationListener();
			if (type == ScreenOrientation.Landscape) {				
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}
	
	private class SimpleGestureListener extends GestureSequenceListener {
		/**
		 * Joins stroke letters with '-', e.g. 'L' then 'U' gives "L-U".
		 */
		private void appendGestureDes(StringBuffer des, char newDes) {
			if (des.length() > 0)
				des.append('-');
			des.append(newDes);
		}
		
		@Override
		public void onSequence(List sequence) {
			onGestureProformed(mContainer, sequence);
		}

		/**
		 * Maps stroke codes to letters, e.g. [0, 2] gives "R-D". Unknown codes are skipped and not
		 * counted. At least two known strokes are needed. The first configured item matching
		 * case-insensitively runs its command.
		 */
		public void onGestureProformed(View gestureView, List<Integer> strokes) {
			StringBuffer gestureItems = new StringBuffer();
			
			int count = 0;
			// stroke codes: 0 right, 1 left, 2 down, 3 up
			for (Integer direct : strokes) {
				switch (direct) {
				case 1:
					appendGestureDes(gestureItems, 'L');
					count++;
					break;
					
				case 0:
					appendGestureDes(gestureItems, 'R');
					count++;
					break;
					
				case 3:
					appendGestureDes(gestureItems, 'U');
					count++;
					break;
					
				case 2:
					appendGestureDes(gestureItems, 'D');
					count++;
					break;
					
				default:
						break;
				}
			}
			if (count >= 2) {
				for (GestureItem item : GestureConfig.getGestureItems()) {
					if (gestureItems.toString().equalsIgnoreCase(item.mStokes)) {
						mActivity.handleCommand(item.mId, mContainer);
						break;
					}
				}
			}
		}
	}
		
	/**
	 * Builds the debug panel with memory text and test buttons for GC, the test runner and a weak
	 * reference.
	 */
	private void buildDebugPanel() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		View layout = View.inflate(mActivity, R.layout.debug_info_panel, null);
		final TextView debug = (TextView) layout.findViewById(R.id.debug_info);
		debug.setTextColor(Color.GREEN);
		debug.setTextSize(20);
		debug.setText(getDebugText());
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		
		Button btnRunGc = (Button) layout.findViewById(R.id.btnrungc);
		btnRunGc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(mActivity, "start run gcc", Toast.LENGTH_SHORT).show();
				System.gc();
				debug.setText(getDebugText());
			}
		});
		
		Button btnLoadTest = (Button) layout.findViewById(R.id.btntestsuite);
		btnLoadTest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setAction("com.mx.testrunner.TestRunnerActivity");
				mActivity.startActivity(intent);
			}
		});
		
		Button btnTestAddWeakRef = (Button) layout.findViewById(R.id.btn_test_ref);
		btnTestAddWeakRef.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mTestRef = new WeakReference<String>("hello maxthon");				
			}
		});

		Button btnTestShowWeakRef = (Button) layout.findViewById(R.id.btn_show_ref);
		btnTestShowWeakRef.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mTestRef != null) {
					try {
						// Any exception while showing the referent is reported by its message
						// instead.
						mActivity.showToastMessage((CharSequence) mTestRef.get());
					} catch (Exception e) {
						mActivity.showToastMessage(e.getMessage());
					}
				}
				
			}
		});

		mDebugPanel = layout;
	}
	
	private WeakReference<String> mTestRef;
	
	/**
	 * All sizes are in KB, e.g. 16777216 bytes prints as 16384k. The lines show heap total, heap
	 * max, the system's available memory and its low-memory threshold.
	 */
	private String getDebugText() {
		StringBuffer buff = new StringBuffer();
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		ActivityManager manager = (ActivityManager)mActivity.getSystemService(Context.ACTIVITY_SERVICE);
		manager.getMemoryInfo(info);
		buff.append("use memeory: " + Runtime.getRuntime().totalMemory()/1024 + "k \n");
		buff.append("max memeory: " + Runtime.getRuntime().maxMemory()/1024 + "k \n");
		buff.append("total memeory:" + info.availMem/1024 + "k \n");
		buff.append("threshold memeory:" + info.threshold/1024 + "k\n");
		buff.append("Client View instance is:[" + MxBrowserClientView.sInstance + "]\n");
		return buff.toString();
	}
	
	@Override
	public ViewGroup getViewGroup() {
		return mContainer;
	}
}
