/*
 * Combines the two DAOs into whole saved posts. Each read fills a post's children from the
 * ChildBean rows under its key, and each write runs in one Room transaction, so a post row and its
 * path rows change together. There is one lazily created instance, and it looks up MyApplication's
 * database on every call.
 */
package com.lornevo.instasave.roomdao;

import com.lornevo.instasave.activity.MyApplication;
import com.lornevo.instasave.model.CachedRecord;
import com.lornevo.instasave.model.SavedPost;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Saved posts and their files over MyApplication's database. A post's children are its file paths,
 * kept as CachedRecord rows under the post's key.
 */
public class SavedPostRepository {

    private static SavedPostRepository instance;

    /**
     * synchronized stops two threads from each creating an instance on first use.
     */
    public static synchronized SavedPostRepository getInstance() {
        if (instance == null) {
            instance = new SavedPostRepository();
        }
        return instance;
    }

    /**
     * Not cached, so every call uses whatever database MyApplication holds at that moment.
     */
    private AppDatabase database() {
        return MyApplication.getDatabase();
    }

    public List<SavedPost> getAll() {
        // Each post costs one more query for its paths, so N posts make N+1 queries.
        List<SavedPost> posts = database().savedPostDao().getAll();
        for (SavedPost post : posts) {
            post.setChildren(findPaths(post.getKey()));
        }
        return posts;
    }

    /**
     * Null when no post has this key.
     */
    public SavedPost findByKey(String key) {
        SavedPost post = database().savedPostDao().findByKey(key);
        if (post != null) {
            post.setChildren(findPaths(key));
        }
        return post;
    }

    /**
     * A post saved again under the same key replaces the earlier one.
     */
    public void insert(final SavedPost post) {
        // Delete, insert and child inserts run in one transaction. If any step throws, Room rolls
        // back the whole transaction, so the earlier post is not lost.
        database().runInTransaction(new Runnable() {
            @Override
            public void run() {
                deleteByKey(post.getKey());
                // The generated row id is written back into the caller's object.
                post.setId(database().savedPostDao().insert(post));
                List<CachedRecord> records = new ArrayList<>();
                // With null children, an empty list is inserted and the post is saved with no
                // paths.
                if (post.getChildren() != null) {
                    for (String path : post.getChildren()) {
                        CachedRecord record = new CachedRecord();
                        record.setParentId(post.getKey());
                        record.setPath(path);
                        records.add(record);
                    }
                }
                database().cachedRecordDao().insertAll(records);
            }
        });
    }

    public void delete(final SavedPost post) {
        database().runInTransaction(new Runnable() {
            @Override
            public void run() {
                // Runs in a transaction so the post row and its paths go together.
                deleteByKey(post.getKey());
            }
        });
    }

    public void deleteAll() {
        database().runInTransaction(new Runnable() {
            @Override
            public void run() {
                // Both tables are emptied together; a failure in either rolls back both.
                database().savedPostDao().deleteAll();
                database().cachedRecordDao().deleteAll();
            }
        });
    }

    /**
     * The post's files that still exist on disk, in their saved order.
     */
    public List<String> getExistingPaths(String key) {
        List<String> paths = new ArrayList<>();
        for (String path : findPaths(key)) {
            // Missing files are skipped and the order is kept, so saved paths [a, b, c] with b
            // deleted give [a, c].
            if (new File(path).exists()) {
                paths.add(path);
            }
        }
        return paths;
    }

    /**
     * Not transactional by itself; each caller wraps it in runInTransaction.
     */
    private void deleteByKey(String key) {
        database().savedPostDao().deleteByKey(key);
        database().cachedRecordDao().deleteByParentId(key);
    }

    private List<String> findPaths(String key) {
        List<String> paths = new ArrayList<>();
        for (CachedRecord record : database().cachedRecordDao().findByParentId(key)) {
            paths.add(record.getPath());
        }
        return paths;
    }
}
