/*
 * Shows a single-button wifi help panel whose image, message and button text setType chooses from
 * three states. A tap on the button is forwarded, with the current type, to a
 * NoWifiActionListener. Construction inflates the layout but never calls setType, so until the
 * caller picks a type the panel shows what the layout supplies and taps report 0.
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
 * 未打开wifi 页面
 */
public class NoWifiSearchView extends LinearLayout {
    public static final int TYPE_OPEN_WIFI = 0;
    public static final int TYPE_HOW_TO_OPEN = 1;
    public static final int TYPE_WIFI_HELP = 2;
    private Context mContext;
    private TextView openWifiButton;
    private TextView infoText;
    private ImageView imageView;
    private int type;
    private NoWifiActionListener actionListener;

    /**
     * This overloads View.setOnClickListener, because the parameter type differs; a plain
     * View.OnClickListener passed in is not called for button taps.
     */
    public void setOnClickListener(NoWifiActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public NoWifiSearchView(Context context) {
        this(context, null);
    }

    public NoWifiSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews(mContext);
    }

    /**
     * Values other than TYPE_OPEN_WIFI and TYPE_HOW_TO_OPEN, such as 2 or 5, show the wifi-help
     * content.
     */
    public void setType(int type) {
        this.type = type;
        int img;
        String info;
        String button;
        if (type == TYPE_OPEN_WIFI) {
            img = R.drawable.no_wifi_search_pop;
            info = "wifi未连接，请先连接手机wifi";
            button = "打开WIFI";
        } else if (type == TYPE_HOW_TO_OPEN) {
            img = R.drawable.how_to_open_wifi;
            info = "请打开电视-盒子的【设置】--【网络】开启并连接wifi-示意图片";
            button = "我已了解";
        } else {
            img = R.drawable.wifi_help;
            info = "电视-盒子与手机必须是在同一wifi环境下哦，（wifi名称是一样哒）示意图片";
            button = "我已了解";
        }
        imageView.setImageResource(img);
        infoText.setText(info);
        openWifiButton.setText(button);
    }

    private void initViews(Context context) {
        View.inflate(context, R.layout.rll_no_wifi_search_view, this);
        openWifiButton = (TextView) findViewById(R.id.tv_open_wifi_set);
        imageView = (ImageView) findViewById(R.id.iv_info_no_wifi_search);
        infoText = (TextView) findViewById(R.id.tv_info_no_wifi_search);
        // The listener reads type when the tap happens, so it reports the latest setType value
        // rather than the value at construction.
        openWifiButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onClick(v, type);
                }
            }
        });

    }

    public interface NoWifiActionListener {
        void onClick(View v, int type);
    }

}
