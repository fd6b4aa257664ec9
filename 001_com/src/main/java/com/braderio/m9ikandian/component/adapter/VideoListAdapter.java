/*
 * Lists local videos in a RecyclerView with a name, a formatted duration and a thumbnail, and lets
 * taps toggle each entry's selected flag. Thumbnails from ImageLoader2 may come back at once or
 * later through a callback. The image view's tag ties a late result to the row that asked for it.
 * The thumbnail size comes from itemLayoutParams, which each VideoHolder constructor fills before
 * that holder is bound.
 */
package com.braderio.m9ikandian.component.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.util.ImageLoader2;
import com.braderio.m9ikandian.common.util.VideoUtils;
import com.braderio.m9ikandian.entity.IconifiedText;

import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter {

    private ArrayList<IconifiedText> items;
    private Context mContext;
    /**
     * Shared by all rows: the image layout parameters of the last created holder, whose width and
     * height are passed to the thumbnail loader.
     */
    private ViewGroup.LayoutParams itemLayoutParams;
    private VideoSelectListener listener;

    public VideoListAdapter(Context context,ArrayList<IconifiedText> list){
        this.mContext = context;
        this.items = list;
    }

    public void setData(ArrayList<IconifiedText> list){
        this.items = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_recycler_video,parent,false);
        VideoHolder holder = new VideoHolder(view);
        view.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final VideoHolder videoHolder = (VideoHolder) holder;

        videoHolder.nameView.setText(items.get(position).getText());
        videoHolder.countView.setText(VideoUtils.formatDuration(items.get(position).getDuration()));

        final String thumbPath = items.get(position).getPath();
        // Tagging the image view with this exact String lets the callback compare by reference. If
        // the row was rebound to another video, the tag is a different object and the late bitmap
        // is dropped. Example: a row bound to a.mp4 and then to b.mp4 ignores the callback for
        // a.mp4.
        videoHolder.imageView.setTag(thumbPath);
        final Bitmap bitmap = ImageLoader2.getInstance().loadVideoThumb(thumbPath,
                itemLayoutParams.width, itemLayoutParams.height, new ImageLoader2.LoadCallback() {
                    @Override
                    public void onLoaded(Bitmap bitmap, String path) {
                        if(videoHolder.imageView.getTag() != thumbPath) return;
                        if(bitmap != null) videoHolder.imageView.setImageBitmap(bitmap);
                        else videoHolder.imageView.setImageResource(R.drawable.shape_upnp_image_bg);
                    }
                });
        // A bitmap returned right away is shown now; otherwise the placeholder stays until the
        // callback delivers one.
        if (bitmap != null) {
            videoHolder.imageView.setImageBitmap(bitmap);
        }else{
            videoHolder.imageView.setImageResource(R.drawable.shape_upnp_image_bg);
        }

        videoHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap flips the entry's selected flag and reports it, but nothing on the row is
                // redrawn here.
                items.get(position).selected = !items.get(position).selected;
                if(listener != null) {
                    listener.onItemSelected(position,items.get(position).selected);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class VideoHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView nameView;
        public TextView countView;
        private RelativeLayout itemLayout;

        public VideoHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.iv_item__video_recycler);
            nameView = (TextView) view.findViewById(R.id.tv_item__video_recycler_name);
            countView = (TextView) view.findViewById(R.id.tv_item__video_recycler_count);
            itemLayout = (RelativeLayout) view.findViewById(R.id.rlt_item__video_recycler);
            // The more-options icon is hidden on every video row.
            view.findViewById(R.id.iv_upnp_select_choice_more).setVisibility(View.GONE);

            itemLayoutParams = imageView.getLayoutParams();

        }
    }

    public void setListener(VideoSelectListener listener){
        this.listener = listener;
    }

    public interface VideoSelectListener{
        void onItemSelected(int position,boolean select);
    }
}
