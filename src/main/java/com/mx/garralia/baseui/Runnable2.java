package com.mx.garralia.baseui;

public interface Runnable2 {

    public void run();

}
