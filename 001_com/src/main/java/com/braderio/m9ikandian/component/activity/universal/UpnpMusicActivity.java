/*
 * Shows a sortable, letter-indexed list of music items and starts playback of a tapped item,
 * either on the connected remote player or locally. The list comes from the launching intent, or
 * from the first folder held by UpnpMusicFragment, and is sorted in place with the mode saved
 * under the list's title. Sorting, letter jumps and item taps all act on the same musicList, so a
 * row position handed to the player matches what is on screen. While resumed, the activity is
 * UpnpPlayer's callback and keeps the bottom music control in step with the current track.
 */
package com.braderio.m9ikandian.component.activity.universal;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.search.UpnpPlayer;
import com.braderio.m9ikandian.common.util.UpnpUtils;
import com.braderio.m9ikandian.component.View.UpnpMusicControl;
import com.braderio.m9ikandian.component.View.UpnpSortPopup;
import com.braderio.m9ikandian.component.View.titlebar.ClickFilter;
import com.braderio.m9ikandian.component.View.titlebar.TitleBar;
import com.braderio.m9ikandian.component.adapter.FileListAdapter;
import com.braderio.m9ikandian.component.base.BaseActivity;
import com.braderio.m9ikandian.component.fragment.UpnpMusicFragment;
import com.braderio.m9ikandian.utils.PinyinIndexHelper;
import com.braderio.m9ikandian.entity.IconifiedText;
import com.braderio.m9ikandian.uikit.LetterBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UpnpMusicActivity extends BaseActivity implements AdapterView.OnItemClickListener, UpnpPlayer.PlayerCallback, ClickFilter, UpnpSortPopup.SortListener,
        LetterBar.LetterSelectedListener {

    private ListView mListView;
    private UpnpSortPopup sortMenu;
    private LetterBar letterBar;
    private TitleBar titleBar;
    /**
     * Rebuilt by collectSelected from the items whose selected flag is set; it is cleared first so
     * repeated calls never pile up duplicates.
     */
    private ArrayList<IconifiedText> selectedList = new ArrayList<>();
    public static boolean sStarted = false;
    private UpnpMusicControl musicControl;
    private static int currentIndex;
    private ArrayList<IconifiedText> musicList;
    private FileListAdapter musicAdapter;

    private String TAG=UpnpMusicActivity.class.getSimpleName();
    private String title;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_upnp_select_video_music;
    }

    @Override
    protected void handleIntent(Intent intent) {
        musicList=intent.getParcelableArrayListExtra("list");
        currentIndex=intent.getIntExtra("currentPosition",0);
        title=intent.getStringExtra("title");
        // Without a "list" extra, the first folder of UpnpMusicFragment.musicList supplies both
        // the items and the title, and the position restarts at 0; that static list must then hold
        // at least one folder.
        if (musicList==null){
            musicList= UpnpMusicFragment.musicList.get(0).getPathList();
            title=UpnpMusicFragment.musicList.get(0).getFolderName();
            currentIndex=0;
        }
        // Sorts musicList in place with the mode saved for this title, or 0 if none was saved.
        sortList(getSortMode());
    }

    @Override
    protected void initView() {
        mListView = (ListView) findViewById(R.id.rv_upnp_music);
        mListView.setOnItemClickListener(this);
        letterBar = (LetterBar) findViewById(R.id.letter_bar);
        letterBar.setOnLetterSelectedListener(this);
        letterBar.setVisibility(View.VISIBLE);
        letterBar.setVisibility(View.VISIBLE);
        findViewById(R.id.rv_upnp_video).setVisibility(View.GONE);
        findViewById(R.id.rv_upnp_music).setVisibility(View.VISIBLE);
        sortMenu = new UpnpSortPopup(this);
        // Passes the same title that getSortMode uses as its preference key.
        sortMenu.setSortType("music", title);
        sortMenu.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        sortMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        sortMenu.setListener(this);
        musicControl = (UpnpMusicControl) findView(R.id.umc_music_control);
    }

    @Override
    protected void initContentData() {
        musicAdapter=new FileListAdapter(this,musicList);
        mListView.setAdapter(musicAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers for player events only while in the foreground; onPause clears the callback
        // again.
        UpnpPlayer.getInstance().setCallback(this);
        // The control bar is shown only when UpnpUtils still holds a playlist, and it is filled
        // with that playlist's current name and position.
        if (UpnpUtils.getUpnpPlaylist() != null) {
            musicControl.setVisibility(View.VISIBLE);
            musicControl.setMusicName(UpnpUtils.getUpnpInputText());
            musicControl.setCurrentPosition(UpnpUtils.getUpnpCount());
        } else
            musicControl.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing null stops onIndexChanged and onMusicTitle from reaching this activity's views
        // while it is paused.
        UpnpPlayer.getInstance().setCallback(null);
    }

    private void collectSelected() {
        selectedList.clear();
        for (int i = 0;i < musicList.size();i++){
            if(musicList.get(i).selected){
                selectedList.add(musicList.get(i));
            }
        }
    }

    @Override
    protected View createTitleBarView() {
        ImageView view=new ImageView(this);
        view.setImageResource(R.mipmap.icon_upnp_to_playlist);
        // clickFilter(this) sends the title bar's clicks to allowClick.
        titleBar= new TitleBar.Builder(this)
                .title("音乐")
                .addTab(view,"TV")
                .backgroundRes(R.color.titlebar_bg)
                .clickFilter(this)
                .build();
        return titleBar;
    }


    /**
     * Stops at the first selected item; an empty list gives false.
     */
    private boolean hasSelection() {
        boolean hasSelection = false;
        for (int i = 0; i < musicList.size(); i++) {
            if (musicList.get(i).selected) {
                hasSelection = true;
                break;
            }
        }
        return hasSelection;
    }

    @Override
    protected void refresh() {

    }

    @Override
    protected void onClick(View v, int id) {
        switch (v.getId()){

        }
    }

    /**
     * Starts the music screen at the tapped row. When no connection is up, the intent carries
     * native=true and the remote player is not started; otherwise UpnpPlayer is started first. In
     * both cases the player gets the current, already sorted musicList with the tapped position,
     * so row 3 on screen is index 3 on the player.
     */
    private void openPlayer(int position) {
        Intent intent = new Intent(this, UpnpShowMusicActivity.class);
        collectSelected();
        if (!ConnectionManager.getInstance().isConnected()) {
            intent.putExtra("native", true);
        } else
            UpnpPlayer.getInstance().start();
        // Set before startActivity so the static flag is already true when the next screen starts.
        UpnpShowMusicActivity.isMusicMode = true;
        intent.putExtra("list", musicList);
        UpnpPlayer.getInstance().setPlayList(musicList, position);
        intent.putExtra("currentPosition", position);
        startActivity(intent);
    }


    @Override
    public boolean allowClick(int id) {
        // allow is never changed, so every id returns false; the actions for 53 and 100 are
        // carried out here.
        boolean allow=false;
        // 53 closes the page, 100 opens the sort menu
        switch (id){
            case 53:
                finish();
                break;
            case 100:
                if (sortMenu!=null)
                    sortMenu.updateSelection(getSortMode(),title);
                showMenu();
                break;
        }

        return allow;
    }

    private void showMenu() {
        if (sortMenu != null) {
            // Offsets the dropdown by the display width minus the popup width, placing it toward
            // the right edge under the title bar.
            int xOffset = getWindowManager().getDefaultDisplay().getWidth() - sortMenu.getWidth();
            sortMenu.showAsDropDown(titleBar, xOffset, 0);
        }
    }

    @Override
    public void scrollToMatch(int position, String letter) {
        // Linear scan that jumps to the first row whose first letter equals the tapped letter,
        // reading titles or info depending on the popup's current sort. If no row matches, the
        // list does not move.
        for (int i = 0; i < musicList.size(); i++) {
            if (UpnpSortPopup.currentSort == 0) {
                String pinyin2 = PinyinIndexHelper.getFirstLetter(musicList.get(i).getText());
                if (letter.equals(pinyin2)) {
                    mListView.setSelection(i);
                    break;
                }
            } else if (UpnpSortPopup.currentSort == 1) {
                String pinYin2 = PinyinIndexHelper.getFirstLetter(musicList.get(i).getInfo());
                if (letter.equals(pinYin2)) {
                    mListView.setSelection(i);
                    break;
                }
            }
        }
    }

    // 0 sorts by title, 1 sorts by info
    public void sortList(int sortType){

        // Only the first letter from PinyinIndexHelper is compared, so items sharing an initial
        // compare as equal. Collections.sort is stable, so those keep their earlier relative
        // order; for example "Bee" listed before "Ball" stays before it. A sortType other than 0
        // or 1 leaves the list as it is.
        if (sortType == 0) {
            Collections.sort(musicList, new Comparator<IconifiedText>() {
                @Override
                public int compare(IconifiedText o1, IconifiedText o2) {
                    String text1 = PinyinIndexHelper.getFirstLetter(o1.getText());
                    String text2 = PinyinIndexHelper.getFirstLetter(o2.getText());
                    return text1.compareTo(text2);
                }
            });
        } else if (sortType == 1) {
            // For the info sort, a null or empty list is left untouched.
            if (musicList == null || musicList.size() == 0)
                return;
            Collections.sort(musicList, new Comparator<IconifiedText>() {

                @Override
                public int compare(IconifiedText o1, IconifiedText o2) {
                    String text1 = PinyinIndexHelper.getFirstLetter(o1.getInfo());
                    String text2 = PinyinIndexHelper.getFirstLetter(o2.getInfo());
                    return text1.compareTo(text2);
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openPlayer(position);
    }


    @Override
    public void onSortChanged(int sortType) {
        sortList(sortType);
        // musicList was sorted in place, so the adapter is handed that same list and then redrawn.
        musicAdapter.setData(musicList);
        musicAdapter.notifyDataSetChanged();
    }

    @Override
    public void onProgress(int current, int duration) {

    }

    @Override
    public void onIndexChanged(int index) {
        Log.e(TAG, "updata currentpositon  is " + index);
        // Moves the control's current position to the index the player reports.
        musicControl.setCurrentPosition(index);
    }

    @Override
    public void onMusicTitle(final String title) {
        Log.e(TAG, "updata music name is " + title);
        // A null title is ignored. Otherwise the name is set through runOnUiThread, which runs at
        // once when already on the UI thread and posts the work otherwise.
        if(title!=null)
            runOnUiThread(new Runnable() {
            @Override
            public void run() {
                musicControl.setMusicName(title);
            }
        });
    }
    /**
     * Each title keys its own saved sort mode in the default SharedPreferences; a title never
     * saved gives 0, the title sort.
     */
    private int getSortMode() {
        return PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext).getInt(title, 0);
    }

}
