/*
 * Adds pinch-zoom reflow to MxWebView. When the autoReflow setting is on and the device reports
 * multitouch, setupZoomDetector swaps the WebView's private scale listener for a ZoomScaleListener
 * wrapping the original. The private field path is only known for SDK 8–10 and 14–15, and anything
 * else leaves scaleListenerHooked false. While zoom is active but unhooked, dispatchTouchEvent
 * refreshes the zoom scale through private WebView members when a secondary finger lifts. loadUrl
 * switches plugins on for .swf URLs.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mx.garralia.multiplesdk.WebSettingsConfigurator;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.calnovan.ReflectException;
import com.mx.calnovan.ReflectionUtils;

public class MxWebViewV8 extends MxWebView {
	
	private boolean multiTouchZoom;
	private boolean pinchEnabled = true;
	private boolean scaleListenerHooked = false;
	private boolean zoomActive = false;
	Class zoomManagerClass;
	Object zoomManager;
	
	public MxWebViewV8(Context context) {
		super(context);
	}
	
	@Override
	public final void setupZoomDetector() {
		// Each call clears scaleListenerHooked before trying again; with autoReflow off,
		// zoomActive is false and dispatchTouchEvent adds nothing.
		WebSettingsConfigurator webSettings = (WebSettingsConfigurator)BrowserPreferences.getInstance().getWebSettingsConfigurator();
		if (!webSettings.autoReflow) {
			zoomActive = false;
			scaleListenerHooked = false;
		} else {
			zoomActive = true;
			final PackageManager packageManager = getContext().getPackageManager();
			android.webkit.WebSettings settings = getSettings();
			multiTouchZoom = packageManager.hasSystemFeature("android.hardware.touchscreen.multitouch") || packageManager.hasSystemFeature("android.hardware.touchscreen.multitouch") && settings.supportZoom() && settings.getBuiltInZoomControls();
			scaleListenerHooked = false;
			
			if (multiTouchZoom) {
				try
				{
					// wrap the WebView's scale listener; its location depends on the SDK level
					switch (AppConfig.sdkInt)
					{
					case 8:
					case 9:
					case 10:
					{
						// SDK 8–10 keep the detector on WebView itself; both it and its mListener
						// are type-checked before the swap, so an unexpected layout leaves the
						// original listener in place.
						Object mScaleDetector = ReflectionUtils.getFieldValue(android.webkit.WebView.class, this, "mScaleDetector");
						if (mScaleDetector == null || !(mScaleDetector instanceof ScaleGestureDetector))
						{
							scaleListenerHooked = false;
							break;
						}
						Object scaleListener = ReflectionUtils.getFieldValue(android.view.ScaleGestureDetector.class, mScaleDetector, "mListener");
						if (scaleListener == null || !(scaleListener instanceof ScaleGestureDetector.OnScaleGestureListener))
						{
							scaleListenerHooked = false;
							break;
						}
						ZoomScaleListener newListener = new ZoomScaleListener(this, (ScaleGestureDetector.OnScaleGestureListener)scaleListener);
						ReflectionUtils.setFieldValue(android.view.ScaleGestureDetector.class, mScaleDetector, "mListener", newListener);
						scaleListenerHooked = true;
						break;
					}

					case 14:
					case 15:
					{
						// SDK 14–15 keep the detector inside a zoom manager, whose instance and
						// runtime class are kept in fields; a null manager leaves the hook off.
						zoomManager = ReflectionUtils.getFieldValue(android.webkit.WebView.class, this, "mZoomManager");
						if (zoomManager == null)
							break;
						zoomManagerClass = zoomManager.getClass();
						Object mScaleDetector = ReflectionUtils.getFieldValue(zoomManagerClass, zoomManager, "mScaleDetector");
						if (mScaleDetector == null || !(mScaleDetector instanceof ScaleGestureDetector))
						{
							scaleListenerHooked = false;
							break;
						}
						Object scaleListener = ReflectionUtils.getFieldValue(android.view.ScaleGestureDetector.class, mScaleDetector, "mListener");
						if (scaleListener == null || !(scaleListener instanceof ScaleGestureDetector.OnScaleGestureListener))
						{
							scaleListenerHooked = false;
							break;
						}
						ZoomScaleListener newListener = new ZoomScaleListener(this, (ScaleGestureDetector.OnScaleGestureListener)scaleListener);
						ReflectionUtils.setFieldValue(android.view.ScaleGestureDetector.class, mScaleDetector, "mListener", newListener);
						scaleListenerHooked = true;
						break;
					}

					default:
						// Other SDK levels stay unhooked, and dispatchTouchEvent's switch has no
						// action for them either.
						scaleListenerHooked = false;
						break;
					}
				}
				catch (Exception e)
				{
					scaleListenerHooked = false;
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void loadUrl(String url) {
		// The .swf match ignores case; this method only turns plugins on, never off.
		if(url!= null && !"".equals(url) && url.toLowerCase().endsWith(".swf")){
			getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		super.loadUrl(url);
	}
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean result = super.dispatchTouchEvent(event);
		String message = "webview dispatchTouchEvent action=" + event.getAction();
		
		// (action & 255) == 6 is ACTION_POINTER_UP, a non-primary finger lifting; the refresh runs
		// only when zoom is active but the listener swap did not take.
		if (zoomActive && !scaleListenerHooked && event.getPointerCount() > 1 && (event.getAction() & 255) == 6) {
			try
			{
				switch (AppConfig.sdkInt)
				{
				case 8:
				case 9:
				case 10:
					// Re-applies the current scale through the private setNewZoomScale with both
					// flags true.
					ReflectionUtils.invokeMethod(android.webkit.WebView.class, this, "setNewZoomScale", new Class[] {
							Float.TYPE, Boolean.TYPE, Boolean.TYPE
						}, new Object[] {
							Float.valueOf(getScale()), Boolean.valueOf(true), Boolean.valueOf(true)
						});
					break;

				case 14:
				case 15:
					// Wide viewport is turned off around refreshZoomScale and back on after; on a
					// ReflectException the catch turns it back on too.
					getSettings().setUseWideViewPort(false);
					Object zoomManager = ReflectionUtils.getFieldValue(android.webkit.WebView.class, this, "mZoomManager");
					ReflectionUtils.invokeObjectMethod(zoomManager, "refreshZoomScale", new Class[] {
						Boolean.TYPE
					}, new Object[] {
						Boolean.valueOf(true)
					});
					getSettings().setUseWideViewPort(true);
					break;

				default:
					break;
				}
			}
			catch (ReflectException e)
			{
				getSettings().setUseWideViewPort(true);
				e.printStackTrace();
			}
		}
		return result;
	}

}
