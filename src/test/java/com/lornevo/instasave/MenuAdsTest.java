/*
 * Drives HomeActivity's navigation drawer, toolbar menu, Clear dialog, rating prompt and ad
 * placement under Robolectric, with the InstagramStandIn server from StandInTestBase answering
 * network calls. The drawer and toolbar helpers select a menu item and return the next intent the
 * activity started, or null. Tests then check that intent, the latest toast or the latest dialog.
 * install registers activities with the shadow package manager, so a test can reach each branch
 * that depends on which apps resolve an intent. Timed behaviour, such as the drawer's closing
 * slide and the half-second native ad, is advanced by idling the main looper for set durations.
 */
package com.lornevo.instasave;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.StandInAds;
import com.google.android.material.navigation.NavigationView;
import com.lornevo.instasave.activity.HelpActivity;
import com.lornevo.instasave.activity.HomeActivity;
import com.lornevo.instasave.model.SavedPost;
import com.lornevo.instasave.roomdao.SavedPostRepository;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.InstagramStandIn;

public class MenuAdsTest extends StandInTestBase {
    /**
     * Tests append one digit to this prefix to name each ad unit id, so expected request orders
     * read as AD + "1", AD + "4" and so on.
     */
    private static final String AD = "ca-app-pub-0000000000000000/000000000";
    /**
     * The package name is appended to form the store web page URL. Tests expect it in the browser
     * fallback and at the end of the share text.
     */
    private static final String PLAY = "https://play.google.com/store/apps/details?id=";
    /**
     * Assigned by each test from startHome. drawer, toolbar, text and download all read it, so a
     * test must set it before calling any of them.
     */
    private HomeActivity home;

