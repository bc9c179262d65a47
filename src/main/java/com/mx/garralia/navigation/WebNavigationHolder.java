/*
 * Holds a reference to its owning MxWebNavigationView and nothing else.
 */
package com.mx.garralia.navigation;

final class WebNavigationHolder {

    final MxWebNavigationView owner;

    WebNavigationHolder(MxWebNavigationView _owner) {
        super();
        owner = _owner;
    }

}
