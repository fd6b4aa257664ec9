/*
 * Bottom sheet offering camera, album or cancel for picking a photo; taps on all three options go
 * to onClick, which reports the choice to the registered PhotoSelectListener and then closes the
 * sheet.
 */
package com.braderio.m9ikandian.component.dialog;

import android.view.View;

import com.cantv.remote.assistant.android.R;

public class BottomSelectPhoto extends BaseBottomDialog implements View.OnClickListener {

    private final String LOG_TAG = "BottomSelectPhoto";

    @Override
    protected int getLayoutId() {
        return R.layout.bottom_select_photo;
    }

    /**
     * Optional; set it before the user can tap, since onClick skips the callback while it is null.
     */
    private PhotoSelectListener listener;

    public void setPhotoSelectListener(PhotoSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initView() {
        findView(R.id.tv_take_camera_select_photo).setOnClickListener(this);
        findView(R.id.tv_take_album_select_photo).setOnClickListener(this);
        findView(R.id.tv_cancel_select_photo).setOnClickListener(this);
    }

    @Override
    protected void bindData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_take_camera_select_photo:
                if (null != listener) {
                    listener.onCameraSelected();
                }
                break;
            case R.id.tv_take_album_select_photo:
                if (null != listener) {
                    listener.onAlbumSelected();
                }
                break;
        }
        // Reached for every tap, including cancel, which has no case of its own and so closes
        // without a callback.
        dismiss();
    }

    public interface PhotoSelectListener {
        void onCameraSelected();
        void onAlbumSelected();
    }
}
