package com.lornevo.instasave;

import static org.junit.Assert.assertNotNull;

import com.lornevo.instasave.activity.HelpActivity;
import com.lornevo.instasave.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Test
    public void homeOpens() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNotNull(home.findViewById(R.id.recycler_view));
        assertNotNull(Robolectric.buildActivity(HelpActivity.class).setup().get());
    }
}
