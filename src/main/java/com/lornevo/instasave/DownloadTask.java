/*
 * Fetches the JSON for one post link, turns it into one or more PostBean records, and downloads
 * each record's media to shared storage. doInBackground requests the link, parses the post, its
 * related media or its carousel children, and stores each item in both the list and the DataBean
 * store. onPostExecute then runs on the main thread and starts one thread per item: videos are
 * streamed to disk, while images are decoded and written again as JPEG. Each finished file is
 * reported to the Handler with its path and type and handed to the media scanner.
 */
package com.lornevo.instasave;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.lornevo.instasave.bean.DataBean;
import com.lornevo.instasave.bean.PostBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As with any AsyncTask, an instance can be executed only once, and onPostExecute reads what
 * doInBackground left in the fields.
 */
public class DownloadTask extends AsyncTask<Void, Void, Void> {

    /**
     * Receives one message per saved file, always sent from a download thread.
     */
    private Handler mHandler;
    /**
     * Filled on the worker thread and read in onPostExecute; AsyncTask makes the worker's writes
     * visible there.
     */
    private ArrayList<PostBean> mPostList;
    /**
     * Collects saved image paths; video downloads do not add to it.
     */
    private ArrayList<String> mPathList;
    private DataBean mDataBean;
    /**
     * Serves both as the address fetched and as the source link stored with every post.
     */
    private String mUrl;
    private Context mContext;
    /**
     * Holds only the URL of the item the loop is currently dispatching.
     */
    private String mMediaUrl;

