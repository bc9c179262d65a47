package com.mx.braretro;

/** What IntentTarget extends: a target the browser hands things to. */
public interface BaseTarget {
}
