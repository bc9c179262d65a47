/*
 * Makes page thumbnails by loading a URL in a WebView created here and drawing the result into a
 * bitmap. captureThumbnail checks the URL, adds it to pendingUrls so one URL has only one capture
 * at a time, and loads it with a NavigationWebViewClient that holds the BitmapHolder.
 * drawThumbnail, given the loaded WebView, renders the page, crops it to twice the thumbnail size,
 * scales it and hands the bitmap to the holder, then runs the optional callback. pendingUrls and
 * callback are shared by both steps.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Handler;
import android.webkit.WebView;

import com.mx.garralia.utils.BitmapUtils;
import com.mx.garralia.net.BrowserUtils;
import com.mx.calnovan.StringUtils;

import java.util.ArrayList;

public final class ThumbnailCapturer {
    Callback callback;
    /**
     * Defaults of 65 pixels, replaced by the constructor.
     */
    int  thumbWidth   = 65;
    int  thumbHeight  = 65;
    /**
     * Crop area, set in the constructor to twice the thumbnail width and height.
     */
    int  cropWidth;
    int  cropHeight;
    /**
     * Upper limit in pixels on the size of the rendered page bitmap.
     */
    int  maxWidth;
    int  maxHeight;
    /**
     * URLs with a capture in progress; drawThumbnail removes them whether or not drawing succeeds.
     */
    ArrayList pendingUrls = new ArrayList();
    Handler   handler  = new Handler();

    // Draws the loaded page into a bitmap, crops and scales it, then hands it to the holder.
    static void drawThumbnail(ThumbnailCapturer capturer, WebView view, BitmapHolder holder) {
        Picture picture = view.capturePicture();
        String m = "drawImageView is working : url : " + view.getOriginalUrl();
        int width = picture.getWidth();
        int height = picture.getHeight();
        // A zero width or height means there is nothing to draw, so the URL is released and
        // loading stopped without calling the holder.
        if (width != 0 && height != 0) {
            // Example: a 1280x4000 page with a 800x1200 maximum and a 100x75 thumbnail is drawn at
            // 800x1200, cropped to the top-left 200x150, then scaled to 100x75.
            if (width > capturer.maxWidth) {
                width = capturer.maxWidth;
            }
            if (height > capturer.maxHeight) {
                height = capturer.maxHeight;
            }
            Bitmap page = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(page);
            // -1 is opaque white as a color int, so areas the page leaves transparent come out
            // white in the RGB_565 bitmap.
            canvas.drawColor(-1);
            picture.draw(canvas);
            Bitmap cropped = Bitmap.createBitmap(page, 0, 0, width > capturer.cropWidth ? capturer.cropWidth : width,
                    height > capturer.cropHeight ? capturer.cropHeight : height);
            Bitmap scaled = BitmapUtils.scale(cropped, capturer.thumbWidth, capturer.thumbHeight);
            // page and cropped are recycled here; only scaled is handed on.
            page.recycle();
            cropped.recycle();
            view.stopLoading();
            String originalUrl = view.getOriginalUrl();
            capturer.pendingUrls.remove(originalUrl);
            // setBitmap is called before clear; ThumbnailSaveCallback.clear saves the holder's
            // bitmap field.
            holder.setBitmap(scaled);
            holder.clear();
            if (capturer.callback != null) {
                capturer.callback.run();
            }
        } else {
            capturer.pendingUrls.remove(view.getOriginalUrl());
            view.stopLoading();
        }
    }

    public ThumbnailCapturer(int thumbWidth, int thumbHeight, int maxWidth, int maxHeight) {
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        cropWidth = thumbWidth * 2;
        cropHeight = thumbHeight * 2;
    }

    public final void captureThumbnail(Context activity, String host, BitmapHolder callback) {
        // Rejects empty, null or non-URL hosts. "".equals(null) is false, so a null host is still
        // caught by the second test before matcher is reached.
        if ("".equals(host) || host == null || !StringUtils.URL_PATTERN.matcher(host).matches()) {
            return;
        }
        // A URL that is already being captured is ignored, so a second request for it gets no
        // holder call of its own.
        if (pendingUrls.contains(host))
            return;
        else {
            pendingUrls.add(host);
        }
        WebView wv = new WebView(activity);
        // The WebView is not added to any layout here, so it is laid out by hand at screen width
        // and zero height.
        wv.layout(0, 0, (int) BrowserUtils.getScreenWidth(activity), 0);

        String m = "captureThumail: wv: " + wv +  " host: " + host;
        NavigationWebViewClient wvClient = new NavigationWebViewClient(this);
        wvClient.setListener(callback);
        wv.setWebViewClient(wvClient);
        wv.loadUrl(host);
    }


    /**
     * Run after each successful drawThumbnail; a null listener means no callback.
     */
    public final void setListener(Callback listener) {
        this.callback = listener;
    }
}
