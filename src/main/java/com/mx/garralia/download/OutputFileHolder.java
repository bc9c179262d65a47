/*
 * Holds an output file's name, its open stream and an int of flags together; the fields are
 * mutable and visible within the package.
 */
package com.mx.garralia.download;

import java.io.FileOutputStream;

public final class OutputFileHolder {
   public OutputFileHolder(String name, FileOutputStream stream, int flags) {
      this.name = name;
      this.stream = stream;
      this.flags = flags;
   }

   String name;
   FileOutputStream stream;
   int flags;
}
