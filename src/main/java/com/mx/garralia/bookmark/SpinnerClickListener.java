/*
 * On click, opens the spinner's popup below its selected view, 3 pixels down, then hides the
 * selected view and shows the hint view.
 */
package com.mx.garralia.bookmark;

import android.view.View;

final class SpinnerClickListener implements View.OnClickListener {

  final MxSpinner spinner;

  SpinnerClickListener(MxSpinner spinner){
    this.spinner = spinner; 
  }
  
  public final void onClick(View v) {
    this.spinner.popup.showAsDropDown(this.spinner.selectedView, 0, 3);
    this.spinner.selectedView.setVisibility(View.GONE);
    this.spinner.hintView.setVisibility(View.VISIBLE);
  }

}
