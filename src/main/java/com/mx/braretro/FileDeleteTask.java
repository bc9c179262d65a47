/*
 * Deletes the given files on an AsyncTask background thread and ignores each delete's result. A
 * null array, which listFiles can return, deletes nothing.
 */
package com.mx.braretro;

import android.os.AsyncTask;

import java.io.File;

final class FileDeleteTask extends AsyncTask {

    private FileDeleteTask() {
    }

    FileDeleteTask(byte b) {
        this();
    }

    @Override
    public final Object doInBackground(Object aobj[]) {
        File files[] = (File[]) aobj;
        if (files != null) {
            File afile[] = files;
            int i = afile.length;
            for (int j = 0; j < i; j++) {
                afile[j].delete();
            }
        }

        return null;
    }
}
