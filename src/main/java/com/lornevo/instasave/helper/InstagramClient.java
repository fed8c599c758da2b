/*
 * Sends HTTP GET requests to the Instagram API at baseUrl, authenticated by a cookie built from
 * HomeActivity's static userId and sessionId. fetchFollowers makes a followers request on a new
 * thread and posts only the status code back to the main thread; it never reads the body. The two
 * header helpers set the method, a connect timeout, the user agent and the cookie, and the full
 * variant adds accept and encoding headers. readResponse turns a gzip body into one string.
 * Headers must be applied before the request is sent, because HttpURLConnection rejects request
 * properties once connected.
 */
package com.lornevo.instasave.helper;

import android.os.Handler;
import android.os.Looper;

import com.lornevo.instasave.activity.HomeActivity;
import com.lornevo.instasave.listener.ResponseCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class InstagramClient {

    public static String baseUrl = "https://i.instagram.com/api/v1/";

    // Fetch followers
    public static void fetchFollowers(final ResponseCallback callback) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {

                    // Url
                    String url = baseUrl + "friendships/" + HomeActivity.userId + "/followers/";
                    URL followersUrl = new URL(url);
                    conn = (HttpURLConnection) followersUrl.openConnection();

                    // Set headers
                    InstagramClient.applyBasicHeaders(conn);

                    // Check response code
                    final int responseCode = conn.getResponseCode();
                    // The result is posted to the main looper, so the callback runs on the UI
                    // thread and may touch views.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponseCode(responseCode);
                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Any exception, such as a failed connection, is reported as -1, the
                            // code HttpURLConnection gives when there is no valid HTTP status.
                            callback.onResponseCode(-1);
                        }
                    });

                } finally {
                    if (conn != null) {
                        // The connection is closed on both the success path and the error path.
                        conn.disconnect();
                    }
                }

            }
        }).start();
    }

    public static void applyFullHeaders(HttpURLConnection conn) throws ProtocolException {

        conn.setRequestMethod("GET");
        // The 10000 ms limit applies only to opening the connection.
        conn.setConnectTimeout(10000);
        // readResponse reads a body only when the server answers with gzip content encoding, which
        // this header allows.
        conn.setRequestProperty("accept-encoding", "gzip, deflate, br");
        conn.setRequestProperty("x-ig-capabilities", "3w==");
        conn.setRequestProperty("Accept-Language", "en-GB,en-US;q=0.8,en;q=0.6");
        conn.setRequestProperty("Accept", "*/*");
        conn.setRequestProperty("authority", "i.instagram.com/");
        conn.setRequestProperty("User-Agent", "Instagram 62.0.0.19.93 Android (24/7.0; 480dpi; 1080x1920; samsung; SM-G610M; on7xelte; samsungexynos7870; en_US; 123790722)");
        // The cookie is built from the same two static fields in both header methods, so both must
        // be set before any request.
        conn.setRequestProperty("Cookie", "ds_user_id=" + HomeActivity.userId + "; sessionid=" + HomeActivity.sessionId + ";");
    }

    public static void applyBasicHeaders(HttpURLConnection conn) throws ProtocolException {

        conn.setRequestMethod("GET");
        conn.setConnectTimeout(10000);
        conn.setRequestProperty("User-Agent", "Instagram 62.0.0.19.93 Android (24/7.0; 480dpi; 1080x1920; samsung; SM-G610M; on7xelte; samsungexynos7870; en_US; 123790722)");
        conn.setRequestProperty("Cookie", "ds_user_id=" + HomeActivity.userId + "; sessionid=" + HomeActivity.sessionId + ";");
    }

    public static String readResponse(HttpURLConnection conn) throws IOException {

        // Read response
        StringBuilder sbResponse = new StringBuilder();
        String line;

        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;

        try {
            // Only gzip-encoded responses are read
            if ("gzip".equals(conn.getContentEncoding())) {
                inputStream = conn.getInputStream();
                inputStreamReader = new InputStreamReader(new GZIPInputStream(inputStream));

                bufferedReader = new BufferedReader(inputStreamReader);

                // Read response
                while ((line = bufferedReader.readLine()) != null) {
                    // readLine drops the line terminators, so the joined text has no newlines.
                    sbResponse.append(line);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            // The error is logged and then rethrown, so the caller still sees the failure.
            throw e;
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (inputStreamReader != null) {
                inputStreamReader.close();
            }
            if (bufferedReader != null) {
                inputStreamReader.close();
            }
        }

        // Lines are joined with no separators. A body that is not gzip yields an empty string; a
        // read error is rethrown.
        return sbResponse.toString();
    }
}
