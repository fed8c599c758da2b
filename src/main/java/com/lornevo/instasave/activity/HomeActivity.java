/*
 * Lets the user save media from an Instagram link on the clipboard, and lists saved posts,
 * downloads in progress and a native ad in one RecyclerView. The download button checks storage
 * permission, reads the clipboard and picks a loader by the link's shape. The loader calls back
 * onMediaListLoaded, which starts a MediaDownloader for each file and inserts a PostEntry that is
 * tracked in pendingDownloads. onProgress and onDownloadFinished update that entry until the
 * callback for its last file, when it is replaced by a SavedPost and stored in the repository.
 * Login state sits in static fields that are loaded from preferences here and written by
 * LoginActivity.
 */
package com.lornevo.instasave.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.lornevo.instasave.R;
import com.lornevo.instasave.adapter.MediaAdapter;
import com.lornevo.instasave.ads.InterstitialAdManager;
import com.lornevo.instasave.ads.NativeAdLoaderManager;
import com.lornevo.instasave.helper.AppUtils;
import com.lornevo.instasave.helper.InstagramClient;
import com.lornevo.instasave.listener.DownloadCallback;
import com.lornevo.instasave.listener.InterstitialAdListener;
import com.lornevo.instasave.listener.MediaCallback;
import com.lornevo.instasave.listener.NativeAdCallback;
import com.lornevo.instasave.listener.ResponseCallback;
import com.lornevo.instasave.loader.HighlightLoader;
import com.lornevo.instasave.loader.MediaDownloader;
import com.lornevo.instasave.loader.PostLoader;
import com.lornevo.instasave.loader.StoryLoader;
import com.lornevo.instasave.model.MediaItem;
import com.lornevo.instasave.model.PostEntry;
import com.lornevo.instasave.model.SavedPost;
import com.lornevo.instasave.roomdao.SavedPostRepository;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends AppCompatActivity implements
        MediaCallback, DownloadCallback, InterstitialAdListener, NativeAdCallback {

    /**
     * Set to this activity in initViews; every other method reads it afterwards.
     */
    private Context context;
    /**
     * Set in onStop and cleared in onResume, so onResume reloads a native ad only when returning
     * from a stop, not on the first resume.
     */
    private boolean wasStopped;
    /**
     * True while an ad object sits in items; it blocks a second insert in onNativeAdLoaded and is
     * reset only by the clear-all dialog.
     */
    private boolean nativeAdShown;
    /**
     * Only ever set to true, so at most one interstitial is shown per activity instance.
     */
    private boolean interstitialAdShown;

    /**
     * Mixed rows of SavedPost, PostEntry and UnifiedNativeAd, handed to MediaAdapter in initViews;
     * changes here are followed by an adapter notify call.
     */
    private List<Object> items = new ArrayList<>();
    private MediaAdapter mediaAdapter;
    /**
     * Keyed by the id of a post's first MediaItem, which is the post id the downloader reports to
     * onProgress and onDownloadFinished.
     */
    private Map<String, PostEntry> pendingDownloads = new HashMap<>();

    private RecyclerView recyclerView;
    private FloatingActionButton downloadButton;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private InterstitialAd interstitialAd;
    private UnifiedNativeAd nativeAd;
    /**
     * Counts posts saved in this session; handleUrl offers an interstitial only once it is above
     * zero.
     */
    private int downloadCount;

    /**
     * The "RatedInfo" preferences file, holding the login cookie values and the isHelp flag.
     */
    private SharedPreferences prefs;
    private PopupWindow loginPopup;
    /**
     * Written here from preferences and by LoginActivity after a login; handleUrl gates on
     * loggedIn, which needs both ids.
     */
    public static String userId, sessionId;
    public static boolean loggedIn;

    /**
     * Read by MediaActivity, the older viewer: the files it pages through, the post they belong to
     * and whether it may show an interstitial.
     */
    public static List<String> mediaList;
    public static PostEntry currentPost;
    public static boolean showAd;

    /**
     * Built once when the class loads; each download path is this folder plus the MediaItem's file
     * name.
     */
    public static String saveDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/InstaSave/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Must run first, because checkLoginSession and the listeners read the context, prefs and
        // views it assigns.
        initViews();
        checkLoginSession();
        setupListeners();

        // Both ad loads start 500 ms after creation; their results arrive through onNativeAdLoaded
        // and onInterstitialAdLoaded.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadNativeAd();
                loadInterstitialAd();
            }
        }, 500);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        boolean isHelp = prefs.getBoolean("isHelp", false);
        // Once either help entry has been opened, the menu's first item is hidden on later menu
        // creation.
        if (isHelp) {
            MenuItem item = menu.getItem(0);
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the login popup first, then the drawer, and otherwise moves the task to the
        // background rather than finishing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loginPopup != null && loginPopup.isShowing()) {
                loginPopup.dismiss();
                return true;
            }
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawers();
            } else {
                moveTaskToBack(true);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //返回键id是Android.R.id.home
        switch (item.getItemId()) {
            case R.id.home_menu_check_instagram: {
                MobclickAgent.onEvent(context, "home_instagram_click");
                AppUtils.openInstagram(context);
                break;
            }
            case R.id.home_menu_help: {
                Intent intent = new Intent(context, HelpActivity.class);
                startActivity(intent);
                prefs.edit().putBoolean("isHelp", true).apply();
                MobclickAgent.onEvent(context, "home_help_click");
                break;
            }
            case android.R.id.home: {
                //点击返回键，家居打开菜单栏
                drawerLayout.openDrawer(Gravity.START);
                break;
            }
            default:
        }
        // Every item is reported as handled, including ids that reach the empty default branch.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 10 is the storage request made by the download button; a grant repeats that
        // button's clipboard read and link handling.
        if (requestCode == 10) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                String url = readClipboard();
                handleUrl(url);
            } else {
                Toast.makeText(this, getResources().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts an ad back after a stop if none is in the list, such as after the clear-all dialog.
        if (!nativeAdShown && wasStopped) {
            loadNativeAd();
        }
        wasStopped = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && data != null) {
            // LoginActivity returns the clipboard text under "login_clip", so the link that needed
            // a login is handled without a second tap.
            if (requestCode == 11) { //LoginActivity result
                String url = data.getStringExtra("login_clip");
                handleUrl(url);
            } else if (requestCode == 12) {
                String postId = data.getStringExtra("media_post_id");
                if (postId != null) {
                    SavedPost post = SavedPostRepository.getInstance().findByKey(postId);
                    if (post != null) {
                        SavedPostRepository.getInstance().delete(post);
                        // Removal works by equals(), because findByKey returns a separate
                        // lookup rather than the list element.
                        items.remove(post);
                        moveAdToTop();
                        mediaAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        wasStopped = true;
        // Dismissing also restores the window alpha through the popup's dismiss listener.
        if (loginPopup != null)
            loginPopup.dismiss();
    }

    private void checkLoginSession() {
        // The stored session is checked only when logged in and online; a 403 from the followers
        // request drops the login, and any other code is ignored.
        if (loggedIn && AppUtils.isNetworkAvailable(context)) {
            InstagramClient.fetchFollowers(new ResponseCallback() {
                @Override
                public void onResponseCode(int responseCode) {
                    if (responseCode == 403) {
                        clearLogin();
                    }
                }
            });
        }
    }

    private void setupListeners() {
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "home_download_click");
                // Without write permission the request's answer arrives in
                // onRequestPermissionsResult with code 10, which continues the same flow.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
                else {
                    String url = readClipboard();
                    handleUrl(url);
                }
            }
        });

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_clear: {
                        MobclickAgent.onEvent(context, "menu_clear_click");

                        // Nothing is deleted unless the positive button is pressed; the negative
                        // button only closes the dialog.
                        new AlertDialog.Builder(context)
                                .setTitle(getResources().getString(R.string.menu_clear))
                                .setMessage(getResources().getString(R.string.clear_message))
                                .setPositiveButton(getResources().getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Database, list, pending downloads and login are cleared
                                        // together. The ad also leaves the list, so nativeAdShown is
                                        // reset to let a fresh ad be inserted later.
                                        SavedPostRepository.getInstance().deleteAll();

                                        items.clear();
                                        pendingDownloads.clear();
                                        mediaAdapter.notifyDataSetChanged();

                                        nativeAdShown = false;

                                        //清除登录信息
                                        clearLogin();
                                        MobclickAgent.onEvent(context, "menu_clear_confirm");
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.dialog_no), null)
                                .show();

                        break;
                    }
                    case R.id.menu_rate: {
                        MobclickAgent.onEvent(context, "menu_rate_click");
                        //开始跳转商店评论
                        AppUtils.rateApp(context);
                        break;
                    }
                    case R.id.menu_feedback: {
                        MobclickAgent.onEvent(context, "menu_feedback_click");
                        AppUtils.sendFeedbackEmail(context);
                        break;
                    }
                    case R.id.menu_share: {
                        MobclickAgent.onEvent(context, "menu_share_click");
                        AppUtils.shareApp(context);
                        break;
                    }
                    case R.id.menu_other_app: {
                        MobclickAgent.onEvent(context, "menu_moreapp_click");
                        AppUtils.openAppOrStore(context, "com.lornevo.storysave");
                        break;
                    }
                    case R.id.menu_followers: {
                        MobclickAgent.onEvent(context, "menu_follower_click");
                        AppUtils.openAppOrStore(context, "com.lornevo.followers.tracker");
                        break;
                    }

                    case R.id.menu_help: {
                        Intent intent = new Intent(context, HelpActivity.class);
                        startActivity(intent);
                        prefs.edit().putBoolean("isHelp", true).apply();
                        break;
                    }
                    default:
                        break;
                }
                // Every menu choice closes the drawer and consumes the event.
                drawerLayout.closeDrawers();
                return true;
            }
        });
    }

    private void initViews() {
        context = this;
        // prefs and context are assigned before anything else in this method reads them.
        prefs = getSharedPreferences("RatedInfo", Context.MODE_PRIVATE);
        userId = prefs.getString("ds_user_id", null);
        sessionId = prefs.getString("sessionid", null);
        // Logged in only when both cookie values were stored.
        loggedIn = (userId != null && sessionId != null);

        // Initialize download button
        downloadButton = findViewById(R.id.fab);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setItemIconTintList(null);
        drawerLayout = findViewById(R.id.drawer_layout);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        // Turning off change animations keeps the frequent progress updates from cross-fading
        // rows.
        if (recyclerView.getItemAnimator() != null) {
            SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
            itemAnimator.setSupportsChangeAnimations(false);
        }


        // The list starts with the saved posts in the order the repository returns them.
        items.addAll(SavedPostRepository.getInstance().getAll());
        mediaAdapter = new MediaAdapter(context, items);
        recyclerView.setAdapter(mediaAdapter);

        Toolbar toolbar = findViewById(R.id.home_activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);  //设置返回键可用
            //导航栏的返回图片设置
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_24dp);

        }
        // Rating check
        AppUtils.trackRunAndPromptRating(context);
    }

    /**
     * Checks run in order: login, empty clipboard, link host, network, duplicate pending link;
     * only then is a loader started.
     */
    private void handleUrl(String url) {
        //未登陆，显示未登录提示
        if (!loggedIn) {
            showLoginPopup();
            return;
        }
        //链接为空时
        if (url == null) {
            AppUtils.showHelpDialog(context);
            return;
        }
        // Any text containing "instagram.com" counts as a link.
        if (url.contains("instagram.com")) {
            //网络可用且已经登录
            if (AppUtils.isNetworkAvailable(context)) {
                //待下载链接集合
                List<String> pendingDownloadUrls = new ArrayList<>();
                /**
                 * Collects URL of an item that is currently being downloaded
                 */
                for (PostEntry entry : pendingDownloads.values()) {
                    pendingDownloadUrls.add(entry.getSourceUrl());
                }
                //不存在待下载列表
                if (!pendingDownloadUrls.contains(url)) {
                    // A path such as "/stories/name/123/" skips the first test, since "/s/" needs
                    // a single s between two slashes, and goes to StoryLoader; everything else
                    // falls to PostLoader.
                    if (url.contains("/s/")) {
                        HighlightLoader highlightLoader = new HighlightLoader(url, this);
                        highlightLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else if (url.contains("/stories/")) {
                        StoryLoader storyLoader = new StoryLoader(url, this);
                        storyLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        PostLoader postLoader = new PostLoader(url, this);
                        postLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                    // Disable download fab
                    disableDownloadButton();

                    // 看广告
                    if (downloadCount > 0 && !interstitialAdShown) {
                        showInterstitialAd();
                    }
                }
            } else {
                // Notify user that no network connection is found
                AppUtils.showNetworkError(context);
            }
        } else {
            // Text that is not an Instagram link is sent to analytics and shown in a message
            // dialog.
            Map<String, String> params = new HashMap<>();
            params.put("other", url);
            MobclickAgent.onEvent(context, "media_url_other", params);

            AppUtils.showMessageDialog(context, url);
        }
    }

    private void enableDownloadButton() {
        // The enabled state is listed first in the tint list, so it takes primaryColor.
        downloadButton.setEnabled(true);
        // 设置不同状态背景颜色
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled},
                new int[]{android.R.attr.state_pressed}
        };

        int[] colors = new int[]{
                getResources().getColor(R.color.primaryColor),
                getResources().getColor(R.color.primaryDarkColor)
        };
        downloadButton.setBackgroundTintList(new ColorStateList(states, colors));
    }

    private void disableDownloadButton() {
        //禁止＋状态
        downloadButton.setEnabled(false);
        //背景为灰色
        downloadButton.setBackgroundTintList(getResources().getColorStateList(R.color.bg_gray_disabled));
    }

    @Override
    public void onMediaListLoaded(List<MediaItem> items, String sourceUrl) {
        // items.get(0) is the post's key, so an empty list (such as an expired story) is reported
        // like a link that failed.
        if (items.isEmpty()) {
            onError(sourceUrl);
            return;
        }
        // The button is enabled again as soon as a post is found, so another link can be queued
        // while this one downloads.
        enableDownloadButton();
        // Stores file system paths of each media that needs to be downloaded
        List<String> filePaths = new ArrayList<>();

        // Remove previously finished entries
        SavedPost savedPost = SavedPostRepository.getInstance().findByKey(items.get(0).getId());
        // The old row leaves only the list here; the repository is written again when the new
        // download completes.
        if (savedPost != null) {
            this.items.remove(savedPost);
        }
        // 构建PostEntry完成初始化，并且添加本地path，然后执行异步任务完成文件下载
        for (int i = 0; i < items.size(); i++) {
            // The file at filePaths index i is the one whose MediaDownloader gets index i, and
            // onDownloadFinished looks it up by that index.
            filePaths.add(HomeActivity.saveDirectory + items.get(i).getFileName());
            new MediaDownloader(items.get(i), i, this).execute();
        }

        // Add new entry to the top of entries list
        PostEntry postEntry = new PostEntry();
        MediaItem mediaItem = items.get(0);
        // Status 1 is set before any progress; onProgress changes it to 2.
        postEntry.setStatus(1);
        postEntry.setPostId(mediaItem.getId());
        postEntry.setUsername(mediaItem.getUsername());
        postEntry.setProfilePicUrl(mediaItem.getProfilePicUrl());
        postEntry.setCaption(mediaItem.getCaption());
        postEntry.setSourceUrl(mediaItem.getSourceUrl());
        postEntry.setFilePaths(filePaths);
        postEntry.setMediaCount(items.size());

        // New entries go after the downloads already pending; with two pending and [P1, P2, ad,
        // S1], the new entry lands at index 2. The min keeps the index within the list size.
        this.items.add(Math.min(this.items.size(), pendingDownloads.size()), postEntry);
        recyclerView.smoothScrollToPosition(0);

        // Save entry to original dictionary
        pendingDownloads.put(mediaItem.getId(), postEntry);

        mediaAdapter.notifyDataSetChanged();
    }

    @Override
    public void onProgress(String postId, int progress, int max) {
        //下载单个item进行中，找出pendingDownloads的item
        PostEntry entry = pendingDownloads.get(postId);
        //找到下载中item的postion
        int index = items.indexOf(entry);
        if (index != -1) {
            //下载进度设置
            PostEntry postEntry = (PostEntry) items.get(index);
            postEntry.setProgress(progress);
            postEntry.setMaxProgress(max);
            // Status 2 marks the row as downloading with progress out of max.
            postEntry.setStatus(2);
        }
        mediaAdapter.notifyItemChanged(index);
    }

    @Override
    public void onDownloadFinished(String postId, int index, boolean success) {
        //当前url的PostEntry
        PostEntry entry = pendingDownloads.get(postId);
        //在item中的position
        int entryIndex = items.indexOf(entry);

        // Callbacks for posts no longer pending, such as after the clear-all dialog, are ignored.
        if (entry != null && entryIndex != -1) {
            PostEntry listEntry = (PostEntry) items.get(entryIndex);

            if (success) {
                // Scan media file for gallery apps
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(entry.getFilePaths().get(index)))));
                // Check whether this is the last one
                if (index == entry.getFilePaths().size() - 1) {
                    //下载保存到本地的内容存入数据库
                    SavedPost savedPost = new SavedPost();
                    savedPost.setUsername(listEntry.getUsername());
                    savedPost.setKey(listEntry.getPostId());
                    savedPost.setThumbnailUrl(listEntry.getProfilePicUrl());
                    savedPost.setCaption(listEntry.getCaption());
                    savedPost.setMediaUrl(listEntry.getSourceUrl());
                    savedPost.setTimestamp(System.currentTimeMillis());
                    if (listEntry.getFailedPaths().size() == 0) {
                        savedPost.setChildren(listEntry.getFilePaths());
                    } else {
                        List<String> children = listEntry.getFilePaths();
                        children.removeAll(listEntry.getFailedPaths());
                        savedPost.setChildren(children);
                    }

                    // 清楚pendingDownloads中的item，index根据items的大小移动，最大为pendingDownloads的大小
                    pendingDownloads.remove(postId);
                    items.remove(entryIndex);
                    items.add(Math.min(pendingDownloads.size(), items.size()), savedPost);
                    moveAdToTop();
                    mediaAdapter.notifyDataSetChanged();
                    // 存储到数据
                    SavedPostRepository.getInstance().insert(savedPost);
                    //累加下载次数
                    downloadCount++;

                    MobclickAgent.onEvent(context, "home_download_success");
                }
            } else {
                // A failed file's partial copy is deleted and its MediaStore image row removed by
                // path; errors from the resolver are only logged.
                File file = new File(entry.getFilePaths().get(index));
                if (file.exists() && file.delete()) {
                    try {
                        getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Images.Media.DATA + "=?", new String[]{file.getAbsolutePath()});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                List<String> failed = listEntry.getFailedPaths();
                failed.add(entry.getFilePaths().get(index));
                listEntry.setFailedPaths(failed);

                // Check whether this is the last one
                if (index == entry.getFilePaths().size() - 1) {
                    List<String> children = listEntry.getFilePaths();
                    children.removeAll(listEntry.getFailedPaths());
                    if (children.size() > 0) {
                        SavedPost savedPost = new SavedPost();
                        savedPost.setUsername(listEntry.getUsername());
                        savedPost.setKey(listEntry.getPostId());
                        savedPost.setThumbnailUrl(listEntry.getProfilePicUrl());
                        savedPost.setCaption(listEntry.getCaption());
                        savedPost.setMediaUrl(listEntry.getSourceUrl());
                        savedPost.setTimestamp(System.currentTimeMillis());
                        savedPost.setChildren(children);

                        // Remove from pending entries and add to the list as newly saved entry
                        pendingDownloads.remove(postId);
                        items.remove(entryIndex);
                        items.add(Math.min(pendingDownloads.size(), items.size()), savedPost);

                        moveAdToTop();
                        mediaAdapter.notifyDataSetChanged();

                        // Add to the database
                        SavedPostRepository.getInstance().insert(savedPost);
                        downloadCount++;
                    } else {
                        // Remove and notify data change
                        pendingDownloads.remove(postId);
                        items.remove(entryIndex);

                        moveAdToTop();
                        mediaAdapter.notifyDataSetChanged();
                    }
                }

                // Notify user that download has failed
                Toast.makeText(context,
                        "Download failed: " + file.getName(), Toast.LENGTH_SHORT).show();

                MobclickAgent.onEvent(context, "home_download_failed");
            }
        }
    }


    private void showInterstitialAd() {
        // If the ad has not loaded, nothing happens and interstitialAdShown stays false, so the
        // next download tries again.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAdShown = true;
        }
    }

    private void loadInterstitialAd() {
        // The loaded ad arrives later through onInterstitialAdLoaded.
        new InterstitialAdManager("ca-app-pub-0000000000000000/0000000004",
                "ca-app-pub-0000000000000000/0000000005",
                "ca-app-pub-0000000000000000/0000000006", this);
    }


    private void loadNativeAd() {
        // The loaded ad arrives later through onNativeAdLoaded.
        new NativeAdLoaderManager("ca-app-pub-0000000000000000/0000000001",
                "ca-app-pub-0000000000000000/0000000002",
                "ca-app-pub-0000000000000000/0000000003", this);
    }

    @Override
    public void onInterstitialAdLoaded(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    @Override
    public void onNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        /**
         * 初始化广告
         */
        if (!nativeAdShown) {
            nativeAd = unifiedNativeAd;
            if (items.size() > 0) {
                items.add(1, unifiedNativeAd);
            } else {
                items.add(0, unifiedNativeAd);
            }
            nativeAdShown = true;
            mediaAdapter.notifyDataSetChanged();
        }
    }

    private void moveAdToTop() {
        // Runs only when no download is pending; for example [S1, S2, ad] becomes [S1, ad, S2].
        if (nativeAdShown && items.size() > 1
                && pendingDownloads.size() == 0 && nativeAd != null) {

            int adIndex = items.indexOf(nativeAd);
            if (adIndex != -1 && adIndex != 1) {
                items.remove(nativeAd);
                items.add(1, nativeAd);
            }
        }
    }

    @Override
    public void onError(final String sourceUrl) {
        // Also reached from onMediaListLoaded with an empty list; the button is enabled and the
        // link shown in a dialog and sent to analytics.
        enableDownloadButton();
        AppUtils.showMessageDialog(context, sourceUrl);

        Map<String, String> params = new HashMap<>();
        params.put("invalid", sourceUrl);
        MobclickAgent.onEvent(context, "media_url_invalid", params);
    }


    private String readClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboard.getPrimaryClip();
        // Returns the first clip item's text, or null when the clipboard is empty or that item has
        // no text; handleUrl shows help for null.
        if (clipData != null && clipData.getItemAt(0).getText() != null) {
            return clipData.getItemAt(0).getText().toString();
        }
        return null;
    }

    /**
     * Popup to login
     */
    private void showLoginPopup() {
        //设置窗口透明度
        setWindowAlpha(0.5f);

        View view = View.inflate(this, R.layout.layout_logged_in_popup, null);

        // Full width and sized to its content, placed at the bottom of the screen.
        loginPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        loginPopup.setTouchable(true);
        // Not focusable, so Back reaches onKeyDown, which dismisses the popup.
        loginPopup.setFocusable(false);
        loginPopup.setOutsideTouchable(false);

        loginPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });

        FrameLayout loginFrame = view.findViewById(R.id.fl_login);
        loginFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open login
                Intent intent = new Intent(context, LoginActivity.class);
                // The result arrives in onActivityResult with code 11.
                startActivityForResult(intent, 11);
            }
        });

        View parent = View.inflate(this, R.layout.activity_home, null);
        loginPopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        // The dim flag is added on every call, including when alpha is restored to 1.0.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    private void clearLogin() {
        // Only loggedIn changes in memory; handleUrl checks just this flag, and the stored values
        // are cleared below.
        loggedIn = false;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ds_user_id", null);
        editor.putString("sessionid", null);
        editor.putString("username", null);

        editor.apply();
    }
}
