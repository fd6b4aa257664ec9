/*
 * Binds a list of HomeTabInfo entries into tab rows with an icon, a name and a corner badge whose
 * image depends on mode. In TYPE_TAB_DEFAULT mode, row 0 gets the lock badge and later rows get
 * the delete badge. In any other mode, every row gets the add badge. When a double-click listener
 * is set before binding, each row records its touch-down time in lastClickTime. A click that
 * arrives less than 420 ms after that down is reported with the holder and the bound position.
 */
package com.braderio.m9ikandian.component.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.util.ImageLoader;
import com.braderio.m9ikandian.entity.HomeTabInfo;

import java.util.ArrayList;
import java.util.List;

public class HomeTabMgrAdapter extends ClickableRecyclerAdapter<HomeTabMgrAdapter.TabViewHolder> {

    /**
     * Values for mode. Any value other than TYPE_TAB_DEFAULT takes the add-badge branch in
     * onBindItem.
     */
    public static final int TYPE_TAB_DEFAULT = 0;
    public static final int TYPE_TAB_OTHER = 1;
    /**
     * The constructor replaces this list with the caller's list by reference, so later edits to
     * that list show once the adapter is notified.
     */
    private List<HomeTabInfo> tabs = new ArrayList<>();
    private int mode;
    /**
     * One timestamp for the whole adapter, written by whichever row last saw ACTION_DOWN.
     */
    private long lastClickTime;
    private OnTabDoubleClickListener doubleClickListener;

    public HomeTabMgrAdapter(List<HomeTabInfo> tabs, int mode) {
        this.tabs = tabs;
        this.mode = mode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TabViewHolder viewHolder = new TabViewHolder(LayoutInflater.
                from(parent.getContext()).inflate(R.layout.item_tab_home_tab_mgr, parent, false));
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    @Override
    public void onBindItem(final RecyclerView.ViewHolder holder, final int position) {
        TabViewHolder tabHolder = (TabViewHolder) holder;
        if (mode == TYPE_TAB_DEFAULT) {
            // In default mode only the first row is locked.
            if (position == 0)
                tabHolder.deleteIconView.setImageResource(R.mipmap.ic_home_tab_mgr_delect_lock);
            else {
                tabHolder.deleteIconView.setImageResource(R.mipmap.ic_home_tab_mgr_delect);
            }
        } else {
            tabHolder.deleteIconView.setImageResource(R.mipmap.ic_home_tab_mgr_add);
        }
        HomeTabInfo info = tabs.get(position);
        ImageLoader.loadImage(info.getImg(), tabHolder.tabIconView, true);
        tabHolder.tabNameView.setText(info.getName());
        // Handlers are attached only if a listener exists at bind time. Rows bound before it was
        // set get handlers only when they are rebound.
        if (doubleClickListener != null) {
            tabHolder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == (MotionEvent.ACTION_DOWN)) {
                        lastClickTime = System.currentTimeMillis();
                    }
                    // Returning false leaves the touch unconsumed, so the view goes on to deliver
                    // the click that onClick checks below.
                    return false;
                }
            });
            tabHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A press is reported when the click comes within 420 ms of the down. A down
                    // at 1000 and a click at 1300 gives 300, so it is reported; a 500 ms hold is
                    // not.
                    if (System.currentTimeMillis() - lastClickTime < 420) {
                        // position is the value captured at bind time, not re-read when the click
                        // happens.
                        doubleClickListener.onTabDoubleClick(holder, position);
                    }
                }
            });
        }
    }

    /**
     * Stores the listener used by the quick-press check. Set it before rows are bound.
     */
    public void setOnItemLongClickListener(OnTabDoubleClickListener listener) {
        this.doubleClickListener = listener;
    }

    public class TabViewHolder extends RecyclerView.ViewHolder {
        private final ImageView tabIconView;
        private final ImageView deleteIconView;
        private final TextView tabNameView;

        public TabViewHolder(View itemView) {
            super(itemView);
            tabIconView = (ImageView) itemView.findViewById(R.id.iv_ic_home_tab_mgr_item);
            deleteIconView = (ImageView) itemView.findViewById(R.id.iv_delect_home_tab_mgr_item);
            tabNameView = (TextView) itemView.findViewById(R.id.tv_name_home_tab_mgr_item);
        }
    }

    public interface OnTabDoubleClickListener {
        void onTabDoubleClick(RecyclerView.ViewHolder holder, int position);
    }
}
