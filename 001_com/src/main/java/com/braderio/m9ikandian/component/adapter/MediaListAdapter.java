/*
 * Lists UPnP music or video items (IconifiedText) in rows that hold both a music section and a
 * video section, choosing one from the static UpnpShowMusicActivity.isMusicMode flag.
 * selectedIndex marks the playing item. A tap sets it, tells the MediaListener, plays the item
 * through UpnpUtils.playItemAt and re-binds all rows. The cancel button removes an item and shifts
 * selectedIndex so it keeps pointing at the same item. Video rows show a formatted duration and a
 * thumbnail from ImageLoader2, which may return at once or later through a callback. Items are
 * copied from the caller's list, so removals reach the caller only through onItemRemoved.
 */
package com.braderio.m9ikandian.component.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.util.ImageLoader2;
import com.braderio.m9ikandian.common.util.UpnpUtils;
import com.braderio.m9ikandian.component.activity.universal.UpnpShowMusicActivity;
import com.braderio.m9ikandian.entity.IconifiedText;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

public class MediaListAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Private copy filled in the constructor; removeAt edits only this list.
     */
    private ArrayList<IconifiedText> items = new ArrayList<IconifiedText>();
    /**
     * Width and height from the thumbnail view's layout params; every holder writes the same
     * fields from the same layout, and the video thumbnail request reads them.
     */
    private Point imageSize = new Point();
    /**
     * Index of the playing item, or -1 once that item has been removed.
     */
    private int selectedIndex;
    private MediaListener listener;
    private StringBuilder timeBuilder;
    /**
     * The formatter writes into timeBuilder, so one pair serves every formatDuration call.
     */
    private Formatter timeFormatter;

    public MediaListAdapter(Context c, ArrayList<IconifiedText> itemsList, int selectedIndex) {
        mContext = c;
        items.addAll(itemsList);
        this.selectedIndex = selectedIndex;
        timeBuilder = new StringBuilder();
        timeFormatter = new Formatter(timeBuilder, Locale.getDefault());

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View vi = LayoutInflater.from(mContext).inflate(R.layout.item_upnp_music_video_list, parent, false);
        MediaViewHolder holder = new MediaViewHolder(vi);
        vi.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final MediaViewHolder viewHolder = (MediaViewHolder) holder;
        // Read at bind time, so a change of mode needs a full notify before every row swaps its
        // section.
        if (UpnpShowMusicActivity.isMusicMode) {
            viewHolder.musicItemLayout.setVisibility(View.VISIBLE);
            viewHolder.videoItemLayout.setVisibility(View.GONE);
            viewHolder.musicNameText.setText(items.get(position).getText());
            viewHolder.musicCountText.setText(items.get(position).getInfo());
            if (selectedIndex == position) {
                viewHolder.musicPlayingIcon.setVisibility(View.VISIBLE);
                viewHolder.musicCountText.setSelected(true);
                viewHolder.musicNameText.setSelected(true);
            } else {
                viewHolder.musicPlayingIcon.setVisibility(View.GONE);
                viewHolder.musicCountText.setSelected(false);
                viewHolder.musicNameText.setSelected(false);
            }
            viewHolder.musicItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before notifying so that the re-bind marks only this row as playing.
                    selectedIndex = position;
                    if(listener!=null){
                        listener.onItemSelected(position);
                    }
                    UpnpUtils.playItemAt(items, position);
                    notifyDataSetChanged();
                }
            });
            viewHolder.musicCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind; removeAt's notify re-binds every row, so
                    // each listener is replaced with its new index.
                    removeAt(position);
                }
            });
        } else {
            viewHolder.musicItemLayout.setVisibility(View.GONE);
            viewHolder.videoItemLayout.setVisibility(View.VISIBLE);
            viewHolder.videoNameText.setText(items.get(position).getText());
            viewHolder.videoDurationText.setText(formatDuration(items.get(position).getDuration()));

            if (selectedIndex == position) {
                viewHolder.videoPlayingIcon.setVisibility(View.VISIBLE);
                viewHolder.videoDurationText.setSelected(true);
                viewHolder.videoNameText.setSelected(true);
            } else {
                viewHolder.videoPlayingIcon.setVisibility(View.INVISIBLE);
                viewHolder.videoDurationText.setSelected(false);
                viewHolder.videoNameText.setSelected(false);
            }
            final String path = items.get(position).getPath();
            // The tag records which path the view is waiting for; binding the view to another item
            // replaces it.
            viewHolder.thumbImage.setTag(path);
            Bitmap bitmap= ImageLoader2.getInstance().loadVideoThumb(path,
                    imageSize.x,
                    imageSize.y,
                    new ImageLoader2.LoadCallback() {
                        @Override
                        public void onLoaded(Bitmap bmp, String key) {
                            // Compares by reference with this bind's path object, so a view that
                            // has been re-bound since then ignores the late result.
                            if (viewHolder.thumbImage.getTag() != path)
                                return;
                            if(bmp!=null)
                                viewHolder.thumbImage.setImageBitmap(bmp);
                            else
                                viewHolder.thumbImage.setImageResource(R.mipmap.icon_upnp_image_nomal);
                        }
                    });
            // A non-null return is used at once; null shows the placeholder, which the callback
            // may replace later.
            if(bitmap!=null)
                viewHolder.thumbImage.setImageBitmap(bitmap);
            else
                viewHolder.thumbImage.setImageResource(R.mipmap.icon_upnp_image_nomal);

            viewHolder.videoItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex=position;
                    if(listener!=null){
                        listener.onItemSelected(position);
                    }
                    UpnpUtils.playItemAt(items, position);
                    notifyDataSetChanged();
                }
            });
            viewHolder.videoCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeAt(position);
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MediaViewHolder extends RecyclerView.ViewHolder {

        //音乐布局
        public ImageView musicPlayingIcon;
        public TextView musicNameText;
        public TextView musicCountText;
        public RelativeLayout musicCancelButton;
        private RelativeLayout musicItemLayout;
        //视频布局
        public ImageView videoPlayingIcon;
        public TextView videoNameText;
        public TextView videoDurationText;
        public RelativeLayout videoCancelButton;
        private RelativeLayout videoItemLayout;
        private ImageView thumbImage;

        public MediaViewHolder(View vi) {
            super(vi);
            musicPlayingIcon = (ImageView) vi.findViewById(R.id.iv_upnp_dialog_music_miniplay);
            videoPlayingIcon = (ImageView) vi.findViewById(R.id.iv_upnp_dialog_video_miniplay);
            musicNameText = (TextView) vi.findViewById(R.id.tv_upnp_dialog_list_name);
            videoNameText = (TextView) vi.findViewById(R.id.tv_upnp_dialog_list_name_video);
            musicCountText = (TextView) vi.findViewById(R.id.tv_upnp_dialog_list_count);
            videoDurationText = (TextView) vi.findViewById(R.id.tv_upnp_dialog_list_video_duration);
            musicCancelButton = (RelativeLayout) vi.findViewById(R.id.iv_upnp_dialog_music_cancle);
            videoCancelButton = (RelativeLayout) vi.findViewById(R.id.iv_upnp_dialog_video_cancle);
            musicItemLayout = (RelativeLayout) vi.findViewById(R.id.rlt_item_music_recycler);
            videoItemLayout = (RelativeLayout) vi.findViewById(R.id.rlt_item_video_recycler);
            thumbImage = (ImageView) vi.findViewById(R.id.iv_upnp_dialog_video_image);

            ViewGroup.LayoutParams vlp = thumbImage.getLayoutParams();
            imageSize.set(vlp.width, vlp.height);
        }
    }

    public void setListener(MediaListener listener) {
        this.listener = listener;
    }

    private String formatDuration(int mSec) {
        // For example, 3725400 ms gives 3725 s, which is 1 h, 2 min and 5 s, shown as "01:02:05";
        // hours are not wrapped, so 100 hours shows as 100.
        int totalSeconds = mSec / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // Formatter appends to its builder, so clearing it first keeps earlier results out of the
        // string.
        timeBuilder.setLength(0);
        return timeFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }

    public interface MediaListener {
        void onItemSelected(int index);

        void onItemRemoved(int removedIndex, int pendingIndex);
    }

    private void removeAt(int position) {
        // For example, with selectedIndex 5: removing 2 gives 4 (the same item), removing 5 gives
        // -1, and removing 7 leaves 5.
        if (selectedIndex == position) {
            selectedIndex = -1;
        } else if (selectedIndex > position) {
            selectedIndex--;
        }
        items.remove(position);
        if (listener != null) {
            // The listener is called after the list has shrunk and gets the removed index and the
            // adjusted selection.
            listener.onItemRemoved(position, selectedIndex);
        }
        notifyDataSetChanged();
    }
}
