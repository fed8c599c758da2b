package com.lornevo.instasave.roomdao;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.lornevo.instasave.model.CachedRecord;
import com.lornevo.instasave.model.SavedPost;

/**
 * Version 2 of "InstaDown.db": saved posts in LocalBean, their file paths in ChildBean. MyApplication
 * builds it and migrates version 1 to it.
 */
@Database(entities = {SavedPost.class, CachedRecord.class}, version = 2, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public abstract SavedPostDao savedPostDao();

    public abstract CachedRecordDao cachedRecordDao();
}
