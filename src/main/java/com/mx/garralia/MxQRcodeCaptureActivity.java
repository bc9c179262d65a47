/*
 * Runs a QR code scanning screen that reads codes either from the live camera preview or from a
 * picture picked from the gallery. For the camera, the preview surface's creation triggers
 * initCamera, which opens the CameraManager driver and builds a CaptureActivityHandler. onPause
 * tears both down again. For the gallery, onActivityResult resolves the picked image to a file
 * path and decodeFromFile reads it with QRCodeReader. Both paths end in handleResultText. It opens
 * URL-like text in a browser, sends tel: text to the dialer, and otherwise shows the text in a
 * sliding result panel; closing the panel asks the capture handler to restart the preview.
 */
package com.mx.garralia;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Browser;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mining.app.zxing.camera.CameraManager;
import com.mining.app.zxing.decoding.BitmapLuminanceSource;
import com.mining.app.zxing.decoding.CaptureActivityHandler;
import com.mining.app.zxing.decoding.InactivityTimer;
import com.mining.app.zxing.view.ViewfinderView;
import com.mx.garralia.net.BrowserUtils;
import com.mx.garralia.widget.MxProgressDialog;
import com.mx.calnovan.Logger;
import com.mx.calnovan.StorageUtils;
import android.util.Patterns;
import com.ui.animation.slide.util.SlideAnimations;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;

