/*
 * Single-method callback contract with no arguments and no result.
 */
package com.mx.garralia.navigation;

public interface Callback
{

    public abstract void run();
}
