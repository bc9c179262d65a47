package com.mx.garralia.cloud;

/** Options of a cloud file download: the device that sent the file. */
public class DownloadOption {
	public String fromDevice;
}
