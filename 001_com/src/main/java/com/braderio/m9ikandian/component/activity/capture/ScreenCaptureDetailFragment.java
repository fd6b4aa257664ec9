/*
 * Displays one capture full screen and sends its index back when tapped. newInstance stores the
 * path and position in the arguments, onCreate reads them back, onCreateView finds the image and
 * progress views, and onActivityCreated then starts the load, so the views exist before a bitmap
 * can arrive. A tap posts the position on EventBus, where ScreenCaptureActivity.update turns it
 * into a pager jump, and closes the hosting activity.
 */
package com.braderio.m9ikandian.component.activity.capture;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.util.EventBus;
import com.braderio.m9ikandian.common.util.ImageLoader;

public class ScreenCaptureDetailFragment extends Fragment implements ImageLoader.ImageCallback {

    private static final String EXTRA_IMAGE_DATA = "extra_image_data";
    private static final String EXTRA_IMAGE_POSITION = "extra_image_position";
    private String imagePath;
    private ImageView imageView;
    private ProgressBar progressBar;
    private int position;

    public static ScreenCaptureDetailFragment newInstance(String imagePath, int position) {
        final ScreenCaptureDetailFragment f = new ScreenCaptureDetailFragment();

        final Bundle args = new Bundle();
        // Kept in the arguments bundle so a recreated fragment shows the same image at the same
        // index.
        args.putString(EXTRA_IMAGE_DATA, imagePath);
        args.putInt(EXTRA_IMAGE_POSITION, position);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A cached bitmap is shown at once and the progress bar hidden; otherwise this fragment
        // receives it later in onBitmapLoaded.
        Bitmap bitmap = ImageLoader.getInstance(getActivity()).loadBitmap(imagePath, this, 1);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            progressBar.setVisibility(View.GONE);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getInstance().notifyObservers(position);
                getActivity().finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the path is null and the position 0.
        imagePath = getArguments() != null ? getArguments().getString(EXTRA_IMAGE_DATA) : null;
        position = getArguments() != null ? getArguments().getInt(EXTRA_IMAGE_POSITION) : 0;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.screen_capture_detail_fragment, container, false);
        imageView = (ImageView) v.findViewById(R.id.imageView);
        progressBar = (ProgressBar) v.findViewById(R.id.progressbar);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (imageView != null) {
            // Detaches the bitmap from the view when the fragment is destroyed.
            imageView.setImageDrawable(null);
        }
    }

    public void onVisibilityChanged(boolean visible) {

    }

    @Override
    public void onBitmapLoaded(Bitmap result) {
        // A null result leaves the progress bar showing.
        if (result != null) {
            imageView.setImageBitmap(result);
            progressBar.setVisibility(View.GONE);
        }

    }
}
