/*
 * Forwards WebView chrome events to the owning fullscreen activity: load progress, entering and
 * leaving HTML5 fullscreen video, and the poster image and loading view the WebView asks for while
 * a video starts.
 */
package com.mx.garralia.navigation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.mx.garralia.tablet.R;

final class FullscreenChromeClient extends WebChromeClient
{
	final MxFullscreenWebView4AppCenter center;

	FullscreenChromeClient(MxFullscreenWebView4AppCenter center)
	{
		super();
		this.center = center;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress)
	{
		this.center.updateProgress(newProgress);
	}

	@Override
	public final void onShowCustomView(View view, CustomViewCallback callback)
	{
		// The callback is stored on the activity first, so it is already set when playHtml5Video
		// runs.
		this.center.customViewCallback = callback;
		this.center.playHtml5Video(view);
	}

	@Override
	public final void onHideCustomView()
	{
		this.center.hideCustomView();
	}

	@Override
	public final Bitmap getDefaultVideoPoster()
	{
		return BitmapFactory.decodeResource(this.center.getResources(), R.drawable.list_down_start);
	}

	@Override
	public final View getVideoLoadingProgressView()
	{
		LayoutInflater inflater = LayoutInflater.from(this.center);
		// Inflating with a null root means the layout's own root layout parameters are not applied
		// here.
		return inflater.inflate(R.layout.video_loading_progress, null);
	}
}
