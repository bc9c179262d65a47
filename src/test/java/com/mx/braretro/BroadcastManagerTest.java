package com.mx.braretro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BroadcastManagerTest {
	static class Recorder implements ActionReceiver {
		final List<String> got = new ArrayList<String>();

		public void onReceiveAction(Context ctx, Intent intent) {
			got.add(intent.getAction());
		}
	}

	@Test
	public void deliversRegisteredActionsOnceAndStopsAfterUnregister() {
		// The manager is a process-wide singleton, so the context is set again here rather than
		// relying on an earlier test.
		BroadcastManager bm = BroadcastManager.getInstance();
		bm.setContext(RuntimeEnvironment.getApplication());
		Recorder skin = new Recorder();
		Recorder other = new Recorder();
		bm.register("skin_broadcast", skin);
		// Registering the same receiver twice for one action must not make it receive twice.
		bm.register("skin_broadcast", skin); // duplicate: still one delivery
		bm.register("com.mx.garralia.RES_DOWNLOAD", other);

		bm.broadcast(new Intent("skin_broadcast"));
		// Deliveries may be queued on the main looper, so it is drained before the counts are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, skin.got.size());
		assertEquals(0, other.got.size());

		// Unregistering removes only this receiver; the other one still gets its action below.
		bm.unregister(skin);
		bm.broadcast(new Intent("skin_broadcast"));
		bm.broadcast(new Intent("com.mx.garralia.RES_DOWNLOAD"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, skin.got.size());
		assertEquals(1, other.got.size());
	}
}
