/*
 * Exposes a View; ContentHost and ClientView both extend this interface.
 */
package com.mx.braretro;

import android.view.View;

public interface ViewProvider {
    View getView();
}
