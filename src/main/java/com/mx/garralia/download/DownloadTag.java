/*
 * Carries a row's download id, and whether a tap copies its text file, from the adapter to the
 * click listener.
 */
package com.mx.garralia.download;

/**
 * 下载对象，可能是复制文件或者继续下载
 */
final class DownloadTag {
	final DownloadListAdapter adapter;
    public int downloadId;
    boolean isTextCopy;
    
    DownloadTag(DownloadListAdapter adapter, int id, boolean isCopy) {
    	this.adapter = adapter;
    	downloadId = id;
    	isTextCopy = isCopy;
	}
}
