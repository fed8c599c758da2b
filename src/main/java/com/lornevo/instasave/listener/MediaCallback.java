package com.lornevo.instasave.listener;

import java.util.List;

import com.lornevo.instasave.model.MediaItem;

public interface MediaCallback {

    /**
     * Delivers the media items loaded from the link, or the link that could not be loaded.
     */
    void onMediaListLoaded(List<MediaItem> mediaItems, String sourceUrl);

    void onError(String sourceUrl);
}
