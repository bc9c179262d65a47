/*
 * Shows a full-screen landscape camera preview and takes a single picture on a tap or on one of
 * several keys. For the account start flag the picture is stored, rotated by the last device
 * orientation, and the crop screen opens; the activity then finishes for any start flag. Surface
 * callbacks open the camera, set its preview size and release it. An orientation listener, enabled
 * between onResume and onPause, records the latest device angle. Without a start flag in the
 * intent, onCreate stops early and no camera or listener is set up.
 */
package com.mx.ixvenex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mx.garralia.account.AccountActivity;
import com.mx.garralia.tablet.R;
import android.util.Log;

import java.io.IOException;

public class CameraActivity extends Activity implements SurfaceHolder.Callback {
	
	public static final String ACCOUNT_ACTION = "com.mx.garralia.action.account"; 
	public static final String MXLIFE_ACTION = "com.mx.garralia.action.mxlife";
	public static final int MXLIFE_FLAG = 1;
	public static final int ACCOUNT_FLAG = 0;
	
	/**
	 * Intent extra key read in onCreate; its value selects what happens after a picture is taken
	 * and on Back.
	 */
	public static final String FLAG = "startFlag";
	public static final String MXLIFE_PIC_PATH = "/sdcard/mx";
	private static final String TAG = "CameraActivity";
	
	private boolean isPreview;
	private Camera camera;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private LocationManager mLocationManager;
	private OrientationEventListener mOrientationListener;
	/**
	 * Last known device angle; -1 until the listener reports one, which roundOrientation treats as
	 * 0.
	 */
	private int mLastOrientation = -1;
	private String mAction;
	public int mStartFlag = -1;
	/**
	 * Becomes true after the first takePicture and is never reset, so each instance takes at most
	 * one picture.
	 */
	private boolean canCamera;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.camera);
		
		// Returning here skips the surface callback, so no camera is opened; the null checks in
		// onResume and onPause cover the listener that is then never built.
		mStartFlag = getIntent().getIntExtra(CameraActivity.FLAG, -1);
		if(mStartFlag == -1) {
			return;
		}
		
		surfaceView = (SurfaceView) findViewById(R.id.surface_camera);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				catchPicture();
			}
			
		});
		// The thread is joined at once, so onCreate waits until the location manager and
		// orientation listener exist, before onResume enables the listener.
		Thread loadServiceThread = new Thread(new Runnable(){
			
			public void run() {
				mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				
				mOrientationListener =
		            new OrientationEventListener(CameraActivity.this) {			
			            @Override
			            public void onOrientationChanged(int orientation) {
			            	// ignore orientation change if the camera is pointing somewhere up or down
			            	if (orientation != ORIENTATION_UNKNOWN)
			            		mLastOrientation = orientation;
			            	Log.e(TAG, "x=" + orientation 
			                    + ",testx=" + roundOrientation(mLastOrientation + 90));
			            };
		            }
		        ;
			}
		});
		loadServiceThread.start();
		try {
			loadServiceThread.join();
		} catch (InterruptedException e) {
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (mOrientationListener != null) {
			mOrientationListener.enable();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mOrientationListener != null) {
			mOrientationListener.disable();
		}
	}

	/**
	 * The preview is stopped before its parameters change. A failure in setParameters is only
	 * printed, so the preview still starts with the earlier settings.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (isPreview) {
			camera.stopPreview();
		}
		Camera.Parameters p = camera.getParameters();
		p.setPreviewSize(width, height);
		Log.e(TAG, "w=" + width + ",h=" + height);
		try {
			camera.setParameters(p);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
		isPreview = true;
	}
	
	/**
	 * The camera is opened when the surface appears and released in surfaceDestroyed, so camera is
	 * usable only between these callbacks.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		camera = Camera.open();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		camera.stopPreview();
		isPreview = false;
		camera.release();
	}
	
	/**
	 * Rounds an angle to the nearest multiple of 90, with a 45-degree band around each, e.g. 130
	 * gives 90, 150 gives 180, 330 gives 0. Callers add 90 before rounding, so 300 becomes 390,
	 * then 30, then 0.
	 */
	private int roundOrientation(int orientationInput) {
		int orientation = orientationInput;
		if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) orientation = 0;
		orientation = orientation % 360;
		int retVal;
		if (orientation < (0 * 90) + 45) {
			retVal = 0;
		} else if (orientation < (1 * 90) + 45) {
			retVal = 90;
		} else if (orientation < (2 * 90) + 45) {
			retVal = 180;
		} else if (orientation < (3 * 90) + 45) {
			retVal = 270;
		} else {
			retVal = 0;
		}
		return retVal;
	}
	
	private void setCameraOrientation() {
		Camera.Parameters p = camera.getParameters();
		int o = roundOrientation(mLastOrientation + 90);
		p.set("orientation" , o);
		Log.e(TAG, "test=" + o);
		camera.setParameters(p);
	}
	
	Camera.PictureCallback pictureCallBack = new Camera.PictureCallback() {

		// Only the account flag stores the image and opens CropImage; any non-null picture then
		// finishes this activity.
		public void onPictureTaken(byte[] data, Camera camera) {
			// store the picture and open the crop screen
			if(data != null) {
				switch(mStartFlag) {
			    case CameraActivity.ACCOUNT_FLAG :
			    	 CameraUtils.storeByteImage(getBaseContext(), data, 100,
				              CameraUtils.pictureName, roundOrientation(mLastOrientation));
			    	startActivity(new Intent(CameraActivity.this,
							CropImage.class).setAction(mAction));
			    	break;
			    default:		
			    	break;
			 }
			 CameraActivity.this.finish();
			}
		}
	};
	
	public void catchPicture() {
		if(!canCamera) {
			camera.takePicture(null, null, pictureCallBack);
			canCamera = true;
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// These keys are consumed even while no camera is open; they take a picture only when one
		// is.
		if (keyCode == KeyEvent.KEYCODE_CALL || keyCode == KeyEvent.KEYCODE_CAMERA
				|| keyCode == 247 || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			if (camera != null) {
				catchPicture();
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed here, so the default back handling never runs; for the account flag it
		// returns to AccountActivity before finishing.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			switch(mStartFlag) {
		    case CameraActivity.ACCOUNT_FLAG:
		    	startActivity(new Intent(this, AccountActivity.class));
		    	break;
		    default:		
		    	break;
			}
			finish();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	
}
