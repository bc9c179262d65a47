package com.mx.garralia.account;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.mx.bratania.PasswordChecker;
import com.mx.garralia.tablet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginErrorToasterTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The status code comes from PasswordChecker; the text shown is read back from the latest
	 * toast.
	 */
	private String toastFor(String username, String password) {
		LoginErrorToaster.showLoginError(PasswordChecker.getInputStatusCode(username, password), context);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void emptyLoginFieldsAreToldApart() {
		assertEquals(context.getString(R.string.account_no_username_no_pwd), toastFor("", ""));
		assertEquals(context.getString(R.string.account_no_username), toastFor("", "secret"));
		// A null password counts as empty, as "" does for the name.
		assertEquals(context.getString(R.string.account_no_pwd), toastFor("me@example.com", null));
	}
}
