/*
 * Handles taps on spinner popup rows: forwards to the spinner's own item listener when one is set,
 * otherwise copies the tapped row's text into the selected view, and closes the popup either way.
 */
package com.mx.garralia.bookmark;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class SpinnerItemClickListener implements AdapterView.OnItemClickListener {

  final MxSpinner  spinner;

  SpinnerItemClickListener(MxSpinner spinner) {
    this.spinner = spinner;
  }

  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (this.spinner.itemClickListener != null) {
      this.spinner.itemClickListener.onItemClick(parent, view, position, id);
    }
    else {
      // The row view must be a TextView here, otherwise the cast throws ClassCastException.
      this.spinner.selectedView.setText(((TextView) view).getText());
    }
    this.spinner.dismissPopup();
  }
}
