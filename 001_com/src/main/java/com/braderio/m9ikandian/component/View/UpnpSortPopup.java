/*
 * A popup for choosing one of three list sort orders: 0 for the first row, 1 for the second and 2
 * for the default row. A check image marks the current choice, and updateSelection also copies it
 * into the static currentSort, which every instance shares. A click reports the choice to the
 * SortListener and, when a title is set, saves it to the default SharedPreferences with the title
 * as key. loadData reads that saved value back for the title. setSortType relabels the rows for
 * image, music or video lists.
 */
package com.braderio.m9ikandian.component.View;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.component.base.BasePopupWindow;

/**
 * UPnP排序弹窗
 */
public class UpnpSortPopup extends BasePopupWindow implements View.OnClickListener {

    public static int savedSort = 0;
    /**
     * Written by updateSelection and by clicks that have a title; static, so the last value from
     * any instance is visible to all.
     */
    public static int currentSort = 0;

    private TextView tvTimeSort;
    private TextView tvNameSort;
    private TextView tvDefaultSort;
    private ImageView ivDefaultSelected;
    private ImageView ivTimeSelected;
    private ImageView ivNameSelected;
    private LinearLayout defaultSelectLayout;




    /**
     * Serves as the SharedPreferences key for this list's sort order; while it is null, clicks are
     * reported but not saved.
     */
    private String  title;

    public UpnpSortPopup(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_upnp_list_popupwindow;
    }

    @Override
    protected void initView() {
        tvTimeSort = (TextView) contentView.findViewById(R.id.tv_upnp_list_time);
        tvNameSort = (TextView) contentView.findViewById(R.id.tv_upnp_list_name);
        tvDefaultSort = (TextView) contentView.findViewById(R.id.tv_upnp_list_default);


        ivDefaultSelected = (ImageView) contentView.findViewById(R.id.iv_upnp_default_selected);
        ivTimeSelected = (ImageView) contentView.findViewById(R.id.iv_upnp_time_selected);
        ivNameSelected = (ImageView) contentView.findViewById(R.id.iv_upnp_name_selected);


        // Kept so setSortType can hide the default row, leaving option 2 available only for image
        // lists.
        defaultSelectLayout = (LinearLayout) contentView.findViewById(R.id.llt_upnp_default_select);



        // The three row layouts are the click targets and map to sort values 2, 0 and 1 in
        // onClick.
        contentView.findViewById(R.id.llt_upnp_default_select).setOnClickListener(this);
        contentView.findViewById(R.id.llt_upnp_time_select).setOnClickListener(this);
        contentView.findViewById(R.id.llt_upnp_name_select).setOnClickListener(this);


    }

    @Override
    protected void loadData() {
        // This local shadows the static savedSort; it gets the stored value for title, or 0 when
        // nothing was saved.
        int savedSort = loadSavedSort();

        updateSelection(savedSort,title);
    }


    public void setSortType(String type, String title) {
        this.title = title;
        // A null or unrecognised type leaves the labels and the default row as they are.
        if (type != null) {
            if (type.equals("image")) {
                tvTimeSort.setText("按时间排序");
                tvNameSort.setText("按名称排序");
                defaultSelectLayout.setVisibility(View.VISIBLE);
            } else if (type.equals("music")) {
                defaultSelectLayout.setVisibility(View.GONE);
                // For music the row with the time id is labelled by song name and the row with the
                // name id by singer, so sort 0 and 1 mean those orders there.
                tvTimeSort.setText("按歌曲名称排序");
                tvNameSort.setText("按演唱者排序");
            } else if (type.equals("video")) {
                defaultSelectLayout.setVisibility(View.GONE);
                tvTimeSort.setText("按时间排序");
                tvNameSort.setText("按名称排序");
            }
        }
    }

    /**
     * Example: type 1 shows only the name check image and sets currentSort to 1; a type outside 0
     * to 2 changes no image but is still stored in currentSort.
     */
    public void updateSelection(int type, String title) {
        this.title = title;
        if (type == 0) {
            ivTimeSelected.setVisibility(View.VISIBLE);
            ivNameSelected.setVisibility(View.INVISIBLE);
            ivDefaultSelected.setVisibility(View.INVISIBLE);
        } else if (type == 1) {
            ivTimeSelected.setVisibility(View.INVISIBLE);
            ivNameSelected.setVisibility(View.VISIBLE);
            ivDefaultSelected.setVisibility(View.INVISIBLE);
        }  else if (type == 2) {
            ivTimeSelected.setVisibility(View.INVISIBLE);
            ivNameSelected.setVisibility(View.INVISIBLE);
            ivDefaultSelected.setVisibility(View.VISIBLE);
        }

        UpnpSortPopup.currentSort = type;
    }



    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.llt_upnp_default_select:
                // The listener is told about the new order whether or not a title is set; saving
                // and currentSort need a title.
                if (listener != null) {
                    listener.onSortChanged(2);
                }
                if (title != null) {
                    saveSort(2);
                    currentSort = 2;
                }
                break;
            case R.id.llt_upnp_time_select:
                if (listener != null) {
                    listener.onSortChanged(0);
                }
                if (title != null) {
                    // Example: tapping the time row with title t calls onSortChanged(0), stores 0
                    // under key t, sets currentSort to 0, and the popup closes.
                    saveSort(0);
                    currentSort = 0;
                }
                break;
            case R.id.llt_upnp_name_select:
                if (listener != null) {
                    listener.onSortChanged(1);
                }
                if (title != null) {
                    saveSort(1);
                    currentSort = 1;
                }
                break;
            default:
                break;
        }
        // Runs after every click, including ids that match no case.
        dismiss();
    }
    // 接口用于通信
    public interface SortListener {
        void onSortChanged(int sortType);
    }

    private SortListener listener;

    public void setListener(SortListener listener) {
        this.listener = listener;
    }

    private int loadSavedSort() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext);
        // Returns 0, the first row's order, when nothing has been saved under this title.
        return sharedPreferences.getInt(title, 0);
    }

    private void saveSort(int sortType) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(title, sortType);
        // commit writes synchronously and returns whether it succeeded; that result is not checked
        // here.
        editor.commit();
    }

}
