package com.mx.garralia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A drawer: its first child is the handle, its second the content, which a tap on the handle
 * opens or closes (fading in steps when animateOnClick).
 */
public class MultiDirectionSlidingDrawer extends FrameLayout {
	private static final int ANIMATION_STEPS = 10;
	private static final int ANIMATION_FRAME_DURATION = 16;

	boolean locked;
	boolean animateOnClick = true;
	private boolean expanded;
	private boolean animating;
	private int animationStep;
	private View handle;
	private View content;
	private final DrawerHandler handler = new DrawerHandler(this, (byte) 0);

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// At least two children are needed: the first is the handle, the second the content.
		handle = getChildAt(0);
		content = getChildAt(1);
		handle.setOnClickListener(new DrawerClickListener(this, (byte) 0));
		// The drawer always starts closed.
		content.setVisibility(View.GONE);
	}

	public final boolean isOpened() {
		return expanded;
	}

	public final void toggle() {
		expanded = !expanded;
		// Full alpha again, so content shown after a fade is not left see-through.
		content.setAlpha(1f);
		content.setVisibility(expanded ? View.VISIBLE : View.GONE);
	}

	public final void animateToggle() {
		// A tap during a fade is ignored.
		if (animating) {
			return;
		}
		animating = true;
		animationStep = 0;
		// Visible from the first frame so a fade-in can be seen; expanded flips only when the fade
		// ends.
		content.setVisibility(View.VISIBLE);
		handler.sendEmptyMessage(1000);
	}

	static void doAnimation(MultiDirectionSlidingDrawer drawer) {
		drawer.doAnimation();
	}

	private void doAnimation() {
		animationStep++;
		// At step 3 of 10, f is 0.3: an opening drawer gets alpha 0.3, a closing one 0.7; ten 16
		// ms frames take about 160 ms.
		float f = (float) animationStep / ANIMATION_STEPS;
		content.setAlpha(expanded ? 1f - f : f);
		if (animationStep < ANIMATION_STEPS) {
			handler.sendEmptyMessageDelayed(1000, ANIMATION_FRAME_DURATION);
		} else {
			animating = false;
			// toggle flips expanded, sets the final visibility and restores full alpha.
			toggle();
		}
	}
}
