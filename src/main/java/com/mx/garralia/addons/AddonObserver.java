/*
 * Observer base that casts each notification's data to Addon and passes it to onAddonChanged.
 */
package com.mx.garralia.addons;

import java.util.Observable;
import java.util.Observer;

public abstract class AddonObserver implements Observer{

	@Override
	public void update(Observable observable, Object data) {
		onAddonChanged((Addon)data);
	}
	
	public abstract void onAddonChanged(Addon addon);

}
