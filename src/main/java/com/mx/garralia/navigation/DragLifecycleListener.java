/*
 * Callback pair for the start and the end of a drag.
 */
package com.mx.garralia.navigation;

public abstract interface DragLifecycleListener
{
  public abstract void onBegin();

  public abstract void onEnd();
}
