/*
 * Drives the account jobs from MxBrowserActivity through AccountActivity and its register, camera
 * and crop screens against a LocalAccountServer: password login, login of a stored user at start
 * with an online report, avatar upload from the gallery and from the camera, logout and login
 * again, the SNS token buttons, and phone and mail registration. setUp points
 * AccountManager.serverUrl at a new server holding one account, and tearDown logs out and stops
 * it, so no test inherits a login. accountScreen builds the main screen, waits for the stored
 * login when there is one, then builds AccountActivity from the intent the main screen starts.
 * Background work is awaited with idleUntil or, in the registration tests, run step by step
 * through a PausedExecutorService that replaces the AsyncTask executor.
 */
package com.mx.melberio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.QRcodeCaptureTest;
import com.mx.garralia.account.AccountActivity;
import com.mx.garralia.account.MailRegisterActivity;
import com.mx.garralia.account.PhoneRegisterActivity;
import com.mx.garralia.tablet.R;
import com.mx.ixvenex.CameraActivity;
import com.mx.ixvenex.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The account jobs from the main screen, against the account stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * The stored user's account and password match the account added in setUp, so its login at
	 * start succeeds.
	 */
	static final String USER = "{\"UserID\":\"1000\",\"Account\":\"anna@example.com\",\"Password\":\"secret123\",\"AvatarURL\":\"\",\"dbname\":\"\",\"Maxauth\":\"\",\"UpdateTime\":\"\",\"Nickname\":\"anna\",\"Point\":\"\",\"Grade\":\"\",\"OnlineTime\":\"\",\"DeviceId\":\"\",\"HashKey\":\"\",\"Domian\":\"\",\"sns_id\":\"\",\"sns_type\":\"\",\"sns_key\":\"\"}";
	private LocalAccountServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new LocalAccountServer();
		server.addAccount("anna@example.com", "secret123");
		// The host and region placeholders stay in the template for the account code to fill in.
		AccountManager.serverUrl = server.url() + "/%host%/%region%";
	}

	@After
	public void tearDown() {
		AccountManager.getInstance().logout();
		server.stop();
	}

	/**
	 * Polls at most 600 times with a 50 ms sleep, about 30 seconds; unlike CloudPushTest.waitFor
	 * it never asserts, so a timeout only shows in the caller's next assertion, and the final idle
	 * runs callbacks posted after the last check.
	 */
	private void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 600 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the main screen as started with a stored user; command 32812 opens the account screen */
	private AccountActivity accountScreen(boolean storedUser) throws Exception {
		if (storedUser) {
			app.getSharedPreferences("user_prefs", 0).edit().putString("auto_login", USER).commit();
		}
		MxBrowserActivity main = Robolectric.buildActivity(MxBrowserActivity.class,
				new Intent("com.mx.garralia.START_BROWSER")).setup().get();
		// Without a stored user the wait ends at once; with one it waits for the login and the
		// profile query it makes.
		idleUntil(() -> !storedUser || AccountManager.isLoggedIn() && server.requests.contains("/profile.user/cn/mx3/query"));
		main.onIndexChanged(32812);
		// The account screen is built from the intent the main screen started, not constructed
		// directly.
		return Robolectric.buildActivity(AccountActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void theAccountScreenRefusesAWrongPasswordAndLogsInWithTheRightOne() throws Exception {
		AccountActivity a = accountScreen(false);
		((EditText) a.findViewById(R.id.account_login_username_edit)).setText("anna@example.com");
		EditText password = (EditText) a.findViewById(R.id.account_login_password_edit);
		password.setText("wrong-pass");
		a.findViewById(R.id.account_login_btn).performClick();
		idleUntil(() -> ShadowToast.shownToastCount() > 0);
		// A wrong password gives the toast for failure code 103 and leaves no user logged in.
		assertEquals(a.getString(R.string.account_login_failed_code_103), ShadowToast.getTextOfLatestToast());
		assertFalse(AccountManager.isLoggedIn());

		password.setText("secret123");
		a.findViewById(R.id.account_login_btn).performClick();
		// The detail name view exists only once the screen has switched from the login form to the
		// account details.
		idleUntil(() -> a.findViewById(R.id.account_detail_name) != null);
		assertEquals("anna@example.com", AccountManager.getCurrentUser().account);
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.mx.garralia.LOGIN.COMPLETED".equals(i.getAction())));
	}

	@Test
	public void storedUserLogsInOnStartAndReportsOnlineTime() throws Exception {
		accountScreen(true);
		assertTrue(AccountManager.isLoggedIn());
		assertEquals("1000", AccountManager.getCurrentUserId());
		// A connectivity broadcast prompts the online report to the server.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idleUntil(() -> OnlineStatus.onlineStatus == 1);
		JSONObject report = new JSONObject(server.bodies.get("/online.user/cn/set"));
		assertEquals(1000, report.getInt("user_id"));
		// The key in the report is the one the server issued for user 1000.
		assertEquals("key1000", report.getString("key"));
		assertEquals(1, OnlineStatus.onlineStatus);
		// The report interval is 10 × 60 × 1000 = 600000 ms, ten minutes.
		assertEquals(10 * 60 * 1000, OnlineStatus.intervalMillis);
	}

	@Test
	public void detailsAvatarUploadAndLogout() throws Exception {
		AccountActivity a = accountScreen(true);
		assertEquals("anna@example.com", ((TextView) a.findViewById(R.id.account_detail_name)).getText().toString());

		// External storage is reported mounted before the avatar dialog is opened.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.findViewById(R.id.account_detail_avatar).performClick();
		// Item 1 of the avatar dialog picks from the gallery, which opens a GET_CONTENT request.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File png = File.createTempFile("avatar", ".png");
		byte[] picture = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		Files.write(png.toPath(), picture);
		Robolectric.setupContentProvider(QRcodeCaptureTest.Gallery.class, "media"); // the gallery answers with a content address
		// The picked picture comes back as a content address with the temp file's path encoded in
		// it.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/" + Uri.encode(png.getPath()))));
		idleUntil(() -> server.bodies.containsKey("/profile-api.user/cn/modify"));
		// The server received exactly the picked bytes as user 1000's avatar.
		assertArrayEquals(picture, server.avatarFiles.get("1000"));
		// The profile change points avatar_link at the uploaded file's address, URL-encoded in the
		// form body.
		assertTrue(server.bodies.get("/profile-api.user/cn/modify").contains("avatar_link=" + Uri.encode(server.url() + "/avatar/1000.png")));

		a.findViewById(R.id.account_logout_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Advances the main looper by one second so delayed steps of the logout run.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertFalse(AccountManager.isLoggedIn());
		// After logout the screen shows the login form again.
		assertNotNull(a.findViewById(R.id.account_login_btn));
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.mx.garralia.LOGOUT".equals(i.getAction())));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aCameraPictureIsCroppedAndUploadedAsTheAvatar() throws Exception {
		AccountActivity a = accountScreen(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.findViewById(R.id.account_detail_avatar).performClick();
		// Item 0 of the avatar dialog opens the camera screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		SurfaceView view = (SurfaceView) camera.findViewById(R.id.surface_camera);
		// The fake surface is never created on its own, so each registered callback is told
		// directly, as a real preview surface would do.
		for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(view.getHolder());
		// the camera device delivers a 300x200 JPEG
		Bitmap shot = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.RED);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		shot.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// The camera screen's picture callback is a private field, reached by reflection and
		// handed the JPEG bytes as if the camera had taken them.
		ReflectionHelpers.<Camera.PictureCallback> getField(camera, "pictureCallBack").onPictureTaken(jpeg.toByteArray(), null);
		assertTrue(camera.isFinishing());

		CropImage crop = Robolectric.buildActivity(CropImage.class, shadowOf(camera).getNextStartedActivity()).setup().get();
		crop.findViewById(R.id.crop_save).performClick();
		// The account screen is built from the intent the crop screen started, and that build is
		// what leads to the upload.
		Robolectric.buildActivity(AccountActivity.class, shadowOf(crop).getNextStartedActivity()).setup();
		idleUntil(() -> server.avatarFiles.containsKey("1000"));
		byte[] uploaded = server.avatarFiles.get("1000");
		Bitmap avatar = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
		// The 300×200 shot is uploaded as a 200×200 square, the size of its shorter side.
		assertEquals(200, avatar.getWidth());
		assertEquals(200, avatar.getHeight());
	}

	@Test
	public void snsButtonsOpenTheTokenRequest() throws Exception {
		AccountActivity a = accountScreen(false);
		a.findViewById(R.id.account_login_sns_qq_twitter).performClick();
		String twitter = shadowOf(a).getNextStartedActivity().getDataString();
		// The request address carries the device token from AppConfig, and the message on failure
		// is the address itself.
		assertTrue(twitter, twitter.contains("/v1/request_token?command=TwitterRequestToken&device=" + AppConfig.getInstance().getDeviceToken()));
		a.findViewById(R.id.account_login_sns_sina_facebook).performClick();
		assertTrue(shadowOf(a).getNextStartedActivity().getDataString().contains("command=FacebookRequestToken&device="));
	}

	@Test
	public void phoneRegistrationWithCountryAndVerificationCodeThenLogin() throws Exception {
		AccountActivity a = accountScreen(false);
		a.findViewById(R.id.account_login_register_phone).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		// With a paused executor, async tasks run only when runAll is called, so each step can be
		// checked before the next one runs.
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		PhoneRegisterActivity p = Robolectric.buildActivity(PhoneRegisterActivity.class, open).setup().get();
		// The URLs are set after setup yet before runAll, while the tasks queued during setup have
		// not run.
		AccountManager2.countryNameUrl = server.url() + "/getCountryName";
		AccountManager2.verifyCodeUrl = server.url() + "/getMobileVcode";
		AccountManager2.registerUrl = server.url() + "/register";
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("China", ((android.widget.Spinner) p.findViewById(R.id.country_code)).getSelectedItem());

		((EditText) p.findViewById(R.id.account_register_username_edit)).setText("13800000000");
		p.findViewById(R.id.account_register_complete_btn).performClick();
		// Completing with only the number filled in gives the parameter error toast.
		assertEquals(p.getString(R.string.account_register_phone_param_error), ShadowToast.getTextOfLatestToast());
		p.findViewById(R.id.account_register_get_verifi_code_btn).performClick();
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		// The code request sends country 86 with the number.
		assertTrue(server.bodies.get("/getMobileVcode").contains("country=86&mobile=13800000000"));
		((EditText) p.findViewById(R.id.account_register_password_edit)).setText("secret456");
		((EditText) p.findViewById(R.id.account_register_verifycode)).setText("9999");
		p.findViewById(R.id.account_register_complete_btn).performClick();
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		// A wrong verification code keeps the register screen open.
		assertFalse(p.isFinishing());
		((EditText) p.findViewById(R.id.account_register_verifycode)).setText(server.codes.get("13800000000"));
		p.findViewById(R.id.account_register_complete_btn).performClick();
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(p.isFinishing());

		// Restores the default executor so the login after registration runs normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// Hands the register screen's result code and intent back to the account screen, which
		// logs in with them.
		shadowOf(a).receiveResult(open, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		idleUntil(() -> AccountManager.isLoggedIn());
		assertEquals("13800000000", AccountManager.getCurrentUser().account);
	}

	@Test
	public void mailRegistrationRefusesBadEmailAndWeakPassword() throws Exception {
		AccountActivity a = accountScreen(false);
		a.findViewById(R.id.account_login_register_mail).performClick();
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		Activity m = Robolectric.buildActivity(MailRegisterActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		AccountManager2.registerUrl = server.url() + "/register";
		EditText name = (EditText) m.findViewById(R.id.account_register_username_edit);
		EditText password = (EditText) m.findViewById(R.id.account_register_password_edit);
		name.setText("bob.example.com");
		password.setText("secret456");
		m.findViewById(R.id.account_register_btn).performClick();
		// A name without @ is refused as not an e-mail address.
		assertEquals(m.getString(R.string.account_no_email_username), ShadowToast.getTextOfLatestToast());
		name.setText("bob@example.com");
		password.setText("abc12");
		m.findViewById(R.id.account_register_btn).performClick();
		// A five-character password is refused by the length check.
		assertEquals(m.getString(R.string.pwd_len_more_than_8), ShadowToast.getTextOfLatestToast());
		// Both refusals happen before any task is queued, so runAll finds nothing and no register
		// request reached the server.
		assertTrue(tasks.runAll() == 0 && !server.requests.contains("/register"));
		password.setText("secret456");
		m.findViewById(R.id.account_register_btn).performClick();
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		// The result intent returns the registered account.
		assertEquals("bob@example.com", shadowOf(m).getResultIntent().getStringExtra("account"));
	}

	/**
	 * Null when the avatar view is missing, as on the login form, or when its drawable is not a
	 * bitmap.
	 */
	private static Bitmap avatarShown(AccountActivity a) {
		ImageView view = (ImageView) a.findViewById(R.id.account_detail_avatar);
		return view != null && view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theUploadedAvatarIsShownAndAgainAfterLoggingInAgain() throws Exception {
		AccountActivity a = accountScreen(true);
		// Deletes any avatar file kept from earlier, so what is shown can only come from this
		// upload.
		new File(AccountManager.getCurrentUser().getAvatarPath()).delete(); // none from before
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.findViewById(R.id.account_detail_avatar).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(a).getNextStartedActivity();
		File png = File.createTempFile("avatar", ".png");
		// An 8×8 all-blue picture, so any pixel of the shown avatar can be checked.
		Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The gallery result is a plain file URI here, not a content address.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		idleUntil(() -> avatarShown(a) != null);
		assertEquals(Color.BLUE, avatarShown(a).getPixel(0, 0));

		a.findViewById(R.id.account_logout_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		((EditText) a.findViewById(R.id.account_login_username_edit)).setText("anna@example.com");
		((EditText) a.findViewById(R.id.account_login_password_edit)).setText("secret123");
		a.findViewById(R.id.account_login_btn).performClick();
		idleUntil(() -> avatarShown(a) != null);
		// After logging out and in again the same blue avatar is shown.
		assertEquals(Color.BLUE, avatarShown(a).getPixel(0, 0));
	}
}
