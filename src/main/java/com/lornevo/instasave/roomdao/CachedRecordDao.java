package com.lornevo.instasave.roomdao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.lornevo.instasave.model.CachedRecord;

import java.util.List;

@Dao
public interface CachedRecordDao {

    @Query("SELECT * FROM ChildBean WHERE parentId = :name ORDER BY _id")
    List<CachedRecord> findByName(String name);

    @Insert
    void insertAll(List<CachedRecord> records);

    @Query("DELETE FROM ChildBean WHERE parentId = :name")
    void deleteByName(String name);

    @Query("DELETE FROM ChildBean")
    void deleteAll();
}
