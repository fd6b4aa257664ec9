/*
 * Shows a list of LiveFoucsInfo entries below one header row at adapter position 0, so every item
 * row maps to focusList index position - 1. Item rows show the URL-decoded nick and a portrait
 * loaded with Glide. A tap on the content container reports the list index to OnLiveFocusListener.
 * setData only swaps the list reference, so callers call refresh afterwards to make RecyclerView
 * rebind with the new size.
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

import com.bumptech.glide.Glide;
import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.entity.LiveFoucsInfo;
import com.braderio.m9ikandian.uikit.percentlayout.ProportionRelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class LiveFocusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_FOOTER = 2;
    private OnLiveFocusListener listener;
    private Context context;
    /**
     * Number of header rows that getItemCount adds on top of focusList. getItemViewType treats
     * only position 0 as a header.
     */
    private int headerCount = 1;
    private List<LiveFoucsInfo> focusList;
    private RecyclerView recyclerView;

    public LiveFocusAdapter(Context context, List<LiveFoucsInfo> focusList, OnLiveFocusListener listener) {
        this.listener = listener;
        this.focusList = focusList;
        this.context = context;
    }

    /**
     * No notify happens here. Follow with refresh, or the RecyclerView keeps the old item count.
     */
    public void setData(List<LiveFoucsInfo> data) {
        focusList = data;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public int getFocusCount() {
        return focusList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header and every other position is an item row.
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof LiveFocusViewHolder) {
            LiveFocusViewHolder focusHolder = (LiveFocusViewHolder) holder;
            // Adapter position 3 reads focusList index 2, because the header occupies position 0.
            LiveFoucsInfo info = focusList.get(position - 1);
            // A null entry leaves the name and portrait as they were last bound, but the row still
            // gets its click handler.
            if (info != null) {
                if (!TextUtils.isEmpty(info.getNick())) {
                    try {
                        // Decodes percent escapes and turns '+' into a space, so a stored "a+b"
                        // shows as "a b". A malformed escape throws IllegalArgumentException,
                        // which is caught below, and the name view keeps its previous text.
                        String name = URLDecoder.decode(info.getNick(), "UTF-8");
                        if (!TextUtils.isEmpty(name)) {
                            focusHolder.nameView.setText(name);
                        }
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                // With no portrait URL the view is cleared, so it does not keep its previous image.
                if (!TextUtils.isEmpty(info.getPortrait())) {
                    Glide.with(context).load(info.getPortrait())
                            .into(focusHolder.portraitView);
                } else {
                    Glide.with(context).load((String) null).into(focusHolder.portraitView);
                }
            }

            focusHolder.contentContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reports the focusList index, not the adapter position.
                        listener.onItemClick(position - 1);
                    }
                }
            });
        } else if (holder instanceof LiveFocusHeaderViewHolder) {
            LiveFocusHeaderViewHolder headerHolder = (LiveFocusHeaderViewHolder) holder;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header uses its own layout; every other view type gets the item layout.
        if (viewType == TYPE_HEADER) {
            LiveFocusHeaderViewHolder headerHolder = new LiveFocusHeaderViewHolder(LayoutInflater.
                    from(parent.getContext()).inflate(R.layout.item_head_live_focus, parent, false));
            return headerHolder;
        }
        LiveFocusViewHolder holder = new LiveFocusViewHolder(LayoutInflater.
                from(parent.getContext()).inflate(R.layout.item_live_focus_item, parent, false));
        return holder;
    }

    @Override
    public int getItemCount() {
        // Five focus entries give six rows: the header plus five items.
        return focusList.size() + headerCount;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public interface OnLiveFocusListener {

        void onHeaderClick();

        void onItemClick(int position);

    }

    /**
     * Holds the portrait, the name and two proportional containers. Only contentContainer gets a
     * click handler.
     */
    public class LiveFocusViewHolder extends RecyclerView.ViewHolder {

        private ImageView portraitView;
        private TextView nameView;
        private ProportionRelativeLayout imageContainer, contentContainer;

        public LiveFocusViewHolder(View itemView) {
            super(itemView);
            portraitView = (ImageView) itemView.findViewById(R.id.item_img);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            imageContainer = (ProportionRelativeLayout) itemView.findViewById(R.id.rl_img_content);
            contentContainer = (ProportionRelativeLayout) itemView.findViewById(R.id.rl_main_content);
        }
    }

    /**
     * Carries no views of its own; the header layout is shown exactly as inflated.
     */
    public static class LiveFocusHeaderViewHolder extends RecyclerView.ViewHolder {

        public LiveFocusHeaderViewHolder(View itemView) {
            super(itemView);
        }

    }

}
