/*
 * Sorts by mtime, newest first: comparing an entry at 5 with one at 9 returns 1, so the one at 9
 * comes first, and equal times return 0.
 */
package com.mx.garralia.download;

import com.mx.garralia.cloud.filesync.FileEntry;

import java.util.Comparator;

// Cloud files, newest first.
final class ItemComparator implements Comparator {
   final DownloadsAdapter adapter;

   ItemComparator(DownloadsAdapter adapter) {
      this.adapter = adapter;
   }

   @Override
   public final int compare(Object a, Object b) {
      long ta = ((FileEntry) a).mtime;
      long tb = ((FileEntry) b).mtime;
      return ta < tb ? 1 : (ta == tb ? 0 : -1);
   }
}
