/*
 * Holds what is needed to show and download one file: the owning post's id, owner, caption and
 * profile picture, plus the file's URL, its local name and the link it came from. The loaders
 * create instances, and MediaDownloader uses mediaUrl, fileName and id.
 */
package com.lornevo.instasave.model;

public class MediaItem {
    /**
     * Items from the same post, story or highlight share this id, so it does not tell the items of
     * one group apart.
     */
    private String id;
    private String username;
    private String profilePicUrl;
    private String mediaUrl;
    /**
     * A random 32-character hex name with an extension chosen by the loader. The downloader saves
     * the file under it.
     */
    private String fileName;
    private String caption;
    private String sourceUrl;

    public MediaItem(String id, String username, String caption, String profilePicUrl, boolean isVideo, String mediaUrl, String fileName, String sourceUrl) {
        this.id = id;
        this.username = username;
        this.profilePicUrl = profilePicUrl;
        this.mediaUrl = mediaUrl;
        this.fileName = fileName;
        this.caption = caption;
        this.sourceUrl = sourceUrl;
    }

    public String getCaption() {
        return caption;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getUsername() {
        return username;
    }

    public String getId() {
        return id;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }
}
