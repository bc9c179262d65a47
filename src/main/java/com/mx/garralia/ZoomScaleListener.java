/*
 * Wraps a WebView scale-gesture listener, passing begin and scale events through unchanged. At the
 * end of a pinch it uses reflection on hidden fields, chosen by SDK level, to set a text wrap
 * scale and turn off the wide viewport before the wrapped listener's onScaleEnd runs. On API 14
 * and 15 the fields live on the view's zoom manager, and the wide viewport is turned back on
 * afterward. On API 8 to 10 they live on WebView itself and it stays off, while other levels pass
 * through untouched.
 */
package com.mx.garralia;

import android.view.ScaleGestureDetector;
import android.webkit.WebView;

import com.mx.calnovan.ReflectException;
import com.mx.calnovan.ReflectionUtils;

import java.lang.reflect.Field;

final class ZoomScaleListener
    implements android.view.ScaleGestureDetector.OnScaleGestureListener
{
    final MxWebViewV8 zoomView;
    private android.view.ScaleGestureDetector.OnScaleGestureListener wrappedListener;
    private Field textWrapScaleField;
    private Field previewZoomOnlyField;
    private Field pinchAnimatingField;
    /**
     * Set during onScaleEnd when the settings were changed, so the restore step knows whether to
     * undo them.
     */
    private boolean wideViewAdjusted;

    public ZoomScaleListener(MxWebViewV8 zoomWebView, android.view.ScaleGestureDetector.OnScaleGestureListener listener)
    {
        super();
        zoomView = zoomWebView;
        wideViewAdjusted = false;
        wrappedListener = listener;
        // Field lookups happen once here; a field left null makes onScaleEnd skip its adjustment.
        switch(AppConfig.sdkInt){
            case 14:
            case 15:
                pinchAnimatingField = ReflectionUtils.getField(zoomWebView.zoomManagerClass, "mPinchToZoomAnimating");
                textWrapScaleField = ReflectionUtils.getField(zoomWebView.zoomManagerClass, "mTextWrapScale");
                break;

            case 10:
            case 9:
            case 8:
                textWrapScaleField = ReflectionUtils.getField(WebView.class, "mTextWrapScale");
                previewZoomOnlyField = ReflectionUtils.getField(WebView.class, "mPreviewZoomOnly");
                break;

            default:
                break;
        }
    }

    @Override
    public final boolean onScale(ScaleGestureDetector scalegesturedetector)
    {
        return wrappedListener.onScale(scalegesturedetector);
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector scalegesturedetector)
    {
        return wrappedListener.onScaleBegin(scalegesturedetector);
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector scalegesturedetector)
    {
        wideViewAdjusted = false;
        try{
             switch(AppConfig.sdkInt){
                case 14:
                case 15:
                    // Adjusts only while the pinch animation flag reads true and both fields are
                    // present.
                    if (pinchAnimatingField == null || textWrapScaleField == null || !((Boolean) ReflectionUtils.getFieldValue(pinchAnimatingField, zoomView.zoomManager)).booleanValue()){
                        break;
                    }
                    ReflectionUtils.setFieldValue(pinchAnimatingField, zoomView.zoomManager, Boolean.valueOf(true));
                    ReflectionUtils.setFieldValue(textWrapScaleField, zoomView.zoomManager, Integer.valueOf(20));
                    if (zoomView.getSettings().getUseWideViewPort()){
                        zoomView.getSettings().setUseWideViewPort(false);
                    }
                    wideViewAdjusted = true;
                    break;

                case 10:
                case 9:
                case 8:
                    if (previewZoomOnlyField != null && textWrapScaleField != null && ((Boolean) ReflectionUtils.getFieldValue(previewZoomOnlyField, zoomView)).booleanValue()){
                        ReflectionUtils.setFieldValue(previewZoomOnlyField, zoomView, Boolean.valueOf(true));
                        ReflectionUtils.setFieldValue(textWrapScaleField, zoomView, Integer.valueOf(20));
                        if (zoomView.getSettings().getUseWideViewPort()){
                            zoomView.getSettings().setUseWideViewPort(false);
                        }
                        wideViewAdjusted = true;
                    }
                    break;
                 default:
                  wideViewAdjusted = false;
                 break;
            }
        }
        catch (ReflectException reflectexception)
        {
            // On a reflection failure nothing is restored later, so the wide viewport is turned
            // back on here before the wrapped listener runs.
            wideViewAdjusted = false;
            zoomView.getSettings().setUseWideViewPort(true);
            reflectexception.printStackTrace();
        }
        // Called after the changes, so the wrapped listener ends the zoom with wrap scale 20 and
        // the wide viewport off.
        wrappedListener.onScaleEnd(scalegesturedetector);

        // The restore turns the wide viewport on even if it was already off before the pinch.
        if (wideViewAdjusted){
            switch(AppConfig.sdkInt){
                case 14:
                case 15:
                     zoomView.getSettings().setUseWideViewPort(true);
                     break;
                default:
                     break;
            }
        }
    }
}
