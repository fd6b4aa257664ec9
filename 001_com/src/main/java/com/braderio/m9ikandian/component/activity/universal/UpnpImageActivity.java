/*
 * Shows a 4-column grid of image items in one of three modes: grouped by modified date, grouped by
 * the first pinyin letter of the item text, or flat. The user can pick items and send them to
 * UpnpShowImagesActivity and the UpnpPlayer playlist. Date and letter modes keep a second list
 * with full-row splitter items inserted, plus an array of splitter positions, and toDataPosition
 * maps an adapter position back to an imageList index by subtracting the splitters before it.
 * setDisplayMode, called from handleIntent and onSortChanged, sets the static mode flags and
 * builds or reuses the grouped list, and the span lookup, header, touch and click handlers all
 * branch on those flags. In select mode, sliding a finger across cells toggles each one, and
 * updateSelectionTitle recounts the selection to drive the title and the send button.
 */
package com.braderio.m9ikandian.component.activity.universal;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.search.UpnpPlayer;
import com.braderio.m9ikandian.component.View.UpnpSortPopup;
import com.braderio.m9ikandian.component.adapter.ImageListAdapter;
import com.braderio.m9ikandian.component.base.BaseActivity;
import com.braderio.m9ikandian.component.fragment.UpnpPictureFragment;
import com.braderio.m9ikandian.utils.PinyinIndexHelper;
import com.braderio.m9ikandian.entity.IconifiedText;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class UpnpImageActivity extends BaseActivity implements RecyclerView.OnItemTouchListener,
        UpnpSortPopup.SortListener, ImageListAdapter.ItemClickListener {
    private ImageListAdapter adapter;
    private TextView deleteButton;
    private TextView cancelButton;
    private TextView topTitleText;
    private TextView titleText;
    private TextView headerText;
    private ImageView backButton;
    private ImageView sortButton;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;

    /**
     * Holds the real image items and their selected flags. In date or letter mode it is kept in
     * the same order as the grouped list, so toDataPosition's indices line up.
     */
    private ArrayList<IconifiedText> imageList;
    private ArrayList<IconifiedText> selectedList = new ArrayList<>();
    /**
     * Contains the same item objects as imageList plus splitter items whose isTimeSplit is true.
     * It is built once and reused.
     */
    private ArrayList<IconifiedText> timeList;
    private ArrayList<IconifiedText> letterList;
    private UpnpSortPopup sortPopup;
    private String mTitle;
    private boolean isSelectMode = false;

    /**
     * Each of the modes 0, 1 and 2 in setDisplayMode sets exactly one of these three flags to
     * true.
     */
    public static boolean isFlatMode = false;
    public static boolean isTimeMode = false;
    public static boolean isLetterMode = false;
    public static boolean selectAll;
    // 历史首条数据的日期
    private String lastDateText;
    // 当前首条数据的日期
    private String currentDateText;
    // 最后一个首字母
    private String lastLetter = "1";
    /**
     * Adapter positions of the splitters in timeList, in ascending order; the letter array below
     * works the same way for letterList.
     */
    private int[] timeSplitPositions;
    private int[] letterSplitPositions;

    private String TAG;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_upnp_list;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // When no list extra is given, the first folder of UpnpPictureFragment.pictureList
        // supplies both the items and the title.
        imageList = intent.getParcelableArrayListExtra("list");
        mTitle = intent.getStringExtra("title");
        if(imageList == null) {
            imageList = UpnpPictureFragment.pictureList.get(0).getPathList();
            mTitle = UpnpPictureFragment.pictureList.get(0).getFolderName();
        } else {
            isSelectMode = false;
        }

        // The mode is stored per folder title, so each folder reopens in its last chosen mode.
        int mode = getSavedDisplayMode();
        setDisplayMode(mode);
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_upnp_images_videos);
        deleteButton = (TextView) findViewById(R.id.tv_upnp_list_delete);
        deleteButton.setOnClickListener(this);
        deleteButton.setText("开始投屏");
        topTitleText = (TextView) findViewById(R.id.tv_upnp_top_text);
        sortPopup = new UpnpSortPopup(this);
        sortPopup.setSortType("image", mTitle);
        sortPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        sortPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        sortPopup.setListener(this);
        headerText = (TextView) findViewById(R.id.tv_upnp_recycle_top);
        if(isFlatMode){
            headerText.setVisibility(View.GONE);
        } else {
            headerText.setVisibility(View.VISIBLE);
            // In grouped modes the header starts with the group label of the first row.
            updateHeaderText(0);
        }
        backButton = (ImageView) findView(R.id.iv_back);
        sortButton = (ImageView) findView(R.id.iv_upnp_image_top_show_pop);
        titleText = (TextView) findView(R.id.tv_upnp_image_title);
        cancelButton = (TextView) findView(R.id.tv_upnp_image_left);
        sortButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected void initContentData() {
        initAdapter();
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        layoutManager = new GridLayoutManager(this, 4);
        // Splitter items span all 4 columns so each group label gets its own row, while images
        // take one cell. Flat mode never has splitters, so it returns 1 at once.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize = 1;

                if(isFlatMode) {
                    return spanSize;
                } else if(isTimeMode) {
                    if(timeList.get(position).isTimeSplit) {
                        spanSize = 4;
                    }
                } else if(isLetterMode){
                    if(letterList.get(position).isLetterSplit) {
                        spanSize = 4;
                    }
                }

                return spanSize;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        TAG = "UpnpImageActivity";
        // 默认选中全部
        selectAll = true;

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(!isFlatMode) {
                    // The header is rewritten only when the first visible adapter position
                    // changes, not on every scroll pixel.
                    if (lastFirstPosition != layoutManager.findFirstVisibleItemPosition()) {
                        lastFirstPosition = layoutManager.findFirstVisibleItemPosition();
                        updateHeaderText(lastFirstPosition);
                    }
                }
            }
        });
    }

    /**
     * The adapter gets the list that matches the current mode, because its positions include
     * splitters in grouped modes.
     */
    private void initAdapter() {
        if(isTimeMode) {
            adapter = new ImageListAdapter(this, timeList, isSelectMode);
        } else if(isLetterMode) {
            adapter = new ImageListAdapter(this, letterList, isSelectMode);
        } else {
            adapter = new ImageListAdapter(this, imageList, isSelectMode);
        }
    }

    private int lastFirstPosition = 0;

    private void updateHeaderText(int firstPosition){
        String headerTitle = "";
        if (isTimeMode) {
            headerTitle = formatTimeHeader(firstPosition);
        } else if(isLetterMode){
            // PinyinIndexHelper.defaultIndex is a shared static that is set to "#" here but to "Z"
            // in groupByLetter's comparator, so each caller sets it right before use.
            PinyinIndexHelper.defaultIndex = "#";
            // A splitter carries the text of the first item in its group, so a splitter row yields
            // the same letter as the items under it.
            headerTitle = PinyinIndexHelper.getFirstLetter(letterList.get(firstPosition).getText());
        }
        headerText.setText(headerTitle);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isSelectMode) {
            deleteButton.setVisibility(View.VISIBLE);
            setDeleteEnabled(updateSelectionTitle());
            topTitleText.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            topTitleText.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
        }

        recyclerView.addOnItemTouchListener(this);
    }

    /**
     * Rebuilds the selection in imageList order, which in grouped modes matches the order shown on
     * screen.
     */
    private void collectSelected() {
        selectedList.clear();
        for(int i = 0; i < imageList.size(); i++) {
            if(imageList.get(i).selected) {
                selectedList.add(imageList.get(i));
            }
        }
    }

    @Override
    protected View createTitleBarView() {
        return null;
    }

    @Override
    protected void refresh() {

    }

    @Override
    protected void onClick(View v, int id) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_upnp_image_left:
                // Cancel turns select mode off in both the adapter and this activity, then
                // restores the normal title bar.
                adapter.setSelectMode(false);
                adapter.notifyDataSetChanged();
                isSelectMode = false;
                setSelectMode(isSelectMode);
                break;
            case R.id.iv_upnp_image_top_show_pop:
                if(sortPopup != null) {
                    sortPopup.updateSelection(getSavedDisplayMode(), mTitle);
                }
                showSortPopup();
                break;
            case R.id.tv_upnp_list_delete:
                // The send button always starts the viewer at index 0 of the chosen list.
                openImageViewer(0);
                break;
        }
    }

    private void setDeleteEnabled(boolean enabled) {
        if (enabled) {
            deleteButton.setSelected(true);
            deleteButton.setClickable(true);
        } else {
            deleteButton.setSelected(false);
            deleteButton.setClickable(false);
        }
    }

    private void showSortPopup() {
        if (sortPopup != null) {
            // The horizontal offset is the display width minus the popup's width, applied relative
            // to the sort button.
            int x = getWindowManager().getDefaultDisplay().getWidth() - sortPopup.getWidth();
            sortPopup.showAsDropDown(sortButton, x, 0);
        }
    }

    /**
     * When no connection is up, the viewer gets the native extra and the player is not started.
     * Either way the player receives the same list and start position as the intent.
     */
    private void openImageViewer(int position) {
        Intent intent = new Intent(this, UpnpShowImagesActivity.class);
        if(!ConnectionManager.getInstance().isConnected()) {
            intent.putExtra("native", true);
        } else {
            UpnpPlayer.getInstance().start();
        }
        if(isSelectMode) {
            collectSelected();
            intent.putExtra("list", selectedList);
            UpnpPlayer.getInstance().setPlayList(selectedList, position);
        } else {
            intent.putExtra("list", imageList);
            UpnpPlayer.getInstance().setPlayList(imageList, position);
        }
        intent.putExtra("currentPosition", position);
        startActivity(intent);
    }

    /**
     * Coordinates of the last ACTION_DOWN, used to judge the direction of a move gesture.
     */
    int x, y;
    int lastTouchedPosition = -1;
    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        // In select mode, a move that is more horizontal than vertical is taken over so
        // onTouchEvent can toggle cells while vertical drags still scroll. For example, dx 30 and
        // dy 10 give 30 - 10 > 0, so the gesture is intercepted.
        boolean interceptHorizontally = false;
            if(isSelectMode) {
                switch(e.getAction()) {
                    // Resetting lastTouchedPosition on each new touch lets the first cell under
                    // the finger toggle.
                    case MotionEvent.ACTION_DOWN: x = (int) e.getX(); y = (int) e.getY(); lastTouchedPosition = -1; break;

                    case MotionEvent.ACTION_MOVE: {
                        float xd = e.getX();
                        float yd = e.getY();
                        int dx = (int) (xd - x + 0.5f);
                        int dy = (int) (yd - y + 0.5f);
                        if (Math.abs(dx) - Math.abs(dy) > 0) {
                            interceptHorizontally = true;
                        }
                        break;
                    }
                }
            }

        return interceptHorizontally;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        int currentPosition = recyclerView.getChildAdapterPosition(child);
        // A cell toggles once when the finger enters it; staying inside it does nothing, and
        // splitter rows are skipped. Moving to another cell and back toggles the first cell again.
        if (lastTouchedPosition != currentPosition && currentPosition != -1 && !isSplitPosition(currentPosition)) {
            lastTouchedPosition = currentPosition;
            int exactPosition = currentPosition;
            if(isTimeMode) {
                exactPosition = toDataPosition(currentPosition);
            } else if (isLetterMode) {
                exactPosition = toDataPosition(currentPosition);
            }

            Log.e(TAG, "exactPosition = " + exactPosition);

            // The selected flag lives on the imageList item, but the change is announced at the
            // adapter position, which includes splitters.
            imageList.get(exactPosition).selected = !imageList.get(exactPosition).selected;
            adapter.notifyItemChanged(currentPosition);
            setDeleteEnabled(updateSelectionTitle());
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }

    /**
     * Linear search of the current mode's splitter positions; flat mode always returns false.
     */
    private boolean isSplitPosition(int position) {
        boolean isSplit = false;
        if(isTimeMode) {
            for (int i = 0; i < timeSplitPositions.length; i++) {
                if(position == timeSplitPositions[i]) {
                    isSplit = true;
                    break;
                }
            }
        } else if(isLetterMode) {
            for (int i = 0; i < letterSplitPositions.length; i++) {
                if(position == letterSplitPositions[i]) {
                    isSplit = true;
                    break;
                }
            }
        }

        return isSplit;
    }

    /**
     * Subtracts the number of splitters before the position. For items A0, A1, B0, B1, B2 grouped
     * A and B, the splitters sit at [0, 3] and the list is S, A0, A1, S, B0, B1, B2. Position 5
     * passes both splitters (count 2) and gives 3, which is B1. Position 2 stops at 3 with count 1
     * and gives 1, which is A1. A splitter's own position maps to the first item of its group.
     */
    private int toDataPosition(int uiPosition) {
        int dataPosition = uiPosition;
        // 点击位置之前的分隔项数量
        int leftIndexCount = 0;
        if(isTimeMode) {
            // Without a built splitter array, the position is returned unchanged.
            if(timeSplitPositions == null) {
                return dataPosition;
            }
            for (int i = 0; i < timeSplitPositions.length; i++) {
                if(uiPosition <= timeSplitPositions[i]) {
                    dataPosition = uiPosition - leftIndexCount;
                    Log.e(TAG, "count = " + leftIndexCount);
                    return dataPosition;
                }
                leftIndexCount ++;
            }
        } else if(isLetterMode) {
            if(letterSplitPositions == null) {
                return dataPosition;
            }
            for (int i = 0; i < letterSplitPositions.length; i++) {
                if(uiPosition <= letterSplitPositions[i]) {
                    dataPosition = uiPosition - leftIndexCount;
                    Log.e(TAG, "count = " + leftIndexCount);
                    return dataPosition;
                }
                leftIndexCount ++;
            }
        }

        // Reached when the position lies after the last splitter, so every splitter is subtracted.
        dataPosition = uiPosition - leftIndexCount;
        return dataPosition;
    }

    @Override
    public void onItemSelected(int position, boolean selected, IconifiedText item) {
        int exactPosition = position;
        if(isTimeMode) {
            exactPosition = toDataPosition(position);
        } else if (isLetterMode) {
            exactPosition = toDataPosition(position);
        }

        // Grouped lists hold the same item objects as imageList, so setting the flag here also
        // changes what the adapter shows.
        imageList.get(exactPosition).selected = selected;
        setDeleteEnabled(updateSelectionTitle());
    }

    @Override
    public void onItemClick(View view, int position) {
        if(isTimeMode) {
            position = toDataPosition(position);
        } else if (isLetterMode) {
            position = toDataPosition(position);
        }
        openImageViewer(position);
    }

    @Override
    public void onSelectModeChanged(boolean isSelectMode) {
        this.isSelectMode = !this.isSelectMode;
        adapter.notifyDataSetChanged();
        setSelectMode(isSelectMode);
    }

    private void setSelectMode(boolean isSelectMode) {
        if(isSelectMode) {
            deleteButton.setVisibility(View.VISIBLE);
            topTitleText.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            titleText.setText("请选择项目");

        } else {
            deleteButton.setVisibility(View.GONE);
            topTitleText.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            titleText.setText("图片");
        }
    }

    /**
     * Counts selected items across all of imageList and returns whether any exist; callers feed
     * the result to setDeleteEnabled.
     */
    private boolean updateSelectionTitle() {
        boolean hasSelected = false;
        int count = 0;
        for(int i = 0; i < imageList.size(); i++) {
            if(imageList.get(i).selected) {
                count++;
            }
        }

        if(count > 0) {
            hasSelected = true;
            titleText.setText(" 以选择" + count + "项");
        } else {
            titleText.setText("选择项目");
        }
        return hasSelected;
    }

    /**
     * File.lastModified returns 0 for a missing or unreadable file, so such items sort last in
     * date mode.
     */
    private long getFileModifiedTime(String filePath) {
        File f = new File(filePath);
        return f.lastModified();
    }

    @Override
    public void onSortChanged(int sortMode) {
        // setDisplayMode runs first, so the grouped list exists before updateHeaderText and
        // setData read it.
        setDisplayMode(sortMode);
        updateHeaderText(0);
        if(sortMode == 0) {
            adapter.setData(timeList);
            headerText.setVisibility(View.VISIBLE);
        } else if(sortMode == 1) {
            adapter.setData(letterList);
            headerText.setVisibility(View.VISIBLE);
        } else if(sortMode == 2) {
            adapter.setData(imageList);
            headerText.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    private void setDisplayMode(int sortMode) {
        // On a missing or empty list flat mode is set and no grouping is built.
        if(imageList == null || imageList.size() == 0) {
            // An empty or missing list is forced to flat mode.
            sortMode = 2;
        }
        if (sortMode == 0) {
            isFlatMode = false;
            isTimeMode = true;
            isLetterMode = false;
            // Grouped lists are built once and cached; later switches reuse them and put
            // imageList back in their order.
            if (timeList == null) {
                groupByTime();
            } else {
                restoreOrder(timeList);
            }
        } else if (sortMode == 1) {
            if (letterList == null) {
                groupByLetter();
            } else {
                restoreOrder(letterList);
            }
            isFlatMode = false;
            isTimeMode = false;
            isLetterMode = true;
        } else if (sortMode == 2) {
            isFlatMode = true;
            isTimeMode = false;
            isLetterMode = false;
        }
    }

    /**
     * Puts imageList back in the grouped list's order without its splitters, because switching
     * modes re-sorts imageList and toDataPosition assumes that order.
     */
    private void restoreOrder(ArrayList<IconifiedText> groupedList) {
        imageList.clear();
        for (IconifiedText item : groupedList) {
            if (!item.isTimeSplit && !item.isLetterSplit) {
                imageList.add(item);
            }
        }
    }

    private void groupByLetter() {
        // Collections.sort is stable, so items with the same first letter keep their previous
        // relative order.
        Collections.sort(imageList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByPinyin((IconifiedText)o1, (IconifiedText)o2);
            }
            public int compareByPinyin(IconifiedText item1, IconifiedText item2) {
                PinyinIndexHelper.defaultIndex = "Z";
                String date1 = PinyinIndexHelper.getFirstLetter(item1.getText());
                String date2 = PinyinIndexHelper.getFirstLetter(item2.getText());
                return date1.compareTo(date2);
            }
        });

        if(letterList == null) {
            ArrayList<Integer> splitIndexList = new ArrayList<>();
            for (int i = 0; i < imageList.size(); i++) {
                if (!isSameLetterAsPrevious(i)) {
                    splitIndexList.add(i);
                }
            }
            letterSplitPositions = new int[splitIndexList.size()];
            letterList = new ArrayList<>();
            letterList.addAll(imageList);
            for (int i = 0; i < splitIndexList.size(); i++) {
                IconifiedText splitter = new IconifiedText();
                splitter.isLetterSplit = true;
                splitter.setText(imageList.get(splitIndexList.get(i)).getText());
                // Each earlier splitter shifts later ones by one, hence index plus i. Group starts
                // at 0 and 2 become positions 0 and 3.
                letterSplitPositions[i] = splitIndexList.get(i) + i;
                letterList.add(letterSplitPositions[i], splitter);
            }
        }
    }

    private void groupByTime() {
        if(imageList == null || imageList.size() == 0) {
            return;
        }
        // Sorts newest first. Modified times 200 and 100 give a diff of 100, so the comparator
        // returns -1 and 200 comes first. Comparing the sign of the long diff avoids casting it to
        // int.
        Collections.sort(imageList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByDate((IconifiedText)o1, (IconifiedText)o2);
            }
            public int compareByDate(IconifiedText item1, IconifiedText item2) {
                long date1 = getFileModifiedTime(item1.getPath());
                long date2 = getFileModifiedTime(item2.getPath());
                long diff = date1 - date2;
                return diff > 0 ? -1 : (diff == 0 ? 0 : 1);
            }
        });

        if(timeList == null) {
            ArrayList<Integer> splitIndexList = new ArrayList<>();
            for (int i = 0; i < imageList.size(); i++) {
                // lastDateText starts null and a formatted date never equals null, so index 0
                // always opens a group.
                if (!isSameDateAsPrevious(i)) {
                    splitIndexList.add(i);
                }
            }
            timeSplitPositions = new int[splitIndexList.size()];

            timeList = new ArrayList<>();
            timeList.addAll(imageList);
            for (int i = 0; i < splitIndexList.size(); i++) {
                IconifiedText splitter = new IconifiedText();
                splitter.isTimeSplit = true;
                // The splitter copies its group's first path, so formatTimeHeader on a splitter
                // position shows that group's date.
                splitter.setPath(imageList.get(splitIndexList.get(i)).getPath());
                timeSplitPositions[i] = splitIndexList.get(i) + i;
                timeList.add(timeSplitPositions[i], splitter);
            }
        }
    }

    public boolean isSameDateAsPrevious(int index) {

        long modifiedTime = getFileModifiedTime(imageList.get(index).getPath());
        // Grouping is by calendar day in the default locale and time zone, so files from the same
        // day share a group.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        currentDateText = formatter.format(modifiedTime);
        if (currentDateText.equals(lastDateText)) {
            return true;
        }
        lastDateText = currentDateText;
        return false;
    }

    /**
     * The index is an adapter position in timeList, which may be a splitter or an image.
     */
    public String formatTimeHeader(int index) {
        long modifiedTime = getFileModifiedTime(timeList.get(index).getPath());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        return formatter.format(modifiedTime);
    }

    private boolean isSameLetterAsPrevious(int index) {
        String currentLetter = PinyinIndexHelper.getFirstLetter(imageList.get(index).getText());
        // lastLetter must differ from the first item's letter for index 0 to open a group.
        if (lastLetter.equals(currentLetter)) {
            return true;
        }
        lastLetter = currentLetter;
        return false;
    }

    private int getSavedDisplayMode() {
        SharedPreferences de = PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext);
        // The preferences key is the folder title, and the default of 2 selects flat mode.
        return de.getInt(mTitle, 2);
    }

}
