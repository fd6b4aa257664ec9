package com.braderio.m9ikandian.component.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.GsonUtil;
import com.braderio.m9ikandian.common.util.AppPrefs;
import com.braderio.m9ikandian.common.util.StoragePaths;
import com.braderio.m9ikandian.component.base.BaseActivity;
import com.braderio.m9ikandian.component.fragment.FragmentCool;
import com.braderio.m9ikandian.component.fragment.FragmentFindNew;
import com.braderio.m9ikandian.component.fragment.FragmentMy;
import com.braderio.m9ikandian.component.fragment.FragmentPlay;
import com.braderio.m9ikandian.component.fragment.ReFragmentCool;
import com.braderio.m9ikandian.component.fragment.ReFragmentHome;
import com.braderio.m9ikandian.entity.BottomTabInfo;
import com.braderio.m9ikandian.entity.GetBottomTabModel;
import com.braderio.m9ikandian.utils.TextDecoder;
import com.cantv.remote.assistant.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The main screen that hosts the app's tabs. Splash and Guide hand it the home tabs' JSON as
 * extra_tabinfos; "com.action.changepagerbocast" asks it to show the device page, the remote
 * control screen. The bottom bar takes its names and icons from the menu the splash screen
 * saved (AppPrefs.getTab), in the order of its pages. The TV's apps page (酷) and the game page
 * (玩) have no tab: the home title bar's more menu shows them.
 */
public class MainActivity extends BaseActivity {
    public static final String EXTRA_TAB_INFOS = "extra_tabinfos";
    public static final String EXTRA_CHANGE_PAGE = "com.action.changepagerbocast";
    public static final int PAGE_HOME = 0;
    public static final int PAGE_DISCOVER = 1;
    public static final int PAGE_CONTROL = 2;
    public static final int PAGE_APPS = 3;
    public static final int PAGE_ME = 4;
    public static final int PAGE_COOL = 5;
    public static final int PAGE_PLAY = 6;
    private static final String[] DEFAULT_TAB_NAMES = {"首页", "发现", "遥控", "应用", "我的"};

    private String tabInfos;
    private boolean changePage;
    private final Fragment[] pages = new Fragment[PAGE_PLAY + 1];
    private final List<TextView> tabViews = new ArrayList<>();
    private List<BottomTabInfo> bottomTabs;
    private int currentPage = -1;

    public String getTabInfos() {
        return tabInfos;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void handleIntent(Intent intent) {
        if (intent.hasExtra(EXTRA_TAB_INFOS)) {
            tabInfos = intent.getStringExtra(EXTRA_TAB_INFOS);
        }
        changePage = intent.getBooleanExtra(EXTRA_CHANGE_PAGE, false);
    }

    @Override
    protected void initView() {
        LinearLayout tabBar = findView(R.id.ll_tabs_main_ac);
        String menu = AppPrefs.getTab(this);
        if (!TextUtils.isEmpty(menu)) {
            GetBottomTabModel model = GsonUtil.fromJson(menu, GetBottomTabModel.class);
            bottomTabs = model != null ? model.getList() : null;
        }
        for (int i = 0; i < DEFAULT_TAB_NAMES.length; i++) {
            final int page = i;
            BottomTabInfo info = bottomTab(i);
            TextView tab = new TextView(this);
            tab.setText(info != null && !TextUtils.isEmpty(info.getName()) ? info.getName() : DEFAULT_TAB_NAMES[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPage(page);
                }
            });
            tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            tabViews.add(tab);
        }
    }

    @Override
    protected void initContentData() {
        if (currentPage < 0) {
            selectPage(PAGE_HOME);
        }
        if (changePage) {
            changePage = false;
            selectPage(PAGE_CONTROL);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        reloadIntentData();
    }

    /**
     * Shows a page of the bottom bar. The control page is the remote-control screen, opened on top.
     */
    public void selectPage(int page) {
        if (page == PAGE_CONTROL) {
            startActivity(new Intent(this, NewControlActivity.class));
            return;
        }
        if (page == currentPage) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentPage >= 0 && pages[currentPage] != null) {
            transaction.hide(pages[currentPage]);
        }
        if (pages[page] == null) {
            pages[page] = createPage(page);
            if (pages[page] != null) {
                transaction.add(R.id.fl_content_main_ac, pages[page]);
            }
        } else {
            transaction.show(pages[page]);
        }
        transaction.commitAllowingStateLoss();
        currentPage = page;
        // MessageReceiver opens the game pad, not the control screen, for a game launched from here
        AppConfig.pageType = page == PAGE_PLAY ? "gametype" : "";
        for (int i = 0; i < tabViews.size(); i++) {
            showTabState(i, i == page);
        }
    }

    /**
     * MessageReceiver opens the game pad for a launch only while the game page is in front: not
     * once another screen (the control screen of the 遥控 tab) covers this one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppConfig.pageType = currentPage == PAGE_PLAY ? "gametype" : "";
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppConfig.pageType = "";
    }

    private Fragment createPage(int page) {
        switch (page) {
            case PAGE_HOME:
                return new ReFragmentHome();
            case PAGE_DISCOVER:
                return new FragmentFindNew();
            case PAGE_APPS:
                return new ReFragmentCool();
            case PAGE_ME:
                return new FragmentMy();
            case PAGE_COOL:
                return new FragmentCool();
            case PAGE_PLAY:
                return new FragmentPlay();
            default:
                return null;
        }
    }

    /**
     * The record and collection pages that the me page opens (FragmentMy.REQUEST_CODE_RECORD)
     * answer 102 with the home tab to show.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FragmentMy.REQUEST_CODE_RECORD && resultCode == 102 && data != null) {
            selectPage(PAGE_HOME);
            ((ReFragmentHome) pages[PAGE_HOME]).switchToTab(data.getStringExtra("extra_home_tab"));
        }
    }

    private BottomTabInfo bottomTab(int index) {
        return bottomTabs != null && index < bottomTabs.size() ? bottomTabs.get(index) : null;
    }

    /**
     * Colours the tab, and shows the icon the splash screen downloaded for its state, if any.
     */
    private void showTabState(int index, boolean selected) {
        TextView tab = tabViews.get(index);
        tab.setSelected(selected);
        tab.setTextColor(getResources().getColor(selected ? R.color.main : R.color.text_color_very_light));
        BottomTabInfo info = bottomTab(index);
        String url = info == null ? null : selected ? info.getClickedImg() : info.getUnClickedImg();
        Drawable icon = null;
        if (!TextUtils.isEmpty(url)) {
            File file = new File(StoragePaths.getImageDir(this), TextDecoder.decode(url.substring(url.lastIndexOf("/") + 1)) + ".png");
            Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
            if (bitmap != null) {
                icon = new BitmapDrawable(getResources(), bitmap);
                icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            }
        }
        tab.setCompoundDrawables(null, icon, null, null);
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
    }
}
