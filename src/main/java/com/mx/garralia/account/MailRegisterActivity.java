/*
 * Email registration screen: builds the form and a bottom toolbar, validates the input and calls
 * AccountManager2.register. Results come back through AccountCallback: op 43 opens progress dialog
 * 0, op 44 closes it, onStatus shows an error toast, and onRegistered hands the account and
 * password back through setResult and finishes. onCreateMxActivity registers this activity as the
 * callback the results arrive on.
 */
package com.mx.garralia.account;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.melberio.AccountCallback;
import com.mx.melberio.AccountManager2;
import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.tablet.R;
import com.mx.braretro.MenuPopup;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxToolBar;
import com.mx.calnovan.StringUtils;

public class MailRegisterActivity extends MxActivity implements
    DialogInterface.OnCancelListener, AccountCallback {
  /**
   * Registration proceeds only while this box is checked.
   */
  private CheckBox agreementCheckBox;
  ProgressDialog progressDialog;

  @Override
  protected void setupUI() {
    MailRegisterClientView clientView = new MailRegisterClientView(this, this);
    getViewManager().setClientView(clientView);

    // The views are looked up after the client view is set, since they come from its layout.
    agreementCheckBox = (CheckBox) findViewById(R.id.account_register_checkbox_mail);

    // Command ids used by handleCommand: 32770 registers, 32771 opens the agreement page, and the
    // toolbar's 32769 closes the screen.
    bindClickEvent(R.id.account_register_btn, findViewById(R.id.account_register_btn),
        32770, this);

    bindClickEvent(R.id.account_register_mail_look_agreement,
        findViewById(R.id.account_register_mail_look_agreement),
        32771, this);

    final TextView mv_a = (TextView) findViewById(R.id.account_register_mail_look_agreement);
    // setFlags replaces the paint's flags with just the underline flag.
    mv_a.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

    MxToolBar bar = (MxToolBar) View.inflate(this, R.layout.mx_tool_bar, null);
    bar.addButtonWeighted(32769, R.drawable.tb_btn_return, this, 0f,
        getResources().getDimensionPixelSize(R.dimen.tools_bar_btn_width));
    // For the tablet10 source type the toolbar gets right and bottom padding and a white
    // background.
    if(AppConfig.sourceType.equals("tablet10")){
  	  bar.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.toolbar_margin_right), getResources().getDimensionPixelSize(R.dimen.toolbar_margin_bottom));
  	  bar.setBackgroundResource(R.drawable.white);
    }
    setBottomContentView(bar);
  }
  
  
  @Override
  protected void onCreateMxActivity(Bundle savedInstanceState) {
    AccountManager2.getInstance().setCallback(this);
  }
  
  @Override
  protected void setupWindowSize() {
	  // For tablet10, the window attributes get fixed width and height; getDimension returns float
	  // pixels, which the casts truncate.
	  if(AppConfig.sourceType.equals("tablet10")){
      WindowManager.LayoutParams attrs = getWindow().getAttributes(); 
      attrs.width = (int)getResources().getDimension(R.dimen.pw_mxactivity_theme_width);
      attrs.height = (int)getResources().getDimension(R.dimen.pw_mxactivity_theme_height);
	  }
  }
  
  @Override
  protected void initMainMenu(MenuPopup menu) {
  }

  @Override
  public boolean handleCommand(int nId, View v) {
    switch (nId) {
    case 32769:
      this.finish(); // 回到上一个界面
      break;

    case 32770:
      // With the box unchecked, the click does nothing and shows no message.
      if (agreementCheckBox.isChecked()) {
        EditText editUserName = (EditText) this.findViewById(R.id.account_register_username_edit);
        EditText editPassword = (EditText) this.findViewById(R.id.account_register_password_edit);

        String username = editUserName.getText().toString().trim();
        if (!StringUtils.isValidEmail(username)) {
          Toast.makeText(getApplicationContext(), this.getString(R.string.account_no_email_username),
              Toast.LENGTH_LONG).show();
          break;
        }

        String password = editPassword.getText().toString().trim();
        int len = password.length();
        // Accepts 6 to 20 characters after trimming: length 5 or 21 shows the toast and stops,
        // while 6 and 20 pass.
        if (len <= 5 || len >= 21) {
          Toast.makeText(getApplicationContext(), this.getString(R.string.pwd_len_more_than_8),
              Toast.LENGTH_LONG).show();
          break;
        }
        // The keyboard is hidden before the request is sent.
        InputMethodManager imm = (InputMethodManager) getSystemService(MxActivity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editUserName.getWindowToken(), 0);
        // Username and password are trimmed, so leading and trailing spaces are not part of what
        // is registered.
        AccountManager2.getInstance().register(username, password, "email");

      }

      break;

    case 32771:
      Intent i;

      i = new Intent(Intent.ACTION_VIEW);
      i.setClass(this, MxBrowserActivity.class);
      // contains matches any country string with CN in it, which chooses the first agreement page.
      if (AppConfig.getInstance().getCountry().contains("CN")) {
        i.setData(Uri.parse("http://my.vendor-cn.example/convention.html"));
      } else {
        i.setData(Uri.parse("http://my.vendor.example/convention.html"));
      }

      i.putExtra("appid", "com.mx.garralia.local");

      startActivity(i);
      break;
    default:
      break;
    }

    // Returns false for every command id.
    return false;
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
    case 0:
      progressDialog = new ProgressDialog(this);

      progressDialog
          .setMessage(MailRegisterActivity.this.getResources().getString(R.string.registering));
      progressDialog.setIndeterminate(true);
      // The dialog can be cancelled, which closes it; onCancel does nothing further.
      progressDialog.setCancelable(true);
      progressDialog.setOnCancelListener(this);
      dialog = progressDialog;
      break;
    default:
      dialog = null;
    }

    return dialog;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
  }

  @Override
  public final void onFailure(int op) {
    switch (op) {
    case 43:
      showDialog(0);
      break;
    case 44:
      // dismissDialog throws for an id that was never shown, so it runs only once the dialog
      // exists and is showing.
      if (progressDialog != null) {
        if (progressDialog.isShowing())
          dismissDialog(0);
      }
      break;

    }

  }

  @Override
  public final void onCountryName(String country) {
  }

  @Override
  public final void onStatus(int errorCode) {
    LoginErrorToaster.showLoginError(errorCode, this);
  }

  @Override
  public final void onRegistered(String username, String password) {
    // The caller receives the account under "account" and the password under "pwd" with RESULT_OK.
    Intent i = new Intent();
    i.putExtra("account", username);
    i.putExtra("pwd", password);
    this.setResult(RESULT_OK, i);
    finish();
  }
}
