/*
 * Lays the brands out as one header row at position 0, the brands at positions 1 to
 * boxList.size(), and one footer at boxList.size() + 1, so the row count is the brand count plus
 * two. getItemViewType picks the row kind from the position alone. onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills brand rows and wires taps to the BoxActionListener.
 * A brand tap reports that brand's index in boxList, and the footer tap asks for a new search. The
 * list is held by reference, so the caller's later changes show once the adapter is notified.
 */
package com.braderio.m9ikandian.component.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braderio.m9ikandian.common.box.BoxInfo;
import com.cantv.remote.assistant.android.R;

import java.util.List;

/**
 * The box brands of the search popup's second page: a title row, one cell per brand, and a row
 * that searches for every brand again.
 */
public class BoxListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    private final LayoutInflater inflater;
    private final List<BoxInfo> boxList;
    private final BoxActionListener listener;
    private RecyclerView recyclerView;

    public BoxListAdapter(Context context, List<BoxInfo> boxList, BoxActionListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.boxList = boxList;
        this.listener = listener;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        // With 3 brands, position 0 is the header, positions 1 to 3 are brands and position 4 (3 +
        // 1) is the footer.
        return position == boxList.size() + 1 ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.item_box_list_header
                : viewType == TYPE_FOOTER ? R.layout.item_box_list_footer : R.layout.item_box_list;
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the inflated
        // view; no child views are kept because a brand row's root is itself cast to TextView when
        // bound.
        return new RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_ITEM) {
            // Removes the header's offset, so position 1 reads boxList index 0; the click handler
            // captures this index as it was at bind time.
            final int index = position - 1;
            ((TextView) holder.itemView).setText(boxList.get(index).getBoxName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBoxClick(index);
                }
            });
        } else if (type == TYPE_FOOTER) {
            // The header row gets no click handler; only brand rows and the footer react to taps.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSearchClick();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The header and footer are always counted, so an empty brand list still shows two rows.
        return boxList.size() + 2;
    }

    public interface BoxActionListener {
        void onBoxClick(int position);

        void onSearchClick();
    }
}
