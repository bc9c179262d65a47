/*
 * Empty marker interface: implementing it adds no behavior.
 */
package com.mx.garralia.navigation;

public abstract interface NavigationMarker
{
}
