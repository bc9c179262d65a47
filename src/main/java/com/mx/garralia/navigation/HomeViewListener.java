/*
 * Callback that reloads the home view's cursor when run, but only while the view is active.
 */
package com.mx.garralia.navigation;

final class HomeViewListener implements Callback {

    final MxHomeView    view;
    
    HomeViewListener(MxHomeView _view) {
        super();
        view = _view;
    }

    @Override
    public void run() {
        if (view.isActive()) {
            view.reloadCursor();
        }
    }

}
