/*
 * Generic two-button confirm dialog. Callers configure a Builder and call build(), which stores
 * the Builder in the fragment arguments; bindData reads it back after initView has found the
 * title, message and button views. Button taps go through onClick to the OnButtonClickListener and
 * then close the dialog, and onCreate makes it non-cancelable, so back and outside touches do not
 * close it.
 */
package com.braderio.m9ikandian.component.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;

import java.io.Serializable;

/**
 * <p>
 * 描述：通用对话框;
 * </p>
 */
public class ComDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Arguments key under which newInstance stores the Builder and bindData retrieves it.
     */
    private static final String EXTRA_BUILDER = "extra_builder";
    private TextView titleView;
    private TextView infoView;
    private TextView leftButton;
    private TextView rightButton;
    private OnButtonClickListener buttonListener;
    private Context mContext;
    private final String LOG_TAG = "ComDialog";

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_com;
    }

    @Override
    protected void initView() {
        titleView = findView(R.id.tv_title_com_dialog);
        infoView = findView(R.id.tv_info_com_dialog);
        leftButton = findView(R.id.tv_left_com_dialog);
        rightButton = findView(R.id.tv_right_com_dialog);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    protected void bindData() {
        Builder builder = (Builder) getArguments().getSerializable(EXTRA_BUILDER);
        // If no builder is stored, the views keep their layout defaults.
        if (builder != null) {
            mContext = builder.context;
            String title = builder.title;
            String info = builder.info;
            String leftText = builder.leftText;
            String rightText = builder.rightText;
            // An empty or null title hides the title view entirely, while an empty message only
            // blanks the text, so the message view keeps its place.
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(info)) {
                infoView.setText("");
            } else {
                infoView.setText(info);
            }
            leftButton.setText(leftText);
            rightButton.setText(rightText);
            // -1 means no color was chosen and the layout's color stays; as an ARGB int, -1 is
            // opaque white (0xFFFFFFFF), so passing that exact color also leaves the layout color
            // in place.
            if (builder.leftTextColor != -1) {
                leftButton.setTextColor(builder.leftTextColor);
            }

        }
    }

    public void setButtonListener(OnButtonClickListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left_com_dialog:
                if (buttonListener != null) {
                    buttonListener.onLeftClick();
                }
                break;
            case R.id.tv_right_com_dialog:
                if (buttonListener != null) {
                    buttonListener.onRightClick();
                }
                break;
        }
        dismiss();
    }

    /**
     * 按钮点击事件监听
     */
    public interface OnButtonClickListener {
        void onLeftClick();

        void onRightClick();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        // Theme 0 lets DialogFragment pick its default theme for STYLE_NORMAL.
        setStyle(STYLE_NORMAL, 0);
    }

    public static ComDialog newInstance(Builder builder) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_BUILDER, builder);
        ComDialog comDialog = new ComDialog();
        comDialog.setArguments(bundle);
        return comDialog;
    }

    /**
     * Serializable so it can travel in the arguments Bundle; the left and right texts default to
     * 取消 (cancel) and 确认 (confirm), and the message defaults to empty.
     */
    public static class Builder implements Serializable {
        private String title;
        private String info = "";
        private String leftText = "取消";
        private String rightText = "确认";
        private int leftTextColor = -1;
        /**
         * transient: the Context is not written when the Builder is serialized, so a Builder read
         * back from serialized form has a null context.
         */
        private transient Context context;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String info) {
            this.info = info;
            return this;
        }

        public Builder setLeftText(@NonNull String leftText) {
            this.leftText = leftText;
            return this;
        }

        public Builder setRightText(@NonNull String rightText) {
            this.rightText = rightText;
            return this;
        }

        public ComDialog build() {
            return newInstance(this);
        }

        /**
         * Sets only the left button's color; see the -1 rule in bindData.
         */
        public Builder setTextColor(@ColorInt int leftTextColor) {
            this.leftTextColor = leftTextColor;
            return this;
        }

        /**
         * Returns the same Builder without changing it.
         */
        public Builder apply() {
            return this;
        }
    }
}
