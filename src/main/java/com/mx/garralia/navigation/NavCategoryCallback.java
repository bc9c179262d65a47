/*
 * Empty type used for the category listener of NavCategoryItemView.
 */
package com.mx.garralia.navigation;

interface NavCategoryCallback {

}