    /** Picks a drawer item with the drawer open; checks the drawer closed; returns the started intent. */
    private Intent drawer(int id) {
        DrawerLayout layout = home.findViewById(R.id.drawer_layout);
        // false skips the opening animation, so the drawer is fully open before the item is
        // picked.
        layout.openDrawer(GravityCompat.START, false);
        home.<NavigationView>findViewById(R.id.nav_view).getMenu().performIdentifierAction(id, 0);
        // Gives the closing slide time to run; without it the drawer would still count as open.
        after(1000);
        layout.computeScroll(); // nothing is drawn here: run the closing slide to its end
        idle();
        assertFalse(layout.isDrawerOpen(GravityCompat.START));
        // Returns null when the item started nothing, as with Clear or with a rating attempt that
        // finds no app.
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Calls onOptionsItemSelected directly with the inflated toolbar item, so no overflow popup is
     * involved, then returns the next started intent or null.
     */
    private Intent toolbar(int id) {
        Menu menu = home.<Toolbar>findViewById(R.id.home_activity_toolbar).getMenu();
        home.onOptionsItemSelected(menu.findItem(id));
        return shadowOf(home).getNextStartedActivity();
    }

    /** An app with one activity that answers the filter (scheme may be null). */
    private ComponentName install(String pkg, String action, String category, String scheme) throws Exception {
        // The activity class name is pkg + ".Main". The component is returned so tests can compare
        // it with the component of a launched intent.
        ComponentName app = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        // Launcher filters pass null, so no data scheme restricts them. View filters pass "https"
        // or "market" to match only those URIs.
        if (scheme != null) filter.addDataScheme(scheme);
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        pm.addActivityIfNotPresent(app);
        pm.addIntentFilterForActivity(app, filter);
        return app;
    }

    /**
     * idleFor moves the looper clock forward by millis and runs tasks as they fall due. idle()
     * then runs anything posted at the new time.
     */
    private void after(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    /**
     * Reads the text through a freshly bound row from row(), so it matches what the adapter would
     * show even if the RecyclerView has not laid itself out.
     */
    private String text(int position, int view) {
        return ((TextView) row(home, position).findViewById(view)).getText().toString();
    }

    private void download(String code) throws Exception {
        // One 3000-byte photo named after the code, saved through the clipboard and download
        // button. save blocks until the repository holds one more post.
        instagram.addPost(code, "alice", "", false, InstagramStandIn.photo(code + ".jpg", new byte[3000]));
        save(home, "http://www.instagram.com/p/" + code + "/");
    }

    private static void saveBob() {
        // Inserted straight into the repository with only a key and a username, so no download or
        // server call is involved.
        SavedPost post = new SavedPost();
        post.setKey("1");
        post.setUsername("bob");
        SavedPostRepository.getInstance().insert(post);
    }

    /**
     * User, stored session and storage permission are all set before startHome, so HomeActivity
     * finds them when it starts.
     */
    private void startLoggedIn() {
        instagram.addUser("77", "alice");
        logIn();
        grantStorage();
        home = startHome().get();
    }

    @Test
    public void clearAsksThenEmptiesDatabaseListAndLogin() {
        saveBob();
        logIn();
        home = startHome().get();
        // Clear starts no activity; it only opens a confirmation dialog.
        assertNull(drawer(R.id.menu_clear));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Nothing is removed until the dialog is confirmed.
        assertEquals(1, SavedPostRepository.getInstance().getAll().size());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(SavedPostRepository.getInstance().getAll().isEmpty());
        assertEquals(0, list(home).getAdapter().getItemCount());
        assertFalse(HomeActivity.loggedIn);
        // The session id is removed from the same preferences file that logIn writes.
        assertNull(context.getSharedPreferences("RatedInfo", 0).getString("sessionid", null));
    }

    @Test
    public void clearWhileDownloadingForgetsThatDownloadAndLaterOnesStillSave() throws Exception {
        instagram.addUser("77", "alice");
        grantStorage();
        home = startHome().get();
        // logIn() is not called here; the flag is set by hand instead.
        HomeActivity.loggedIn = true; // as LoginActivity sets it, with no login check to answer
        instagram.addPost("SLOW", "alice", "", false, InstagramStandIn.photo("slow.jpg", new byte[3000]))
                .addPost("LASTFAILS", "alice", "", false, InstagramStandIn.photo("ok.jpg", new byte[3000]), InstagramStandIn.photo("x.jpg", new byte[3]))
                .failMedia("x.jpg");
        copy("http://www.instagram.com/p/SLOW/");
        home.findViewById(R.id.fab).performClick();
        synchronized (instagram) { // the stand-in sends the post's file only once Clear is confirmed
            for (int wait = 0; list(home).getAdapter().getItemCount() == 0; wait++) { // wait() lets the post's data out
                // 2000 tries of 10 ms each cap this wait at roughly 20 seconds.
                assertTrue("no answer", wait < 2000);
                instagram.wait(10);
                idle();
            }
            drawer(R.id.menu_clear);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        // Confirming Clear set the flag back to false, so it is set again for the second download.
        HomeActivity.loggedIn = true;
        copy("http://www.instagram.com/p/LASTFAILS/");
        home.findViewById(R.id.fab).performClick();
        // The single toast comes from the failing x.jpg of the second post.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        // One post with one file shows the slow post was not saved after Clear, and that the later
        // post kept only its good file.
        assertEquals(1, SavedPostRepository.getInstance().getAll().size());
        assertEquals(1, SavedPostRepository.getInstance().getAll().get(0).getChildren().size());
        assertEquals(1, list(home).getAdapter().getItemCount());
    }

    @Test
    public void rateOpensStoreAppElseBrowserElseToast() throws Exception {
        home = startHome().get();
        // With no app able to view any URI, nothing starts and the store_fail toast is shown.
        assertNull(drawer(R.id.menu_rate));
        assertEquals(home.getString(R.string.store_fail), ShadowToast.getTextOfLatestToast());
        // An https browser is now present, so the store web page opens instead.
        install("com.browser", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "https");
        assertEquals(PLAY + "com.lornevo.instasave", drawer(R.id.menu_rate).getDataString());
        // Once an app handles market: URIs, it is preferred over the browser, and the intent is
        // pinned to its package.
        install("com.android.vending", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "market");
        Intent store = drawer(R.id.menu_rate);
        assertEquals("market://details?id=com.lornevo.instasave", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void feedbackAndShareOpenChoosers() {
        home = startHome().get();
        // Feedback and Share both start a chooser; EXTRA_INTENT holds the wrapped intent. Its
        // selector carries the mailto: data, while the wrapped intent holds the addresses.
        Intent mail = drawer(R.id.menu_feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getSelector().getDataString());
        assertArrayEquals(new String[]{"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Intent share = drawer(R.id.menu_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text ends with a newline followed by the store web page of this app.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + PLAY + "com.lornevo.instasave"));
    }

    @Test
    public void otherAppsLaunchWhenInstalledElseStorePage() throws Exception {
        home = startHome().get();
        ComponentName followers = install("com.lornevo.followers.tracker", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
        // The followers app is installed, so its launcher activity starts directly.
        assertEquals(followers, drawer(R.id.menu_followers).getComponent());
        install("com.android.vending", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "market");
        // The other app is not installed, so its store page opens through the market-capable app
        // installed just above.
        assertEquals("market://details?id=com.lornevo.storysave", drawer(R.id.menu_other_app).getDataString());
        assertEquals(HelpActivity.class.getName(), drawer(R.id.menu_help).getComponent().getClassName());
    }

    @Test
    public void toolbarChecksInstagramElseToast() throws Exception {
        home = startHome().get();
        // With no Instagram app installed, nothing starts and a toast is shown.
        assertNull(toolbar(R.id.home_menu_check_instagram));
        assertEquals(home.getString(R.string.instagram_not_installed), ShadowToast.getTextOfLatestToast());
        ComponentName instagramApp = install("com.instagram.android", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
        assertEquals(instagramApp, toolbar(R.id.home_menu_check_instagram).getComponent());
    }

    @Test
    public void toolbarHelpOpensHelpThenHides() {
        home = startHome().get();
        assertEquals(HelpActivity.class.getName(), toolbar(R.id.home_menu_help).getComponent().getClassName());
        Menu menu = home.<Toolbar>findViewById(R.id.home_activity_toolbar).getMenu();
        assertTrue(menu.findItem(R.id.home_menu_help).isVisible());
        // Once help has been opened, rebuilding the menu hides the help item.
        home.invalidateOptionsMenu();
        idle();
        assertFalse(menu.findItem(R.id.home_menu_help).isVisible());
    }

    @Test
    public void ratingPromptOnThirdSixthThirteenthAndTwentyFifthStartUnlessRated() throws Exception {
        install("com.android.vending", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "market");
        // One button per expected prompt, in order: neutral, negative, neutral, positive.
        int[] buttons = {AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_POSITIVE};
        List<Integer> prompted = new ArrayList<>();
        List<String> started = new ArrayList<>();
        for (int run = 1; run <= 25; run++) {
            home = startHome().get();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // getLatestDialog can return an earlier dialog, already dismissed by its button, so
            // only a dialog still showing counts as a prompt on this start.
            if (dialog != null && dialog.isShowing()) {
                // The number of prompts so far picks the button, so the nth prompt gets the nth
                // entry.
                dialog.getButton(buttons[prompted.size()]).performClick();
                idle();
                prompted.add(run);
                Intent intent = shadowOf(home).getNextStartedActivity();
                started.add(intent == null ? null : intent.getAction());
            }
        }
        assertEquals(Arrays.asList(3, 6, 13, 25), prompted);
        // Neutral starts nothing, negative opens a chooser and positive opens the store with
        // ACTION_VIEW.
        assertEquals(Arrays.asList(null, Intent.ACTION_CHOOSER, null, Intent.ACTION_VIEW), started);
        // A fresh install rated from the drawer on its 2nd start is not asked on its 3rd.
        context.getSharedPreferences("RatedInfo", 0).edit().clear().commit();
        // First start after the reset.
        startHome();
        home = startHome().get();
        // Rated from the drawer on the second start; the store app installed at the top of the
        // test receives it.
        drawer(R.id.menu_rate);
        startHome();
        // The third start shows no prompt, so the latest dialog is not showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void nativeAdComesHalfASecondAfterStartAtTopOfEmptyList() {
        long before = SystemClock.uptimeMillis();
        home = startHome().get();
        // For example, with setup = 20 the first step idles 479 ms, so 499 ms have passed since
        // before. The second step idles 21 ms more.
        long setup = SystemClock.uptimeMillis() - before; // the clock moves while the activity is set up
        after(499 - setup);
        // One millisecond short, the list is still empty.
        assertEquals(0, list(home).getAdapter().getItemCount());
        after(setup + 1);
        // The ad's headline is "Ad: " plus the id that loaded. It sits at position 0 because the
        // list has no saved posts.
        assertEquals("Ad: " + AD + "1", text(0, R.id.tv_ad_headline));
    }

    @Test
    public void nativeAdStaysSecondAsRowsComeAndGo() throws Exception {
        saveBob();
        startLoggedIn();
        after(500);
        // With one saved post, the ad sits at position 1, after it.
        assertEquals("Ad: " + AD + "1", text(1, R.id.tv_ad_headline));
        download("NEW");
        assertEquals("alice", text(0, R.id.tv_username));
        // The new post takes the top row, and the ad stays at position 1 rather than moving down.
        assertEquals("Ad: " + AD + "1", text(1, R.id.tv_ad_headline));
        row(home, 0).performClick(); // PreviewActivity answers a delete with the post's id
        Intent preview = shadowOf(home).getNextStartedActivity();
        // The reply carries the same media_post_id that the launch intent held, which makes home
        // delete that post.
        shadowOf(home).receiveResult(preview, HomeActivity.RESULT_OK,
                new Intent().putExtra("media_post_id", preview.getStringExtra("media_post_id")));
        // After the delete, the older post is back at the top and the ad is still second.
        assertEquals("bob", text(0, R.id.tv_username));
        assertEquals("Ad: " + AD + "1", text(1, R.id.tv_ad_headline));
    }

    @Test
    public void nativeAdTriesItsIdsInOrderUntilOneLoads() {
        StandInAds.FAILING_IDS.add(AD + "1");
        home = startHome().get();
        after(500);
        // AD + "4" is the interstitial's first id, as the next test shows. It is requested between
        // the native ad's failed first id and its second.
        assertEquals(Arrays.asList(AD + "1", AD + "4", AD + "2"), StandInAds.LOAD_REQUESTS);
        assertEquals("Ad: " + AD + "2", text(0, R.id.tv_ad_headline));
    }

    @Test
    public void interstitialFromItsThirdIdShowsOnceOnSecondDownload() throws Exception {
        StandInAds.FAILING_IDS.addAll(Arrays.asList(AD + "4", AD + "5"));
        startLoggedIn();
        after(500);
        // The native ad loads from its first id. The interstitial fails on 4 and 5, then loads 6.
        assertEquals(Arrays.asList(AD + "1", AD + "4", AD + "5", AD + "6"), StandInAds.LOAD_REQUESTS);
        download("A");
        // No interstitial after the first download.
        assertTrue(StandInAds.SHOWN_IDS.isEmpty());
        download("B");
        download("C");
        // Shown once, on the second download; the third download shows nothing more.
        assertEquals(Arrays.asList(AD + "6"), StandInAds.SHOWN_IDS);
    }
}
