package com.mx.garralia.widget;

/** What the widget found in the reader data: not loaded yet, nothing to show, an item. */
enum LoadResult {
	UN_INIT, NON_DATA, LOADED
}
