/*
 * Full-screen pager over the file paths in HomeActivity.mediaList, with one image or video page
 * per path and a row of dots marking the current page. It opens at the position passed in the
 * intent, and currentPosition then follows page changes. A header shows the owner and caption of
 * HomeActivity.currentPost, with buttons that copy the caption or its tags. Action buttons delete,
 * repost or share the file on the current page. When HomeActivity.showAd is set, an interstitial
 * is loaded on creation and shown on back; showing it clears that shared flag.
 */
package com.lornevo.instasave.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.lornevo.instasave.R;
import com.lornevo.instasave.util.MediaUtils;
import com.lornevo.instasave.adapter.FragmentAdapter;
import com.lornevo.instasave.fragment.ImageFragment;
import com.lornevo.instasave.fragment.VideoFragment;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaActivity extends BaseActivity {
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private List<Fragment> fragments;
    private List<String> mediaPaths;
    private FragmentAdapter pagerAdapter;
    /**
     * Index of the page on screen; every action uses it to pick its path.
     */
    private int currentPosition;
    /**
     * Tag and caption are read when a copy button is clicked; they stay null when
     * HomeActivity.currentPost is null.
     */
    private String tag;
    private String caption;
    /**
     * The second interstitial is loaded only after the first reports an error; showInterstitialAd
     * tries them in that order.
     */
    private InterstitialAd interstitialAd;
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;

    private void setupPager() {
        viewPager = findViewById(R.id.vp_media);
        indicatorLayout = findViewById(R.id.media_indicator);
        fragments = new ArrayList<>();
        // Same list object as HomeActivity.mediaList, not a copy, so deletions here also remove
        // entries from that shared list.
        mediaPaths = HomeActivity.mediaList;
        Intent intent = getIntent();
        currentPosition = intent.getIntExtra("media_position", 0);
        // With no list, the pager stays empty and no dots are built; viewPager is already found,
        // so setupActions can still attach its listener.
        if (mediaPaths == null) {
            return;
        }

        for (int i = 0; i < mediaPaths.size(); i++) {
            String path = mediaPaths.get(i);
            Fragment fragment = null;
            // The page type comes from the file extension, and each fragment gets its path under
            // media_path.
            if (path.endsWith(".jpg")) {
                fragment = new ImageFragment();
            } else if (path.endsWith(".mp4")){
                fragment = new VideoFragment();
            }
            Bundle args = new Bundle();
            args.putString("media_path", path);
            fragment.setArguments(args);
            fragments.add(fragment);
        }
        pagerAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);
        // Dots are all built unselected, then the one at currentPosition is highlighted; the same
        // pair of calls follows every page or list change.
        buildIndicators();
        updateIndicators();
    }

    private void setupHeader() {
        CircleImageView header = findViewById(R.id.media_header);
        TextView title = findViewById(R.id.media_caption);
        Button copyTag = findViewById(R.id.copy_tag);
        Button copyAll = findViewById(R.id.copy_all);

        if (HomeActivity.currentPost != null) {
            String user = HomeActivity.currentPost.getUsername();
            String avatar = HomeActivity.currentPost.getProfilePicUrl();
            caption = HomeActivity.currentPost.getCaption();
            tag = MediaUtils.extractTags(caption);

            Glide.with(this).load(avatar).into(header);

            // Username and caption are joined by two spaces, and only the username is bold: for
            // user ab and caption hi, the span covers indices 0 and 1 of "ab  hi".
            SpannableString spannableUser = new SpannableString(user + "  " + (caption == null ? "" : caption));
            spannableUser.setSpan(new StyleSpan(Typeface.BOLD), 0, user.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            title.setText(spannableUser);
            // Each copy button shows only when it has non-empty text; with no current post, both
            // keep their layout visibility.
            if (caption != null && caption.length() > 0) {
                copyAll.setVisibility(View.VISIBLE);
            } else {
                copyAll.setVisibility(View.GONE);
            }
            if (tag != null && tag.length() > 0) {
                copyTag.setVisibility(View.VISIBLE);
            } else {
                copyTag.setVisibility(View.GONE);
            }
        }

        copyTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", tag);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(MediaActivity.this, getResources().getString(R.string.toast_copy_tag), Toast.LENGTH_SHORT).show();
                MobclickAgent.onEvent(MediaActivity.this, "media_copy_tag");
            }
        });

        copyAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", caption);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(MediaActivity.this, getResources().getString(R.string.toast_copy_all), Toast.LENGTH_SHORT).show();
                MobclickAgent.onEvent(MediaActivity.this, "media_copy_all");
            }
        });
    }

    private void setupActions() {
        ImageButton delete = findViewById(R.id.media_del);
        ImageButton repost = findViewById(R.id.media_post);
        ImageButton share = findViewById(R.id.media_share);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteCurrentMedia();
                MobclickAgent.onEvent(MediaActivity.this, "media_detail_delete");
            }
        });
        repost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToInstagram();
                MobclickAgent.onEvent(MediaActivity.this, "media_detail_repost");
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareMedia();
                MobclickAgent.onEvent(MediaActivity.this, "media_detail_share");
            }
        });

        // Rebuilding resets every dot to unselected before the new page's dot is highlighted;
        // without it, the previously selected dot would stay highlighted.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                buildIndicators();
                updateIndicators();
                MobclickAgent.onEvent(MediaActivity.this, "media_page_switch");
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The guard covers a null list, an empty list and a position past the end, since size <=
     * currentPosition also holds when size is 0.
     */
    private void deleteCurrentMedia() {
        if (mediaPaths == null || mediaPaths.size() <= currentPosition || mediaPaths.size() == 0) {
            return;
        }
        String targetPath = mediaPaths.get(currentPosition);
        File file = new File(targetPath);
        file.delete();
        // With more than one page, the path and fragment are dropped and the pager refreshes;
        // FragmentAdapter's POSITION_NONE makes it rebuild the pages. With one page (size 1 gives
        // 0 > 0, false), the path is removed and the screen closes through onBackPressed.
        if (mediaPaths.size() - 1 > 0 && (fragments.size() - 1) > 0) {
            mediaPaths.remove(currentPosition);
            fragments.remove(currentPosition);
            pagerAdapter.notifyDataSetChanged();
            buildIndicators();
            updateIndicators();
        } else {
            mediaPaths.remove(currentPosition);
            onBackPressed();
        }
    }

    /**
     * Sends the current file with ACTION_SEND and a MIME type from its extension, limited by
     * setPackage to a single app; shareMedia below does the same without that limit.
     */
    private void shareToInstagram() {
        if (mediaPaths == null || mediaPaths.size() <= currentPosition || mediaPaths.size() == 0) {
            return;
        }
        String targetPath = mediaPaths.get(currentPosition);
        Intent share = new Intent(Intent.ACTION_SEND);
        if (targetPath.endsWith(".jpg")) {
            share.setType("image/*");
        } else if (targetPath.endsWith(".mp4")) {
            share.setType("video/*");
        }
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(targetPath)));
        share.setPackage("com.instagram.android");
        startActivity(Intent.createChooser(share, "Share"));
    }

    private void shareMedia() {
        if (mediaPaths == null || mediaPaths.size() <= currentPosition || mediaPaths.size() == 0) {
            return;
        }
        String targetPath = mediaPaths.get(currentPosition);
        Intent share = new Intent(Intent.ACTION_SEND);
        if (targetPath.endsWith(".jpg")) {
            share.setType("image/*");
        } else if (targetPath.endsWith(".mp4")) {
            share.setType("video/*");
        }
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(targetPath)));
        startActivity(Intent.createChooser(share, "Share"));
    }

    /**
     * Adds one dot per fragment, each 8dp square with 2dp padding; at density 3 that is 24px with
     * 6px padding.
     */
    private void buildIndicators() {
        indicatorLayout.removeAllViews();
        for (int i = 0; i < fragments.size(); i++) {
            ImageView imageView = new ImageView(this);
            int padding =  (int) (2 * MediaUtils.getDensity(this));
            imageView.setPadding(padding, padding, padding, padding);
            int size =  (int) (8 * MediaUtils.getDensity(this));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            imageView.setLayoutParams(params);
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.indicator_unselected));
            indicatorLayout.addView(imageView);
        }
    }

    /**
     * The selected dot gets 1.5dp padding, so its drawable has more room than the unselected dots;
     * at density 3, 4.5 truncates to 4px. getChildAt returns null for an index outside the
     * children, and then nothing changes.
     */
    private void updateIndicators() {
        ImageView imageView = (ImageView) indicatorLayout.getChildAt(currentPosition);
        int padding = (int) (1.5 * MediaUtils.getDensity(this));
        if (imageView != null) {
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.indicator_selected));
        }
    }

    /**
     * Callbacks other than onError do nothing, so readiness is checked only later, in
     * showInterstitialAd.
     */
    private void loadInterstitialAd() {
        if (HomeActivity.showAd) {
            interstitialAd = new InterstitialAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Fall back to AdMob when the Facebook ad fails
                    loadAdMobInterstitial();
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            interstitialAd.loadAd();
        }
    }

    private void loadAdMobInterstitial() {
        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        adMobInterstitial.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
        adMobInterstitial.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The first interstitial wins if it is loaded and not invalidated. The flag is cleared only
     * after a show, so a later viewer can try again.
     */
    private void showInterstitialAd() {
        if (HomeActivity.showAd) {
            if (interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated()) {
                interstitialAd.show();
            } else if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
                adMobInterstitial.show();
            } else {
                // Nothing shown yet, keep the flag for a later attempt
                return;
            }
            HomeActivity.showAd = false;
        }
    }

    @Override
    public void onBackPressed() {
        // The activity finishes through super first, and then an interstitial is shown if one is
        // ready.
        super.onBackPressed();
        showInterstitialAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before the setup calls that look up views, and setupPager must
        // run before setupActions, which adds a listener to the viewPager that setupPager finds.
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init();
        setContentView(R.layout.activity_media);
        loadInterstitialAd();
        setupPager();
        setupHeader();
        setupActions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the status bar again on each resume, for example after returning from a share
        // chooser.
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init();
    }
}
