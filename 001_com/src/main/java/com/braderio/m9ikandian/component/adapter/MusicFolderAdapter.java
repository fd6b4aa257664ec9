/*
 * Lists music folders in a RecyclerView, each row showing the folder name, its track count and a
 * cover, and opens UpnpMusicActivity for a tapped folder. The folder list comes from the
 * constructor or from setFolders, which also redraws. Every row uses MusicHolder over the shared
 * music row layout.
 */
package com.braderio.m9ikandian.component.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.component.activity.universal.UpnpMusicActivity;
import com.braderio.m9ikandian.entity.bean.UpnpRecyclerBean;

import java.util.ArrayList;

public class MusicFolderAdapter extends RecyclerView.Adapter {

    private ArrayList<UpnpRecyclerBean> folders = new ArrayList<>();
    private Context mContext;

    public MusicFolderAdapter(Context context, ArrayList<UpnpRecyclerBean> list){
        this.folders = list;
        this.mContext = context;
    }

    public void setFolders(ArrayList<UpnpRecyclerBean> list){
        this.folders = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_recycler_music,parent,false);
        MusicHolder holder = new MusicHolder(view);
        view.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MusicHolder musicHolder = (MusicHolder) holder;
        // The click listener captures this folder and this position, so a tap opens whatever was
        // last bound into the row.
        final UpnpRecyclerBean folder = folders.get(position);

        musicHolder.nameView.setText(folder.getFolderName());
        // The count is built as a String with a suffix. A bare int passed to setText would be
        // looked up as a string resource id instead.
        musicHolder.countView.setText(folder.getPathList().size() + "首");
        // Only position 0 sets the colored cover. Other positions show the layout's original cover.
        if(position == 0){
            musicHolder.coverView.setImageResource(R.mipmap.icon_upnp_music_color);
        } else {
            // Recycled rows need the default cover put back; otherwise a row that once showed
            // position 0 would keep the colored icon.
            musicHolder.coverView.setImageDrawable(musicHolder.defaultCover);
        }
        musicHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity receives the folder's path list under list, its name under title,
                // and the row's position under currentPosition.
                Intent intent = new Intent(mContext,UpnpMusicActivity.class);
                intent.putExtra("list",folder.getPathList());
                intent.putExtra("title",folder.getFolderName());
                intent.putExtra("currentPosition",position);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    class MusicHolder extends RecyclerView.ViewHolder{
        public ImageView coverView;
        public TextView nameView;
        public TextView countView;
        private final RelativeLayout itemLayout;
        private final Drawable defaultCover;

        public MusicHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.iv_item__video_recycler);
            // The layout's cover drawable is saved before any bind changes it, so it can be
            // restored for rows other than position 0.
            defaultCover = coverView.getDrawable();
            nameView = (TextView) itemView.findViewById(R.id.tv_item__video_recycler_name);
            countView = (TextView) itemView.findViewById(R.id.tv_item__video_recycler_count);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rlt_item__video_recycler);
            // The layout's divider is turned on for every folder row.
            itemView.findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
        }
    }
}
