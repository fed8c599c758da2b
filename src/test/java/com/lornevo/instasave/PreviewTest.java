/*
 * Tests PreviewActivity, which opens from a saved row in HomeActivity. It covers paging through a
 * post's files with dot indicators, the owner avatar and bold owner name in the caption, and the
 * copy-tags and copy-caption buttons. It also covers share and repost intents, per-file delete
 * with its result back to home, the back-press interstitial, and MediaUtils.extractTags. download
 * saves posts through the real download path and creates home once per test, on first use.
 * preview() taps the top row, records the intent started for a result in opened, and builds
 * PreviewActivity from it. A test can then hand the preview's result back to home with that same
 * intent.
 */
package com.lornevo.instasave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.google.android.gms.ads.StandInAds;
import com.lornevo.instasave.activity.HomeActivity;
import com.lornevo.instasave.activity.PreviewActivity;
import com.lornevo.instasave.adapter.FragmentAdapter;
import com.lornevo.instasave.fragment.ImageFragment;
import com.lornevo.instasave.fragment.VideoFragment;
import com.lornevo.instasave.roomdao.SavedPostRepository;
import com.lornevo.instasave.util.MediaUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import standin.InstagramStandIn;

public class PreviewTest extends StandInTestBase {
    /**
     * Two hashtags, one with an inner dot, used for tag extraction and for checking the caption
     * text.
     */
    private static final String TAGGED = "sun #beach #sea.side";
    private HomeActivity home;
    /**
     * The last intent preview() captured, kept so receiveResult can match it.
     */
    private Intent opened;

