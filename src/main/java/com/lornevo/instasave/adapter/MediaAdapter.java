package com.lornevo.instasave.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lornevo.instasave.R;
import com.lornevo.instasave.util.MediaUtils;
import com.lornevo.instasave.activity.MediaActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Square thumbnail grid. A click passes only the index, and MediaActivity looks it up in
 * HomeActivity.mediaList, so both lists must share the same order.
 */
public class MediaAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<String> mediaPaths;

    public MediaAdapter(Context context, ArrayList<String> mediaPaths) {
        this.context = context;
        this.mediaPaths = mediaPaths;
    }

    public MediaHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_media, parent, false);
        return new MediaHolder(itemView);
    }

    public void bindHolder(MediaHolder holder, final int position) {
        // Three columns across the screen width minus 8dp. At 1080px and density 3: (1080 - 24) /
        // 3 = 352px, with integer division truncating.
        int size = (int) (MediaUtils.getScreenWidth(context) - 8 * MediaUtils.getDensity(context)) / 3;
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        holder.itemView.setLayoutParams(layoutParams);
        String iconPath = mediaPaths.get(position);
        Glide.with(context).load(iconPath).into(holder.thumbnail);
        holder.videoIcon.setVisibility(iconPath.endsWith(".mp4") ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MediaActivity.class);
                // position is captured when the item is bound.
                intent.putExtra("media_position", position);
                // Required when context is not an Activity, since starting an activity from such a
                // context needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                MobclickAgent.onEvent(context, "home_media_click");
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty grid.
        return mediaPaths != null ? mediaPaths.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MediaHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    static class MediaHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView videoIcon;
        public MediaHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_media);
            videoIcon = itemView.findViewById(R.id.iv_media_video);
        }
    }
}
