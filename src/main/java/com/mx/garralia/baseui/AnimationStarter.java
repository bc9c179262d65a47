/*
 * Starts a frame animation when run; the multi-window panel posts it to its tip view rather than
 * starting it inline.
 */
package com.mx.garralia.baseui;

import android.graphics.drawable.AnimationDrawable;

final class AnimationStarter implements Runnable {
	final MultiWindowPanel panel;
	final AnimationDrawable animation;
	AnimationStarter(MultiWindowPanel panel,final AnimationDrawable animation){
		this.panel=panel;
		this.animation = animation;
	}
	public final void run() {
		animation.start();
	}
}
