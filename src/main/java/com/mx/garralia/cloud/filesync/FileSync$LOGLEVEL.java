package com.mx.garralia.cloud.filesync;

public enum FileSync$LOGLEVEL
{
    OFF,
    ERROR,
    WARNING,
    INFO,
    DEBUG,
    TRACE;
}
