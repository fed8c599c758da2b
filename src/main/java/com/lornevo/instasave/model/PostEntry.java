/*
 * Holds a mutable row for one post while its files download. The list getters return the stored
 * lists themselves, so a caller that adds to them changes the entry, and the list setters replace
 * the reference without copying it.
 */
package com.lornevo.instasave.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the home list while a post's files download. Status 1 is waiting, 2 is downloading;
 * progress of maxProgress is the running file's progress.
 */
public class PostEntry {
    private int status;
    private String postId;
    private String username;
    private String profilePicUrl;
    private String caption;
    private String sourceUrl;
    /**
     * Starts as an empty list, so getFilePaths returns null only after setFilePaths(null).
     */
    private List<String> filePaths = new ArrayList<>();
    /**
     * Starts empty in the same way as filePaths; it holds the paths that did not download.
     */
    private List<String> failedPaths = new ArrayList<>();
    private int mediaCount;
    private int progress;
    private int maxProgress;

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<String> getFilePaths() {
        return filePaths;
    }

    public void setFilePaths(List<String> filePaths) {
        this.filePaths = filePaths;
    }

    public List<String> getFailedPaths() {
        return failedPaths;
    }

    /**
     * Stores the given list itself; later changes to it show through the getter.
     */
    public void setFailedPaths(List<String> failedPaths) {
        this.failedPaths = failedPaths;
    }

    public void setMediaCount(int mediaCount) {
        this.mediaCount = mediaCount;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Not checked against maxProgress; the caller keeps it within range.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    /**
     * The progress bar's maximum for the running file; DownloadTest expects 100 on the home list.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }
}
