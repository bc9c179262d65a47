/*
 * Single callback with no arguments or result, invoked through run().
 */
package com.mx.garralia.baseui;

public interface PieMenuListener {

    public void run();

}
