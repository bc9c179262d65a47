/*
 * Owns the gesture view that hosts the current client view plus an optional add-on gesture view,
 * and a night-mode overlay kept in the main frame under id 100. Skin broadcasts reload the bounds
 * drawable and, in night mode, show the overlay and fade it out. Fades run as alpha animations
 * followed by a delayed LayerHideTask that hides the overlay and clears layerAnimating. Add-on
 * changes and visibility changes both go through updateAddonView, which binds the add-on only
 * while the layer is visible.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mx.garralia.addons.Addon;
import com.mx.garralia.addons.AddonExPoint;
import com.mx.garralia.addons.AddonPackageMonitor;
import com.mx.garralia.addons.AddonRegistry;
import com.mx.garralia.addons.GestureComponentEntry;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.tablet.R;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.ClientView;
import com.mx.braretro.ContentHost;
import com.mx.braretro.LayoutDefaults;
import com.mx.braretro.SkinManager;
import com.mx.braretro.TouchInterceptor;
import com.mx.calnovan.ReflectionUtils;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 底层布局,主要是手势View用
 */
public final class MainViewLayer implements ActionReceiver,
        ContentHost, Observer {
    Drawable boundsDrawable = null;
    /**
     * Read once from preferences when the layer is built; BoundsGestureView checks it on every
     * touch.
     */
    boolean gestureEnabled = false;
    /**
     * True while a fade started by dismissLayer is running; it blocks a second fade and is cleared
     * by LayerHideTask or showLayer.
     */
    boolean layerAnimating = false;
    private boolean visible;
    MxBrowserActivity activity;
    MxGestureView gestureView;
    private Handler handler = new Handler();
    private Runnable hideTask = new LayerHideTask(this);
    private GestureComponentEntry mainViewAddon = null;

    /**
     * create a new layer
     */
    public MainViewLayer(MxBrowserActivity browser,
                         TouchInterceptor swipeDetector) {
        this.activity = browser;
        BroadcastManager.getInstance().register("skin_broadcast",
                this);
        // Runs before gestureView exists, so it only loads the bounds drawable; the null intent
        // skips the overlay fade.
        onSkinChanged((Intent) null);
        this.gestureEnabled = BrowserPreferences.getInstance().swipeGestureEnabled;
        AddonPackageMonitor.getInstance().addObserver(
                new AddonChangeListener(this));
        this.gestureView = new BoundsGestureView(this, this.activity);
        // visible is still false here, so this call binds nothing until setVisible(true).
        updateAddonView();
        this.gestureView.setTouchInterceptor(swipeDetector);
        this.gestureView.setGestureListener(new GestureSequenceHandler(this,
                (byte) 0));
    }

    final void updateAddonView() {
        if (visible) {
            // Only the first registered main_view gesture entry is used; its view is cleared
            // before being bound, and with no entry the bound view is removed.
            ArrayList<AddonExPoint> gestures = AddonRegistry.getInstance()
                    .getEntriesByTypeAndAddon("com.mx.app.gesture",
                            "main_view");
            mainViewAddon = null;
            if (gestures != null && gestures.size() > 0) {
                mainViewAddon = (GestureComponentEntry) gestures.get(0);
            }
            if (mainViewAddon != null) {
                mainViewAddon.clearGestureView();
                gestureView.bindTargetView(mainViewAddon.getGestureView());
            } else {
                gestureView.bindTargetView(null);
                mainViewAddon = null;
            }
        }
    }

    @Override
    public final void onReceiveAction(Context context, Intent intent) {
        if (intent.getAction().equals("skin_broadcast")) {
            onSkinChanged(intent);
        }
    }

    public final void setGestureMode(int gestureMode) {
        this.gestureView.setPaintColor(gestureMode);
    }

    /**
     * When visible is true, the touch gesture path is set visible
     */
    public final void setVisible(boolean visible) {
        // The flag is set before updateAddonView because that method does nothing while it is
        // false.
        this.visible = visible;
        gestureView.setGestureEnabled(visible);
        updateAddonView();
    }

    private void onSkinChanged(Intent intent) {
        // In night mode a skin change shows the overlay, then fades it from 0.8 to 0 over 2000 ms.
        if (intent != null) {
            if (BrowserPreferences.getInstance().nightModeEnabled) {
                showLayer();
                dismissLayer(2000, 0.8f);
            } else {
                dismissLayer(2000, 0.1f);
            }
        }
        boundsDrawable = SkinManager.getInstance()
                .getSkinDrawable(R.drawable.bounds);
        if (gestureView != null) {
            this.gestureView.invalidate();
        }

    }

    @Override
    public final void showClient(ClientView content) {
        gestureView.removeAllViews();
        // The client view goes in first and the add-on view after it, so the add-on view fills the
        // parent on top of the content.
        gestureView.addView(content.getView(),
                LayoutDefaults.FULL_SIZE_PARAMS);
        content.getView().requestFocus();
        if (mainViewAddon != null) {
            View gestureAddonView = mainViewAddon.getGestureView();
            if (gestureAddonView != null) {
                gestureView.addView(gestureAddonView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            }
        }

        ensureOverlayLayer();
    }

    @Override
    public final View getView() {
        return gestureView;
    }

    private void ensureOverlayLayer() {
        FrameLayout group = (FrameLayout) activity.getMainFrame().findViewById(R.id.main_content);
        // Id 100 marks the overlay so it is created only once, full size and initially invisible,
        // however often this runs.
        if (group.findViewById(100) == null) {
            LinearLayout overlay = new LinearLayout(activity);
            overlay.setBackgroundColor(activity.getResources().getColor(R.color.night_mode_bg));
            overlay.setId(100);
            group.addView(overlay, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            overlay.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 获取顶层view
     */
    public final View getOverlayView() {
        ensureOverlayLayer();
        return activity.getMainFrame().findViewById(100);
    }

    public final void showLayer() {
        View overlay = getOverlayView();
        if (overlay != null
                && BrowserPreferences.getInstance().nightModeEnabled) {
            // A fade still in progress is cancelled through a reflective call to the animation's
            // cancel method; failures are only printed.
            if (overlay.getAnimation() != null
                    && layerAnimating) {
                try {
                    ReflectionUtils
                            .invokeClassMethod(
                                    overlay.getAnimation()
                                            .getClass(),
                                    overlay.getAnimation(),
                                    "cancel");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            overlay.setVisibility(View.VISIBLE);
            // Removing the pending hide keeps an earlier fade's LayerHideTask from hiding the
            // overlay just shown.
            handler.removeCallbacks(hideTask);
            layerAnimating = false;
            String msg = "show layer :" + overlay;
        } else {
            overlay = getOverlayView();
            if (overlay.getVisibility() != View.INVISIBLE) {
                if (overlay.getAnimation() != null
                        && layerAnimating) {
                    try {
                        ReflectionUtils
                                .invokeClassMethod(
                                        overlay.getAnimation()
                                                .getClass(),
                                        overlay.getAnimation(),
                                        "cancel");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Outside night mode a visible overlay is hidden on the next handler turn rather
                // than immediately.
                handler.post(hideTask);
                String msg = "hide layer :" + overlay;
            }
        }
    }

    public final void dismissLayer(long duration, float alpha) {
        View overlay = getOverlayView();

        // Fades only a visible overlay, in night mode, with no fade already running; with duration
        // 2000 and alpha 0.8 it goes from 0.8 opacity to transparent, and LayerHideTask,
        // rescheduled for 2000 ms later, then makes it invisible and clears the flag.
        if (overlay != null && !layerAnimating
                && overlay.getVisibility() != View.INVISIBLE
                && BrowserPreferences.getInstance().nightModeEnabled) {
            layerAnimating = true;
            AlphaAnimation animation = new AlphaAnimation(alpha, 0.0f);
            animation.setDuration(duration);
            overlay.startAnimation(animation);
            handler.removeCallbacks(hideTask);
            gestureView.invalidate();
            handler.postDelayed(hideTask, duration);
            String msg = "dismiss layer :" + overlay;
        }
    }

    public final void forwardTouchEvent(MotionEvent vent) {
        this.gestureView.processTouchEvent(vent);
    }

    public final ViewGroup getGestureView() {
        return this.gestureView;
    }

    /**
     * Does nothing.
     *
     * @param o     Object being updated.
     * @param event the changed addon
     */
    @Override
    public final void update(Observable o, Object event) {
        ((Addon) event).getId().equals("");
    }
}
