/*
 * Plain data holder for one file-sync entry's path, flags, size and times.
 */
package com.mx.garralia.cloud.filesync;

public class FileEntry
{
    public String path;
    public boolean isDel;
    public boolean isDir;
    public long size;
    public long mtime;
    public long otime;
}