    @Test
    public void savedPostPagesItsRemainingFilesWithDotsOwnerAndCaption() throws Exception {
        List<String> paths = download("P1", TAGGED, photo("a.jpg"), video("b.mp4"), photo("c.jpg"));
        // The third file is removed from disk before opening, so only two pages are expected.
        assertTrue(new File(paths.get(2)).delete());
        PreviewActivity preview = preview();
        ViewPager pager = preview.findViewById(R.id.pager);
        FragmentAdapter pages = (FragmentAdapter) pager.getAdapter();
        assertEquals(2, pages.getCount());
        assertTrue(pages.getItem(0) instanceof ImageFragment);
        assertTrue(pages.getItem(1) instanceof VideoFragment);
        assertDots(preview, 2, 0);
        pager.setCurrentItem(1);
        assertDots(preview, 2, 1);

        ImageView avatar = preview.findViewById(R.id.profile_avatar);
        // Reads the model of the image request Glide holds for the avatar view. It should be the
        // owner's profile picture URL from the server.
        assertEquals(instagram.profilePicUrl("alice"), ReflectionHelpers.getField(new DrawableImageViewTarget(avatar).getRequest(), "model"));
        Spanned caption = (Spanned) ((TextView) preview.findViewById(R.id.caption)).getText();
        // The caption shows the owner name, two spaces, then the caption text.
        assertEquals("alice  " + TAGGED, caption.toString());
        StyleSpan bold = caption.getSpans(0, caption.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        // The bold span covers only the owner name, which is 5 characters long.
        assertEquals(5, caption.getSpanEnd(bold));
    }

    @Test
    public void copyButtonsCopyTagsAndCaptionAndHideWhenEmpty() throws Exception {
        PreviewActivity preview = open("P1", TAGGED);
        preview.findViewById(R.id.btn_copy_tag).performClick();
        // Each extracted tag is followed by one space, including the last.
        assertEquals("#beach #sea.side ", clip());
        preview.findViewById(R.id.btn_copy_all).performClick();
        assertEquals(TAGGED, clip());

        preview = open("P2", "no tags here");
        // A caption with no tags hides the tag button but keeps copy-caption.
        assertEquals(View.GONE, preview.findViewById(R.id.btn_copy_tag).getVisibility());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.btn_copy_all).getVisibility());
        preview = open("P3", null);
        // A null caption hides copy-caption; the caption view then shows only the owner name.
        assertEquals(View.GONE, preview.findViewById(R.id.btn_copy_all).getVisibility());
        assertEquals("alice", ((TextView) preview.findViewById(R.id.caption)).getText().toString().trim());
    }

    @Test
    public void shareAndRepostSendTheCurrentFile() throws Exception {
        PreviewActivity preview = open("P1", TAGGED);
        List<String> paths = SavedPostRepository.getInstance().getAll().get(0).getChildren();
        preview.findViewById(R.id.btn_repost).performClick();
        // Repost sends the current photo pinned to the Instagram package.
        assertSent(preview, "image/*", paths.get(0), "com.instagram.android");
        ((ViewPager) preview.findViewById(R.id.pager)).setCurrentItem(1);
        preview.findViewById(R.id.btn_share).performClick();
        // After moving to the second page, share sends the video, with no package set.
        assertSent(preview, "video/*", paths.get(1), null);
    }

    @Test
    public void deletingEveryFileRemovesThePostFromHome() throws Exception {
        PreviewActivity preview = open("P1", TAGGED);
        List<String> paths = SavedPostRepository.getInstance().getAll().get(0).getChildren();
        ((ViewPager) preview.findViewById(R.id.pager)).setCurrentItem(1);
        preview.findViewById(R.id.btn_delete_media).performClick();
        assertFalse(new File(paths.get(1)).exists());
        // A content resolver delete is issued with the removed file's path as its first selection
        // argument.
        ShadowContentResolver.DeleteStatement row = shadowOf(preview.getContentResolver()).getDeleteStatements().get(0);
        assertEquals(paths.get(1), row.getSelectionArgs()[0]);
        // One page and one dot remain, with the dot focused.
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.pager)).getAdapter().getCount());
        assertDots(preview, 1, 0);

        preview.findViewById(R.id.btn_delete_media).performClick();
        assertFalse(new File(paths.get(0)).exists());
        // Deleting the last file finishes the preview with RESULT_OK.
        assertTrue(preview.isFinishing());
        ShadowActivity result = shadowOf(preview);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        // Feeds that result to home with the intent that opened the preview, as the framework
        // would.
        shadowOf(home).receiveResult(opened, result.getResultCode(), result.getResultIntent());
        assertEquals(0, list(home).getAdapter().getItemCount());
        assertTrue(SavedPostRepository.getInstance().getAll().isEmpty());
    }

    @Test
    public void backShowsTheInterstitialThatLoaded() throws Exception {
        StandInAds.FAILING_IDS.add("ca-app-pub-0000000000000000/0000000001");
        PreviewActivity preview = open("P1", TAGGED);
        // Lets the ad loads finish before back is pressed.
        idle();
        preview.onBackPressed();
        // The first interstitial id fails, so the one shown on back is the next id.
        assertEquals(List.of("ca-app-pub-0000000000000000/0000000002"), StandInAds.SHOWN_IDS);
    }

    @Test
    public void hashtagsAreCutAtRepeatedAndTrailingDots() {
        // Null input gives null.
        assertNull(MediaUtils.extractTags(null));
        // Null when nothing qualifies: a lone "#", and "#" followed only by dots.
        assertNull(MediaUtils.extractTags("no tags: # alone, #. #.."));
        // Two dots in a row end the tag: "#a..b" gives "#a".
        assertEquals("#sun.set #a ", MediaUtils.extractTags("Hi #sun.set #a..b"));
        // A trailing dot is dropped, while inner single dots are kept.
        assertEquals("#sun #b.c.d ", MediaUtils.extractTags("#sun. #b.c.d"));
        // A 31-character tag body is cut to 30.
        assertEquals("#" + "x".repeat(30) + " ", MediaUtils.extractTags("#" + "x".repeat(31)));
        // A comma ends a tag; accented letters and digits count as tag characters.
        assertEquals("#café #9 ", MediaUtils.extractTags("#café,#9"));
    }

    private List<String> download(String code, String caption, InstagramStandIn.Media... media) throws Exception {
        // The first call sets up the user, session, storage permission and home. Later calls in
        // the same test reuse home.
        if (home == null) {
            instagram.addUser("77", "alice");
            logIn();
            grantStorage();
            home = startHome().get();
        }
        instagram.addPost(code, "alice", caption, false, media);
        // Returns the stored file paths of the newly saved post, in the order they were saved.
        return save(home, "http://www.instagram.com/p/" + code + "/").getChildren();
    }

    /**
     * Each opened post has two files: a photo, then a video, both named after the code.
     */
    private PreviewActivity open(String code, String caption) throws Exception {
        download(code, caption, photo(code + ".jpg"), video(code + ".mp4"));
        return preview();
    }

    /** Taps the newest saved row and starts what it asked for. */
    private PreviewActivity preview() {
        row(home, 0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // The row starts the preview with request code 12.
        assertEquals(12, started.requestCode);
        opened = started.intent;
        return Robolectric.buildActivity(PreviewActivity.class, opened).setup().get();
    }

    private static InstagramStandIn.Media photo(String name) {
        // Two-byte bodies are enough, since these tests only check paths, types and page counts.
        return InstagramStandIn.photo(name, new byte[]{1, 2});
    }

    private static InstagramStandIn.Media video(String name) {
        return InstagramStandIn.video(name, new byte[]{3, 4});
    }

    private String clip() {
        // Text of the first item of the current primary clip.
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static void assertDots(Activity preview, int count, int current) {
        LinearLayout dots = preview.findViewById(R.id.indicator_layout);
        assertEquals(count, dots.getChildCount());
        for (int i = 0; i < count; i++) {
            // Reads the drawable resource each dot was created from. Only the dot at current
            // should use the focused drawable.
            int drawn = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
            assertEquals(i == current ? R.drawable.ic_page_indicator_focused : R.drawable.ic_page_indicator, drawn);
        }
    }

    /**
     * Expects a chooser wrapping an ACTION_SEND intent, with the MIME type, a file URI for path,
     * and the target package, or null for none.
     */
    private static void assertSent(Activity preview, String type, String path, String pkg) {
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(pkg, send.getPackage());
    }
}