public class MxQRcodeCaptureActivity extends Activity implements
		SurfaceHolder.Callback, View.OnClickListener {

	/**
	 * True while the preview surface exists; onResume uses it to decide between opening the camera
	 * now and waiting for surfaceCreated.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private ViewfinderView viewfinderView;
	private CaptureActivityHandler captureHandler;
	private RelativeLayout resultLayout;
	private TextView resultTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_capture);
		// CameraManager must be initialised here, before onResume or surfaceCreated call
		// CameraManager.get() to open the driver.
		CameraManager.init(getApplication());
		
		viewfinderView = (ViewfinderView) findViewById(R.id.qrcode_viewfinder_view);
		resultLayout = (RelativeLayout) findViewById(R.id.qrcode_rl_scan_result);
		
		((Button)findViewById(R.id.qrcode_capture_back)).setOnClickListener(this);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		
		((Button)findViewById(R.id.qrcode_capture_choose_from_gallary)).setOnClickListener(this);
		((Button)findViewById(R.id.qrcode_result_btn_copy)).setOnClickListener(this);
		((Button)findViewById(R.id.qrcode_result_btn_open)).setOnClickListener(this);
		((Button)findViewById(R.id.qrcode_result_btn_back)).setOnClickListener(this);
		
		resultTextView = (TextView)resultLayout.findViewById(R.id.qrcode_result_view);
		resultTextView.setMovementMethod(new ScrollingMovementMethod());
		
		// A missing SD card only produces a warning; the screen still opens.
		if (!StorageUtils.isSdCardMounted()) 
		{
			Toast.makeText(getApplicationContext(), R.string.sdcart_unmounted_warning, Toast.LENGTH_LONG).show();
		}
	}
	
	
	
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.qrcode_capture_back:
		{
			finish();
		}
		break;
		case R.id.qrcode_result_btn_open:
		{
			BrowserUtils.copyToClipboard(this, resultTextView.getText());
			Toast.makeText(this, R.string.text_operate_success, Toast.LENGTH_SHORT).show();
			
		}
		break;
		case R.id.qrcode_result_btn_copy:
		{
			Browser.sendString(this, resultTextView.getText().toString());
			
		}
		break;
		case R.id.qrcode_result_btn_back:
			{
				hideResultView();
				
			}
			break;
		// Opens a chooser over ACTION_PICK for images; the pick returns through onActivityResult
		// with CHOOSE_IMG_REQUEST.
		case R.id.qrcode_capture_choose_from_gallary:
		{
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, this.getString(R.string.qrcode_capture_choose_qrcode_picture_hint)), CHOOSE_IMG_REQUEST);	
		}
		break;
		}
	}

	private static final int CHOOSE_IMG_REQUEST = 100;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			
			switch (requestCode) {
			case CHOOSE_IMG_REQUEST: {
				Uri uri = data.getData();
				
				// Turns the content Uri into a file path through the MediaStore DATA column,
				// because decodeFromFile only accepts a path. If the query yields no row,
				// photoPath is not assigned here.
				Cursor cursor = getContentResolver().query(uri, new String[] { MediaColumns.DATA }, null, null, null);
				
				if (cursor != null && cursor.moveToFirst()) {
					photoPath= cursor.getString(cursor.getColumnIndex(MediaColumns.DATA));
					
				}
				if (cursor != null) {
					cursor.close();
				}

				

				Logger.info();
				progressDialog = new MxProgressDialog(this);
				progressDialog.setMessage(getString(R.string.cloud_network_sync));
				progressDialog.setCancelable(false);
				progressDialog.show();
				// The Runnable runs on the thread that created handler, which is the activity's
				// own thread, so decoding blocks that thread. Posting it defers the work until
				// after the current message.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						Result r=decodeFromFile(photoPath);
						
						if (r != null) {
							handleDecode(r);
						} else {
							
							// Passing null routes a failed decode to the "no text" toast in
							// handleResultText.
							handleResultText(null);
						}
						progressDialog.dismiss();
						
					}
				});
				

				break;
			}

			}
		}

	}

	/**
	 * Holds the last bitmap decoded from a gallery file.
	 */
	Bitmap bitmap;

	Handler handler=new Handler(){};

	MxProgressDialog progressDialog;
	/**
	 * Shared between onActivityResult and the posted Runnable that decodes the file.
	 */
	String photoPath;

	// 从文件中解析出qrcode

	public final Result decodeFromFile(String filePath) {
		if (TextUtils.isEmpty(filePath))
			return null;
		
		Hashtable<DecodeHintType, String> decodedHit = new Hashtable<DecodeHintType, String>();
        // Hints the QR reader to decode the payload bytes as UTF-8.
        decodedHit.put(DecodeHintType.CHARACTER_SET, "UTF8");
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size into options; the bitmap it returns is not
		// used.
		options.inJustDecodeBounds = true;
		bitmap = BitmapFactory.decodeFile(filePath, options);
		options.inJustDecodeBounds = false; // 获取新的大小
		// Scales the image so its height lands near 200 pixels. For example, a 1000-pixel-tall
		// image gives 1000/200 = 5, while a 150-pixel-tall one gives 0, which is raised to 1 (no
		// scaling).
		int sampleSize = (int) (options.outHeight / (float) 200);
		if (sampleSize <= 0)
			sampleSize = 1;
		options.inSampleSize = sampleSize;
		bitmap = BitmapFactory.decodeFile(filePath, options);
		if (bitmap == null) // not a picture, or not readable
			return null;
		BitmapLuminanceSource source = new BitmapLuminanceSource(bitmap);
		BinaryBitmap bb = new BinaryBitmap(new HybridBinarizer(source));
		QRCodeReader reader = new QRCodeReader();
		Result result=null;
		try {
			result = reader.decode(bb,decodedHit);
		}
		catch (NotFoundException e) {
			e.printStackTrace();
		}
		catch (ChecksumException e) {
			e.printStackTrace();
		}
		catch (FormatException e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.qrcode_preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// When the surface survived the pause, the camera is reopened at once; otherwise
		// surfaceCreated will do it once the callback fires.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the decode loop before the camera driver is closed. Nulling the handler makes
		// initCamera build a fresh one on resume.
		if (captureHandler != null) {
			captureHandler.quitSynchronously();
			captureHandler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	public final void handleDecode(Result rawResult) {
		inactivityTimer.onActivity();
		handleResultText(rawResult.getText());
		
		
	}
	final void handleResultText(String result) {
		
		if (TextUtils.isEmpty(result))
		{
			Toast.makeText(MxQRcodeCaptureActivity.this, getString(R.string.text_qrcode_no_text), Toast.LENGTH_SHORT).show();
		}
		else
		{
			Logger.info();
			String rawResult = result.trim();
			Matcher matcher = Patterns.WEB_URL.matcher(rawResult);
			if (matcher.matches() || (rawResult.length() >= 20 && rawResult.substring(0, 20).contains("://"))) {
				BrowserUtils.openUrl(rawResult, false,MxQRcodeCaptureActivity.this);
				finish();
			} else if (rawResult.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
		        intent.setData(Uri.parse(rawResult));
		        // A failure to start the dialer is only logged; the activity finishes either way.
		        try {
					startActivity(intent);
				} catch (Exception e) {
					
					String errorMsg = "" + e.getMessage();
					Logger.error();
				}
		        finish();
			}
			else 
			{
				// Non-link, non-phone text is shown in the scrollable panel, which slides in over
				// 200 ms.
				resultTextView.setText(rawResult);
				resultLayout.setVisibility(View.VISIBLE);
				resultLayout.startAnimation(SlideAnimations.slideIn(200L, null));
				
				
				
			}
		}
	}
	
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event)
	 {
		// While the result panel is showing, any key closes it and the key is consumed instead of
		// reaching the default handling.
		if (resultLayout.getVisibility() == View.VISIBLE)
		{
			hideResultView();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	 }

	private void hideResultView()
	{
		resultLayout.setVisibility(View.GONE);
		
		// Slides the panel from its place toward the right by one parent width over 200 ms.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(200);
		animation.setInterpolator(new AccelerateInterpolator());
		resultLayout.startAnimation(animation);
		 
		 
		// Resumes scanning after the panel closes; there is no handler to restart when the camera
		// failed to open or the activity is paused.
		if (captureHandler != null) {
			captureHandler.sendEmptyMessage(R.id.restart_preview);
		}
		
	}
	private void initCamera(SurfaceHolder surfaceHolder) {
		// If the driver cannot open, the method returns before creating captureHandler, so no
		// scanning takes place and getHandler keeps returning null.
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (captureHandler == null) {
			captureHandler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard makes sure only the first creation of a surface opens the camera.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public final ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * May return null while paused or when the camera failed to open.
	 */
	public final Handler getHandler() {
		return captureHandler;
	}

	public final void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

}
