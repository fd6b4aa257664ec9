/*
 * Lists the stored capture paths in a grid and talks to the capture pager through the shared
 * EventBus, registering in onCreate and unregistering in onDestroy. startCount records the list
 * size, so onDestroy can tell whether entries were removed and post "screen_capture_refresh". An
 * Integer event from the bus resets that baseline and closes the grid. The edit button toggles
 * manyChoice, and every cell reads it when bound.
 */
package com.braderio.m9ikandian.component.activity.capture;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.component.adapter.BaseListAdapter;
import com.braderio.m9ikandian.entity.ImageEntry;
import com.braderio.m9ikandian.util.EventBus;
import com.braderio.m9ikandian.util.EventListener;
import com.braderio.m9ikandian.util.ImageStore;

/**
 * All stored captures in a grid, scrolled to the page the pager showed ("lastItemVisible"). A tap
 * opens the detail pager; in edit mode a tap deletes the capture (CaptureGridItem). Leaving after
 * a delete tells the pager to reload; a page picked in the detail pager closes the grid too.
 */
public class ScreenCaptureGridActivity extends FragmentActivity implements EventListener {

    private GridAdapter adapter;
    /**
     * Edit mode. The adapter reads it only in getView, so each toggle must be followed by
     * notifyDataSetChanged.
     */
    private boolean manyChoice;
    /**
     * The entry count at creation or at the last Integer event; onDestroy compares the current
     * count against it.
     */
    private int startCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_capture_grid);
        adapter = new GridAdapter();
        // Each stored path becomes one entry, in the order ImageStore returns them, so grid
        // positions follow that order.
        for (String path : ImageStore.getImagePaths()) {
            adapter.getDataList().add(new ImageEntry(path));
        }
        startCount = adapter.getCount();
        GridView grid = (GridView) findViewById(R.id.grid);
        grid.setAdapter(adapter);
        // Opens scrolled to the pager's visible item, or to 0 when the extra is absent.
        grid.setSelection(getIntent().getIntExtra("lastItemVisible", 0));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ScreenCaptureGridActivity.this, ScreenCaptureDetailActivity.class);
                // The tapped grid position becomes the detail pager's start index.
                intent.putExtra(ScreenCaptureDetailActivity.EXTRA_IMAGE, position);
                startActivity(intent);
            }
        });
        final TextView edit = (TextView) findViewById(R.id.tv_capture_edit);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manyChoice = !manyChoice;
                edit.setText(manyChoice ? "完成" : "编辑");
                // Redrawing rebinds the visible cells, so they pick up the new mode.
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        EventBus.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().removeListener(this);
        // Only a change in count posts the refresh, so opening and leaving without deleting posts
        // nothing. Removing the listener first keeps this activity off the list when the event
        // goes out.
        if (adapter.getCount() != startCount) {
            EventBus.getInstance().notifyObservers("screen_capture_refresh");
        }
    }

    @Override
    public void update(EventBus observable, Object data) {
        // Any other data, such as the refresh string, is ignored.
        if (data instanceof Integer) {
            // the pager reloads the list as it goes to that page
            startCount = adapter.getCount();
            // Matching startCount to the current count before finishing stops onDestroy from
            // posting a second refresh.
            finish();
        }
    }

    private class GridAdapter extends BaseListAdapter<ImageEntry> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView is reused, and the cast requires the item layout's root to be
            // a CaptureGridItem.
            CaptureGridItem item = (CaptureGridItem) (convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.screen_capture_grid_item, parent, false));
            // The mode is passed on every bind, so a reused cell always gets the current value.
            item.bind(ScreenCaptureGridActivity.this, getItem(position), this, manyChoice);
            return item;
        }
    }
}
