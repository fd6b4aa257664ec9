/*
 * Shows live streams from LiveListInfo entries in a list: the viewer count, a URL-decoded
 * nickname, and a portrait image that Glide loads twice, once circle-cropped as an avatar and once
 * center-cropped as the cover. Taps on the cover and on the avatar reach the LiveListListener as
 * two separate callbacks, each with the row position. setLiveList swaps the list reference without
 * notifying, so the caller must follow it with refreshView.
 */
package com.braderio.m9ikandian.component.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.util.CircleCropTransform;
import com.braderio.m9ikandian.entity.LiveListInfo;
import com.braderio.m9ikandian.uikit.percentlayout.ProportionRelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class LiveListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private List<LiveListInfo> liveList;
    /**
     * May be null; both click handlers check before calling it.
     */
    private LiveListListener listener;
    private RecyclerView recyclerView;

    public LiveListAdapter(Context context, List<LiveListInfo> liveList, LiveListListener listener) {
        this.listener = listener;
        this.liveList = liveList;
        this.context = context;
    }

    public void setLiveList(List<LiveListInfo> list){
        liveList = list;
    }

    public void refreshView() {
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final LiveListViewHolder viewHolder = (LiveListViewHolder) holder;
        LiveListInfo liveListInfo = liveList.get(position);
        // A null entry leaves the recycled views as they were, but the click listeners below are
        // still attached.
        if (liveListInfo != null) {
            // For example, 120 online users becomes "120人 在看".
            viewHolder.playCountText.setText(liveListInfo.getOnline_users()+"人 在看");
            if (!TextUtils.isEmpty(liveListInfo.getNick())) {
                try {
                    // Decodes the percent-encoded nick, so "a%20b" or "a+b" both become "a b".
                    String temp = URLDecoder.decode(liveListInfo.getNick(),"UTF-8");
                    if (!TextUtils.isEmpty(temp)) {
                        viewHolder.nicknameText.setText(temp);
                    }
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }

            }
            if (!TextUtils.isEmpty(liveListInfo.getPortrait())) {
                com.bumptech.glide.Glide.with(context).load(liveListInfo.getPortrait())
                        .transform(new CircleCropTransform(context)).into(viewHolder.nickImage);
                com.bumptech.glide.Glide.with(context).load(liveListInfo.getPortrait())
                        .centerCrop().into(viewHolder.itemImage);
            } else {
                // Loading null makes Glide clear both views, so a recycled row does not keep
                // another stream's portrait.
                com.bumptech.glide.Glide.with(context).load((String) null).into(viewHolder.nickImage);
                com.bumptech.glide.Glide.with(context).load((String) null).into(viewHolder.itemImage);
            }
        }
        viewHolder.itemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reports the position captured when this row was bound.
                    listener.onItemClick(position);
                }
            }
        });
        viewHolder.nickImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNickClick(position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LiveListViewHolder holder = new LiveListViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_live_list_item, parent, false));
        return holder;
    }

    @Override
    public int getItemCount() {
        return liveList.size();
    }

    public void setRecyclerView(RecyclerView parentView) {
        recyclerView = parentView;
    }

    public interface LiveListListener {
        void onItemClick(int position);
        void onNickClick(int position);
    }

    public class LiveListViewHolder extends RecyclerView.ViewHolder {

        private ImageView itemImage;
        private TextView nicknameText;
        private TextView playCountText;
        private ImageView nickImage;
        private ProportionRelativeLayout contentLayout;

        public LiveListViewHolder(View itemView) {
            super(itemView);
            itemImage = (ImageView) itemView.findViewById(R.id.item_img);
            nickImage = (ImageView) itemView.findViewById(R.id.img_nick);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            playCountText = (TextView) itemView.findViewById(R.id.tv_play_num);
            contentLayout = (ProportionRelativeLayout) itemView.findViewById(R.id.rl_img_content);
        }
    }

}
