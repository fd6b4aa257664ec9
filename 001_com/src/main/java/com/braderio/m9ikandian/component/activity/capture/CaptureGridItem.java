/*
 * Renders one captured image as a grid cell and lets a tap remove it. bind attaches an ImageEntry
 * and its adapter, shows the cached thumbnail at once or waits for ImageLoader to call back, and
 * shows or hides the checkmark for multi-choice mode. A tap resolves the image's media-store Uri
 * through findOrInsertImageUri, deletes it with ImageStore, then drops the entry from the
 * adapter's list and refreshes the grid. onFinishInflate must run before bind, since bind uses the
 * icon and checkmark views it looks up.
 */
package com.braderio.m9ikandian.component.activity.capture;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.component.adapter.BaseListAdapter;
import com.braderio.m9ikandian.common.util.ImageLoader;
import com.braderio.m9ikandian.util.ImageStore;
import com.braderio.m9ikandian.entity.ImageEntry;

import java.io.File;

public class CaptureGridItem extends RelativeLayout implements View.OnClickListener, ImageLoader.ImageCallback {

    private ImageEntry entry;
    private ImageView icon;
    private Context mContext;
    private BaseListAdapter adapter;

    private ImageView checked;
    /**
     * Callback created by the latest bind; results from callbacks of earlier binds are ignored by
     * comparing against this field.
     */
    private ImageLoader.ImageCallback pendingCallback;

    public CaptureGridItem(Context context) {
        super(context, null);
    }

    public CaptureGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        icon = (ImageView) findViewById(R.id.icon);
        checked = (ImageView) findViewById(R.id.checked);
        checked.setVisibility(View.GONE);
        // Registering the listener also makes the view clickable; bind then sets clickability
        // again for the current mode.
        setOnClickListener(this);
    }

    public final void bind(Context mContext, Object data, BaseListAdapter adapter, boolean mManyChoice) {
        this.mContext = mContext;
        this.entry = (ImageEntry) data;
        this.adapter = adapter;
        if (mManyChoice) {
            setClickable(true);
            checked.setVisibility(View.VISIBLE);
        } else {
            checked.setVisibility(View.GONE);
            setClickable(false);
        }
        ImageLoader.ImageCallback callback = new ImageLoader.ImageCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                // If the cell was rebound to another entry before this load finished,
                // pendingCallback now points to the newer callback, so the stale bitmap is
                // dropped.
                if (pendingCallback == this) {
                    CaptureGridItem.this.onBitmapLoaded(bitmap);
                }
            }
        };
        pendingCallback = callback;
        Bitmap bitmap = ImageLoader.getInstance(getContext()).loadBitmap(entry.getPath(), callback, 1);
        if (bitmap != null) {
            this.icon.setImageBitmap(bitmap);
        } else {
            // Cleared so a reused cell does not keep showing the previous entry's image while the
            // new one loads.
            this.icon.setImageDrawable(null);
        }
    }

    public final void recycle() {

    }

    @Override
    public void onClick(View v) {
        // Uses the context, entry and adapter from the last bind; the media record is deleted
        // before the entry leaves the list, and notifyDataSetChanged redraws the grid without it.
        Uri uri = findOrInsertImageUri(mContext, new File(entry.getPath()));
        ImageStore.deleteImage(mContext.getContentResolver(), uri);
        adapter.getDataList().remove(entry);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap != null) {
            this.icon.setImageBitmap(bitmap);
        }
    }

    /**
     * 查询图片文件在媒体库中的 Uri；未收录且文件存在时插入一条记录。
     */
    public static Uri findOrInsertImageUri(Context context, File imageFile) {
        Uri uri = null;
        String path = imageFile.getAbsolutePath();
        // 检索是否存在图片
        String condition = MediaStore.Images.Media.DATA + "=? ";
        // Looks up the row whose DATA column equals the absolute path, fetching only _ID.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, condition, new String[]{path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int _id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            // The row id is appended to the external images base, so _id 42 gives a Uri ending in
            // /media/42.
            uri = Uri.withAppendedPath(baseUri, "" + _id);
        } else {
            // When no row matches and the file is also missing, uri stays null and null is
            // returned.
            if (imageFile.exists()) { //文件存在
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return uri;
    }
}
