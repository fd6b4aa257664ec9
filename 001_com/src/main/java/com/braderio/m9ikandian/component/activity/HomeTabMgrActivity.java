/*
 * Lets the user split home tabs between a visible list and a hidden list and reorder the visible
 * ones. Both lists arrive as serializable intent extras, are shown in two four-column grids, and
 * go back to the caller under the same keys with RESULT_CODE_TAB when finish runs. Dragging
 * reorders showTabs through TabDragCallback, a double click moves a tab from the shown grid to the
 * hidden one, and a click moves it back. Position 0 of the shown list cannot be dragged, displaced
 * or hidden. Each move direction is throttled by its own flag, which a background thread turns
 * back on after 500 ms.
 */
package com.braderio.m9ikandian.component.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.component.adapter.ClickableRecyclerAdapter;
import com.braderio.m9ikandian.component.adapter.HomeTabMgrAdapter;
import com.braderio.m9ikandian.component.base.BaseActivity;
import com.braderio.m9ikandian.component.View.titlebar.TitleBar;
import com.braderio.m9ikandian.entity.HomeTabInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeTabMgrActivity extends BaseActivity {

    /**
     * Set on every finish, whether or not either list changed.
     */
    public static final int RESULT_CODE_TAB = 201;

    public static final String EXTRA_TAB_SHOW = "extra_tab_show";
    public static final String EXTRA_TAB_HIDE = "extra_tab_hide";

    private List<HomeTabInfo> showTabs = new ArrayList<>();
    private List<HomeTabInfo> hideTabs = new ArrayList<>();

    /**
     * When false, a move in that direction is ignored; each move clears its flag and a background
     * thread sets it true again 500 ms later.
     */
    private boolean moveShowEnabled = true;
    private boolean moveHideEnabled = true;

    private HomeTabMgrAdapter showAdapter;
    private HomeTabMgrAdapter hintAdapter;

    private TextView addTabHint;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_set_home_tab;
    }

    @Override
    protected void handleIntent(Intent intent) {

        // These extras replace the initial empty lists; initView builds both adapters from these
        // fields, so they must be set before it runs.
        showTabs = (List<HomeTabInfo>) intent.getSerializableExtra(EXTRA_TAB_SHOW);
        hideTabs = (List<HomeTabInfo>) intent.getSerializableExtra(EXTRA_TAB_HIDE);
    }

    @Override
    public void finish() {
        // Overriding finish means every way of leaving the screen, including the back key, sends
        // both current lists to the caller.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_TAB_SHOW, (Serializable) showTabs);
        intent.putExtra(EXTRA_TAB_HIDE, (Serializable) hideTabs);
        setResult(RESULT_CODE_TAB, intent);
        super.finish();
    }

    /**
     * Adapter position captured by the latest getMovementFlags call and read by
     * isLongPressDragEnabled.
     */
    private int dragFromPosition;

    public class TabDragCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            dragFromPosition = viewHolder.getAdapterPosition();
            // Drag flags 15 are UP|DOWN|LEFT|RIGHT (1+2+4+8), for movement in any grid direction;
            // swipe flags 0 turn swiping off, which is why onSwiped does nothing.
            return makeMovementFlags(15, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            // the first tab keeps its place
            if (toPosition != 0 && fromPosition != 0) {
                // Example: dragging from 3 to 1 removes index 3 and reinserts it at 1, shifting
                // the tabs formerly at 1 and 2 one place right.
                HomeTabInfo model = showTabs.remove(fromPosition);
                showTabs.add(toPosition, model);
                showAdapter.notifyItemMoved(fromPosition, toPosition);
            }
            // Returns true even when position 0 is involved; in that case the list and adapter are
            // left unchanged.
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public boolean isLongPressDragEnabled() {
            // the first tab can't be dragged
            return dragFromPosition != 0;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // No full rebind happens while a finger is still down; once it lifts,
            // notifyDataSetChanged rebinds every item so each holder reflects the new order.
            if (!touching) {
                showAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Set by the shown grid's touch listener: true on ACTION_DOWN, false on ACTION_UP.
     */
    private boolean touching;

    @Override
    protected void initView() {

        RecyclerView rvShow = (RecyclerView) findView(R.id.rv_show_home_tab_ac);
        addTabHint = (TextView) findView(R.id.tv_add_tab);

        rvShow.setLayoutManager(new GridLayoutManager(this, 4));
        showAdapter = new HomeTabMgrAdapter(showTabs, 0);

        rvShow.setAdapter(showAdapter);
        ItemTouchHelper movieItemTouchHelper = new ItemTouchHelper(new TabDragCallback());
        movieItemTouchHelper.attachToRecyclerView(rvShow);

        RecyclerView rvInvisible = (RecyclerView) findView(R.id.rv_hint_home_tab_ac);
        rvInvisible.setLayoutManager(new GridLayoutManager(this, 4));
        hintAdapter = new HomeTabMgrAdapter(hideTabs, 1);

        rvInvisible.setAdapter(hintAdapter);

        rvShow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    touching = false;
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touching = true;
                }
                // Returning false leaves the event unconsumed, so scrolling and ItemTouchHelper
                // still receive it.
                return false;
            }
        });

        // The hint above the hidden grid shows only while at least one tab is hidden.
        if (hideTabs.size() == 0) {
            addTabHint.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initContentData() {
        setPageName("HomeTabMgrActivity");
        // Despite the setter's name, the listener passed is an OnTabDoubleClickListener.
        showAdapter.setOnItemLongClickListener(new HomeTabMgrAdapter.OnTabDoubleClickListener() {
            @Override
            public void onTabDoubleClick(RecyclerView.ViewHolder viewHolder, final int position) {
                if (position != 0) {
                    if (moveShowEnabled) {
                        moveShowEnabled = false;
                        HomeTabInfo tab = showTabs.remove(position);
                        showAdapter.notifyItemRemoved(position);
                        // Rebinds the items after the removed one so their positions are current.
                        // Example: with six tabs, removing position 2 leaves five and rebinds
                        // positions 2 to 4 (count 3).
                        showAdapter.notifyItemRangeChanged(position, showTabs.size() - position);

                        // Hidden tabs are always appended to the end of the hidden grid.
                        hideTabs.add(tab);
                        hintAdapter.notifyItemInserted(hideTabs.size() - 1);
                        hintAdapter.notifyItemChanged(hideTabs.size());
                        // allow the next move after a short delay
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SystemClock.sleep(500);
                                moveShowEnabled = true;
                            }
                        }).start();

                        if (hideTabs.size() > 0) {
                            addTabHint.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        // A single click on a hidden tab moves it to the end of the shown list; unlike the shown
        // grid, any position is accepted.
        hintAdapter.setOnItemClickListener(new ClickableRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, final int position) {
                if (moveHideEnabled) {
                    moveHideEnabled = false;
                    HomeTabInfo tab = hideTabs.remove(position);
                    hintAdapter.notifyItemRemoved(position);
                    hintAdapter.notifyItemRangeChanged(position, hideTabs.size() - position);

                    showTabs.add(tab);
                    showAdapter.notifyItemInserted(showTabs.size() - 1);
                    showAdapter.notifyItemChanged(showTabs.size());
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SystemClock.sleep(500);
                            moveHideEnabled = true;
                        }
                    }).start();

                    // Hides the hint once the last hidden tab has moved back.
                    if (hideTabs.size() == 0) {
                        addTabHint.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    protected View createTitleBarView() {
        return new TitleBar.Builder(this).title("栏目管理").build();
    }

    @Override
    protected void refresh() {

    }

    @Override
    protected void onClick(View v, int id) {

    }
}
