/*
 * Base class for Robolectric tests. Before each test it clears StandInAds' records and starts a
 * fresh InstagramStandIn server. It sends HTTP through that server and points
 * InstagramClient.baseUrl at it, then registers a user with a session; after each test it stops
 * the server. Helpers give subclasses a stored login, storage permission, the clipboard, a started
 * HomeActivity, main-looper idling and polling, row binding, and a full download through save that
 * returns the new post.
 */
package com.lornevo.instasave;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.StandInAds;
import com.lornevo.instasave.activity.HomeActivity;
import com.lornevo.instasave.helper.InstagramClient;
import com.lornevo.instasave.model.SavedPost;
import com.lornevo.instasave.roomdao.SavedPostRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import standin.InstagramStandIn;

/**
 * Runs each test against a fresh Instagram stand-in on this machine: the API base and the HTTP
 * proxy point at it, so no request leaves the machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {
    /**
     * The server registers this id and session in startInstagram, and logIn stores the same pair,
     * so a logged-in app presents a session the server knows.
     */
    protected static final String USER_ID = "4242";
    protected static final String SESSION_ID = "s3ss10n";
    protected InstagramStandIn instagram;
    protected Context context;

    @Before
    public void startInstagram() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Clears recorded requests, shown ids and failing ids, so one test's ad setup does not
        // carry into the next.
        StandInAds.reset();
        instagram = new InstagramStandIn().start();
        instagram.useAsHttpProxy();
        instagram.addUser(USER_ID, "me").setSession(USER_ID, SESSION_ID);
        // A static field, reassigned per test so the app calls this test's server.
        InstagramClient.baseUrl = instagram.apiBaseUrl();
    }

    @After
    public void stopInstagram() {
        instagram.stop();
    }

    /** Stores a session the way LoginActivity does. */
    protected void logIn() {
        // commit writes synchronously, so an activity started right after reads the session.
        context.getSharedPreferences("RatedInfo", 0).edit()
                .putString("ds_user_id", USER_ID).putString("sessionid", SESSION_ID).commit();
    }

    protected void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", text));
    }

    protected ActivityController<HomeActivity> startHome() {
        // setup runs the activity through create, start and resume. idle then runs the tasks it
        // posted while starting.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        return controller;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline uses wall-clock time, since background work runs in real time. The loop
        // sleeps 20 ms between checks and idles the looper so posted results reach the UI.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    /** Copies the link, taps the download button and waits for one more saved post: the newest, returned. */
    protected SavedPost save(HomeActivity home, String link) throws Exception {
        // Counted before the click, so the wait ends on exactly one more post.
        final int before = SavedPostRepository.getInstance().getAll().size();
        copy(link);
        home.findViewById(R.id.fab).performClick();
        waitFor(() -> SavedPostRepository.getInstance().getAll().size() == before + 1);
        // Index 0 is taken as the newest post.
        return SavedPostRepository.getInstance().getAll().get(0);
    }

    protected static RecyclerView list(HomeActivity home) {
        return home.findViewById(R.id.recycler_view);
    }

    /** The home list's row at position, bound as the list binds it. */
    @SuppressWarnings("unchecked")
    protected static View row(HomeActivity home, int position) {
        RecyclerView list = list(home);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creates a detached holder of the row's view type and binds it, so the row can be read
        // without the RecyclerView laying it out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }
}
