/*
 * Loads a user's current story into MediaItems with two requests on a background thread. First it
 * reads the profile's JSON form to learn the user id. Then fetchUserStories asks the feed endpoint
 * for that user's reel. onPostExecute builds one item per story entry, taking the first video
 * version when present and otherwise the first image candidate, with an empty caption. Any failure
 * along the way leaves the result null, and that is reported through onError.
 */
package com.lornevo.instasave.loader;

import android.os.AsyncTask;

import com.lornevo.instasave.helper.InstagramClient;
import com.lornevo.instasave.listener.MediaCallback;
import com.lornevo.instasave.model.MediaItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoryLoader extends AsyncTask<Void, Void, JSONObject> {
    /**
     * The profile link as given. It is passed back with every callback.
     */
    private String url;
    private MediaCallback callback;

    public StoryLoader(String url, MediaCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        JSONObject result = null;

        String apiUrl;
        // Cropping ? from link if exists
        if (url.contains("?"))
            apiUrl = url.substring(0, url.indexOf("?")) + "/?__a=1";
            // Building API link
        else
            apiUrl = url + "/?__a=1";

        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            URL urlObject = new URL(apiUrl);
            connection = (HttpURLConnection) urlObject.openConnection();
            InstagramClient.applyBasicHeaders(connection);
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }

            JSONObject response = new JSONObject(stringBuilder.toString());
            // A response without a "user" object throws here, inside the try, so the task ends in
            // onError.
            String id = response.optJSONObject("user").optString("id");

            // The story request runs while the profile connection is still open. That connection
            // is closed only in the finally block.
            result = fetchUserStories(id);
        } catch (Exception ex) {
            ex.printStackTrace();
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

    @Override
    protected void onPostExecute(JSONObject json) {
        if (json == null) {
            callback.onError(url);
            return;
        }

        List<MediaItem> items = new ArrayList<>();
        String username;
        // The reel response carries the owner under "user" and the entries under "items", both at
        // the top level.
        JSONObject user = json.optJSONObject("user");
        JSONArray media = json.optJSONArray("items");

        // The pk of the first item serves as the id of every item in the story
        String id = null;
        username = user.optString("username");
        String profilePicUrl = user.optString("profile_pic_url");
        for (int i = 0; i < media.length(); i++) {
            JSONObject node = media.optJSONObject(i);

            if (i == 0)
                id = node.optString("pk");

            String fileName;
            String mediaUrl;
            boolean isVideo;
            // An entry counts as a video only when it has video_versions. Otherwise the first
            // image candidate's URL is used.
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

            // Stories pass an empty caption.
            MediaItem item = new MediaItem(id, username, "", profilePicUrl, isVideo, mediaUrl, fileName, url);
            items.add(item);
        }

        callback.onMediaListLoaded(items, url);
    }

    /**
     * Returns the whole reel response for the given user id, or null when the request or parsing
     * fails.
     */
    private JSONObject fetchUserStories(String id) {
        JSONObject result = null;

        HttpURLConnection connection = null;
        try {
            URL url = new URL(InstagramClient.baseUrl + "feed/user/" + id + "/reel_media/");
            connection = (HttpURLConnection)url.openConnection();
            InstagramClient.applyFullHeaders(connection);
            result = new JSONObject(InstagramClient.readResponse(connection));
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (connection != null)
                connection.disconnect();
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
