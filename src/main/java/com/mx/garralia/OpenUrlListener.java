/*
 * Callback for loading a URL or running a search, optionally in a new window.
 */
package com.mx.garralia;

public interface OpenUrlListener
{
	public void notifyOpenUrlOrSearch(final String url,
			boolean openInNewWindow);
}
