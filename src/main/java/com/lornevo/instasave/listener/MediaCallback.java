package com.lornevo.instasave.listener;

import java.util.List;

import com.lornevo.instasave.model.MediaItem;

public interface MediaCallback {

    /**
     * Delivers loaded media items together with the nextCursor string, or an error message.
     */
    void onMediaListLoaded(List<MediaItem> mediaItems, String nextCursor);

    void onError(String message);
}
