package com.mx.braretro;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The interface implemented by client views of the main view container
 */
public interface ClientView extends ViewProvider, CommandHandler {

    /**
     * Implementations made by ViewManager.createView need a public constructor taking MxActivity,
     * and ViewManager.switchView casts them to View.
     */
    public boolean canGoBack();

    public boolean canForward();

    public void goBack();

    public void goForward();

    /**
     * restore client view's state
     */
    public boolean restore(Bundle bundle);

    public void onClientViewResult(Intent intent, int i, int j);

    public void onConfigurationChanged(Configuration config);

    public void onActive();

    public void onDeActive();

    public void afterActive();

    /**
     * save client state
     */
    public void saveState(Bundle bundle);

    public void destory();

    /**
     * called when screen size changed
     */
    public void onScreenSizeChange();

    /**
     * set client bind group id
     * @param s group id
     */
    public void setGroupId(String s);

    /**
     * @return group id that the client added.
     */
    public String getGroupId();

    public Object clientSnapshot(boolean flag);

}
