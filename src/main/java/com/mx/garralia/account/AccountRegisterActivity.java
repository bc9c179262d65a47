/*
 * Runs the account sign-up screen. handleClick checks the entered email and password locally. If
 * they pass and a network is available, it shows progress dialog 0 and hands a RegisterTask to the
 * TaskScheduler. postRegisterInfo form-posts the credentials together with an app id and the
 * device GUID, parses the reply as JSON, and stores the credentials in fields along the way.
 * onRegisterResponse reads the reply's code and msg, closes the dialog, and on success returns the
 * stored credentials with result code 101 before finishing.
 */
package com.mx.garralia.account;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.garralia.AppConfig;
import com.mx.bratania.NetworkUtil;
import com.mx.garralia.tablet.R;
import com.mx.braretro.ActivityState;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxToolBar;
import com.mx.braretro.TaskScheduler;
import com.mx.calnovan.StringUtils;
import com.mx.calnovan.Logger;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountRegisterActivity extends MxActivity implements OnCancelListener{
	
	ProgressDialog progressDialog;
	/**
	 * Set by postRegisterInfo and read back in onRegisterResponse to fill the "account" and "pwd"
	 * result extras; both stay null until a post has been made.
	 */
	String email;
	String password;
	static String registerUrl = "https://accounts.example/mx3/api/register";

	// Posts the registration form and returns the server's JSON reply.
	JSONObject postRegisterInfo(String email, String password) throws IOException, JSONException {
		// Stored before the request goes out, so a later successful response is paired with the
		// credentials that were actually sent.
		this.email = email;
		this.password = password;
		HttpPost post = new HttpPost(registerUrl);
		post.setHeader("Charset", "UTF-8");
		post.setHeader("Content-Type", "application/x-www-form-urlencoded");
		// The form is sent url-encoded in UTF-8 with the fields email, password, app and device;
		// the list grows past its initial capacity of one as each pair is added.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(1);
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("app", "YOUR_APP_ID"));
		params.add(new BasicNameValuePair("device", AppConfig.getInstance().getDeviceGuid()));
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		Logger.debug("AccountRegisterActivity",
				"postRegisterInfo, post request:" + post.getURI());
		// Blocks for the whole HTTP round trip and decodes the body as UTF-8. A body that is not a
		// JSON object makes the JSONObject constructor throw JSONException, and a network failure
		// surfaces as IOException; both go to the caller.
		String response = EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity(), "UTF-8");
		Logger.debug("AccountRegisterActivity", "postRegisterInfo, post response:" + response);
		return new JSONObject(response);
	}

	@Override
	protected final void setupViews() {
		View.inflate(this, R.layout.account_register_mail, getContentLayout());
		LinearLayout topPanelView = (LinearLayout) LayoutInflater.from(getBaseContext())
				.inflate(R.layout.top_panel, null);
		TextView titleTextView = (TextView) topPanelView.findViewById(R.id.title);
		titleTextView.setText(getText(R.string.account_register_title).toString());
		setTopPanel(topPanelView);
		
		RegisterListener eventListener = new RegisterListener(this,this);
		getTabManager().addEventListener(eventListener);
		// Clicks on the register button reach handleClick with id 32770, which starts validation
		// and registration.
		registerClickEvent(R.id.account_register_btn, findViewById(R.id.account_register_btn), 
				32770, this);
		
		MxToolBar toolBar = (MxToolBar) View.inflate(this, R.layout.mx_tool_bar, null);
		// The return button gets id 32769, which handleClick answers with a plain finish().
		toolBar.addButton(32769, R.drawable.tb_btn_return, 
				this,0, getResources().getDimensionPixelSize(R.dimen.tools_bar_btn_width));
		setBottomToolBar(toolBar);

	}

	@Override
	protected final void onPrepare() {
		
	}

	@Override
	protected final void onRestore(ActivityState savedInstanceState) {
		
	}

	@Override
	public final boolean handleClick(int id, View v) {
		// Returns false for every id. Case 32770 has no break of its own and falls through into
		// default, which only breaks.
		switch(id){
			case 32769:
				finish();
				break;
			case 32770:
				EditText usernameEdit = (EditText) findViewById(R.id.account_register_username_edit);
				EditText passwordEdit = (EditText) findViewById(R.id.account_register_password_edit);

				// Both inputs are trimmed first, so "  abcdefg  " counts as seven characters and
				// is then rejected by the length check.
				String username = usernameEdit.getText().toString().trim();
				String password = passwordEdit.getText().toString().trim();
				
				InputMethodManager imm = (InputMethodManager)
					getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(usernameEdit.getWindowToken(), 0);
                boolean isUsable = true;
                // Checks run in a fixed order and only the first failure shows a toast: both
                // fields empty, username empty, username rejected by StringUtils.isValid, password
                // empty, then password shorter than 8 characters.
                if((username == null || username.length() == 0) && (password == null || password.length() == 0)){
                	Toast.makeText(this, 
                			getResources().getString(R.string.account_no_username_no_pwd),
                			Toast.LENGTH_LONG).show();
                	isUsable = false;
                }else if(username == null || username.length() == 0){
                	Toast.makeText(this, 
                			getResources().getString(R.string.account_no_username),
                			Toast.LENGTH_LONG).show();
                	isUsable = false;
                }else if (!StringUtils.isValid(username)){
                	Toast.makeText(this, 
                			getResources().getString(R.string.account_no_email_username),
                			Toast.LENGTH_LONG).show();
                	isUsable = false;
                }else if(password == null || password.length() == 0){
                	Toast.makeText(this, 
                			getResources().getString(R.string.account_no_pwd),
                			Toast.LENGTH_LONG).show();
                	isUsable = false;
                }else if (password.length() < 8){
                	isUsable = false;
                	Toast.makeText(this, 
                			getResources().getString(R.string.pwd_len_more_than_8),
                			Toast.LENGTH_LONG).show();
                }
                if(isUsable){
                	// With no network a toast is shown, and the break leaves the switch before the
                	// dialog or task starts.
                	if(!NetworkUtil.isNetworkAvailable(this)){
                		Toast.makeText(AccountRegisterActivity.this, 
                				getResources().getString(R.string.network_unavailable),
                				Toast.LENGTH_LONG).show();
                		break;
                	}
    				// Dialog id 0 is the one built in onCreateDialog and dismissed in
    				// onRegisterResponse.
    				showDialog(0);
    				TaskScheduler.getInstance().execute(new RegisterTask(this,getEventHandler(),username,password));
                }
			default:
				break;
		}
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.registering));
			progressDialog.setIndeterminate(true);
			// Back press cancels the dialog, and onCancel here does nothing in response.
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(this);
			dialog = progressDialog;
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		
	}
	
	@Override
	protected final void onRegisterResponse(int msg, int arg1, Object obj) {
		// A response that arrives after the activity is destroyed is dropped before any dialog or
		// UI call.
		if(destroyed){
			return;
		}
		// Only message 8388633 with arg1 equal to 1 and a non-null object is handled. Anything
		// else returns with the progress dialog still showing.
		if(msg != 8388633)
			return;
		if(arg1 != 1 || obj == null)
			return;
		dismissDialog(0);
		JSONObject jsonObject = (JSONObject) obj;
		
		try {
			if (jsonObject != null) {
				int code = jsonObject.getInt("code");
				switch (code) {
				// Code 0 counts as success only when msg equals "ok" in any letter case; code 0
				// with any other msg just closes the dialog.
				case 0:
					String msgStr = jsonObject.getString("msg");
					if(msgStr !=null && msgStr.equalsIgnoreCase("ok")){
						Toast.makeText(this, 
								getString(R.string.register_success),
								Toast.LENGTH_SHORT).show();
						
						// Result code 101 carries the email and password that postRegisterInfo
						// last stored.
						Intent intent = new Intent();
						intent.putExtra("account", email);
						intent.putExtra("pwd", password);
						
						setResult(101, intent);
						finish();
					}
					break;
				// Under code 1, msg "email_exist" gets its own toast and any other msg shows the
				// generic failure. Codes other than 0 or 1 show nothing.
				case 1:
					msgStr = jsonObject.getString("msg");
					if(msgStr !=null){
						if(msgStr.equalsIgnoreCase("email_exist")){
							Toast.makeText(this,
									getString(R.string.email_exists),
									Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(this,
									getString(R.string.register_failed),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			} else {
				Toast.makeText(this,
						getString(R.string.register_failed),
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			// A missing "code" or "msg" key raises JSONException, which is only printed.
			e.printStackTrace();
		}
	}

}
