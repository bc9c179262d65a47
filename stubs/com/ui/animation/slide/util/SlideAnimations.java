// Stands in for com.ui.animation.slide.util.SlideAnimations, an outside animation helper library
// that no registry serves: only the member the code calls (a slide-in from the bottom).
package com.ui.animation.slide.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class SlideAnimations {

	public static Animation slideIn(long durationMillis, Animation.AnimationListener listener) {
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
				Animation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(durationMillis);
		animation.setAnimationListener(listener);
		return animation;
	}
}
