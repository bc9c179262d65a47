/*
 * Callbacks for registration status codes, country name, success and failure codes.
 */
package com.mx.melberio;

public interface AccountCallback {
	
	public void onStatus(int statusCode);
	public void onCountryName(String name);
	
	public void onRegistered(String account, String password);
	
	public void onFailure(int statusCode);

}