    /**
     * The context backs the DataBean store and the media-scanner broadcasts.
     */
    public DownloadTask(Context context, String url, Handler handler) {
        this.mContext = context;
        this.mUrl = url;
        this.mHandler = handler;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A new list per run, so an empty fetch leaves onPostExecute with nothing to start.
        mPostList = new ArrayList<>();

        mDataBean = new DataBean(mContext);

        String strJSON;
        strJSON = sendRequestOkHttp();

        // A failed request returns null, so no post is built or stored.
        if (strJSON != null) {
            try {
                JSONObject jsonObject = new JSONObject(strJSON);

                // Stays empty for images, because only the video branch below fills it.
                String thumbnail_src = "";
                String is_video;
                String display_url;
                String video_url = "";
                String username;
                String full_name;
                String caption = "";
                String profile_pic_url;

                JSONObject jsonObject_graphql = jsonObject.getJSONObject("graphql");
                JSONObject jsonObject_shortcode_media = jsonObject_graphql.getJSONObject("shortcode_media");
                display_url = jsonObject_shortcode_media.getString("display_url");
                is_video = jsonObject_shortcode_media.getString("is_video");
                // getString on a JSON boolean yields "true" or "false", so the flag is compared as
                // text here and in every later check.
                if (is_video.equals("true")) {
                    video_url = jsonObject_shortcode_media.getString("video_url");
                    thumbnail_src = jsonObject_shortcode_media.getString("thumbnail_src");
                }

                JSONObject jsonObject_owner = jsonObject_shortcode_media.getJSONObject("owner");
                username = jsonObject_owner.getString("username");
                full_name = jsonObject_owner.getString("full_name");
                profile_pic_url = jsonObject_owner.getString("profile_pic_url");

                JSONObject jsonObject_edge_media_to_caption = jsonObject_shortcode_media.getJSONObject("edge_media_to_caption");
                JSONArray jsonArray_edge_media_to_caption = jsonObject_edge_media_to_caption.getJSONArray("edges");
                // The caption comes from the first caption edge only; a post without one keeps the
                // empty string.
                if (jsonArray_edge_media_to_caption != null && jsonArray_edge_media_to_caption.length() > 0) {
                    JSONObject jsonObject_node = jsonArray_edge_media_to_caption.getJSONObject(0).getJSONObject("node");
                    caption = jsonObject_node.getString("text");
                }

                JSONArray jsonArray_edges = null;
                // Related media are optional too; a missing key leaves this list null.
                JSONObject jsonObject_edge_web_media_to_related_media = jsonObject_shortcode_media.optJSONObject("edge_web_media_to_related_media");
                JSONArray jsonArray_related_edges = jsonObject_edge_web_media_to_related_media == null ? null : jsonObject_edge_web_media_to_related_media.optJSONArray("edges");

                // Carousel children are optional; a missing key leaves the list null
                try {
                    JSONObject jsonObject_edge_sidecar_to_children = jsonObject_shortcode_media.getJSONObject("edge_sidecar_to_children");
                    jsonArray_edges = jsonObject_edge_sidecar_to_children.getJSONArray("edges");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Related media take priority, then carousel children, then the single top-level
                // post. A post with both related media and children therefore saves only the
                // related items.
                if (jsonArray_related_edges != null && jsonArray_related_edges.length() > 0) {
                    for (int i = 0; i < jsonArray_related_edges.length(); i++) {
                        JSONObject jsonObject_node = jsonArray_related_edges.getJSONObject(i).getJSONObject("node");
                        display_url = jsonObject_node.getString("display_url");
                        is_video = jsonObject_node.getString("is_video");
                        if (is_video.equals("true")) {
                            video_url = jsonObject_node.getString("video_url");
                        } else {
                            video_url = "";
                        }

                        // In the multi-item branches the text "multiple" fills the slot the
                        // single-post branch gives to thumbnail_src. Every item shares the owner
                        // fields and the caption read above.
                        PostBean post = new PostBean(profile_pic_url, video_url, "multiple", caption, username, full_name, is_video, display_url, mUrl, String.valueOf(System.currentTimeMillis()));
                        // Inserting at index 0 reverses the order: edges A, B, C become the list
                        // C, B, A, which is also the order downloads start.
                        mPostList.add(0, post);
                        mDataBean.insertContact(username, full_name, display_url, is_video, mUrl, profile_pic_url, video_url, String.valueOf(System.currentTimeMillis()), "multiple", caption);
                    }
                } else if (jsonArray_edges != null && jsonArray_edges.length() > 0) {
                    for (int i = 0; i < jsonArray_edges.length(); i++) {
                        JSONObject jsonObject_node = jsonArray_edges.getJSONObject(i).getJSONObject("node");
                        display_url = jsonObject_node.getString("display_url");
                        is_video = jsonObject_node.getString("is_video");
                        if (is_video.equals("true")) {
                            video_url = jsonObject_node.getString("video_url");
                        } else {
                            video_url = "";
                        }

                        PostBean post = new PostBean(profile_pic_url, video_url, "multiple", caption, username, full_name, is_video, display_url, mUrl, String.valueOf(System.currentTimeMillis()));
                        mPostList.add(0, post);
                        mDataBean.insertContact(username, full_name, display_url, is_video, mUrl, profile_pic_url, video_url, String.valueOf(System.currentTimeMillis()), "multiple", caption);
                    }
                } else {
                    // Uses the top-level media, where video_url and thumbnail_src are still empty
                    // unless the post is a video.
                    PostBean post = new PostBean(profile_pic_url, video_url, thumbnail_src, caption, username, full_name, is_video, display_url, mUrl, String.valueOf(System.currentTimeMillis()));
                    mPostList.add(0, post);
                    mDataBean.insertContact(username, full_name, display_url, is_video, mUrl, profile_pic_url, video_url, String.valueOf(System.currentTimeMillis()), thumbnail_src, caption);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Created on the main thread before any image thread starts, so the synchronized block in
        // saveImage always locks a non-null list.
        mPathList = new ArrayList<>();

        // Each item gets its own thread; this loop returns at once and does not wait for the
        // downloads.
        for (int i = 0; i < mPostList.size(); i++) {
            if (mPostList.get(i).getIs_video().equals("true")) {
                mMediaUrl = mPostList.get(i).getVideo_url();
                saveVideo(mMediaUrl);
            } else {
                mMediaUrl = mPostList.get(i).getDisplay_url();
                saveImage(mMediaUrl);
            }
        }
    }

    /**
     * Streams the response to an .mp4 file without decoding it, then reports media_type 1.
     */
    private void saveVideo(final String videoUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().url(videoUrl).build();
                    Response response = client.newCall(request).execute();
                    // An error page is not a video.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    // Copied in 1024-byte chunks until read returns -1, so the whole video is
                    // never held in memory.
                    InputStream is = response.body().byteStream();
                    // mkdir creates only the last level, InstaSave, under the external storage
                    // root.
                    File folder = new File(Environment.getExternalStorageDirectory(), "InstaSave");
                    if (!folder.exists()) {
                        folder.mkdir();
                    }
                    // The name comes from the current millisecond and this download's thread, for
                    // example "VID_<millis>_<thread id>.mp4", so parallel downloads never share one.
                    String fileName = "VID_" + System.currentTimeMillis() + "_" + Thread.currentThread().getId() + ".mp4";
                    File file = new File(folder, fileName);
                    FileOutputStream fos = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int length = 0;
                    while ((length = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, length);
                    }
                    is.close();
                    fos.close();
                    // what is 1 for videos and images alike; media_type tells them apart.
                    Message msg = new Message();
                    msg.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putInt("media_type", 1);
                    bundle.putString("media_path", file.getAbsolutePath());
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                    Uri newUri = Uri.fromFile(file);
                    // The scan broadcast makes the new file visible to gallery apps.
                    mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Unlike saveVideo, this decodes the full image into memory and writes a new JPEG rather than
     * the downloaded bytes, then reports media_type 0.
     */
    public void saveImage(final String picUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().url(picUrl).build();
                    Response response = client.newCall(request).execute();
                    InputStream is = response.body().byteStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    // Undecodable data is not an image: nothing is saved or reported.
                    if (bitmap == null) throw new IOException("undecodable image " + picUrl);
                    File folder = new File(Environment.getExternalStorageDirectory(), "InstaSave");
                    if (!folder.exists()) {
                        folder.mkdir();
                    }
                    String fileName = "IMG_" + System.currentTimeMillis() + "_" + Thread.currentThread().getId() + ".jpg";
                    File file = new File(folder, fileName);
                    try {
                        FileOutputStream fos = new FileOutputStream(file);
                        // Quality 100 asks for the least lossy JPEG the encoder offers, so even a
                        // JPEG source is encoded a second time.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    is.close();
                    // Runs on the download thread, not the main thread, so other threads' adds wait.
                    synchronized (mPathList) {
                        mPathList.add(file.getAbsolutePath());
                    }
                    Message msg = new Message();
                    msg.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putInt("media_type", 0);
                    bundle.putString("media_path", file.getAbsolutePath());
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                    Uri newUri = Uri.fromFile(file);
                    mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns the whole body as text whatever the HTTP status, or null when the call or the read
     * throws.
     */
    private String sendRequestOkHttp() {
        String responseData = null;
        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(mUrl).build();
            Response response = client.newCall(request).execute();
            responseData = response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseData;
    }

}
