/*
 * Turns a highlight link into a list of MediaItems on a background thread and delivers them to the
 * MediaCallback on the main thread. doInBackground requests the link with the session cookies held
 * in HomeActivity, takes the highlight id from the address reached after redirects, and passes it
 * to fetchHighlightReel, which asks the feed endpoint for that reel. onPostExecute builds one
 * MediaItem per reel item. Any failure in the background step leaves the result null, and that is
 * reported through onError.
 */
package com.lornevo.instasave.loader;

import android.os.AsyncTask;

import com.lornevo.instasave.activity.HomeActivity;
import com.lornevo.instasave.helper.InstagramClient;
import com.lornevo.instasave.listener.MediaCallback;
import com.lornevo.instasave.model.MediaItem;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class HighlightLoader extends AsyncTask<Void, Void, JSONObject> {
    private MediaCallback callback;
    /**
     * The link as given. It is both requested and handed back to every callback, so the caller can
     * match results to its request.
     */
    private String sourceUrl;

    public HighlightLoader(String sourceUrl, MediaCallback callback) {
        this.sourceUrl = sourceUrl;
        this.callback = callback;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject result = null;

        try {
            // Http
            Connection connection = Jsoup.connect(sourceUrl);
            connection.timeout(10 * 1000);
            // Without this, Jsoup rejects a response whose content type is not text or XML. Only
            // the final address is used here, not the body.
            connection.ignoreContentType(true);
            connection.header("User-Agent", "Instagram 62.0.0.19.93 Android (24/7.0; 480dpi; 1080x1920; samsung; SM-G610M; on7xelte; samsungexynos7870; en_US; 123790722)");
            connection.header("Cookie", "ds_user_id=" + HomeActivity.userId +"; sessionid=" + HomeActivity.sessionId + ";");

            // Jsoup follows redirects by default, so response.url() is the address finally
            // reached, which is where the highlight id is read.
            Connection.Response response = connection.execute();
            // The lazy group stops at the first slash after the id, so ".../highlights/123/"
            // yields "123". An address with no slash after the id does not match, and the task
            // ends in onError.
            Pattern pattern = Pattern.compile("/highlights/(.*?)/");
            Matcher matcher = pattern.matcher(response.url().toString());
            if (matcher.find()) {
                // The reel is requested and looked up under the prefixed form "highlight:123".
                // onPostExecute strips the prefix again.
                result = fetchHighlightReel("highlight:" + matcher.group(1));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        if (json == null) {
            callback.onError(sourceUrl);
            return;
        }

        List<MediaItem> items = new ArrayList<>();
        String id = json.optString("id");
        JSONObject user = json.optJSONObject("user");
        JSONArray media = json.optJSONArray("items");

        // For example, "highlight:123" becomes "123", so every item carries the bare highlight id.
        id = id.replace("highlight:", "");
        String username = user.optString("username");
        String profilePicUrl = user.optString("profile_pic_url");
        // Every item shares the reel's id, username and profile picture. An empty items array
        // still reaches onMediaListLoaded, with an empty list.
        for (int i = 0; i < media.length(); i++) {
            JSONObject node = media.optJSONObject(i);

            String fileName;
            String mediaUrl;
            boolean isVideo;

            // An item counts as a video only when it has video_versions. The first entry of that
            // array, or of the image candidates, supplies the URL.
            if (node.has("video_versions")) {
                // Video
                isVideo = true;
                fileName = generateFileName() + ".mp4";
                mediaUrl = node.optJSONArray("video_versions").
                        optJSONObject(0).
                        optString("url");
            } else {
                // Photo
                isVideo = false;
                fileName = generateFileName() + ".jpg";
                mediaUrl = node.optJSONObject("image_versions2").
                        optJSONArray("candidates").
                        optJSONObject(0).
                        optString("url");
            }

            // Highlights pass an empty caption.
            MediaItem item = new MediaItem(id, username, "", profilePicUrl, isVideo, mediaUrl, fileName, sourceUrl);
            items.add(item);
        }

        callback.onMediaListLoaded(items, sourceUrl);
    }

    /**
     * Returns the reel object stored under the prefixed id in the response's "reels" map, or null
     * on any failure.
     */
    private JSONObject fetchHighlightReel(String id) {
        JSONObject result = null;

        HttpURLConnection connection = null;
        try {
            URL url = new URL(InstagramClient.baseUrl + "feed/reels_media?user_ids=" + id);
            connection = (HttpURLConnection) url.openConnection();
            InstagramClient.applyFullHeaders(connection);
            JSONObject response = new JSONObject(InstagramClient.readResponse(connection));
            // getJSONObject throws when either key is absent, so a missing reel becomes null
            // through the catch.
            result = response.getJSONObject("reels").getJSONObject(id);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (connection != null)
                connection.disconnect();
        }

        return result;
    }

    /**
     * A UUID has 36 characters including 4 hyphens, so this gives 32 hex characters, and names
     * from separate calls are practically never equal.
     */
    private String generateFileName() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
