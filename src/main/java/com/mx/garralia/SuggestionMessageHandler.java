/*
 * Turns the adapter's delayed message 1 into a new SuggestionLoadTask for the message's query. It
 * keeps the task in adapter.loadTask so the next filter pass can cancel it.
 */
package com.mx.garralia;

import android.os.Handler;
import android.os.Message;

final class SuggestionMessageHandler extends Handler{
		final AutoCompleteAdapter adapter;

		SuggestionMessageHandler(AutoCompleteAdapter adapter){
			this.adapter = adapter;
		}

		@Override
		public final void handleMessage(Message msg){
			// Any what value other than 1 is ignored.
			switch (msg.what) {
			case 1: final String query = (String) msg.obj;
				this.adapter.loadTask = (SuggestionLoadTask)new SuggestionLoadTask(this.adapter, (byte)0).execute(new String[]{query});
				break;
			}
		}
	}
