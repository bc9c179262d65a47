package com.mx.braretro;

/**
 * The host of the view manager's client views: told when the current client view changes.
 */
public interface ViewHost extends ClientViewChangeListener {
}
