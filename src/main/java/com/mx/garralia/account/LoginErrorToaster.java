/*
 * Turns a numeric result code from login or registration into a localized toast. Each case picks
 * one string resource and a display length, and codes 13 and 55 share one message. Codes with no
 * case, such as 0, show nothing.
 */
package com.mx.garralia.account;

import android.content.Context;
import android.widget.Toast;

import com.mx.garralia.tablet.R;

/**
 * 
 * 根据注册或登录返回的错误代码统一进行错误提示
 *
 */
public final class LoginErrorToaster 
{
	/**
	 * 显示相应的错误提示
	 */
	public static void showLoginError(final int errCode, final Context context) 
	{	
		// Toast.makeText needs a thread with a Looper, so call this from the UI thread. The order
		// of the cases has no effect on matching.
		switch(errCode)
		{   
		// Codes -1 through 15 use LENGTH_LONG, except 7. Codes from 42 up use LENGTH_SHORT, except
		// 55, which shares the long toast of 13.
		case -1:
			Toast.makeText(context, R.string.network_error,
					Toast.LENGTH_LONG).show();
			break;

		// Code 1 shows the success message, so the method covers success as well as failure codes.
		case 1:	
			Toast.makeText(context, R.string.account_login_succeed,
					Toast.LENGTH_LONG).show();
			break;
		case 6:	
			Toast.makeText(context, R.string.account_login_failed_code_6,
					Toast.LENGTH_LONG).show();
			break;
		case 7:	
			Toast.makeText(context, R.string.account_login_failed_code_7,
					Toast.LENGTH_SHORT).show();
			break;
		case 10:				
			Toast.makeText(context, R.string.account_no_username,
					Toast.LENGTH_LONG).show();
			break;
		case 11:		
			Toast.makeText(context, R.string.account_no_pwd,
					Toast.LENGTH_LONG).show();
			break;
		case 12:		
			Toast.makeText(context, R.string.account_no_username_no_pwd,
					Toast.LENGTH_LONG).show();
			break;
		case 13:	
		// 55 has no statement of its own and runs the code 13 toast.
		case 55:	
			Toast.makeText(context, R.string.account_no_email_username,
					Toast.LENGTH_LONG).show();
			break;
		case 15:	
			// 15 and -1 show different network messages.
			Toast.makeText(context, R.string.network_unavailable,
					Toast.LENGTH_LONG).show();
			break;
		case 42:
			Toast.makeText(context, R.string.account_register_failed_account_exist,
					Toast.LENGTH_SHORT).show();
			break;

			
			case 48:
			Toast.makeText(context, R.string.account_login_failed_params,
					Toast.LENGTH_SHORT).show();
			break;
			
			case 49:
			Toast.makeText(context, R.string.account_login_failed_phone_number,
					Toast.LENGTH_SHORT).show();
			break;
	
			case 50:
			Toast.makeText(context, R.string.account_login_failed_code_phone_exist,
					Toast.LENGTH_SHORT).show();
			break;
	
			case 51:
			Toast.makeText(context, R.string.account_login_failed_limit_times,
					Toast.LENGTH_SHORT).show();
			break;
	
			case 52:
			Toast.makeText(context, R.string.account_login_failed_system,
					Toast.LENGTH_SHORT).show();
			break;
	
			case 53:
			Toast.makeText(context, R.string.account_register_failed_verifycode,
					Toast.LENGTH_SHORT).show();
			break;
		
			
			
			case 56:
			Toast.makeText(context, R.string.account_login_failed_send,
					Toast.LENGTH_SHORT).show();
			break;
			
		      case 57:
			Toast.makeText(context, R.string.account_login_verify_code_send,
					Toast.LENGTH_SHORT).show();
			break;
			
			case 58:
			Toast.makeText(context,
					R.string.account_register_verifycode_not_support_country,
					Toast.LENGTH_SHORT).show();
			break;
			
			case 102:
			Toast.makeText(context, R.string.account_login_failed_code_102,
					Toast.LENGTH_SHORT).show();
			break;
	
			case 103:
			Toast.makeText(context, R.string.account_login_failed_code_103,
					Toast.LENGTH_SHORT).show();
			break;
	
			case 104:
			Toast.makeText(context, R.string.account_login_failed_code_104,
					Toast.LENGTH_SHORT).show();
			break;
	
			case 107:
			Toast.makeText(context, R.string.account_login_failed_code_107,
					Toast.LENGTH_SHORT).show();
			break;
	
			case 108:
			Toast.makeText(context, R.string.account_login_failed_code_108,
					Toast.LENGTH_SHORT).show();
			break;
	
			// 60 is listed after 108, which changes nothing because switch cases match by value.
			case 60:
			Toast.makeText(context, R.string.account_register_verifycode_expired,
					Toast.LENGTH_SHORT).show();
			break;	
			   
			case 109:
			Toast.makeText(context, R.string.account_login_failed_code_109,
					Toast.LENGTH_SHORT).show();
			break;
			
		}	
	}
}
