/*
 * Tests the rating dialog against a LocalServiceServer that the vote URLs point at, with
 * preferences cleared before each case. clickInDialog opens the dialog, taps a button and waits
 * for the work the button starts on another thread, after which the test checks the market intent,
 * the request the server recorded and the stored vote state. Further cases cover the back key with
 * a server that never answers, and how shouldShowVote reads the server's reply.
 */
package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.service.LocalServiceServer;
import com.mx.garralia.tablet.R;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VoteDialogActivityTest {
	private LocalServiceServer server;
	private BrowserPreferences prefs;

	@Before
	public void setUp() throws Exception {
		server = new LocalServiceServer();
		AppConfig.voteUrl = server.url("/vote.php?imei=1");
		// The status URL keeps a %status% placeholder that the dialog fills in; the tests expect 1
		// there.
		AppConfig.voteStatusUrl = server.url("/vote.php?imei=1&status=%status%");
		// the settings outlive a test: start each from none
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
		prefs = BrowserPreferences.getInstance();
		prefs.init(RuntimeEnvironment.getApplication());
		// Each case starts as not voted with no postponements; the later count is stored as a
		// string.
		prefs.putInt("browser_is_voted", 0);
		prefs.putString("browser_vote_later_counts", "0");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// the buttons do their work on a thread of their own: wait until it is done
	private VoteDialogActivity clickInDialog(int buttonId, BooleanSupplier done) throws InterruptedException {
		VoteDialogActivity dialog = Robolectric.buildActivity(VoteDialogActivity.class).setup().get();
		dialog.findViewById(buttonId).performClick();
		// The dialog closes at once on the tap, before its background work ends.
		assertTrue(dialog.isFinishing());
		// Polls for up to ten seconds, 100 rounds of 100 ms, and returns either way, leaving a
		// timeout to the assertions.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		return dialog;
	}

	@Test
	public void rateNowOpensTheMarketAndReportsTheVote() throws Exception {
		VoteDialogActivity dialog = clickInDialog(R.id.btn_to_vote, () -> !server.requests().isEmpty());
		assertEquals("market://details?id=com.mx.garralia", shadowOf(dialog).getNextStartedActivity().getDataString());
		assertEquals("/vote.php?imei=1&status=1", server.requests().get(0).uri);
		assertEquals(1, prefs.getInt("browser_is_voted", 0));
	}

	@Test
	public void laterPostponesAndTheSecondLaterCountsAsVoted() throws Exception {
		// With 10 days stored, the first later cuts it to 7 and counts one postponement; the
		// second marks the vote done instead, and neither contacts the server.
		prefs.putInt("browser_vote_total_days", 10);
		clickInDialog(R.id.btn_later_to_vote, () -> prefs.getInt("browser_vote_total_days", 0) == 7);
		assertEquals("1", prefs.getString("browser_vote_later_counts", null));
		assertEquals(7, prefs.getInt("browser_vote_total_days", 0));
		assertEquals(0, prefs.getInt("browser_is_voted", 0));
		clickInDialog(R.id.btn_later_to_vote, () -> prefs.getInt("browser_is_voted", 0) == 1);
		assertEquals(1, prefs.getInt("browser_is_voted", 0));
		assertTrue(server.requests().isEmpty());
	}

	@Test
	public void cancelReportsWithoutOpeningTheMarket() throws Exception {
		VoteDialogActivity dialog = clickInDialog(R.id.votecancle, () -> !server.requests().isEmpty());
		assertNull(shadowOf(dialog).getNextStartedActivity());
		assertEquals("/vote.php?imei=1&status=1", server.requests().get(0).uri);
	}

	@Test
	public void backReportsTheVoteWithoutHoldingTheScreenWhileTheServerIsSlow() throws Exception {
		// Port 0 picks a free port; the socket accepts connections through its backlog but never
		// replies.
		ServerSocket silent = new ServerSocket(0); // takes the connection and never answers
		AppConfig.voteStatusUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/vote.php?status=%status%";
		VoteDialogActivity dialog = Robolectric.buildActivity(VoteDialogActivity.class).setup().get();
		long start = System.currentTimeMillis();
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The back key must return within five seconds although the report cannot finish.
		assertTrue(System.currentTimeMillis() - start < 5000);
		for (int i = 0; i < 100 && prefs.getInt("browser_is_voted", 0) != 1; i++) {
			Thread.sleep(100);
		}
		assertEquals(1, prefs.getInt("browser_is_voted", 0));
		silent.close();
	}

	@Test
	public void dialogIsDueOnlyWhenTheServerSaysNotVoted() {
		PackageInfo market = new PackageInfo();
		market.packageName = "com.android.vending";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(market);
		// An installed market package and 30 counted days are set up; load reads the stored values
		// back into prefs.
		prefs.putInt("browser_vote_total_days", 30);
		prefs.load();
		// "0" means not voted and the dialog is due; "1" stores the vote; "0" with a line ending
		// still counts as 0; a page that is no number gives no dialog.
		server.serve("/vote.php", "0");
		assertTrue(VoteDialogActivity.shouldShowVote(RuntimeEnvironment.getApplication()));
		server.serve("/vote.php", "1");
		assertFalse(VoteDialogActivity.shouldShowVote(RuntimeEnvironment.getApplication()));
		assertEquals(1, prefs.getInt("browser_is_voted", 0));
		server.serve("/vote.php", "0\r\n");
		assertTrue(VoteDialogActivity.shouldShowVote(RuntimeEnvironment.getApplication()));
		server.serve("/vote.php", "<html>busy</html>");
		assertFalse(VoteDialogActivity.shouldShowVote(RuntimeEnvironment.getApplication()));
	}
}
