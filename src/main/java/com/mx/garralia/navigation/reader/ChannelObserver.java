/*
 * Observer that turns any channel change into a CHANNEL_UPDATE message on the view's handler, so
 * the quick dial view reloads its icons there.
 */
package com.mx.garralia.navigation.reader;

import java.util.Observable;
import java.util.Observer;

final class ChannelObserver implements Observer {

	final MxReaderQuickdialClientView view;

	ChannelObserver(MxReaderQuickdialClientView view) {
		this.view = view;
	}

	@Override
	public void update(Observable observable, Object data) {
		view.handler.sendEmptyMessage(MxReaderQuickdialClientView.CHANNEL_UPDATE);
	}
}
