/*
 * Runnable that calls the view's goBack when run, which lets back navigation be posted or
 * scheduled.
 */
package com.mx.garralia.multiplesdk;

final class GoBackRunnable implements Runnable {
    final MxWebClientView view;
    
    GoBackRunnable(MxWebClientView view) {
        this.view = view;
    }
    
    @Override
    public final void run() {
        view.goBack();
    }
}
