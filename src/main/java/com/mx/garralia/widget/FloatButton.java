/*
 * Draws a floating button as one of three density-specific bitmaps chosen by its state, and while
 * loading draws the refresh bitmap with a clockwise progress arc over it. setState, setProgress
 * and restoreState move between states, and lastState holds the state to return to when loading or
 * a delayed hide ends. show makes the view opaque and posts a HideRunnable on the handler after
 * hideDelay (3000 ms). setAlpha removes that pending post and clears any animation, so every alpha
 * change cancels the countdown.
 */
package com.mx.garralia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.mx.garralia.AppConfig;
import com.mx.garralia.R;
import com.mx.calnovan.Logger;

public class FloatButton extends View {
    public static int STATE_DELAY_HIDE = 101;
    public static int STATE_NORMAL = 102;
    public static int STATE_ACTIVE = 103;

    /**
     * Built once by getHideRunnable; the same instance must be posted and removed, since
     * removeCallbacks only cancels that exact object.
     */
    Runnable hideRunnable;

    Paint paint = null;
    RectF arcRect;
    Bitmap normalBitmap = null;
    Bitmap progressBitmap = null;
    Bitmap activeBitmap = null;
    FloatButtonListener listener;
    Handler handler;
    int state = STATE_NORMAL;
    /**
     * Set on entering loading and restored by restoreState; never overwritten while already
     * loading or in the delayed-hide state.
     */
    private int lastState = STATE_NORMAL;
    private boolean invalidateLocked = false;
    private float progress = 0.0f;
    private float lastProgress = 0.0f;
    private final float maxProgress = 100.0f;
    private final int sweepAngle = 360;
    private final int progressColor = 0xff0fc1ff;
    final long hideDelay = 3000;
    private int arcInset = 12;
    private int strokeWidth = 8;
    private final int dpiHigh = 480;
    private final int dpiMid = 320;
    private int densityDpi;

    /**
     * Picks bitmaps and arc sizes by screen density: at 480 dpi or more the _p2 set, from 320 the
     * _p1 set, below that the base set; a 400 dpi screen gets _p1 with inset 12 and stroke 8.
     */
    public FloatButton(Context context, AttributeSet set) {
        super(context, set);
        setLongClickable(true);
        densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        if (densityDpi >= dpiHigh) {
            normalBitmap = loadBitmap(R.drawable.btn_page_switcher_p2);
            progressBitmap = loadBitmap(R.drawable.btn_page_switcher_refresh_p2);
            activeBitmap = loadBitmap(R.drawable.btn_page_switcher_pressed_p2);
        } else if (densityDpi >= dpiMid) {
            normalBitmap = loadBitmap(R.drawable.btn_page_switcher_p1);
            progressBitmap = loadBitmap(R.drawable.btn_page_switcher_refresh_p1);
            activeBitmap = loadBitmap(R.drawable.btn_page_switcher_pressed_p1);
        } else {
            normalBitmap = loadBitmap(R.drawable.btn_page_switcher);
            progressBitmap = loadBitmap(R.drawable.btn_page_switcher_refresh);
            activeBitmap = loadBitmap(R.drawable.btn_page_switcher_pressed);
        }
        if (densityDpi >= dpiHigh) {
            arcInset = 17;
            strokeWidth = 13;
        } else if (densityDpi >= dpiMid) {
            arcInset = 12;
            strokeWidth = 8;
        } else {
            arcInset = 8;
            strokeWidth = 5;
        }

        if (getHandler() == null) {
            handler = new Handler();
        } else {
            handler = getHandler();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (state == STATE_LOADING) {
            canvas.drawBitmap(progressBitmap, 0, 0, null);

            // Paint and arc rectangle are built on the first loading draw and reused; arcRect
            // keeps the progress bitmap's size at that time, inset by arcInset on each side.
            if (paint == null) {
                paint = new Paint();
                paint.setColor(progressColor);
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);
            }

            if (arcRect == null) {
                arcRect = new RectF(arcInset, arcInset,
                                    progressBitmap.getWidth() - arcInset, progressBitmap.getHeight() - arcInset);
            }

            // Starts at -90 degrees (twelve o'clock) and sweeps 360 * progress / 100; progress 25
            // gives a 90-degree quarter arc.
            canvas.drawArc(arcRect, -90, sweepAngle * (progress / maxProgress), false, paint);
        } else if (state == STATE_NORMAL) {
            canvas.drawBitmap(normalBitmap, 0, 0, null);
        } else if (state == STATE_ACTIVE) {
            canvas.drawBitmap(activeBitmap, 0, 0, null);
        }
    }

