/*
 * Loads a post link into MediaItems on a background thread. It first tries the JSON form of the
 * page and falls back to pulling the embedded "graphql" object out of the HTML. onPostExecute
 * reads shortcode_media. A post with no sidecar becomes a single item, built from video_url or
 * display_url depending on is_video. A sidecar post becomes one item per child edge. All items
 * share the post id, owner and first caption. Each fetch path logs its exception messages as a
 * separate analytics event. When neither path yields the media object, the caller gets onError.
 */
package com.lornevo.instasave.loader;

import android.content.Context;
import android.os.AsyncTask;

import com.lornevo.instasave.activity.HomeActivity;
import com.lornevo.instasave.helper.InstagramClient;
import com.lornevo.instasave.listener.MediaCallback;
import com.lornevo.instasave.model.MediaItem;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class PostLoader extends AsyncTask<Void, Void, JSONObject> {
    /**
     * The post link as given. It is requested in both paths and passed back with every callback.
     */
    private String url;
    private MediaCallback callback;

    public PostLoader(String url, MediaCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        // The HTML scrape runs only when the JSON request produced no "graphql" object.
        JSONObject result = fetchPostJson();
        if (result == null)
            result = parseGraphqlFromHtml();

        return result;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        // Without shortcode_media there is nothing to download, which is reported like no result.
        JSONObject media = json == null ? null : json.optJSONObject("shortcode_media");
        if (media == null) {
            callback.onError(url);
            return;
        }

        List<MediaItem> items = new ArrayList<>();
        String id = media.optString("id");
        String username = media.optJSONObject("owner").
                optString("username");
        String profilePicUrl = media.optJSONObject("owner").
                optString("profile_pic_url");

        // Caption
        String caption = "";
        JSONArray captions = media.optJSONObject("edge_media_to_caption")
                .optJSONArray("edges");
        // The caption stays "" when there are no caption edges, as the story and highlight loaders
        // pass it.
        if ((captions != null) && (captions.length() >0)) {
            caption = captions.optJSONObject(0).
                    optJSONObject("node").
                    optString("text");
        }

        // A post without edge_sidecar_to_children is treated as one photo or video. Otherwise each
        // child becomes its own item.
        if (media.optJSONObject("edge_sidecar_to_children") == null) {
            // Single media
            String fileName;
            String mediaUrl;
            boolean isVideo;

            // optBoolean gives false when is_video is absent, so such media takes the photo path
            // and uses display_url.
            isVideo = media.optBoolean("is_video");
            if (isVideo) {
                // Video
                mediaUrl = media.optString("video_url");
                fileName = generateFileName() + ".mp4";
            } else {
                // Photo
                mediaUrl = media.optString("display_url");
                fileName = generateFileName() + ".jpg";
            }

            MediaItem item = new MediaItem(id, username, caption, profilePicUrl, isVideo, mediaUrl, fileName, url);
            items.add(item);
            callback.onMediaListLoaded(items, url);
        } else {
            // Group media
            JSONArray children = media.optJSONObject("edge_sidecar_to_children")
                    .optJSONArray("edges");

            // With no edges array the list stays empty, but it is still delivered through
            // onMediaListLoaded rather than onError.
            if (children != null) {
                for (int i = 0; i < children.length(); i++) {
                    JSONObject node = children.optJSONObject(i).optJSONObject("node");
                    String fileName;
                    String mediaUrl;
                    MediaItem item;
                    boolean isVideo;
                    isVideo = node.optBoolean("is_video");
                    if (isVideo) {
                        // Video
                        mediaUrl = node.optString("video_url");
                        fileName = generateFileName() + ".mp4";
                    } else {
                        // Photo
                        mediaUrl = node.optString("display_url");
                        fileName = generateFileName() + ".jpg";
                    }

                    // Children reuse the parent post's id and caption, so items from one post
                    // share an id.
                    item = new MediaItem(id, username, caption, profilePicUrl, isVideo, mediaUrl, fileName, url);
                    items.add(item);
                }
            }

            callback.onMediaListLoaded(items, url);
        }
    }

    /**
     * Returns the "graphql" object of the page's JSON form, or null when the request or parsing
     * fails or the key is absent.
     */
    private JSONObject fetchPostJson() {
        JSONObject result = null;

        String apiUrl;
        // Cropping ? from link if exists
        if (url.contains("?"))
            apiUrl = url.substring(0, url.indexOf("?")) + "?__a=1";
        // Building API link
        else
            apiUrl = url + "?__a=1";

        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            URL urlObject = new URL(apiUrl);
            connection = (HttpURLConnection) urlObject.openConnection();
            InstagramClient.applyBasicHeaders(connection);
            // Lines are joined without separators. This keeps the JSON valid, because line breaks
            // only occur between tokens.
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }

            JSONObject response = new JSONObject(stringBuilder.toString());
            // optJSONObject returns null instead of throwing. This null is what makes
            // doInBackground try the HTML path.
            result = response.optJSONObject("graphql");
        } catch (Exception ex) {
            ex.printStackTrace();

            // Logging JSON parse exceptions
            if (ex.getMessage() != null) {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("type", ex.getMessage());
                // The callback is cast to Context for analytics, just as in the HTML path.
                MobclickAgent.onEvent((Context)callback, "json_parse_exception", hashMap);
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null)
                connection.disconnect();
        }

        return result;
    }

    /**
     * Cuts the embedded object out of the page text and returns its "graphql" member, or null on
     * failure.
     */
    private JSONObject parseGraphqlFromHtml() {
        JSONObject result = null;

        try {
            // Http
            Connection connection = Jsoup.connect(url);
            connection.timeout(10 * 1000);
            connection.header("User-Agent", "Instagram 62.0.0.19.93 Android (24/7.0; 480dpi; 1080x1920; samsung; SM-G610M; on7xelte; samsungexynos7870; en_US; 123790722)");
            connection.header("Cookie", "ds_user_id=" + HomeActivity.userId +"; sessionid=" + HomeActivity.sessionId + ";");

            // The search runs on Jsoup's re-serialized document, not on the raw response body.
            String html = connection.get().toString();
            // If the opening marker is absent, indexOf gives -1 and substring throws, so the
            // result stays null.
            int start = html.indexOf("{\"graphql\":");
            // The end marker is the first "}}}});". Adding 4 keeps the four closing braces and
            // drops the ");" that follows.
            int end = html.indexOf("}}}});") + 4;

            String graphql = html.substring(start, end);
            result = new JSONObject(graphql).getJSONObject("graphql");
        } catch (Exception ex) {
            ex.printStackTrace();

            // Logging JSoup parse exceptions
            if (ex.getMessage() != null) {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("type", ex.getMessage());
                MobclickAgent.onEvent((Context)callback, "jsoup_parse_exception", hashMap);
            }
        }

        return result;
    }

    /**
     * Produces a 32-character hex name from a UUID with its hyphens removed.
     */
    private String generateFileName() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
