/*
 * Empty public interface that declares no methods, so implementing it adds no behaviour.
 */
package com.mx.garralia.messagebox;

public interface MessageBoxListener {
}
