package com.lornevo.instasave;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.lornevo.instasave.activity.HomeActivity;
import com.lornevo.instasave.model.SavedPost;
import com.lornevo.instasave.roomdao.SavedPostRepository;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import standin.InstagramStandIn;

public class DownloadTest extends StandInTestBase {

    @Test
    public void photoPostIsSaved() throws Exception {
        byte[] photo = new byte[25000];
        photo[7] = 7;
        instagram.addUser("77", "alice").addPost("PHOTO1", "alice", "sun #beach", false, InstagramStandIn.photo("p.jpg", photo));
        logIn();
        grantStorage();
        copy("http://www.instagram.com/p/PHOTO1/");
        final HomeActivity home = startHome().get();
        home.findViewById(R.id.fab).performClick();
        waitFor(() -> SavedPostRepository.getInstance().getAll().size() == 1);
        SavedPost post = SavedPostRepository.getInstance().getAll().get(0);
        assertEquals(1, post.getChildren().size());
        assertArrayEquals(photo, Files.readAllBytes(new File(post.getChildren().get(0)).toPath()));
        assertEquals("alice", ((TextView) row(home, 0).findViewById(R.id.tv_username)).getText().toString());
    }
}
