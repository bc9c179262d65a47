package com.mx.garralia.cloud.filesync;

public enum FileSync$FILE_TYPE
{
    FILE,
    DIRECTORY;
}
