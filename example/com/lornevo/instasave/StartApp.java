/*
 * Downloads one post with the real app screens against an InstagramStandIn server, then prints and
 * renders the home and preview screens. The order matters: the HTTP proxy,
 * InstagramClient.baseUrl, the seeded users, the saved session, the storage grant and the
 * clipboard are all set before the launcher activity is built, because the app reads them as it
 * starts and when the fab is tapped. The fab click starts the download, and the polling loop
 * drives the main looper until the row has finished. Only then is the first row tapped to open the
 * preview screen.
 */
package com.lornevo.instasave;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.instasave.helper.InstagramClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import standin.InstagramStandIn;

/**
 * Starts the app under Robolectric beside the Instagram stand-in, downloads one post from a copied
 * link, prints what the home screen shows and saves it as target/home.png, then opens the saved post
 * and does the same for the preview screen as target/preview.png. Not a test: run it by
 * name, `mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // start() returns the same instance, so it can be chained. The finally block stops it even
        // when a later step throws.
        InstagramStandIn instagram = new InstagramStandIn().start();
        try {
            instagram.useAsHttpProxy();
            InstagramClient.baseUrl = instagram.apiBaseUrl();
            instagram.addUser("1", "me").setSession("1", "demo-session");
            // The post key DEMO1 is the one in the copied link "/p/DEMO1/". The photo is 4096 zero
            // bytes.
            instagram.addUser("2", "sunny.days").addPost("DEMO1", "sunny.days", "Morning at the beach #sun #sea", false,
                    InstagramStandIn.photo("beach.jpg", new byte[4096]));

            Context context = RuntimeEnvironment.getApplication();
            // commit() writes at once rather than in the background, so the values are stored
            // before the activity is built.
            context.getSharedPreferences("RatedInfo", 0).edit()
                    .putString("ds_user_id", "1").putString("sessionid", "demo-session").commit();
            // With the grant in place, the fab click goes straight to the download instead of
            // asking for the permission.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText("link", "http://www.instagram.com/p/DEMO1/"));

            // Native graphics set up their JNI classes on the first decode; do it here, not on Glide's thread.
            try (FileInputStream any = new FileInputStream("pom.xml")) {
                BitmapFactory.decodeFileDescriptor(any.getFD());
            }

            // The launcher activity comes from the manifest, so no activity class is named here.
            Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> home = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, resume and visible, so its views
            // can be found and clicked.
            Activity activity = Robolectric.buildActivity(home, launcher).setup().get();
            System.out.println("Application: " + context.getClass().getName() + ", launcher: " + home.getName());

            activity.findViewById(R.id.fab).performClick();
            long end = System.currentTimeMillis() + 20000;
            // && binds tighter than ||, so the loop goes on while the fab is disabled, or while
            // pb_download exists and is visible.
            while (!activity.findViewById(R.id.fab).isEnabled() || activity.findViewById(R.id.pb_download) != null
                    && activity.findViewById(R.id.pb_download).getVisibility() == View.VISIBLE) {
                // Breaking instead of failing still prints and saves whatever the screen shows
                // after 20 seconds.
                if (System.currentTimeMillis() > end) break;
                Thread.sleep(50);
                // Results from background threads reach the UI only as main-looper messages, so
                // each pass runs the ones that are due.
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The extra pause and idle let work posted just after the download finished run before
            // the screen is drawn.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();

            show(activity, "home");

            // Tapping the saved row opens it in the preview screen.
            ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
            // Robolectric records the started activity instead of launching it, so the preview is
            // built by hand from the recorded intent.
            Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
            show(Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened)
                    .setup().get(), "preview");
        } finally {
            instagram.stop();
        }
    }

    /** Prints what the activity's screen shows and saves it as target/NAME.png. */
    private static void show(Activity activity, String name) throws Exception {
        // The decor view covers the whole window, including the toolbar.
        View root = activity.getWindow().getDecorView();
        System.out.println("The " + name + " screen shows:");
        print(root);
        // The bitmap takes the laid-out size of the decor view. A width or height of 0 would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/" + name + ".png");
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE is skipped together with all its
     * children, and only TextViews with non-empty text are printed, buttons included.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
