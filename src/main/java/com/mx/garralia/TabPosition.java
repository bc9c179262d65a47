/*
 * Five positions a tab can take relative to the others, from FIRST through CURRENT to LAST.
 */
package com.mx.garralia;

enum TabPosition {
    FIRST, LEFT, CURRENT, RIGHT, LAST
}
