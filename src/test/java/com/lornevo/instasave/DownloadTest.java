/*
 * Drives HomeActivity against InstagramStandIn through the StandInTestBase helpers. Each test
 * seeds users and posts, logs in, grants storage, copies a link and clicks the fab. It then checks
 * the home rows, the posts in SavedPostRepository and the bytes of each saved file. The home field
 * is shared with fab() and bar(), so it has to be set before either is called.
 */
package com.lornevo.instasave;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.InstagramStandIn.photo;
import static standin.InstagramStandIn.video;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lornevo.instasave.activity.HomeActivity;
import com.lornevo.instasave.model.SavedPost;
import com.lornevo.instasave.roomdao.SavedPostRepository;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class DownloadTest extends StandInTestBase {
    /**
     * Reassigned whenever a test builds a new HomeActivity, as after the restart.
     */
    private HomeActivity home;

    @Test
    public void postsShowProgressThenSavedRowsThatComeBackAfterRestart() throws Exception {
        // A distinct seed for each array gives each file different contents, so assertFiles
        // notices a file swapped or saved in the wrong order.
        byte[] photo = bytes(25000, 1), clip = bytes(30000, 2), a = bytes(100, 3), b = bytes(200, 4), c = bytes(300, 5), page = bytes(400, 6);
        // HTML1's true flag goes with the comment above the HTML1 save below. CAROUSEL1 has a null
        // caption, which shows as "" after the restart.
        instagram.addUser("77", "alice")
                .addPost("PHOTO1", "alice", "sun #beach", false, photo("p.jpg", photo))
                .addPost("VIDEO1", "alice", "waves", false, video("v.mp4", clip))
                .addPost("CAROUSEL1", "alice", null, false, photo("a.jpg", a), video("b.mp4", b), photo("c.jpg", c))
                .addPost("HTML1", "alice", "page only", true, photo("h.jpg", page));
        logIn();
        grantStorage();
        ActivityController<HomeActivity> controller = startHome();
        home = controller.get();
        // The "?igshid=x" query does not stop PHOTO1 from being found and saved.
        copy("http://www.instagram.com/p/PHOTO1/?igshid=x");
        fab().performClick();

        // One message at a time: the first progress update is seen before the file's result.
        step(() -> list(home).getAdapter().getItemCount() == 1 && bar(0).getProgress() > 0);
        assertEquals(View.VISIBLE, bar(0).getVisibility());
        assertEquals(100, bar(0).getMax());
        assertTrue(bar(0).getProgress() <= 100);
        // The same link again while its file is downloading starts nothing.
        fab().performClick();
        assertTrue(fab().isEnabled());

        // Saved only once the file has finished; the bar is then GONE on the same row.
        waitFor(() -> SavedPostRepository.getInstance().getAll().size() == 1);
        assertEquals(1, list(home).getAdapter().getItemCount());
        assertEquals(View.GONE, bar(0).getVisibility());
        assertFiles(SavedPostRepository.getInstance().getAll().get(0), photo);
        assertFiles(save(home, "http://www.instagram.com/p/VIDEO1/"), clip);
        assertFiles(save(home, "http://www.instagram.com/p/CAROUSEL1/"), a, b, c);
        // "?__a=1" gets a login page here, so the post comes from the page's embedded object.
        assertFiles(save(home, "http://www.instagram.com/p/HTML1/"), page);

        // Destroying the activity and starting a new one shows the rows come back from the
        // database, not from the old adapter.
        controller.pause().stop().destroy();
        home = startHome().get();
        List<String> captions = new ArrayList<>();
        for (int i = 0; i < list(home).getAdapter().getItemCount(); i++)
            captions.add(((TextView) row(home, i).findViewById(R.id.tv_caption)).getText().toString());
        // Newest first, the reverse of the save order: HTML1, then CAROUSEL1 with its null caption
        // shown as "", then VIDEO1, then PHOTO1.
        assertEquals(Arrays.asList("page only", "", "waves", "sun #beach"), captions);
        List<SavedPost> saved = SavedPostRepository.getInstance().getAll();
        // Positions follow the same order: 1 is CAROUSEL1 and 3 is PHOTO1.
        assertFiles(saved.get(1), a, b, c);
        assertFiles(saved.get(3), photo);
        // VIDEO1's only file and CAROUSEL1's second file, b.mp4, both keep the .mp4 extension.
        assertTrue(saved.get(2).getChildren().get(0).endsWith(".mp4") && saved.get(1).getChildren().get(1).endsWith(".mp4"));
    }

    @Test
    public void storyAndHighlightAreSaved() throws Exception {
        byte[] s1 = bytes(1000, 1), s2 = bytes(2000, 2), s3 = bytes(3000, 3), h1 = bytes(4000, 4), h2 = bytes(5000, 5);
        instagram.addUser("88", "bob")
                .addStory("bob", photo("s1.jpg", s1), video("s2.mp4", s2), photo("s3.jpg", s3))
                .addHighlight("HL1", "17890", "bob", video("h1.mp4", h1), photo("h2.jpg", h2));
        logIn();
        grantStorage();
        home = startHome().get();
        // The story link's query is ignored, and all three items are saved in story order.
        assertFiles(save(home, "http://www.instagram.com/stories/bob/2233?igshid=x"), s1, s2, s3);
        SavedPost highlight = save(home, "http://www.instagram.com/s/HL1?utm_source=ig");
        // The highlight is keyed by its id "17890", not by "HL1" from the link.
        assertEquals("17890", highlight.getKey());
        assertFiles(highlight, h1, h2);
        assertEquals(2, list(home).getAdapter().getItemCount());
        // Row 1 is the story, since the highlight was saved later and sorts first.
        assertEquals("bob", ((TextView) row(home, 1).findViewById(R.id.tv_username)).getText().toString());
        assertEquals(View.GONE, bar(1).getVisibility());
    }

    @Test
    public void handleUrlAndLoadersAnswerWhatTheyCannotDownload() throws Exception {
        logIn();
        grantStorage();
        home = startHome().get();
        // With nothing copied yet, the fab answers with the login_alert_message dialog.
        fab().performClick();
        assertDialog(context.getString(R.string.login_alert_message));
        copy("look at my post");
        fab().performClick();
        // Text that is not a link is shown back in the dialog as it was copied.
        assertDialog("look at my post");

        copy("http://www.instagram.com/p/UNKNOWN/");
        fab().performClick();
        // The fab stays disabled while the lookup runs and is enabled again when it has answered.
        assertFalse(fab().isEnabled());
        waitFor(() -> fab().isEnabled());
        assertDialog("http://www.instagram.com/p/UNKNOWN/");
        // RESTRICTED is a post with no media.
        instagram.addUser("77", "alice").addPost("RESTRICTED", "alice", null, false);
        copy("http://www.instagram.com/p/RESTRICTED/");
        fab().performClick();
        waitFor(() -> fab().isEnabled());
        assertDialog("http://www.instagram.com/p/RESTRICTED/");
        copy("http://www.instagram.com/stories/alice/3344"); // alice has no story now
        fab().performClick();
        waitFor(() -> fab().isEnabled());
        assertDialog("http://www.instagram.com/stories/alice/3344");

        // With no active network, the prompt comes before any request, so the story link still on
        // the clipboard adds no row.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        fab().performClick();
        assertDialog(context.getString(R.string.network_prompt));
        assertEquals(0, list(home).getAdapter().getItemCount());
    }

    @Test
    public void failedFilesAreLeftOutAndAllFailingDropsTheRow() throws Exception {
        byte[] ok1 = bytes(700, 1), ok2 = bytes(800, 2);
        instagram.addUser("77", "alice")
                .addPost("FIRSTFAILS", "alice", null, false, photo("x1.jpg", bytes(10, 0)), photo("ok1.jpg", ok1))
                .addPost("LASTFAILS", "alice", null, false, photo("ok2.jpg", ok2), video("x2.mp4", bytes(10, 0)))
                .addPost("ALLFAIL", "alice", null, false, photo("x3.jpg", bytes(10, 0)))
                .failMedia("x1.jpg").failMedia("x2.mp4").failMedia("x3.jpg");
        logIn();
        grantStorage();
        home = startHome().get();
        // Only the file that downloaded is saved, whether the failing file comes first or last.
        assertFiles(save(home, "http://www.instagram.com/p/FIRSTFAILS/"), ok1);
        assertFiles(save(home, "http://www.instagram.com/p/LASTFAILS/"), ok2);
        copy("http://www.instagram.com/p/ALLFAIL/");
        fab().performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        // The latest toast reports the failure.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download failed: "));
        // ALLFAIL had no file saved, so it leaves no row and no saved post.
        assertEquals(2, list(home).getAdapter().getItemCount());
        assertEquals(2, SavedPostRepository.getInstance().getAll().size());
    }

    @Test
    public void storagePermissionRefusedShowsToastAndGrantedGoesOn() throws Exception {
        byte[] photo = bytes(500, 9);
        instagram.addUser("77", "alice").addPost("PHOTO1", "alice", "", false, photo("p.jpg", photo));
        logIn();
        copy("http://www.instagram.com/p/PHOTO1/");
        home = startHome().get();
        fab().performClick();
        // The click asked only for WRITE_EXTERNAL_STORAGE; the result is fed back by hand with the
        // same code.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(context.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());

        // The grant is made first, so the shadow's permission state agrees with the GRANTED result
        // passed in next.
        grantStorage();
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> SavedPostRepository.getInstance().getAll().size() == 1);
        assertFiles(SavedPostRepository.getInstance().getAll().get(0), photo);
    }

    private View fab() {
        return home.findViewById(R.id.fab);
    }

    private ProgressBar bar(int position) {
        return row(home, position).findViewById(R.id.pb_download);
    }

    /** Runs the main looper's due messages one at a time until the condition holds. */
    private void step(Callable<Boolean> condition) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (looper.isIdle()) Thread.sleep(10);
            else looper.runOneTask();
        }
    }

    /**
     * Checks the file count, then that each path is under HomeActivity.saveDirectory and has the
     * expected bytes, in order.
     */
    private static void assertFiles(SavedPost post, byte[]... contents) throws Exception {
        assertEquals(contents.length, post.getChildren().size());
        for (int i = 0; i < contents.length; i++) {
            String path = post.getChildren().get(i);
            assertTrue(path, path.startsWith(HomeActivity.saveDirectory));
            assertArrayEquals(contents[i], Files.readAllBytes(new File(path).toPath()));
        }
    }

    private static void assertDialog(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // android.R.id.message is the message view of an AlertDialog.
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    private static byte[] bytes(int size, int seed) {
        byte[] bytes = new byte[size];
        // Each value is cut to a byte, so seed 1 gives 1, 32, 63, 94, 125, then 156, which wraps
        // to -100.
        for (int i = 0; i < size; i++) bytes[i] = (byte) (i * 31 + seed);
        return bytes;
    }
}
