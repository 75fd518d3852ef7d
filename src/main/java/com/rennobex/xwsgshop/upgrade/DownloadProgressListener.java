/*
 * Callback reporting bytes read, total length and whether the download has finished.
 */
package com.rennobex.xwsgshop.upgrade;

/**
 * 监听下载进度的回调
 *
 */
public interface DownloadProgressListener {
    void update(long bytesRead, long contentLength, boolean done);
}
