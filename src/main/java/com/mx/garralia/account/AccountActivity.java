/*
 * Shows the account screen in one of two states and reacts to AccountManager's callbacks.
 * updateLoginState swaps the client view between the login form and the account detail, and binds
 * each button to a command number that handleCommand dispatches. Login runs through
 * AccountManager: onResult opens and closes a progress dialog, onStatusChanged and onStatusDone
 * report failures, and a success saves a login flag, broadcasts it and redraws the detail. An
 * avatar arrives either as the intent's data when the screen is started again after the camera, or
 * as a gallery pick in onActivityResult; both schedule a TokenRequestTask, whose event redraws the
 * screen.
 */
package com.mx.garralia.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore.MediaColumns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.braretro.BroadcastManager;
import com.mx.braretro.MxActivity;
import com.mx.braretro.TaskScheduler;
import com.mx.garralia.tablet.R;
import com.mx.ixvenex.CameraActivity;
import com.mx.melberio.AccountListener;
import com.mx.melberio.AccountManager;
import com.mx.melberio.AppConfig;

/**
 * 账号界面: 未登录时为登录页, 登录后为账号详情页
 */
public class AccountActivity extends MxActivity implements AccountListener {
	/**
	 * Its two methods are the avatar sources: the program's camera screen or a system picture
	 * picker.
	 */
	final AvatarChooser sdcardChooser = new AvatarChooser();
	/**
	 * Created on code 30 in onResult and null until then, which dismissProgress checks.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreateMxActivity(Bundle savedInstanceState) {
		// Registers this screen for AccountManager's callbacks; onDestroy clears the registration
		// again.
		AccountManager.getInstance().setAccountListener(this);
	}

	@Override
	protected void setupUI() {
		updateLoginState(AccountManager.isLoggedIn());
		Uri avatar = getIntent().getData(); // the crop screen hands the avatar back here
		// Only a logged-in user's avatar is uploaded; otherwise the path is ignored and the login
		// form shows.
		if (avatar != null && AccountManager.isLoggedIn()) {
			TaskScheduler.getInstance().schedule(new TokenRequestTask(this, getNotifyHandler(), avatar.getPath()));
		}
	}

	@Override
	protected void onDestroy() {
		AccountManager.getInstance().setAccountListener(null);
		super.onDestroy();
	}

	/**
	 * Rebuilds the whole client view on every call, so listeners are bound again to the new views;
	 * the numbers given to bindClickEvent are the cases of handleCommand.
	 */
	final void updateLoginState(boolean loggedIn) {
		if (loggedIn) {
			getViewManager().setClientView(new AccountDetailClientView(this, this));
			TextView name = (TextView) findViewById(R.id.account_detail_name);
			name.setText(AccountManager.getCurrentUser().account);
			// decodeFile gives null when the avatar file is missing or unreadable, and the view
			// then keeps its layout image.
			Bitmap avatar = BitmapFactory.decodeFile(AccountManager.getCurrentUser().getAvatarPath());
			if (avatar != null) {
				((ImageView) findViewById(R.id.account_detail_avatar)).setImageBitmap(avatar);
			}
			findViewById(R.id.account_detail_avatar).setOnClickListener(new ActionClickListener(this));
			bindClickEvent(R.id.account_logout_btn, findViewById(R.id.account_logout_btn), 32774, this);
		} else {
			getViewManager().setClientView(new LoginClientView(this, this));
			AutoCompleteTextView username = (AutoCompleteTextView) findViewById(R.id.account_login_username_edit);
			// Offers the account names AccountManager already knows as completions.
			username.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
					AccountManager.getInstance().getAccountNames()));
			username.addTextChangedListener(new UsernameWatcher(this));
			((EditText) findViewById(R.id.account_login_password_edit))
					.setOnEditorActionListener(new LoginEditorActionListener(this));
			bindClickEvent(R.id.account_login_btn, findViewById(R.id.account_login_btn), 32772, this);
			bindClickEvent(R.id.account_login_register_mail, findViewById(R.id.account_login_register_mail), 32773, this);
			bindClickEvent(R.id.account_login_register_phone, findViewById(R.id.account_login_register_phone), 32775, this);
			findViewById(R.id.account_login_sns_qq_twitter).setOnClickListener(new QQTwitterLoginListener(this));
			findViewById(R.id.account_login_sns_sina_facebook).setOnClickListener(new SinaFacebookLoginListener(this));
		}
	}

	@Override
	public boolean handleCommand(int nId, View v) {
		switch (nId) {
		case 32769:
			finish();
			break;
		case 32772:
			// The user name is trimmed, but the password is sent exactly as typed.
			String username = ((EditText) findViewById(R.id.account_login_username_edit)).getText().toString().trim();
			String password = ((EditText) findViewById(R.id.account_login_password_edit)).getText().toString();
			AccountManager.getInstance().loginWithAccount(username, password);
			break;
		case 32773:
			// Both register screens use request code 1, so onActivityResult treats their results
			// alike.
			startActivityForResult(new Intent(this, MailRegisterActivity.class), 1);
			break;
		case 32775:
			startActivityForResult(new Intent(this, PhoneRegisterActivity.class), 1);
			break;
		case 32774:
			// Logout asks first; the check box is handed to LogoutClickListener together with the
			// OK button.
			CheckBox removeUser = new CheckBox(this);
			removeUser.setText(R.string.account_logout_remove_user);
			new AlertDialog.Builder(this).setTitle(R.string.account_logout).setView(removeUser)
					.setPositiveButton(android.R.string.ok, new LogoutClickListener(this, removeUser))
					.setNegativeButton(android.R.string.cancel, new EmptyClickListener(this)).show();
			break;
		default:
			return super.handleCommand(nId, v);
		}
		// Every case above counts as handled; only unknown ids go to the parent.
		return true;
	}

	/** 点击头像: 选择拍照或相册 */
	static void handleActionClick(AccountActivity activity) {
		new AlertDialog.Builder(activity).setItems(new CharSequence[] {
				activity.getString(R.string.account_avatar_camera),
				activity.getString(R.string.account_avatar_gallery) }, new SdcardChoiceListener(activity)).show();
	}

	/** 第三方账号登录: 打开该平台的授权(request token)页 */
	static void startSnsLogin(AccountActivity activity, String url, String command) {
		// The device token is appended with '&', not '?': for example url "x?c=" and command
		// "login" give "x?c=login&device=T" for token T.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url + command + "&device="
				+ AppConfig.getInstance().getDeviceToken()));
		// setPackage limits the view intent to this app's own activities.
		i.setPackage(activity.getPackageName());
		activity.startActivity(i);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result from any started screen does nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 1 && data != null) {
			((EditText) findViewById(R.id.account_login_username_edit)).setText(data.getStringExtra("account"));
			((EditText) findViewById(R.id.account_login_password_edit)).setText(data.getStringExtra("pwd"));
			// The register screen returns the new account and password; filling the form and
			// running the login command signs in without another tap.
			handleCommand(32772, null);
		} else if (requestCode == 3 && data != null && data.getData() != null) {
			String path = data.getData().getPath();
			if ("content".equals(data.getData().getScheme())) { // a gallery's address: the picture's file is its DATA
				Cursor cursor = getContentResolver().query(data.getData(), new String[] { MediaColumns.DATA }, null, null, null);
				// Without a row the path stays the URI's own path.
				if (cursor != null && cursor.moveToFirst())
					path = cursor.getString(0);
				if (cursor != null)
					cursor.close();
			}
			// The picked picture's file path goes to the same upload task used for a camera
			// avatar.
			TaskScheduler.getInstance().schedule(new TokenRequestTask(this, getNotifyHandler(), path));
		}
	}

	@Override
	public void onResult(int resultCode) {
		// 30 marks a login starting; the dialog is indeterminate and not cancellable, so only a
		// later code closes it.
		if (resultCode == 30) {
			progressDialog = ProgressDialog.show(this, null, getString(R.string.account_login), true, false);
		} else if (resultCode == 35 || resultCode < 30) {
			dismissProgress();
		}
		if (resultCode < 30) {
			LoginErrorToaster.showLoginError(resultCode, this);
		}
	}

	/** 登录验证的结果 */
	@Override
	public void onStatusChanged(int result) {
		// 1 means the check passed and the wait goes on; any other result ends it with its
		// message.
		if (result != 1) {
			dismissProgress();
			LoginErrorToaster.showLoginError(result, this);
		}
	}

	/** 头像上传的结果(TokenRequestTask): 显示新头像 */
	@Override
	public void handTaskExcuteEvent(int what, int arg1, int arg2, Object obj) {
		super.handTaskExcuteEvent(what, arg1, arg2, obj);
		// Only this event with a result object redraws the screen, so updateLoginState decodes the
		// avatar file again.
		if (what == 8388620 && obj != null) {
			updateLoginState(AccountManager.isLoggedIn());
		}
	}

	/** 用户信息查询的结果: 登录完成; 之后头像下载的结果 (22: 已下载) */
	@Override
	public void onStatusDone(int result) {
		dismissProgress();
		// 22 redraws the detail without the login steps below, so it neither stores the flag nor
		// broadcasts again.
		if (result == 22) {
			updateLoginState(true);
			return;
		}
		if (result != 1) {
			LoginErrorToaster.showLoginError(result, this);
			return;
		}
		// commit writes the flag synchronously, before the completion broadcast goes out.
		PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putBoolean("login", true).commit();
		BroadcastManager.getInstance().broadcast(new Intent("com.mx.garralia.LOGIN.COMPLETED"));
		// The same toaster is called with 1, the success code.
		LoginErrorToaster.showLoginError(1, this);
		updateLoginState(true);
	}

	private void dismissProgress() {
		// Works before any dialog exists and after it has closed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/** 头像来源: 拍照或相册 */
	final class AvatarChooser {
		/** the program's camera screen; its crop screen starts the account screen again with the avatar */
		void chooseFirst() {
			startActivity(new Intent(AccountActivity.this, CameraActivity.class).putExtra(CameraActivity.FLAG,
					CameraActivity.ACCOUNT_FLAG));
			// The account screen finishes, since the camera flow starts a new one that reads the
			// avatar in setupUI.
			finish();
		}

		void chooseSecond() {
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.setType("image/*");
			// Request code 3 routes the chosen picture to onActivityResult.
			startActivityForResult(i, 3);
		}
	}
}
