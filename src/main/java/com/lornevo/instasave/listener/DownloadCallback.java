package com.lornevo.instasave.listener;

/**
 * MediaDownloader reports each file here, keyed by the id of the post's MediaItem.
 */
public interface DownloadCallback {

    void onProgress(String postId, int progress, int max);

    void onDownloadFinished(String postId, int index, boolean success);
}