    private Runnable getHideRunnable() {
        if (hideRunnable == null) {
            hideRunnable = new HideRunnable(this);
        }
        return hideRunnable;
    }

    /**
     * Removing before posting restarts the 3000 ms countdown instead of queueing a second hide.
     */
    final void scheduleHide() {
        handler.removeCallbacks(getHideRunnable());
        handler.postDelayed(getHideRunnable(), hideDelay);
    }

    protected final void fadeOut() {
        Animation fadeoutAnimition = AnimationUtils.loadAnimation(getContext(),
                android.R.anim.fade_out);
        fadeoutAnimition.setAnimationListener(new FadeOutListener(this));
        startAnimation(fadeoutAnimition);
    }

    public final void hide() {
        if (!isPressed()) {
            setVisibility(View.INVISIBLE);
            setAlpha(0f);
        }
    }

    /**
     * setAlpha(1f) removes the pending hide, so scheduleHide must come after it or the new
     * countdown would be cancelled.
     */
    public final void show() {
        setVisibility(View.VISIBLE);
        setAlpha(1f);
        scheduleHide();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = normalBitmap.getWidth();
        final int height = normalBitmap.getHeight();
        setMeasuredDimension(width, height);
    }

    /**
     * Animation and pending hide are cleared on every call; the alpha itself only changes on SDK
     * 11 or later and when it differs from the current value.
     */
    @Override
    @SuppressLint("NewApi")
    public void setAlpha(float alpha) {
        clearAnimation();
        handler.removeCallbacks(getHideRunnable());
        if (AppConfig.sdkInt >= 11) {
            if (getAlpha() != alpha) {
                super.setAlpha(alpha);
            }
        }
    }

    /**
     * inScaled false keeps the decoded bitmap at the resource's own pixel size, since density is
     * already handled by choosing the resource in the constructor.
     */
    private Bitmap loadBitmap(int resourceId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        return BitmapFactory.decodeResource(getResources(), resourceId, options);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public final void setState(int newState) {
        new StringBuilder().append("current state:").append(state).append("last state:")
        .append(lastState).append("new state:").append(newState);
        Logger.debug();
        // Example: from NORMAL, setState(LOADING) stores NORMAL in lastState; a later
        // setState(DELAY_HIDE) restores NORMAL and schedules the hide.
        if (newState == STATE_DELAY_HIDE) {
            restoreState(true);
        } else if (newState == STATE_LOADING) {
            // Only a stable state is remembered, so repeated loading calls keep the state from
            // before the first one.
            if (state != STATE_DELAY_HIDE && state != STATE_LOADING) {
                lastState = state;
            }
            state = STATE_LOADING;

            setVisibility(View.VISIBLE);
            progress = 0.0f;
            if (!invalidateLocked) {
                invalidate();
            }
        } else {
            // Other states are ignored while loading or in the delayed-hide state; otherwise the
            // change is shown and starts the hide countdown.
            if (state != STATE_DELAY_HIDE && state != STATE_LOADING) {
                lastState = state;
                state = newState;
                show();
            }
        }
    }

    public final void setProgress(int value) {
        // 0 and 100 both end loading without scheduling a hide; any other value, for example 40,
        // forces the loading state and draws a 144-degree arc, without updating lastState.
        if (value == 0 || value == 100) {
            restoreState(false);
        } else {
            clearAnimation();
            handler.removeCallbacks(getHideRunnable());
            state = STATE_LOADING;

            // While invalidateLocked is set the value is dropped, not just the redraw.
            if (!invalidateLocked) {
                progress = value;
                invalidate();
            }
        }
    }

    /**
     * ifAnimation true also starts the hide countdown; progress is reset so the next loading
     * begins with an empty arc.
     */
    private void restoreState(boolean ifAnimation) {
        state = lastState;

        final StringBuilder builder = new StringBuilder();
        builder.append(">>>").append("currnet state:").append(state).append("ifDelayHide").append(ifAnimation);
        Logger.debug();

        progress = 0.0f;

        if (ifAnimation) {
            scheduleHide();
        }

        if (!invalidateLocked) {
            invalidate();
        }
    }

    public final void setListener(FloatButtonListener listener) {
        this.listener = listener;
        setOnClickListener(new ClickListener(this));
        setOnLongClickListener(new LongClickListener(this));
    }

    public final void initState(int state) {
        this.state = state;
        lastState = state;
    }

    static boolean access$3200() {
        return true;
    }

    private static final int STATE_LOADING = 100;
}
