package com.braderio.m9ikandian.component.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.util.ImageLoader;
import com.braderio.m9ikandian.entity.IconifiedText;

import java.util.ArrayList;

public class PhotoListAdapter extends RecyclerView.Adapter {
    private ArrayList<IconifiedText> items;
    private Context mContext;
    private Point imageSize = new Point();
    private Bitmap placeholderBitmap;

    public PhotoListAdapter(Context c, ArrayList<IconifiedText> itemsList) {
        mContext = c;
        items = itemsList;
    }

    public void setData(ArrayList<IconifiedText> list) {
        items = list;
    }

    public ArrayList<IconifiedText> getData() {
        // Returns the list reference in use, or null if none was set.
        if(items!=null)
            return items;
        else
            return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View vi = LayoutInflater.from(mContext).inflate(R.layout.item_recycler_list, parent, false);
        PhotoViewHolder holder = new PhotoViewHolder(vi);
        vi.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        PhotoViewHolder viewHolder= (PhotoViewHolder) holder;
        loadThumbnail(position, viewHolder);
        viewHolder.thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        // Removes from the caller's own list at the bind-time position;
                        // notifyDataSetChanged re-binds every row so each listener gets its new
                        // index.
                        items.remove(position);
                        notifyDataSetChanged();
            }
        });
    }

    private void loadThumbnail(int i, final PhotoViewHolder holder) {

        ImageLoader.displayImage(
                "file://" + items.get(i).getPath(),
                holder.thumbView, R.drawable.shape_upnp_image_bg);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder{
        public ImageView thumbView;
        public ImageView backgroundView;
        public ImageView videoFlag;

        public PhotoViewHolder(View vi) {
            super(vi);
            thumbView = (ImageView) vi.findViewById(R.id.iv_item_recycler_images_videos);
            backgroundView = (ImageView) vi.findViewById(R.id.iv_item_recycler_images_bg);
            videoFlag = (ImageView) vi.findViewById(R.id.iv_item_is_video);
            ViewGroup.LayoutParams vlp = thumbView.getLayoutParams();
            // Every holder overwrites imageSize with the same layout's thumbnail dimensions.
            imageSize.set(vlp.width, vlp.height);
        }
    }

}
