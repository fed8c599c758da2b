/*
 * Gives Room access to LocalBean, one row per saved post, looked up and deleted by its postId key.
 */
package com.lornevo.instasave.roomdao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.lornevo.instasave.model.SavedPost;

import java.util.List;

@Dao
public interface SavedPostDao {

    /**
     * Newest first, as the home list shows them.
     */
    @Query("SELECT * FROM LocalBean ORDER BY dateTime DESC, _id DESC")
    List<SavedPost> getAll();

    /**
     * Returns the first row with this key, or null when there is none.
     */
    @Query("SELECT * FROM LocalBean WHERE postId = :key LIMIT 1")
    SavedPost findByKey(String key);

    @Insert
    long insert(SavedPost post);

    /**
     * Removes only the post rows; its ChildBean path rows are deleted separately.
     */
    @Query("DELETE FROM LocalBean WHERE postId = :key")
    void deleteByKey(String key);

    @Query("DELETE FROM LocalBean")
    void deleteAll();
}
