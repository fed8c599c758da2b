package com.lornevo.instasave.listener;

/**
 * MediaDownloader reports each file here, keyed by the id of the post's MediaItem.
 */
public interface DownloadCallback {

    void onProgress(String sourceUrl, int progress, int length);

    void onDownloadFinished(String sourceUrl, int index, boolean success);
}
