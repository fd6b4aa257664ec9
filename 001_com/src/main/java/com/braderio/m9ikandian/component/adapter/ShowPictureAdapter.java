/*
 * Shows a strip of image thumbnails in a RecyclerView where one position is highlighted as the
 * current picture, and reports taps through ShowPictureListener. setSelectedPosition and setData
 * only store their values, so the highlight and the contents change as rows are bound again.
 */
package com.braderio.m9ikandian.component.adapter;

import android.content.Context;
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

public class ShowPictureAdapter extends RecyclerView.Adapter {

    private ArrayList<IconifiedText> items;
    private Context mContext;
    private Point itemSize = new Point();
    private ShowPictureListener listener;
    /**
     * Starts at 0, so the first item is highlighted until another position is set.
     */
    private int selectedPosition;

    public ShowPictureAdapter(Context context, ArrayList<IconifiedText> list){
        this.mContext = context;
        this.items = list;
    }

    public void setData(ArrayList<IconifiedText> list){
        this.items = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_recycler_show_picture,parent,false);
        ShowPictureHolder holder = new ShowPictureHolder(view);
        view.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ShowPictureHolder pictureHolder = (ShowPictureHolder) holder;
        // The video marker of the shared layout is hidden on every picture row.
        pictureHolder.videoTypeView.setVisibility(View.GONE);

        ImageLoader.displayImage("file://" + items.get(position).getPath(),pictureHolder.imageView,R.drawable.shape_upnp_image_bg);
        // Only the row whose position equals selectedPosition gets a selected background. Every
        // other bound row is reset, which also clears an old highlight on a recycled row.
        if(position == selectedPosition){
            pictureHolder.bgView.setSelected(true);
        }else{
            pictureHolder.bgView.setSelected(false);
        }
        // The listener is read at bind time, so rows bound before setListener have no click
        // handler until they are bound again.
        if(listener != null) {
            pictureHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(pictureHolder.imageView, position);
                }
            });
        }
    }

    public void setSelectedPosition(int position){
        this.selectedPosition = position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ShowPictureHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageView bgView;
        public ImageView videoTypeView;

        public ShowPictureHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_item_show_recycler);
            bgView = (ImageView) itemView.findViewById(R.id.iv_item_show_recycler_bg);
            videoTypeView = (ImageView) itemView.findViewById(R.id.iv_item_is_video);
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            // Each new holder overwrites itemSize with the thumbnail's layout width and height.
            itemSize.set(lp.width,lp.height);
        }
    }

    public void setListener(ShowPictureListener listener){
        this.listener = listener;
    }

    public interface ShowPictureListener{
        void onItemClick(View view,int position);
    }

}
