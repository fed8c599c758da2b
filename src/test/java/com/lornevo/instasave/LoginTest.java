package com.lornevo.instasave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import androidx.drawerlayout.widget.DrawerLayout;

import com.lornevo.instasave.activity.HomeActivity;
import com.lornevo.instasave.activity.LoginActivity;
import com.lornevo.instasave.roomdao.SavedPostRepository;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import standin.InstagramStandIn;

public class LoginTest extends StandInTestBase {

    @Test
    public void loginFromPopupStoresSessionAndDownloadsCopiedLink() throws Exception {
        instagram.addUser("77", "alice").addPost("P1", "alice", "hi", false, InstagramStandIn.photo("p.jpg", new byte[500]));
        grantStorage();
        copy("http://www.instagram.com/p/P1/");
        HomeActivity home = startHome().get();
        home.findViewById(R.id.fab).performClick();
        PopupWindow popup = shownPopup();
        popup.getContentView().findViewById(R.id.fl_login).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // The popup's login entry starts LoginActivity for a result with request code 11.
        assertEquals(11, started.requestCode);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        WebView web = login.findViewById(R.id.web_login);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals("https://www.instagram.com/accounts/login/", page);
        WebViewClient client = shadowOf(web).getWebViewClient();
        CookieManager.getInstance().setCookie(page, "sessionid=" + SESSION_ID);
        // With only sessionid set, the page load goes on, the activity stays open and nothing is
        // stored.
        assertFalse(client.shouldOverrideUrlLoading(web, page));
        assertFalse(login.isFinishing());
        assertNull(prefs().getString("sessionid", null));

        CookieManager.getInstance().setCookie(page, "ds_user_id=" + USER_ID);
        // Once ds_user_id is also set, the load is taken over and the activity finishes, storing
        // both values.
        assertTrue(client.shouldOverrideUrlLoading(web, page));
        assertTrue(login.isFinishing());
        assertEquals(SESSION_ID, prefs().getString("sessionid", null));
        assertEquals(USER_ID, prefs().getString("ds_user_id", null));
        assertEquals(SESSION_ID, HomeActivity.sessionId);
        assertEquals(USER_ID, HomeActivity.userId);

        // The result is delivered by hand because Robolectric does not return it; home then
        // downloads the copied link.
        shadowOf(home).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        waitFor(() -> SavedPostRepository.getInstance().getAll().size() == 1);
        assertEquals("alice", SavedPostRepository.getInstance().getAll().get(0).getUsername());
    }

    @Test
    public void startupCheckKeepsValidSessionAndClearsRejectedOne() throws Exception {
        logIn();
        synchronized (instagram) { // the stand-in answers only once the home screen has started
            startHome();
        }
        for (int wait = 0; shadowOf(Looper.getMainLooper()).isIdle(); wait++) { // until the answer is posted
            assertTrue("no answer", wait < 2000);
            Thread.sleep(10);
        }
        // Runs the answer that was posted, so the kept session can be checked.
        idle();
        assertEquals(SESSION_ID, prefs().getString("sessionid", null));

        instagram.setSession(USER_ID, "renewed");
        HomeActivity home = startHome().get();
        waitFor(() -> prefs().getString("sessionid", null) == null);
        // Both keys are cleared, and the fab shows the login popup again.
        assertNull(prefs().getString("ds_user_id", null));
        grantStorage();
        home.findViewById(R.id.fab).performClick();
        shownPopup();
    }

    @Test
    public void backDismissesPopupThenClosesDrawerThenMovesTaskBack() {
        grantStorage();
        HomeActivity home = startHome().get();
        home.findViewById(R.id.fab).performClick();
        PopupWindow popup = shownPopup();
        // The popup dims the window to half alpha, and dismissing it restores 1.
        assertEquals(0.5f, home.getWindow().getAttributes().alpha, 0);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The toolbar's home item opens the drawer.
        shadowOf(home).clickMenuItem(android.R.id.home);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        // The first back only dismisses the popup; the drawer stays open.
        back(home, drawer);
        assertFalse(popup.isShowing());
        assertEquals(1f, home.getWindow().getAttributes().alpha, 0);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        back(home, drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(shadowOf(home).isTaskMovedToBack());
        // The third back moves the task back instead of finishing the activity.
        back(home, drawer);
        assertTrue(shadowOf(home).isTaskMovedToBack());
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("RatedInfo", 0);
    }

    private PopupWindow shownPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    private void back(HomeActivity home, DrawerLayout drawer) {
        // onKeyDown returns true each time, so the key is handled in every state.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        settle(drawer);
    }

    /** Runs the drawer's slide, which drawing would step (Robolectric does not draw). */
    private void settle(DrawerLayout drawer) {
        // 60 frames of 16 ms give about 960 ms of slide, with computeScroll advancing the drawer
        // after each frame.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }
}
