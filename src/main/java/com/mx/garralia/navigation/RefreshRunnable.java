/*
 * Runnable that reloads the home view's cursor when run; unlike HomeViewListener, it does not
 * check whether the view is active.
 */
package com.mx.garralia.navigation;

final class RefreshRunnable implements Runnable {
    
    final MxHomeView homeView;

    RefreshRunnable(MxHomeView _homeView) {
        homeView = _homeView;
    }

    @Override
    public final void run() {
        homeView.reloadCursor();
    }
}
