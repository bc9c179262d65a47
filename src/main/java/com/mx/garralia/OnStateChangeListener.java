/*
 * Single-method callback taking a string and a boolean flag.
 */
package com.mx.garralia;

public interface OnStateChangeListener{

    public abstract void onStateChanged(String s, boolean flag);

}
