package com.lornevo.instasave.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Room entity holding one file path of a saved post, under the post's key. The id stays null until
 * Room assigns one on insert, because autoGenerate is set.
 */
@Entity(tableName = "ChildBean")
public class CachedRecord {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    private Long id;
    @ColumnInfo(name = "parentId")
    private String parentId;
    @ColumnInfo(name = "path")
    private String path;

    public void setId(Long id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public Long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
