/*
 * Shows one image, whose path or URL comes from the "media_path" argument, in the layout's
 * ImageView, loaded with Glide. Without arguments the inflated view is returned with nothing
 * loaded.
 */
package com.lornevo.instasave.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.lornevo.instasave.R;

public class ImageFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.custom_media_item_image, container, false);
        ImageView imageView = view.findViewById(R.id.image_view);
        if (getArguments() != null) {
            String mediaPath = getArguments().getString("media_path");

            // Glide.with(this) ties the request to this fragment's lifecycle, so the load is
            // cleared when the fragment is destroyed.
            Glide.with(this).load(mediaPath).into(imageView);
        }

        return view;
    }
}
