/*
 * Runs once when the message queue goes idle. It sets progress to 20 and starts loading the add-on
 * list from the addons resource path. Returning false removes the handler after this first run.
 */
package com.mx.garralia.addons;

import android.os.MessageQueue;

import com.mx.garralia.ResourceManager;

final class ListIdleHandler implements MessageQueue.IdleHandler
{
	final MxAddonsListClientView view;
	
	ListIdleHandler(MxAddonsListClientView view) {
		this.view = view;
	}
	@Override
	public final boolean queueIdle()
	{
		view.notifyUpdateProgress(20);
		MxAddonsListClientView.startLoad(view, ResourceManager.getInstance().getResourcePath("addons"));
		return false;
	}

}
