/*
 * Tells a listener, from ViewManager, which client view has just been shown.
 */
package com.mx.braretro;

public interface ClientViewChangeListener {
    public abstract void onClientViewChange(ClientView clientview);
}
