package com.mx.garralia.cloud.filesync;

public enum FileSync$PROXY_TYPE
{
    NOPROXY,
    HTTP,
    SOCKS4,
    SOCKS4A,
    SOCKS5;
}
