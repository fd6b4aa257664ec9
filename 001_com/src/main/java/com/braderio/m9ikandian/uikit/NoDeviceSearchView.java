/*
 * Shows a three-state help panel for when no TV or box is found. It has an image, a message and
 * two text buttons, and setType picks their content. Both buttons route through this view's
 * onClick, which forwards the current type and a button index to the registered
 * NoDeviceActionListener. Construction inflates the layout and then applies TYPE_NOT_FOUND, so the
 * panel has content before any caller sets a type.
 */
package com.braderio.m9ikandian.uikit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;

/**
 * 无设备 搜索到电视页面
 */
public class NoDeviceSearchView extends LinearLayout implements View.OnClickListener {
    public static final int TYPE_SEARCH = 0;
    public static final int TYPE_SEARCH_ALT = 1;
    private TextView leftButton;
    private TextView rightButton;
    private TextView infoText;
    private ImageView imageView;
    /**
     * 未找到
     */
    public static final int TYPE_NOT_FOUND = 0;
    /**
     * 检查是否在同一wifi
     */
    public static final int TYPE_CHECK_WIFI = 1;
    /**
     * 手动安装界面
     */
    public static final int TYPE_MANUAL_INSTALL = 2;
    private int type;
    private NoDeviceActionListener actionListener;

    /**
     * This overloads View.setOnClickListener rather than overriding it, because the parameter type
     * differs; passing a plain View.OnClickListener goes to the View method instead and never
     * receives button taps.
     */
    public void setOnClickListener(NoDeviceActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public NoDeviceSearchView(Context context) {
        this(context, null);
    }

    public NoDeviceSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflates with this view as the root, so the findViewById calls below search the inflated
        // children.
        View.inflate(context, R.layout.ll_no_device_search, this);
        imageView = (ImageView) findViewById(R.id.iv_info_no_device_search);
        infoText = (TextView) findViewById(R.id.tv_info_no_device_search);
        leftButton = (TextView) findViewById(R.id.tv_left_no_device_search);
        rightButton = (TextView) findViewById(R.id.tv_right_no_device_search);
        // Both buttons share this view as their click handler, and onClick tells them apart by id.
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // Must follow the four lookups above, because setType writes to those views.
        setType(TYPE_NOT_FOUND);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_left_no_device_search) {
            // Taps are dropped while no listener is set; the left button reports 0 and the right
            // button reports 1.
            if (actionListener != null) actionListener.onClick(v, type, 0);
        } else if (id == R.id.tv_right_no_device_search) {
            if (actionListener != null) actionListener.onClick(v, type, 1);
        }
    }

    /**
     * The type is stored before the views change, so later taps report it. Any value other than
     * TYPE_NOT_FOUND or TYPE_CHECK_WIFI falls to the manual-install content, for example 2 or -1.
     */
    public void setType(int type) {
        this.type = type;
        int img;
        String info;
        String left;
        String right;
        if(type==TYPE_NOT_FOUND){
            img= R.drawable.no_device_search_pop;
            info="没有找到您的电视/盒子，请检查下电视/盒子的wifi是否有连接？";
            left="如何打开电视wifi";
            right="电视已打开wifi";

        }else if(type==TYPE_CHECK_WIFI){
            img=R.drawable.already_open_wifi;
            info="确认您的电视和手机是不是在同一个wifi环境";
            left="wifi帮助";
            right="已在同一wifi";
        }else{
            img=R.drawable.is_same_wifi;
            info="若还没搜索到电视/盒子，尝试参考手动安装电视组件后进行连接哦！";
            left="查看安装方法";
            right="无电视也精彩";
        }
        imageView.setImageResource(img);
        infoText.setText(info);
        leftButton.setText(left);
        rightButton.setText(right);
    }

    /**
     * btn is 0 for the left button and 1 for the right one; type is the value last passed to
     * setType.
     */
    public interface NoDeviceActionListener {
        void onClick(View v, int type, int btn);
    }

}
