/*
 * Keeps the registration activity's country code in step with the country spinner. Each selection
 * looks up the code for the chosen position through PhoneRegisterActivity.getCountryCode and
 * stores it on the activity.
 */
package com.mx.garralia.account;

import android.view.View;
import android.widget.AdapterView;

/**
 *  国家选择的监听器
 *
 */
final class CountrySelectListener implements AdapterView.OnItemSelectedListener {
    
    final PhoneRegisterActivity registerActivity;
    
	CountrySelectListener(PhoneRegisterActivity registerActivity) {
        this.registerActivity = registerActivity;
    }

	public final void onItemSelected(AdapterView parent, View view, int position, long id) 
	{
        registerActivity.countryCode = PhoneRegisterActivity.getCountryCode(registerActivity, position); 
	}

	/**
	 * Clearing the selection leaves the last stored code unchanged.
	 */
	public final void onNothingSelected(AdapterView parentView) 
	{
	}
}
