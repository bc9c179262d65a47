/*
 * Plain holder for one bookmark row, set as a list view's tag when the row is bound.
 */
package com.mx.garralia.bookmark;

final class BookmarkItem {
    long id;
    long parent;
    String title;
    String url;
    boolean isFolder;
}
