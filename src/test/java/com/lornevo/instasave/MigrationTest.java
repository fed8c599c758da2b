/*
 * Writes a version-1 SQLite file named InstaDown.db, with LOCAL_BEAN posts and CHILD_BEAN file
 * rows. It then starts HomeActivity and checks that the repository and the home list expose the
 * old post through SavedPost. Child rows point at their post through PARENT_ID equal to the post's
 * POST_ID, and that POST_ID becomes the SavedPost key. The class runs under RobolectricTestRunner
 * directly, without StandInTestBase or its server.
 */
package com.lornevo.instasave;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.lornevo.instasave.activity.HomeActivity;
import com.lornevo.instasave.model.SavedPost;
import com.lornevo.instasave.roomdao.SavedPostRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MigrationTest {

    @Test
    public void versionOneDatabaseKeepsItsPostsAndFiles() {
        Context context = RuntimeEnvironment.getApplication();
        // Written before any activity runs, so the app meets an existing file under this name.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("InstaDown.db"), null);
        old.execSQL("CREATE TABLE LOCAL_BEAN (_id INTEGER PRIMARY KEY AUTOINCREMENT, NAME TEXT, POST_ID TEXT, POST_URL TEXT, CAPTION TEXT, PROFILE TEXT, DATE_TIME INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE CHILD_BEAN (_id INTEGER PRIMARY KEY AUTOINCREMENT, PATH TEXT, PARENT_ID TEXT)");
        ContentValues post = new ContentValues();
        post.put("NAME", "old_user");
        post.put("POST_ID", "1700");
        post.put("POST_URL", "http://www.instagram.com/p/OLD/");
        post.put("CAPTION", "from version one");
        post.put("PROFILE", "http://127.0.0.1/pic.jpg");
        post.put("DATE_TIME", 5L);
        old.insert("LOCAL_BEAN", null, post);
        // Both child rows use PARENT_ID "1700", the POST_ID of the post, not its _id.
        for (String path : new String[]{"/sdcard/InstaSave/a.jpg", "/sdcard/InstaSave/b.mp4"}) {
            ContentValues child = new ContentValues();
            child.put("PATH", path);
            child.put("PARENT_ID", "1700");
            old.insert("CHILD_BEAN", null, child);
        }
        // The version number is what marks the file as version one when it is opened again.
        old.setVersion(1);
        // Closed so the app can open the file itself.
        old.close();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // The old POST_ID is now the post's key.
        SavedPost saved = SavedPostRepository.getInstance().findByKey("1700");
        assertEquals("old_user", saved.getUsername());
        assertEquals("http://www.instagram.com/p/OLD/", saved.getMediaUrl());
        // Both file paths come through, in the order they were inserted.
        assertEquals(Arrays.asList("/sdcard/InstaSave/a.jpg", "/sdcard/InstaSave/b.mp4"), saved.getChildren());
        RecyclerView list = home.findViewById(R.id.recycler_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        assertEquals(1, adapter.getItemCount());
        // Binds the row by hand, as row() in StandInTestBase does, since this class does not
        // extend it.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        assertEquals("old_user", ((TextView) row.itemView.findViewById(R.id.tv_username)).getText().toString());
    }
}
