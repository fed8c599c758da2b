/*
 * Sets up process-wide state when the app starts: a StrictMode VM policy on newer devices, one
 * Room database shared through a static getter, and the analytics SDK. The database exists only
 * after onCreate has run, so getDatabase returns null before that.
 */
package com.lornevo.instasave.activity;

import android.app.Application;
import android.os.Build;
import android.os.StrictMode;

import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.lornevo.instasave.roomdao.AppDatabase;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class MyApplication extends Application {

    /**
     * Assigned once in initDatabase and handed to every caller of getDatabase.
     */
    private static AppDatabase applicationDatabase;

    /**
     * Database migration from version 1 to version 2:
     * recreates LocalBean and ChildBean with the new column names,
     * copies the rows over and drops the old tables.
     */
    private final Migration MIGRATION_1_2 = new Migration(1, 2) {
        // Room runs this when it opens a version 1 file. Rows are copied by column position from
        // the old upper-case tables, and each old table is dropped only after its copy statement
        // has run.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE LocalBean (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, postId TEXT, postUrl TEXT, caption TEXT, profile TEXT, dateTime INTEGER NOT NULL DEFAULT 0)");
            database.execSQL("INSERT INTO LocalBean (_id, name, postId, postUrl, caption, profile, dateTime) SELECT _id, NAME, POST_ID, POST_URL, CAPTION, PROFILE, DATE_TIME FROM LOCAL_BEAN");
            database.execSQL("DROP TABLE LOCAL_BEAN");

            database.execSQL("CREATE TABLE ChildBean (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, parentId TEXT)");
            database.execSQL("INSERT INTO ChildBean (_id, path, parentId) SELECT _id, PATH, PARENT_ID FROM CHILD_BEAN");
            database.execSQL("DROP TABLE CHILD_BEAN");
        }
    };

    public static AppDatabase getDatabase() {
        return applicationDatabase;
    }

    private void initDatabase() {
        // Queries may run on the main thread, and a version change that MIGRATION_1_2 does not
        // cover wipes and recreates the database instead of failing.
        applicationDatabase = Room.databaseBuilder(getApplicationContext(), AppDatabase.class, "InstaDown.db")
                .allowMainThreadQueries()
                .addMigrations(MIGRATION_1_2)
                .fallbackToDestructiveMigration()
                .build();
    }

    private void setupStrictMode() {
        // The default VM policy is replaced only on API 24 (Android N) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        setupStrictMode();

        // The database is built before analytics starts, and both run before any activity can call
        // getDatabase.
        initDatabase();

        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }
}
