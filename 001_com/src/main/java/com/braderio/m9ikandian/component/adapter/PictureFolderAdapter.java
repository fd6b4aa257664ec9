/*
 * Lists picture folders in a RecyclerView, each row showing a name, an image count and an
 * UpnpImages preview built from the folder's paths, and opens UpnpImageActivity for the tapped
 * folder. Rows are created from the picture row layout and filled from the current folders list.
 */
package com.braderio.m9ikandian.component.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.component.View.UpnpImages;
import com.braderio.m9ikandian.component.activity.universal.UpnpImageActivity;
import com.braderio.m9ikandian.entity.bean.UpnpRecyclerBean;

import java.util.ArrayList;

public class PictureFolderAdapter extends RecyclerView.Adapter {

    private ArrayList<UpnpRecyclerBean> folders = new ArrayList<>();
    private Context mContext;

    public PictureFolderAdapter(Context context, ArrayList<UpnpRecyclerBean> list){
        this.folders = list;
        this.mContext = context;
    }

    public void setFolders(ArrayList<UpnpRecyclerBean> list){
        // setFolders swaps the list reference without a change notification, so rows keep showing
        // the old folders until the caller notifies the adapter.
        this.folders = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_recycler_picture,parent,false);
        PictureHolder holder = new PictureHolder(view);
        view.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PictureHolder pictureHolder = (PictureHolder) holder;
        final UpnpRecyclerBean folder = folders.get(position);

        pictureHolder.nameView.setText(folder.getFolderName());
        // Concatenating with an empty string makes a String, since a bare int passed to setText
        // would be treated as a resource id. Example: a folder with 12 paths shows 12.
        pictureHolder.countView.setText(folder.getPathList().size() + "");
        // The preview view gets the folder's whole path list each time the row is bound.
        pictureHolder.pictureView.setLists(folder.getPathList());

        pictureHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image screen gets the path list under list and the folder name under title.
                // Unlike the music folder screen, no position is passed.
                Intent intent = new Intent(mContext,UpnpImageActivity.class);
                intent.putExtra("list",folder.getPathList());
                intent.putExtra("title",folder.getFolderName());
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    class PictureHolder extends RecyclerView.ViewHolder{
        public UpnpImages pictureView;
        public TextView nameView;
        public TextView countView;
        private final RelativeLayout itemLayout;

        public PictureHolder(View itemView) {
            super(itemView);
            pictureView = (UpnpImages) itemView.findViewById(R.id.iv_item_recycler);
            nameView = (TextView) itemView.findViewById(R.id.tv_item_fileName);
            countView = (TextView) itemView.findViewById(R.id.tv_item_count);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rlt_item_pictrue_upnppicture);
        }
    }
}
