/*
 * Unchecked wrapper that lets reflection failures pass through callers without throws clauses.
 */
package com.mx.calnovan;

public class ReflectException extends RuntimeException {
	public ReflectException(Throwable cause) {
		super(cause);
	}
}
