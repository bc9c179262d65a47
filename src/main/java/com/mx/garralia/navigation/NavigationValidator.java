/*
 * Single-method contract that implementers answer with a yes-or-no validity check.
 */
package com.mx.garralia.navigation;

public abstract interface NavigationValidator
{
  public abstract boolean isValid();
}
