package com.mx.garralia.widget;

import com.mx.braretro.ContextMenuView;
import com.mx.garralia.SearchEngineManager;

/** Shows the icon of the widget's search engine, loading the engines first where this process has none. */
final class InitSearchIconRunnable implements Runnable {
	final MxWidgetView view;

	InitSearchIconRunnable(MxWidgetView view) {
		this.view = view;
	}

	@Override
	public void run() {
		if (SearchEngineManager.getInstance().getEngines().size() == 0) {
			SearchEngineManager.getInstance().loadMenu(view.getContext(), new ContextMenuView(view, null, 0));
		}
		if (SearchEngineManager.getInstance().getEngines().size() > 0) {
			view.mWgtSearchIcon.setImageDrawable(view.getEngineIconForGoWidget());
		}
	}
}
