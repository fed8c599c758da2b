/*
 * Gives Room access to ChildBean, where each row is one file path of a saved post, keyed by
 * parentId.
 */
package com.lornevo.instasave.roomdao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.lornevo.instasave.model.CachedRecord;

import java.util.List;

@Dao
public interface CachedRecordDao {

    /**
     * Ordering by _id returns the paths in insertion order, which is the order the files were
     * saved.
     */
    @Query("SELECT * FROM ChildBean WHERE parentId = :parentId ORDER BY _id")
    List<CachedRecord> findByParentId(String parentId);

    @Insert
    void insertAll(List<CachedRecord> records);

    @Query("DELETE FROM ChildBean WHERE parentId = :parentId")
    void deleteByParentId(String parentId);

    @Query("DELETE FROM ChildBean")
    void deleteAll();
}
