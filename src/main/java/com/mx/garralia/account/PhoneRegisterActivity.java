/*
 * Phone-number registration screen. setupUI builds the form, a country spinner filled from the
 * country_code array with a CountrySelectListener attached, and asks AccountManager2 for the
 * country name; onCountryName then preselects the spinner. Requesting a code checks the number,
 * starts a CountdownHandler on the code button and queries a code for countryCode; completing
 * registration sends number, password, countryCode and code. Callbacks show or hide the progress
 * dialog, reset the countdown on most status codes, and return the account on success.
 */
package com.mx.garralia.account;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.melberio.AccountCallback;
import com.mx.melberio.AccountManager2;
import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.tablet.R;
import com.mx.bratania.PasswordChecker;
import com.mx.braretro.MenuPopup;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxToolBar;

public class PhoneRegisterActivity extends MxActivity implements
    DialogInterface.OnCancelListener, AccountCallback {
  /**
   * Set by onCreateDialog; null until dialog 0 is first shown.
   */
  ProgressDialog progressDialog;

  /**
   * Both this and verifyCodeButton are looked up by the same id, so they refer to the same widget.
   */
  private TextView verifyCodeView;
  private Button verifyCodeButton;
  private EditText usernameEdit;
  private EditText verifyCodeEdit;
  private EditText passwordEdit;
  private CheckBox phoneAgreementCheckBox;
  /**
   * Null until the first valid code request; onStatus checks for null before resetting it.
   */
  private CountdownHandler verifyCodeCountdown;
  /**
   * No method here assigns it; its package access lets other classes in the package set it before
   * the requests read it.
   */
  String countryCode;
  private Spinner countrySpinner;

  // Dial code part ("code,name") of the country_code entry at the given position
  static String getCountryCode(PhoneRegisterActivity activity, int position) {
    // For an entry "12 3,Alpha" the split gives "12 3" and removing spaces gives "123"; a position
    // outside the array throws.
    return activity.getResources().getStringArray(R.array.country_code)[position].split(",")[0].replace(" ", "");
  }

  @Override
  protected void setupUI() {
    PhoneRegisterClientView clientView = new PhoneRegisterClientView(this, this);
    getViewManager().setClientView(clientView);

    verifyCodeView = (TextView) findViewById(R.id.account_register_get_verifi_code_btn);
    verifyCodeButton = (Button) findViewById(R.id.account_register_get_verifi_code_btn);
    usernameEdit = (EditText) findViewById(R.id.account_register_username_edit);
    verifyCodeEdit = (EditText) findViewById(R.id.account_register_verifycode);
    passwordEdit = (EditText) findViewById(R.id.account_register_password_edit);
    phoneAgreementCheckBox = (CheckBox) findViewById(R.id.account_register_checkbox_phone);


    // Command ids: 32770 requests a code, 32771 completes registration, 32772 opens the agreement
    // page, and the toolbar's 32769 goes back.
    bindClickEvent(R.id.account_register_get_verifi_code_btn, verifyCodeButton,
        32770, this);

    bindClickEvent(R.id.account_register_complete_btn,
        findViewById(R.id.account_register_complete_btn), 32771,
        this);

    bindClickEvent(R.id.account_register_phone_look_agreement,
        findViewById(R.id.account_register_phone_look_agreement),
        32772, this);

    final TextView mv_a = (TextView) findViewById(R.id.account_register_phone_look_agreement);
    mv_a.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

    MxToolBar bar = (MxToolBar) View.inflate(this, R.layout.mx_tool_bar, null);
    bar.addButtonWeighted(32769, R.drawable.tb_btn_return, this,
        0.0f, getResources().getDimensionPixelSize(R.dimen.tools_bar_btn_width));
    if(AppConfig.sourceType.equals("tablet10")){
  	  bar.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.toolbar_margin_right), getResources().getDimensionPixelSize(R.dimen.toolbar_margin_bottom));
  	  bar.setBackgroundResource(R.drawable.white);
    }

    setBottomContentView(bar);
    
    // AccountManager2 is initialised here, before the country query below.
    AccountManager2.getInstance().init(this);
    
    countrySpinner = (Spinner)findViewById(R.id.country_code);
    String[] ccodes = getResources().getStringArray(R.array.country_code);
    String[] names = new String[ccodes.length];
    // Each entry contributes its text after the first comma as the display name; an entry without
    // a comma would throw here.
    for(int i = 0; i < names.length; i++){
    	String[] temp = ccodes[i].split(",");
    	names[i] = temp[1];
    }
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.account_register_phone_dropdown_item, names);
    // Specify the layout to use when the list of choices appears
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    // Apply the adapter to the spinner
    countrySpinner.setAdapter(adapter);
    countrySpinner.setOnItemSelectedListener(new CountrySelectListener(this));
    // The answer arrives through onCountryName, which preselects the matching spinner entry.
    AccountManager2.getInstance().queryCountryName();
  }
  
  @Override
  protected void setupWindowSize() {
	  if(AppConfig.sourceType.equals("tablet10")){
      WindowManager.LayoutParams attrs = getWindow().getAttributes(); 
      attrs.width = (int)getResources().getDimension(R.dimen.pw_mxactivity_theme_width);
      attrs.height = (int)getResources().getDimension(R.dimen.pw_mxactivity_theme_height);
	  }
  }

  @Override
  protected void onCreateMxActivity(Bundle savedInstanceState) {
    AccountManager2.getInstance().setCallback(this);
  }
  
  @Override
  protected void initMainMenu(MenuPopup menu) {
    
  }

  @Override
  public boolean handleCommand(int nId, View v) {
    switch (nId) {
    case 32769:
      // Back goes back inside the current view while it can; otherwise the screen closes.
      if(getViewManager().getCurrentView().canGoBack()){
    	  getViewManager().getCurrentView().goBack();
      }else{
    	  finish();
      }
      break;

    case 32770:
      boolean isValid = false;
      // The number is checked with spaces removed, and "123" is passed as the second argument; any
      // result other than 47 goes to onStatus and stops the request.
      int errorCode = PasswordChecker.getInputStatusCode(usernameEdit
			.getText().toString().replace(" ", ""), "123");
		if (errorCode != 47) {
			onStatus(errorCode);
		} else {
			isValid = true;
      }

      if (isValid) {
        // Spaces are removed anywhere in the number, so "555 0100" becomes "5550100".
        String phonenumber = usernameEdit.getText().toString().replace(" ", "");
        // Each valid press creates a new countdown and replaces the reference to any earlier one.
        verifyCodeCountdown = new CountdownHandler(this, verifyCodeButton,
            verifyCodeView);
        verifyCodeCountdown.startCountdown();
        AccountManager2.getInstance().queryVerifyCode(phonenumber, countryCode);
      }

      break;

    case 32771:
      // With the box unchecked, the click does nothing and shows no message.
      if (phoneAgreementCheckBox.isChecked()) {
        String phonenumber = usernameEdit.getText().toString().replace(" ", "");
        // Spaces are removed anywhere in the password, so "ab cd" is sent as "abcd".
        String password = passwordEdit.getText().toString().replace(" ", "");
        String verifyCode = verifyCodeEdit.getText().toString().replace(" ", "");
        // The emptiness check runs after spaces are removed, so a field holding only spaces counts
        // as empty.
        if (TextUtils.isEmpty(phonenumber) || TextUtils.isEmpty(password)
            || TextUtils.isEmpty(verifyCode)) {
          Toast.makeText(getApplicationContext(),
              R.string.account_register_phone_param_error, Toast.LENGTH_LONG).show();
          break;
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(MxActivity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(usernameEdit.getWindowToken(), 0);
        AccountManager2.getInstance().register(phonenumber, password, "mobile",
            countryCode, verifyCode);
      }

      break;

    case 32772:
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

    return false;
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
    // Dialog id 0 is the registration progress dialog, kept in progressDialog so onFailure can
    // check it; any other id gets null.
    case 0:
      progressDialog = new ProgressDialog(this);

      progressDialog.setMessage(getResources().getString(R.string.registering));
      progressDialog.setIndeterminate(true);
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
    // Op 43 shows dialog 0; op 44 closes it only if it exists and is showing, since dismissDialog
    // throws for an id never shown.
    case 43:
      showDialog(0);
      break;
    case 44:
      if (progressDialog != null) {
        if (progressDialog.isShowing())
          dismissDialog(0);
      }
      break;
    }

  }
  @Override
  public final void onCountryName(String country) {
  	// The first entry containing the country text is selected, and each miss before it selects
  	// entry 0, so with no match the spinner ends at 0. contains matches substrings, so an earlier
  	// entry holding the text inside a longer name wins.
  	String[] ccodes = getResources().getStringArray(R.array.country_code);
	  for(int i = 0; i < ccodes.length; i++){
  		if(ccodes[i].contains(country)){
   		countrySpinner.setSelection(i);
   		break;
  		}else{
  			countrySpinner.setSelection(0);
  		}
  	}
  }

  @Override
  public final void onStatus(int errorCode) {
    // Any status except 57 resets a running countdown so a new code can be requested; 57 leaves it
    // running.
    if (errorCode != 57
        && verifyCodeCountdown != null) {
      verifyCodeCountdown.resetCountdown();
    }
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
