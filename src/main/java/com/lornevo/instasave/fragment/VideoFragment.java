/*
 * Plays the video named by the "media_path" argument in a VideoView, but only while the fragment
 * is marked visible through setUserVisibleHint, as a pager does for its current page. The hint
 * callback and the lifecycle methods share the visibleToUser flag and the videoView field. If the
 * hint arrives before the view exists, onCreateView starts playback; if it arrives afterwards, the
 * hint starts it directly. onPause pauses the video, onResume restarts it only when the fragment
 * is visible, and onDestroy suspends it. Tapping the video toggles between pause and play.
 */
package com.lornevo.instasave.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.lornevo.instasave.R;

public class VideoFragment extends Fragment {

    private boolean visibleToUser;
    private VideoView videoView;
    private String mediaPath;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.custom_media_item_video, container, false);

        videoView = view.findViewById(R.id.video_view);

        if (getArguments() != null) {
            mediaPath = getArguments().getString("media_path");
        }

        // This handles the case where setUserVisibleHint(true) ran before this method, when
        // videoView was still null and playback had to wait.
        if (visibleToUser) {
            playVideo(mediaPath);
        }


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoView != null)
            videoView.suspend();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pages that are off screen stay paused on resume. Only the page marked visible restarts.
        if (visibleToUser)
            videoView.start();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        if (isVisibleToUser) {

            // Each time the page becomes visible, playVideo sets the path again, which reloads the
            // video and starts it from the beginning.
            if (videoView != null)
                playVideo(mediaPath);

            this.visibleToUser = true;
        } else {
            if (videoView != null && videoView.isPlaying())
                videoView.pause();

            // The flag is cleared even when no view exists yet, so a later onCreateView will not
            // autoplay.
            this.visibleToUser = false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void playVideo(String path) {

        videoView.setVideoPath(path);
        videoView.start();
        videoView.requestFocus();

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only the finger-up event toggles, so one tap gives exactly one toggle. Returning
                // true consumes every touch on the video.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    } else {
                        if (!videoView.isPlaying())
                            videoView.start();
                    }
                }
                return true;
            }
        });
    }

}
