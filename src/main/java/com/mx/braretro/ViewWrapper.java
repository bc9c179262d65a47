/*
 * Contract for objects that expose a single Android View through getView.
 */
package com.mx.braretro;

import android.view.View;

public interface ViewWrapper {
  View getView();
}
