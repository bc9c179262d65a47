package com.mx.garralia.cloud.filesync;

public enum FileSync$CANCEL_TYPE
{
    PAUSE,
    DELETE;
}
