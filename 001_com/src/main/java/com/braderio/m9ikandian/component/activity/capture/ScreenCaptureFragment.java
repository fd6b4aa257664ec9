/*
 * Builds a pager page through newInstance, which stores path, position and count as arguments so
 * the page can be rebuilt from them. onCreateView reads the arguments back, sets the index text,
 * and shows either a placeholder message or the image. The fragment passes itself to ImageLoader
 * as the callback. The bitmap returned at once goes through onBitmapLoaded too, so both routes
 * share one null-checked setter.
 */
package com.braderio.m9ikandian.component.activity.capture;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.util.ImageLoader;

/**
 * One page of the capture pager: the capture at a path with its place ("2/5"). The pager's
 * placeholder paths ("" or "disconnected") show no image.
 */
public class ScreenCaptureFragment extends Fragment implements ImageLoader.ImageCallback {

    private static final String EXTRA_PATH = "extra_path";
    private static final String EXTRA_POSITION = "extra_position";
    private static final String EXTRA_COUNT = "extra_count";
    private ImageView imageView;

    public static ScreenCaptureFragment newInstance(String path, int position, int count) {
        ScreenCaptureFragment f = new ScreenCaptureFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_PATH, path);
        args.putInt(EXTRA_POSITION, position);
        args.putInt(EXTRA_COUNT, count);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.screen_capture_fragment, container, false);
        imageView = (ImageView) v.findViewById(R.id.imageView);
        TextView index = (TextView) v.findViewById(R.id.tv_capture_index);
        String path = getArguments().getString(EXTRA_PATH);
        // A null or empty path shows "暂无截屏", and "disconnected" shows "未连接电视". Neither case loads
        // an image.
        if (TextUtils.isEmpty(path) || path.equals("disconnected")) {
            index.setText(path == null || path.isEmpty() ? "暂无截屏" : "未连接电视");
        } else {
            // Position is zero-based, so position 1 of count 5 shows "2/5".
            index.setText((getArguments().getInt(EXTRA_POSITION) + 1) + "/" + getArguments().getInt(EXTRA_COUNT));
            // A null return is ignored by onBitmapLoaded and leaves the view empty.
            onBitmapLoaded(ImageLoader.getInstance(getActivity()).loadBitmap(path, this, 1));
        }
        return v;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // Both checks let a null bitmap, or a call made before onCreateView sets imageView, pass
        // without effect.
        if (bitmap != null && imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
