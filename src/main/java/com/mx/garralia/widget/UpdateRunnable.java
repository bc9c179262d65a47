package com.mx.garralia.widget;

/** Reloads the news item the widget shows. */
final class UpdateRunnable implements Runnable {
	final MxWidgetView view;

	UpdateRunnable(MxWidgetView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.updateView(view.getContext());
	}
}
