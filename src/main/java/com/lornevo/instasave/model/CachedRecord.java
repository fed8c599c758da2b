package com.lornevo.instasave.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Room entity holding a name/value pair. The id stays null until Room assigns one on insert,
 * because autoGenerate is set.
 */
@Entity(tableName = "ChildBean")
public class CachedRecord {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    private Long id;
    @ColumnInfo(name = "parentId")
    private String name;
    @ColumnInfo(name = "path")
    private String value;

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public Long getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
