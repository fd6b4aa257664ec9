/*
 * Builds a title bar by inflating a separate layout through the shared inflater held in AppConfig
 * and adding it as the only child of this LinearLayout. It then exposes setters and getters for
 * the title text, the left and right areas, the search icon and the connection-state icon. Both
 * side areas start invisible, and the caller shows them when needed. A tap on the left area
 * finishes the Activity given to setActivity with a slide-right transition, unless another
 * listener replaces that handler.
 */
package com.braderio.m9ikandian.component.View;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.AppConfig;

/**
 * 标题栏控件
 */

public class TitleBar extends LinearLayout {

    public static final int STYLE_DEFAULT = 1;

    private LinearLayout titleBarLayout;//标题栏
    private LinearLayout leftLayout;
    private Button leftButton;
    private LinearLayout rightLayout;
    private Button rightButton;
    private ImageView searchIcon;
    private ImageView connStateIcon;
    private TextView titleText;
    /**
     * Activity closed by the default left-area click; it stays null until setActivity is called,
     * and until then that click does nothing.
     */
    private Activity activity;
    private Context mContext;
    private View titleView;


    public void setContext(Context context) {
        this.mContext = context;
    }

    public TitleBar(Context context) {
        super(context);
        // In the layout editor preview init is skipped, so the preview shows only the empty
        // LinearLayout.
        if (!isInEditMode()) {
            init();
        }
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init();
        }
    }

    public ImageView getSearchButton() {
        return searchIcon;
    }

    private void init() {
        // The layout is inflated with no parent, so its root gets no layout params here; the
        // addView call below supplies them.
        titleView = AppConfig.inflater.inflate(R.layout.layout_titlebar, null);
        titleBarLayout = (LinearLayout) titleView.findViewById(R.id.rl_title);
        leftLayout = (LinearLayout) titleView.findViewById(R.id.layout_left);
        rightLayout = (LinearLayout) titleView.findViewById(R.id.layout_right);
        titleText = (TextView) titleView.findViewById(R.id.tv_title);
        leftButton = (Button) titleView.findViewById(R.id.tv_left);
        rightButton = (Button) titleView.findViewById(R.id.tv_right);
        searchIcon = (ImageView) titleView.findViewById(R.id.tv_search);
        connStateIcon = (ImageView) titleView.findViewById(R.id.iv_conn_state_titlebar);

        hideLeftLayout();
        hideRightLayout();
        // The default finish handler goes on the whole left area, not just the button, and
        // setLeftButtonListener replaces it.
        leftLayout.setOnClickListener(leftClickListener);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Posted so it runs after addView has attached the view with its params; the MATCH_PARENT
        // height is then replaced by the titleBar_height dimension in pixels, truncated to int.
        titleView.post(new Runnable() {
            @Override
            public void run() {
                LayoutParams params = (LayoutParams) titleView.getLayoutParams();
                params.height = (int) getResources().getDimension(R.dimen.titleBar_height);
                titleView.setLayoutParams(params);
            }
        });
    }

    public void hideLeftLayout() {
        // Only a VISIBLE area is changed, and it becomes INVISIBLE so it keeps its space in the
        // row; an area that is GONE is left as it is.
        if (leftLayout.getVisibility() == View.VISIBLE) {
            leftLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void showLeftLayout() {
        // Only INVISIBLE is reversed, so an area set to GONE elsewhere is not brought back.
        if (leftLayout.getVisibility() == View.INVISIBLE) {
            leftLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setLeftButtonListener(OnClickListener listener) {
        leftLayout.setOnClickListener(listener);
    }

    public void setLeftButtonBackground(int resid) {
        leftButton.setBackgroundResource(resid);
    }

    public void hideLeftButton() {
        leftButton.setVisibility(View.INVISIBLE);
    }

    public void setTitleBarBackground(int resid) {
        titleBarLayout.setBackgroundResource(resid);
    }

    // ** 设置标题文字
    public void setTitle(int resid) {
        titleText.setText(resid);
    }

    /**
     * 设置标题文字
     *
     * @param title String
     */
    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setTitleColor(int colorId) {
        // colorId is a color resource id, not a color value, and it is resolved through
        // getResources().
        titleText.setTextColor(getResources().getColor(colorId));
    }

    /**
     * 获取title控件，以便外部设置特殊格式
     */
    public TextView getTitle() {
        return titleText;
    }

    public void setActivity(Activity paramActivity) {
        this.activity = paramActivity;
    }

    public void hideRightLayout() {
        if (rightLayout.getVisibility() == View.VISIBLE) {
            rightLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void showRightLayout() {
        if (rightLayout.getVisibility() == View.INVISIBLE) {
            rightLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setRightButtonListener(OnClickListener listener) {
        // Unlike the left side, this listener goes on the button itself, not on the surrounding
        // right layout.
        rightButton.setOnClickListener(listener);
    }

    /**
     * Returns the whole right container, not the Button, so the caller gets the view that spans
     * the right area.
     */
    public View getRightButton() {
        return rightLayout;
    }

    public ImageView getIvConnState() {
        return connStateIcon;
    }

    public void setRightButtonBackground(int resid) {
        rightButton.setBackgroundResource(resid);
    }

    public void setRightButtonText(int resid) {
        rightButton.setText(resid);
    }


    public void setRightButtonTextSize(float size) {
        rightButton.setTextSize(size);
    }

    public void setRightButtonSize(int width, int height) {
        // The cast expects LinearLayout params from the button's parent; width and height are
        // pixel sizes or the MATCH_PARENT and WRAP_CONTENT constants.
        LayoutParams layoutParams = (LayoutParams) rightButton.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        rightButton.setLayoutParams(layoutParams);
    }

    public void hideRightButton() {
        // GONE, unlike the INVISIBLE used in hideLeftButton, also frees the button's space inside
        // the right layout.
        rightButton.setVisibility(View.GONE);
    }

    private OnClickListener leftClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (activity != null) {
                activity.finish();
                // Called right after finish so the closing transition uses the slide-right
                // animations instead of the default ones.
                activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        }
    };
}
