/*
 * Empty public interface that declares no methods for implementers to provide.
 */
package com.mx.garralia.messagebox;

public interface TopListListener {
}
