/*
 * Downloads a single file on a background thread and reports back through a DownloadCallback,
 * always on the main thread. doInBackground creates the folder if needed and opens the output
 * file. It then connects and copies the body in 10 KB chunks, publishing a percentage after each
 * chunk. onProgressUpdate and onPostExecute pass the item id, and for the result also the
 * position, so the caller can update the matching entry. Any exception turns the result into
 * false, and it is logged as an analytics event when it carries a message.
 */
package com.lornevo.instasave.loader;

import android.content.Context;
import android.os.AsyncTask;

import com.lornevo.instasave.activity.HomeActivity;
import com.lornevo.instasave.listener.DownloadCallback;
import com.lornevo.instasave.model.MediaItem;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Streams one MediaItem into HomeActivity.saveDirectory under its fileName, reporting progress as a
 * whole percent.
 */
public class MediaDownloader extends AsyncTask<Void, Integer, Boolean> {
    /**
     * The caller's index for this item. It is returned unchanged in onDownloadFinished.
     */
    private int position;
    private MediaItem item;
    /**
     * The server's stated length, set once per download. addProgress reads it and updates
     * downloadedBytes.
     */
    private long totalBytes;
    private long downloadedBytes;
    private DownloadCallback callback;

    public MediaDownloader(MediaItem item, int position, DownloadCallback callback) {
        this.position = position;
        this.callback = callback;
        this.item = item;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;

        HttpURLConnection connection = null;
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;
        try {
            // Creating folder if not exist
            File folder = new File(HomeActivity.saveDirectory);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            // Creating output file
            File outputFile = new File(folder, item.getFileName());
            fileOutputStream = new FileOutputStream(outputFile);

            // HTTP Connection
            URL url = new URL(item.getMediaUrl());
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // Connecting and each read may each wait up to 10 seconds before throwing, which ends
            // the download as failed.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            inputStream = connection.getInputStream();
            int read;
            downloadedBytes = 0;
            // The length is -1 when the server sends none; addProgress then reports 0.
            totalBytes = connection.getContentLength();
            byte[] data = new byte[10 * 1024];

            // Downloading
            while ((read = inputStream.read(data)) != -1) {
                fileOutputStream.write(data, 0, read);
                // With 50,000 total bytes, the first 10,240-byte chunk publishes 20, because
                // 1,024,000 / 50,000 = 20.48 is truncated.
                publishProgress(addProgress(read));
            }

            result = true;
        } catch (Exception ex) {
            result = false;
            ex.printStackTrace();

            // Logging download exceptions
            if (ex.getMessage() != null) {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("download", ex.getMessage());
                // The callback doubles as the Context for analytics, so it has to be a Context
                // instance for this cast to succeed.
                MobclickAgent.onEvent((Context)callback, "home_download_exception", hashMap);
            }
        } finally {
            // Each stream is closed in its own try, so a failure closing one does not skip the
            // other or the disconnect.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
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
    protected void onProgressUpdate(Integer... values) {
        // The value is the whole percent from addProgress, given against a fixed maximum of 100.
        callback.onProgress(item.getId(), values[0], 100);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result)
            callback.onDownloadFinished(item.getId(), position, true);
        else
            callback.onDownloadFinished(item.getId(), position, false);
    }

    /**
     * The multiplication is done in long. In int, any count above 21,474,836 bytes would overflow
     * when multiplied by 100.
     */
    private synchronized int addProgress(int bytesRead) {
        downloadedBytes += bytesRead;
        return (totalBytes > 0 ? (int)(downloadedBytes * 100 / totalBytes) : 0);
    }
}
