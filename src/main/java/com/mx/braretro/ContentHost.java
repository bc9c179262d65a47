/*
 * Displays a given client view; ViewManager calls showClient whenever it shows one.
 */
package com.mx.braretro;

public interface ContentHost extends ViewProvider {

    public void showClient(ClientView clientview);

}
