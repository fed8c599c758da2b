/*
 * Room entity for one saved post in the LocalBean table. Most fields are stored under column names
 * that differ from the field names. children is kept only in memory. Equality and hashing depend
 * on the key alone.
 */
package com.lornevo.instasave.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.List;

@Entity(tableName = "LocalBean")
public class SavedPost {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    private Long id;
    /**
     * Stored in the postId column. equals compares only this value.
     */
    @ColumnInfo(name = "postId")
    private String key;
    @ColumnInfo(name = "name")
    private String username;
    @ColumnInfo(name = "postUrl")
    private String mediaUrl;
    private String caption;
    @ColumnInfo(name = "profile")
    private String thumbnailUrl;
    /**
     * Rows written without a time read as 0.
     */
    @ColumnInfo(name = "dateTime", defaultValue = "0")
    private long timestamp;
    /**
     * Not a column, so Room never fills it. It stays null until setChildren is called.
     */
    @Ignore
    private List<String> children;

    public void setId(Long id) {
        this.id = id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public List<String> getChildren() {
        return children;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        // The exact class is compared, so an instance of a subclass is never equal to a SavedPost.
        if (obj == null || obj.getClass() != SavedPost.class)
            return false;

        SavedPost post = (SavedPost)obj;
        // Two posts with different ids but the same key count as equal.
        return getKey().equals(post.getKey());
    }

    @Override
    public int hashCode() {
        // Equal posts share a key, so they hash alike.
        return getKey() == null ? 0 : getKey().hashCode();
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public Long getId() {
        return id;
    }

    public String getCaption() {
        return caption;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setChildren(List<String> children) {
        this.children = children;
    }
}
