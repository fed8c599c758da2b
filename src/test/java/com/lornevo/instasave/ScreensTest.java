/*
 * Starts each activity with the least state it reads and checks that its main view is present.
 * Home, login and help need nothing extra. PreviewActivity needs a saved post, named by
 * media_post_id, whose files exist on disk; two such files give two pages. MediaActivity gets its
 * files and post from the static fields HomeActivity.mediaList and HomeActivity.currentPost, so
 * those are assigned before it is built.
 */
package com.lornevo.instasave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.lornevo.instasave.activity.HelpActivity;
import com.lornevo.instasave.activity.HomeActivity;
import com.lornevo.instasave.activity.LoginActivity;
import com.lornevo.instasave.activity.MediaActivity;
import com.lornevo.instasave.activity.PreviewActivity;
import com.lornevo.instasave.model.PostEntry;
import com.lornevo.instasave.model.SavedPost;
import com.lornevo.instasave.roomdao.SavedPostRepository;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each screen of the manifest opens with what it needs. */
public class ScreensTest extends StandInTestBase {

    @Test
    public void everyScreenOpens() throws Exception {
        assertNotNull(list(startHome().get()).getAdapter());
        assertNotNull(Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.web_login));
        assertNotNull(Robolectric.buildActivity(HelpActivity.class).setup().get());

        List<String> paths = new ArrayList<>();
        // Real files are written, since the preview's page count depends on files that exist.
        for (String name : new String[]{"a.jpg", "b.mp4"}) {
            File file = new File(context.getFilesDir(), name);
            Files.write(file.toPath(), new byte[]{1, 2, 3});
            paths.add(file.getPath());
        }
        SavedPost post = new SavedPost();
        post.setKey("99");
        post.setUsername("bob");
        post.setCaption("hello");
        post.setChildren(paths);
        SavedPostRepository.getInstance().insert(post);
        Intent intent = new Intent(context, PreviewActivity.class).putExtra("media_post_id", "99");
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        assertEquals(2, ((ViewPager) preview.findViewById(R.id.pager)).getAdapter().getCount());

        // Static fields read by MediaActivity must be set before it is built.
        HomeActivity.mediaList = new ArrayList<>(paths);
        PostEntry entry = new PostEntry();
        entry.setUsername("bob");
        entry.setCaption("hello #tag");
        HomeActivity.currentPost = entry;
        MediaActivity media = Robolectric.buildActivity(MediaActivity.class).setup().get();
        assertEquals(2, ((ViewPager) media.findViewById(R.id.vp_media)).getAdapter().getCount());
    }
}
