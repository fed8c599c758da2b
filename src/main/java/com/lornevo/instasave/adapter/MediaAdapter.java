/*
 * Binds a mixed list of saved posts, in-progress downloads and native ads to two row layouts.
 * getItemViewType picks the layout from the item's class, and onBindViewHolder dispatches on the
 * holder class. onCreateViewHolder and onBindViewHolder hand off to createHolder and bindHolder.
 * Because holders are recycled, every visibility, listener and progress value is set again on each
 * bind.
 */
package com.lornevo.instasave.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.lornevo.instasave.R;
import com.lornevo.instasave.util.MediaUtils;
import com.lornevo.instasave.activity.PreviewActivity;
import com.lornevo.instasave.model.PostEntry;
import com.lornevo.instasave.model.SavedPost;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * HomeActivity's list: a saved post (SavedPost), a download in progress (PostEntry) or the native
 * ad (UnifiedNativeAd). A post row shows the owner, the caption and a square thumbnail of its first
 * file; a saved one opens PreviewActivity, whose result HomeActivity takes as request code 12.
 */
public class MediaAdapter extends RecyclerView.Adapter {
    /**
     * Only UnifiedNativeAd items get TYPE_AD; every other item is a post row.
     */
    private static final int TYPE_POST = 0;
    private static final int TYPE_AD = 1;
    private Context context;
    /**
     * Held by reference, so the adapter sees whatever the caller later puts in the list.
     */
    private List<Object> items;

    public MediaAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * The native ad layout is used for TYPE_AD; any other viewType gets the post layout.
     */
    public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            return new AdHolder(LayoutInflater.from(context).inflate(R.layout.item_native_ad, parent, false));
        }
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_media, parent, false);
        return new MediaHolder(itemView);
    }

    public void bindHolder(MediaHolder holder, final int position) {
        // The thumbnail is a third of the screen width minus 8dp. At 1080px and density 3: (1080 -
        // 24) / 3 = 352px, with integer division truncating.
        int size = (int) (MediaUtils.getScreenWidth(context) - 8 * MediaUtils.getDensity(context)) / 3;
        ViewGroup.LayoutParams layoutParams = holder.thumbnail.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        holder.thumbnail.setLayoutParams(layoutParams);

        // Any item that is not a SavedPost is cast to PostEntry, so only those two classes and ads
        // may appear in the list.
        Object item = items.get(position);
        List<String> paths;
        if (item instanceof SavedPost) {
            final SavedPost post = (SavedPost) item;
            paths = post.getChildren();
            bindOwner(holder, post.getUsername(), post.getThumbnailUrl(), post.getCaption());
            holder.progressBar.setVisibility(View.GONE);
            // The cast below requires context to be an Activity.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PreviewActivity.class);
                    intent.putExtra("media_post_id", post.getKey());
                    ((Activity) context).startActivityForResult(intent, 12);
                    MobclickAgent.onEvent(context, "home_media_click");
                }
            });
        } else {
            PostEntry entry = (PostEntry) item;
            paths = entry.getFilePaths();
            bindOwner(holder, entry.getUsername(), entry.getProfilePicUrl(), entry.getCaption());
            // onProgress reports the running file's percent against 100.
            holder.progressBar.setVisibility(View.VISIBLE);
            // Max is at least 1, so an entry reporting a maximum of 0 still gets a bar with max 1.
            holder.progressBar.setMax(Math.max(entry.getMaxProgress(), 1));
            holder.progressBar.setProgress(entry.getProgress());
            // Clears a listener left on this recycled holder by a saved post bound earlier, so
            // tapping a download row does nothing.
            holder.itemView.setOnClickListener(null);
        }
        // The thumbnail is the first path, or null when the list is null or empty; the video badge
        // shows only when that path ends in .mp4.
        String iconPath = paths != null && !paths.isEmpty() ? paths.get(0) : null;
        Glide.with(context).load(iconPath).into(holder.thumbnail);
        holder.videoIcon.setVisibility(iconPath != null && iconPath.endsWith(".mp4") ? View.VISIBLE : View.GONE);
    }

    private void bindOwner(MediaHolder holder, String username, String avatar, String caption) {
        Glide.with(context).load(avatar).into(holder.avatar);
        holder.username.setText(username);
        holder.caption.setText(caption);
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof UnifiedNativeAd ? TYPE_AD : TYPE_POST;
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty list.
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when items move.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This dispatch matches getItemViewType because createHolder builds an AdHolder only for
        // TYPE_AD; an ad row shows only its headline.
        if (holder instanceof AdHolder) {
            ((AdHolder) holder).headline.setText(((UnifiedNativeAd) items.get(position)).getHeadline());
        } else {
            bindHolder((MediaHolder) holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Finds each row view once, when the holder is made, so binding needs no lookups.
     */
    static class MediaHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView videoIcon;
        ImageView avatar;
        TextView username;
        TextView caption;
        ProgressBar progressBar;
        public MediaHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_media);
            videoIcon = itemView.findViewById(R.id.iv_media_video);
            avatar = itemView.findViewById(R.id.iv_avatar);
            username = itemView.findViewById(R.id.tv_username);
            caption = itemView.findViewById(R.id.tv_caption);
            progressBar = itemView.findViewById(R.id.pb_download);
        }
    }

    static class AdHolder extends RecyclerView.ViewHolder {
        TextView headline;
        public AdHolder(View itemView) {
            super(itemView);
            headline = itemView.findViewById(R.id.tv_ad_headline);
        }
    }
}
