package com.mx.garralia.cloud.filesync;

public enum FileSync$PUT_MODE
{
    DEFAULT, 
    OVERWRITE,
    FAIL_CONFLICT;
}
