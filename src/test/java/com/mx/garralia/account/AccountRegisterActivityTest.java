package com.mx.garralia.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.mx.garralia.MxBrowser;
import com.mx.garralia.tablet.R;
import com.mx.melberio.LocalAccountServer;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The older register screen, against the account stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountRegisterActivityTest {
	/**
	 * Up to 600 rounds of 20 ms, about 12 s. Each round idles the main looper so posted toasts and
	 * finish run.
	 */
	private static void idleUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 600 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static Callable<Boolean> toastIs(final String text) {
		return () -> text.equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shortPasswordAndTakenEmailAreRefusedAGoodOneRegisters() throws Exception {
		// the program is started (as by its main screen) before a screen of it opens
		((MxBrowser) RuntimeEnvironment.getApplication()).initialize();
		LocalAccountServer server = new LocalAccountServer();
		// An existing account, so registering its email is refused by the server.
		server.addAccount("anna@example.com", "secret123");
		AccountRegisterActivity.registerUrl = server.url() + "/mx3/api/register";
		try {
			final AccountRegisterActivity a = Robolectric.buildActivity(AccountRegisterActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), AccountRegisterActivity.class)).setup().get();
			EditText name = (EditText) a.findViewById(R.id.account_register_username_edit);
			EditText password = (EditText) a.findViewById(R.id.account_register_password_edit);
			name.setText("bob@example.com");
			// Five characters is refused on the device, before any request is sent.
			password.setText("abc12");
			a.findViewById(R.id.account_register_btn).performClick();
			assertEquals(a.getString(R.string.pwd_len_more_than_8), ShadowToast.getTextOfLatestToast());
			assertTrue(server.requests.isEmpty());

			name.setText("anna@example.com");
			// Long enough to pass the local check, so this refusal comes from the server.
			password.setText("secret456");
			a.findViewById(R.id.account_register_btn).performClick();
			idleUntil(toastIs(a.getString(R.string.email_exists)));
			assertEquals(a.getString(R.string.email_exists), ShadowToast.getTextOfLatestToast());
			assertFalse(a.isFinishing());

			// The password from the previous attempt stays in its field.
			name.setText("bob@example.com");
			a.findViewById(R.id.account_register_btn).performClick();
			idleUntil(() -> a.isFinishing());
			assertEquals(a.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
			assertEquals(101, shadowOf(a).getResultCode());
			assertEquals("bob@example.com", shadowOf(a).getResultIntent().getStringExtra("account"));
			// The body is form-encoded, so '@' travels as %40.
			assertTrue(server.bodies.get("/mx3/api/register").contains("email=bob%40example.com"));
		} finally {
			server.stop();
		}
	}
}
