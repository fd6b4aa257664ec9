/*
 * Lists the video entries of the first bean in a RecyclerView, each row with a title, an hh:mm:ss
 * duration and a thumbnail loaded through ImageLoader2. Only beans.get(0) is read, for both the
 * row count and the row content. A thumbnail is shown either from the loader's return value or
 * later through a callback. The callback compares the view's tag with its own path, so a recycled
 * row doesn't show another entry's image. One shared StringBuilder and Formatter produce the
 * duration text for every row.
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
import com.braderio.m9ikandian.entity.IconifiedText;
import com.braderio.m9ikandian.entity.bean.UpnpRecyclerBean;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;


public class VideoListAdapter2 extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * This default list is replaced by the constructor's list, so it is never what the adapter
     * reads.
     */
    private ArrayList<UpnpRecyclerBean> beans = new ArrayList<UpnpRecyclerBean>();
    private VideoItemClickListener itemClickListener;
    private StringBuilder durationBuilder;
    /**
     * Taken from the thumbnail of the most recently created holder and passed as the requested
     * thumbnail width and height. onCreateViewHolder runs before any bind, so the field is set by
     * the time it is read.
     */
    private ViewGroup.LayoutParams layoutParams;
    private final Formatter formatter;

    public VideoListAdapter2(Context context, ArrayList<UpnpRecyclerBean> beans) {
        // Keeps the caller's list object rather than a copy, so the adapter reads the caller's
        // current contents.
        this.beans = beans;
        this.mContext = context;
        durationBuilder = new StringBuilder();
        formatter = new Formatter(durationBuilder, Locale.getDefault());
    }

    /**
     * Adopts the new list and redraws every row.
     */
    public void updateData(ArrayList<UpnpRecyclerBean> beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_recycler_video, parent, false);
        VideoViewHolder holder = new VideoViewHolder(view);
        view.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final VideoViewHolder holder = (VideoViewHolder) viewHolder;
        // Every row reads from the first bean, and position indexes that bean's path list.
        UpnpRecyclerBean upnpRecyclerBean = beans.get(0);
        IconifiedText iconifiedText = upnpRecyclerBean.getPathList().get(position);
        holder.title.setText(iconifiedText.getText() + "");
        holder.durationText.setText(formatDuration(iconifiedText.getDuration()) + "");
        // The thumbnail and the click handler are set only when the path list has entries.
        if (upnpRecyclerBean.getPathList().size() != 0) {
            final String thumbPath = upnpRecyclerBean.getPathList().get(position).getPath();
            // The tag records which path this view should show, so a late callback can tell
            // whether the row has since been rebound to another entry.
            holder.thumbnail.setTag(thumbPath);
            // A non-null return value is shown at once below. The callback handles a result that
            // arrives later.
            Bitmap bitmap = ImageLoader2.getInstance().loadVideoThumb(thumbPath,
                    layoutParams.width, layoutParams.height,
                    new ImageLoader2.LoadCallback() {
                        @Override
                        public void onLoaded(Bitmap bitmap, String path) {
                            Object boundPath = holder.thumbnail.getTag();
                            // Drops a stale result when the tag no longer matches. For a null path
                            // that means any non-null tag, otherwise any tag unequal to the path.
                            // For example, a row bound to a.mp4 and then rebound to b.mp4 ignores
                            // a.mp4's late bitmap.
                            if (thumbPath == null ? boundPath != null : !thumbPath.equals(boundPath)) {
                                return;
                            }
                            if (bitmap != null) {
                                holder.thumbnail.setImageBitmap(bitmap);
                            } else {
                                holder.thumbnail.setImageResource(R.mipmap.icon_upnp_video);
                            }
                        }
                    });
            // Shows the default video icon while no bitmap is ready, which also replaces any image
            // a recycled row still holds.
            if (bitmap != null) {
                holder.thumbnail.setImageBitmap(bitmap);
            } else {
                holder.thumbnail.setImageResource(R.mipmap.icon_upnp_video);
            }
            // The captured position is passed to the listener on tap, and nothing happens when no
            // listener is set.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // The row count comes from the first bean only. An empty beans list makes get(0) throw
        // IndexOutOfBoundsException.
        return beans.get(0).getPathList().size();
    }

    public void setOnItemClickListener(VideoItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public interface VideoItemClickListener {
        void onItemClick(int position);
    }


    class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView title;
        public TextView durationText;
        private final RelativeLayout container;

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_item_video_recycler);
            title = (TextView) itemView.findViewById(R.id.tv_item_video_recycler_videoname);
            durationText = (TextView) itemView.findViewById(R.id.tv_item_video_recycler_videoduration);
            container = (RelativeLayout)itemView.findViewById(R.id.rlt_item_video_recycler);
            // Writes the thumbnail's layout params into the adapter-wide field, so every created
            // holder overwrites it.
            layoutParams = thumbnail.getLayoutParams();
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds. For example, 3725000 ms is 3725 s,
     * which gives 1 hour, 2 minutes and 5 seconds, printed as "01:02:05". Hours aren't wrapped, so
     * 100 hours prints as "100:00:00".
     */
    private String formatDuration(int msec) {
        int totalSeconds = msec / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        // Formatter appends into the shared builder, so without this reset each result would carry
        // every earlier duration in front of it.
        durationBuilder.setLength(0);
        return formatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }
}
