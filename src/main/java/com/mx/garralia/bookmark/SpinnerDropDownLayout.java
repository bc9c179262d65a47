/*
 * Root layout of the spinner popup that closes it through MxSpinner.dismissPopup on Back, on Menu
 * key-down and on touches outside its bounds; other events go to FrameLayout.
 */
package com.mx.garralia.bookmark;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

final class SpinnerDropDownLayout extends FrameLayout {

  final MxSpinner  spinner;

  SpinnerDropDownLayout(MxSpinner spinner, Context context) {
    super(context);
    this.spinner = spinner;
  }

  /**
   * Back is consumed on any action, down or up, while Menu is consumed only on ACTION_DOWN, so its
   * up event falls through.
   */
  public final boolean dispatchKeyEvent(KeyEvent key) {
    if (key.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      this.spinner.dismissPopup();
      return true;
    }
    else if ((key.getKeyCode() == KeyEvent.KEYCODE_MENU) && (key.getAction() == KeyEvent.ACTION_DOWN)) {
      this.spinner.dismissPopup();
      return true;
    }
    else {
      return super.dispatchKeyEvent(key);
    }
  }

  public final boolean onTouchEvent(MotionEvent event) {
    int x = (int) event.getX();
    int y = (int) event.getY();
    // Coordinates are relative to this view, so a down touch left of or above it is negative, and
    // x equal to the width already counts as outside.
    if ((event.getAction() == MotionEvent.ACTION_DOWN) && ((x < 0) || (x >= this.getWidth()) || (y < 0) || (y >= this.getHeight()))) {
      this.spinner.dismissPopup();
      return true;
    }
    else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
      this.spinner.dismissPopup();
      return true;
    }
    else {
      return super.onTouchEvent(event);
    }
  }
}
