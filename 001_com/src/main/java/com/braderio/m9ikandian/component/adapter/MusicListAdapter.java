/*
 * Shows music entries in a RecyclerView, each row with a title, an info line and an icon, and
 * marks one selected row in green with a playing icon. The adapter copies entries into its own
 * list. updateData replaces that copy but sends no change notice, so the caller must refresh the
 * view afterwards. A row tap passes its position to the registered listener, then moves the
 * highlight to that row and redraws all rows. With no listener set, a tap does nothing and the
 * highlight stays where it is.
 */
package com.braderio.m9ikandian.component.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.entity.IconifiedText;

import java.util.ArrayList;

public class MusicListAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private ArrayList<IconifiedText> items = new ArrayList<IconifiedText>();
    private OnItemClickListener itemClickListener;
    /**
     * Index of the highlighted row. It starts at 0, so the first row shows as playing until
     * setPosition or a tap moves it. An index outside the list highlights no row.
     */
    private int selectedPosition = 0;

    public MusicListAdapter(Context context, ArrayList<IconifiedText> beanList) {
        this.mContext = context;
        this.items.addAll(beanList);
    }

    /**
     * Clears and refills the adapter's own list, so later changes to beanList don't reach the
     * adapter. No notify call is made here.
     */
    public void updateData(ArrayList<IconifiedText> beanList) {
        this.items.clear();
        this.items.addAll(beanList);
    }

    /**
     * Only stores the index. Rows already drawn keep their colours until they are rebound.
     */
    public void setPosition(int position) {
        this.selectedPosition = position;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_recycler_music, parent, false);
        MusicViewHolder holder = new MusicViewHolder(view);
        view.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        MusicViewHolder holder = (MusicViewHolder) viewHolder;
        holder.title.setText(items.get(position).getText());
        holder.subtitle.setText(items.get(position).getInfo());
        // Both branches set the colours and the icon, because a recycled holder keeps whatever its
        // previous row set.
        if (selectedPosition == position) {
            holder.title.setTextColor(Color.parseColor("#13B636"));
            holder.subtitle.setTextColor(Color.parseColor("#13B636"));
            holder.icon.setImageResource(R.mipmap.icon_upnp_show_muisc_playing);
        } else {
            holder.title.setTextColor(Color.parseColor("#303030"));
            holder.subtitle.setTextColor(Color.parseColor("#808080"));
            holder.icon.setImageResource(R.mipmap.icon_upnp_music);
        }

        // The position is captured at bind time. The notifyDataSetChanged call below rebinds every
        // row, which refreshes these captured positions.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The listener runs before the highlight moves, so during the callback
                    // selectedPosition still holds the previously selected row.
                    itemClickListener.onItemClick(position);
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener musicItemClickListener) {
        this.itemClickListener = musicItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }


    /**
     * Looks up the row's views once for each inflated layout, so binding only sets values on the
     * stored views.
     */
    class MusicViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public ImageView moreIcon;
        public TextView title;
        public TextView subtitle;
        private RelativeLayout container;

        public MusicViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_item__video_recycler);
            moreIcon = (ImageView) itemView.findViewById(R.id.iv_upnp_select_choice_more);
            title = (TextView) itemView.findViewById(R.id.tv_item__video_recycler_name);
            subtitle = (TextView) itemView.findViewById(R.id.tv_item__video_recycler_count);
            container = (RelativeLayout)itemView.findViewById(R.id.rlt_item__video_recycler);
            // The divider is made visible on every row, including the last one.
            itemView.findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
        }
    }
}
