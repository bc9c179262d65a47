package com.mx.garralia.widget;

/** The widget's search box: empty (the button scans a QR code) or with text (the button searches). */
enum SearchBoxState {
	NoLoad, Load
}
