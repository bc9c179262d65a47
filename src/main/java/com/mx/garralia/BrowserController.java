package com.mx.garralia;

/**
 * The browser screen as the reader views see it: the tab callback of the main activity.
 */
public interface BrowserController extends BrowserTabCallback {
}
