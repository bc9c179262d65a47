/*
 * Plain mutable holder for a URL, title, summary and integer code.
 */
package com.mx.garralia;

public final class EntryRecord {
	public String url = null;
	public String title = null;
	public String summary = null;
	public int code = 0;
}
