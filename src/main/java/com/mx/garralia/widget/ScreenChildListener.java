package com.mx.garralia.widget;

public interface ScreenChildListener {
}
