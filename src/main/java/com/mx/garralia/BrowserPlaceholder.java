/*
 * An empty public class with no fields or methods.
 */
package com.mx.garralia;

public class BrowserPlaceholder {
}
