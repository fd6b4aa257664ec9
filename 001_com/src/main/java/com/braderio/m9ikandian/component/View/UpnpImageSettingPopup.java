/*
 * A popup for image casting settings that offers four interval options (5, 10, 15, 20) and three
 * play modes (0 single, 1 order, 2 random). Each group shows one choice as selected and green
 * while the others are grey. A click on an option clears its group, reports the number to the
 * ImageSettingListener, then highlights the tapped view. setSettings redraws both groups from
 * given values. onClick and setSettings use the views that initView looks up, so initView must run
 * before either.
 */
package com.braderio.m9ikandian.component.View;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.component.base.BasePopupWindow;

/**
 * 投图设置弹窗
 */
public class UpnpImageSettingPopup extends BasePopupWindow implements View.OnClickListener {



    private TextView tvTimeFive;
    private TextView tvTimeTen;
    private TextView tvTimeFifteen;
    private TextView tvTimeTwenty;

    /**
     * Hold the values last passed to setSettings, starting at interval 5 and mode 0; clicks report
     * through the listener and leave these unchanged.
     */
    private int time = 5;
    private int playMode = 0;

    private TextView tvPlayOrder;
    private TextView tvPlayRandom;
    private TextView tvPlaySingle;



    public UpnpImageSettingPopup(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.upnp_image_setting_pop;
    }


    @Override
    protected void initView() {
        tvTimeFive = (TextView) findView(R.id.tv_upnp_select_time_five);
        tvTimeTen = (TextView) findView(R.id.tv_upnp_select_time_ten);
        tvTimeFifteen = (TextView) findView(R.id.tv_upnp_select_time_fifteen);
        tvTimeTwenty = (TextView) findView(R.id.tv_upnp_select_time_twenty);

        tvTimeFive.setOnClickListener(this);
        tvTimeTen.setOnClickListener(this);
        tvTimeFifteen.setOnClickListener(this);
        tvTimeTwenty.setOnClickListener(this);
        findView(R.id.rl_upnp_image_pop).setOnClickListener(this);

        tvPlayOrder = (TextView) findView(R.id.tv_play_order);
        tvPlayRandom = (TextView) findView(R.id.tv_play_random);
        tvPlaySingle = (TextView) findView(R.id.tv_play_single);

        tvPlayOrder.setOnClickListener(this);
        tvPlayRandom.setOnClickListener(this);
        tvPlaySingle.setOnClickListener(this);

        findView(R.id.tv_pop_colse).setOnClickListener(this);

    }

    @Override
    protected void loadData() {

    }

    /**
     * 设置选中文字效果
     */
    private static void highlightSelected(TextView textView) {
        // Only marks this one view and does not clear its siblings, so callers reset the whole
        // group before calling it.
        textView.setSelected(true);
        textView.setTextColor(Color.parseColor("#13b636"));
    }

    /**
     * 重置所有选项
     */
    private void resetAllSelections() {
        // Clears both groups so setSettings can then highlight at most one option in each.
        resetTimeViews();

        resetPlayModeViews();
    }

    /**
     * 重置播放模式选项
     */
    private void resetPlayModeViews() {
        tvPlayOrder.setSelected(false);
        tvPlayRandom.setSelected(false);
        tvPlaySingle.setSelected(false);

        // #C8C8C8 is the unselected text color and undoes the green set by highlightSelected.
        tvPlayOrder.setTextColor(Color.parseColor("#C8C8C8"));
        tvPlayRandom.setTextColor(Color.parseColor("#C8C8C8"));
        tvPlaySingle.setTextColor(Color.parseColor("#C8C8C8"));
    }

    /**
     * 设置time未选择
     */
    private void resetTimeViews() {
        tvTimeFive.setSelected(false);
        tvTimeTen.setSelected(false);
        tvTimeFifteen.setSelected(false);
        tvTimeTwenty.setSelected(false);

        // Same grey reset as for play modes, applied to all four interval views.
        tvTimeTen.setTextColor(Color.parseColor("#C8C8C8"));
        tvTimeFive.setTextColor(Color.parseColor("#C8C8C8"));
        tvTimeFifteen.setTextColor(Color.parseColor("#C8C8C8"));
        tvTimeTwenty.setTextColor(Color.parseColor("#C8C8C8"));
    }

    // 接口用于通信
    public interface ImageSettingListener {
        /**
         * Receives 5, 10, 15 or 20 from the interval clicks.
         */
        void onTimeSelected(int time);
        /**
         * Receives 0 for single, 1 for order and 2 for random.
         */
        void onPlayModeSelected(int mode);
    }

    /**
     * May be null; clicks then still update the highlights but nothing is reported.
     */
    private ImageSettingListener listener;

    public void setListener(ImageSettingListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Tapping the outer layout rl_upnp_image_pop or the close button both dismiss the popup.
        int id = view.getId();
        switch (id) {
            case R.id.rl_upnp_image_pop:
            case R.id.tv_pop_colse:
                dismiss();
                break;
            case R.id.tv_upnp_select_time_five:
                // Example: tapping the ten view runs selectTime(10), which greys all four interval
                // views and sends 10 to the listener, then highlightSelected turns ten green;
                // calling highlightSelected first would have its effect undone by the reset.
                selectTime(5);
                highlightSelected(tvTimeFive);
                break;
            case R.id.tv_upnp_select_time_ten:
                selectTime(10);
                highlightSelected(tvTimeTen);
                break;
            case R.id.tv_upnp_select_time_fifteen:
                selectTime(15);
                highlightSelected(tvTimeFifteen);
                break;
            case R.id.tv_upnp_select_time_twenty:
                selectTime(20);
                highlightSelected(tvTimeTwenty);
                break;
            case R.id.tv_play_order:
                // The mode numbers do not follow view order: order is 1, random 2, single 0,
                // matching the switch in setSettings.
                selectPlayMode(1);
                highlightSelected(tvPlayOrder);
                break;
            case R.id.tv_play_random:
                selectPlayMode(2);
                highlightSelected(tvPlayRandom);
                break;
            case R.id.tv_play_single:
                selectPlayMode(0);
                highlightSelected(tvPlaySingle);
                break;
        }
    }

    private void selectTime(int time) {
        // Resetting here, before the caller highlights the new view, keeps exactly one interval
        // selected.
        resetTimeViews();
        if (listener != null) {
            listener.onTimeSelected(time);
        }
    }

    private void selectPlayMode(int mode) {
        resetPlayModeViews();
        if (listener != null) {
            listener.onPlayModeSelected(mode);
        }
    }

    /**
     * Values outside 5/10/15/20 or 0/1/2 leave that group with nothing highlighted, since the
     * switches have no default branch.
     */
    public void setSettings(int time, int playMode) {
        this.time = time;
        this.playMode = playMode;

        resetAllSelections();

        switch (this.time) {
            case 5:
                highlightSelected(tvTimeFive);
                break;
            case 10:
                highlightSelected(tvTimeTen);
                break;
            case 15:
                highlightSelected(tvTimeFifteen);
                break;
            case 20:
                highlightSelected(tvTimeTwenty);
                break;
        }

        // Switches on the parameter, which holds the same value just stored in this.playMode.
        switch (playMode) {
            case 0:
                highlightSelected(tvPlaySingle);
                break;
            case 1:
                highlightSelected(tvPlayOrder);
                break;
            case 2:
                highlightSelected(tvPlayRandom);
                break;
        }
    }
}
