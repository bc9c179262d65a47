/*
 * One entry of the parent-folder spinner list; level is its depth from the root entry, which is 0.
 */
package com.mx.garralia.bookmark;

final class FolderItem {
    String title;
    int level;
    long id;
    long parentId;
}
