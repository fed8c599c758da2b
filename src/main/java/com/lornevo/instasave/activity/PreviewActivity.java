/*
 * Shows the saved media of one post in a swipeable pager, with one dot per page and the owner's
 * avatar, name and caption. onCreate reads a post id from the launching intent and loads the post
 * and its file paths from SavedPostRepository. It builds an image or video fragment for each path,
 * then wires up the buttons. setupListeners must follow loadPost because it attaches to the pager
 * that loadPost finds. mediaPaths, fragments and the dots stay index-aligned with currentIndex,
 * which the page listener sets and which share, repost and delete read. An interstitial ad, if one
 * has loaded, is shown when the screen is left by back press or by deleting its only page.
 */
package com.lornevo.instasave.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.InterstitialAd;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.lornevo.instasave.R;
import com.lornevo.instasave.adapter.FragmentAdapter;
import com.lornevo.instasave.ads.InterstitialAdManager;
import com.lornevo.instasave.fragment.ImageFragment;
import com.lornevo.instasave.fragment.VideoFragment;
import com.lornevo.instasave.listener.InterstitialAdListener;
import com.lornevo.instasave.model.SavedPost;
import com.lornevo.instasave.roomdao.SavedPostRepository;
import com.lornevo.instasave.util.MediaUtils;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PreviewActivity extends AppCompatActivity implements InterstitialAdListener {

    /**
     * Null when the intent has no post id or the repository finds no post; setupPostInfo then does
     * nothing.
     */
    private SavedPost post;
    /**
     * One entry per path in mediaPaths, in the same order; the entry is null for a path that ends
     * in neither .jpg nor .mp4.
     */
    private List<Fragment> fragments;
    private String postId;
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private FragmentAdapter adapter;
    /**
     * Index of the visible page, shared by share, repost, delete and the highlighted dot; it
     * starts at 0, the page loadPost selects.
     */
    private int currentIndex;
    private List<String> mediaPaths;
    /**
     * Null until the ad manager delivers an ad through onInterstitialAdLoaded.
     */
    private InterstitialAd interstitialAd;

    private void loadAds() {
        // The manager hands its ad back through onInterstitialAdLoaded; the manager instance itself is
        // not kept.
        new InterstitialAdManager("ca-app-pub-0000000000000000/0000000001", "ca-app-pub-0000000000000000/0000000002", "ca-app-pub-0000000000000000/0000000003", this);
    }

    /**
     * Sends the current file to Instagram through a chooser, with the MIME type taken from the
     * suffix; a path ending in neither .jpg nor .mp4 gets no type. Does nothing when the paths are
     * missing or currentIndex is past their end.
     */
    private void shareToInstagram() {
        if (mediaPaths == null || mediaPaths.size() <= currentIndex) {
            return;
        }
        String downloadedFile = mediaPaths.get(currentIndex);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        if (downloadedFile.endsWith(".jpg")) {
            shareIntent.setType("image/*");
        } else if (downloadedFile.endsWith(".mp4")) {
            shareIntent.setType("video/*");
        }

        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(downloadedFile)));
        shareIntent.setPackage("com.instagram.android");
        startActivity(Intent.createChooser(shareIntent, "Share"));
    }


    /**
     * Rebuilds every dot from scratch, so it keeps up when the number of fragments changes, and
     * then marks the current one.
     */
    private void updateIndicators() {
        buildIndicators();
        highlightSelectedIndicator();
    }

    private void highlightSelectedIndicator() {
        ImageView imageView = (ImageView) indicatorLayout.getChildAt(currentIndex);
        // The focused dot gets 1.5 dp of padding against 2 dp for the others, which leaves more of
        // its 8 dp box for the drawable; at density 3 that is 4 px instead of 6 px. getChildAt
        // gives null for an index past the last dot, and the check skips that case.
        int padding = (int) (MediaUtils.getDensity(this) * 1.5);
        if (imageView != null) {
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_page_indicator_focused));
        }

    }

    private void buildIndicators() {
        indicatorLayout.removeAllViews();
        for (int i = 0; i < fragments.size(); i++) {
            ImageView imageView = new ImageView(this);
            int padding = (int) (MediaUtils.getDensity(this) * 2);
            imageView.setPadding(padding, padding, padding, padding);
            // Each dot is an 8 dp square, which is 24 px at density 3.
            int size = (int) (MediaUtils.getDensity(this) * 8);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_page_indicator));
            indicatorLayout.addView(imageView);
        }

    }

    /**
     * Same as shareToInstagram except it sets no target package, so any app that accepts the type
     * can be picked.
     */
    private void shareMedia() {
        if (mediaPaths == null || mediaPaths.size() <= currentIndex) {
            return;
        }
        String downloadedFile = mediaPaths.get(currentIndex);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        if (downloadedFile.endsWith(".jpg")) {
            shareIntent.setType("image/*");
        } else if (downloadedFile.endsWith(".mp4")) {
            shareIntent.setType("video/*");
        }

        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(downloadedFile)));
        startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) interstitialAd.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The ad is shown after the default back handling has begun finishing this activity.
        showInterstitialAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_STATUS_BAR)
                .init();
        setContentView(R.layout.activity_preview);

        // Ad loading starts first; loadPost must run before the next two calls because they read
        // post and viewPager.
        loadAds();

        loadPost();
        setupPostInfo();
        setupListeners();

    }

    @Override
    protected void onResume() {
        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_STATUS_BAR)
                .init();
        super.onResume();
    }

    private void setupListeners() {
        ImageButton btnDeleteMedia = findViewById(R.id.btn_delete_media);
        ImageButton btnRepost = findViewById(R.id.btn_repost);
        ImageButton btnShare = findViewById(R.id.btn_share);
        btnDeleteMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCurrentMedia();
                MobclickAgent.onEvent(PreviewActivity.this, "media_detail_delete");
            }
        });
        btnRepost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToInstagram();
                MobclickAgent.onEvent(PreviewActivity.this, "media_detail_repost");
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareMedia();
                MobclickAgent.onEvent(PreviewActivity.this, "media_detail_share");
            }
        });

        // viewPager stays null when loadPost returned early, and then no page listener is
        // attached.
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps currentIndex in step with swipes so that share and delete act on the
                    // visible file.
                    currentIndex = position;
                    updateIndicators();
                    MobclickAgent.onEvent(PreviewActivity.this, "media_page_switch");
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    private void setupPostInfo() {
        if (post == null) {
            return;
        }
        CircleImageView profileAvatar = findViewById(R.id.profile_avatar);
        TextView caption = findViewById(R.id.caption);
        Button btnCopyTag = findViewById(R.id.btn_copy_tag);
        Button btnCopyAll = findViewById(R.id.btn_copy_all);

        String ownerName = post.getUsername();
        String profile = post.getThumbnailUrl();
        final String captionStr = post.getCaption();
        final String hashtags = MediaUtils.extractTags(captionStr);

        Glide.with(this).load(profile).into(profileAvatar);

        // The owner name is a bold prefix: owner "abc" with caption "hi" gives "abc  hi", with
        // characters 0 to 3 in bold. A null caption leaves the name followed by two spaces.
        SpannableString nameAndCaption = new SpannableString(ownerName + "  " + (captionStr == null ? "" : captionStr));
        nameAndCaption.setSpan(new StyleSpan(Typeface.BOLD), 0, ownerName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        caption.setText(nameAndCaption);

        // Each copy button is shown only when it has non-empty text to copy.
        if (captionStr != null && captionStr.length() > 0) {
            btnCopyAll.setVisibility(View.VISIBLE);
        } else {
            btnCopyAll.setVisibility(View.GONE);
        }
        if (hashtags != null && hashtags.length() > 0) {
            btnCopyTag.setVisibility(View.VISIBLE);
        } else {
            btnCopyTag.setVisibility(View.GONE);
        }

        btnCopyTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Both handlers copy the strings captured at setup, not a fresh read of the post.
                ClipData clip = ClipData.newPlainText("Label", hashtags);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(PreviewActivity.this, getResources().getString(R.string.copy_tag_notification), Toast.LENGTH_SHORT).show();
                MobclickAgent.onEvent(PreviewActivity.this, "media_copy_tag");
            }
        });
        btnCopyAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", captionStr);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(PreviewActivity.this, getResources().getString(R.string.copy_text_notification), Toast.LENGTH_SHORT).show();
                MobclickAgent.onEvent(PreviewActivity.this, "media_copy_all");
            }
        });
    }

    private void loadPost() {
        postId = getIntent().getStringExtra("media_post_id");
        if (postId == null) {
            return;
        }

        post = SavedPostRepository.getInstance().findByKey(postId);
        mediaPaths = SavedPostRepository.getInstance().getExistingPaths(postId);
        // Pages are built only when both the post and its paths were found; otherwise viewPager,
        // fragments and the dots stay unset.
        if (post == null || mediaPaths == null) {
            return;
        }

        viewPager = findViewById(R.id.pager);
        indicatorLayout = findViewById(R.id.indicator_layout);
        fragments = new ArrayList<>();

        if (mediaPaths == null) return;
        for (int i = 0; i < mediaPaths.size(); i++) {
            String path = mediaPaths.get(i);

            Fragment fragment = null;
            // Every path adds one list entry even when its suffix matches neither branch, so
            // fragment positions match path positions.
            if (path.endsWith(".jpg")) {
                fragment = new ImageFragment();
            } else if (path.endsWith(".mp4")) {
                fragment = new VideoFragment();
            }

            Bundle bundle = new Bundle();
            bundle.putString("media_path", path);

            if (fragment != null) fragment.setArguments(bundle);

            fragments.add(fragment);
        }
        adapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // Dots are drawn only once the fragment list is complete, since there is one dot per
        // fragment.
        updateIndicators();

    }

    /**
     * Removes the visible file from disk and from the system media index, then drops its page, or
     * closes the screen when it was the only page.
     */
    private void deleteCurrentMedia() {
        if (mediaPaths == null || mediaPaths.size() <= currentIndex) {
            return;
        }
        String filePath = mediaPaths.get(currentIndex);
        // delete the file, then its media store entry
        File file = new File(filePath);
        // The media store row (in the video table for an .mp4) is removed only after the file was
        // deleted; a file still on disk after a failed delete keeps its page. Resolver errors are
        // logged and not rethrown.
        if (file.delete()) {
            try {
                this.getContentResolver().delete(filePath.endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{file.getAbsolutePath()});
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (file.exists()) {
            return;
        }

        //if not empty
        if (mediaPaths.size() - 1 > 0 && fragments.size() - 1 > 0) {
            mediaPaths.remove(currentIndex);
            fragments.remove(currentIndex);

            adapter.notifyDataSetChanged();
            updateIndicators();

        } else {
            //cleared all, back to previous list.
            Intent intent = new Intent();
            // The caller gets the post id back with RESULT_OK, which tells it this post no longer
            // has any media on screen.
            intent.putExtra("media_post_id", postId);
            setResult(RESULT_OK, intent);
            PreviewActivity.this.finish();
            showInterstitialAd();
        }

    }

    @Override
    public void onInterstitialAdLoaded(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }
}
