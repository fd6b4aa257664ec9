/*
 * Drives a RecyclerView grid of local image files that can be shown flat or grouped under date or
 * first-letter headers, with an optional multi-select mode. The grouping comes from static flags
 * on UpnpImageActivity. getItemViewType reads those flags on every call to choose between a
 * thumbnail row and a header row, and onCreateViewHolder then inflates the matching layout for
 * onBindViewHolder to fill. Taps, selection toggles and long-press mode switches are reported
 * through ItemClickListener.
 */
package com.braderio.m9ikandian.component.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.util.ImageLoader;
import com.braderio.m9ikandian.component.activity.universal.UpnpImageActivity;
import com.braderio.m9ikandian.utils.PinyinIndexHelper;
import com.braderio.m9ikandian.entity.IconifiedText;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ImageListAdapter extends RecyclerView.Adapter{

    /**
     * Holds its own list: the constructor and setData clear it and add all given items, so adding
     * to or removing from the caller's list does not change it. The IconifiedText objects are
     * shared, though, so selected flags written here are seen through both lists.
     */
    private ArrayList<IconifiedText> items = new ArrayList<>();
    private Context mContext;
    private Point itemSize = new Point();
    private boolean selectMode;
    private boolean scrollable = true;
    private ItemClickListener listener;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SPLIT = 1;
    private Bitmap bitmap;

    public ImageListAdapter(Context context, ArrayList<IconifiedText> list, boolean selectMode){
        this.mContext = context;
        this.selectMode = selectMode;
        items.clear();
        items.addAll(list);
        scrollable = true;
    }

    /**
     * Refills the list but sends no change notification, so the RecyclerView redraws only after
     * the caller calls one of the notify methods.
     */
    public void setData(ArrayList<IconifiedText> list){
        items.clear();
        items.addAll(list);
    }

    public void setSelectMode(boolean isSelect){
        selectMode = isSelect;
    }


    // Split headers only appear when grouping by time or by letter
    @Override
    public int getItemViewType(int position) {
        // Flat mode takes precedence; otherwise time mode tests isTimeSplit and letter mode tests
        // isLetterSplit. Example: with isFlatMode false and isTimeMode true, an entry whose
        // isTimeSplit is true becomes TYPE_SPLIT even if isLetterSplit is also set.
        return UpnpImageActivity.isFlatMode?TYPE_ITEM:
                (UpnpImageActivity.isTimeMode?(items.get(position).isTimeSplit?TYPE_SPLIT:TYPE_ITEM):
                        (UpnpImageActivity.isLetterMode?(items.get(position).isLetterSplit?TYPE_SPLIT:TYPE_ITEM):TYPE_ITEM));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than TYPE_ITEM gets the header layout and a TimeHolder.
        if(viewType == TYPE_ITEM){
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_recycler_images_video,parent,false);
            ImageHolder holder = new ImageHolder(view);
            view.setTag(holder);
            return holder;
        }else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_recycler_images_time_letter,parent,false);
            TimeHolder holder = new TimeHolder(view);
            view.setTag(holder);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ImageHolder) {
            final ImageHolder imageHolder = (ImageHolder) holder;

            // While scrollable is false, nothing is bound into a thumbnail holder. A recycled row
            // then keeps the image, selection state and listeners of its previous position until
            // it is bound again with scrolling enabled.
            if(scrollable) {
                loadImage(position, imageHolder);
                if (selectMode) {
                    imageHolder.selectedView.setVisibility(View.VISIBLE);
                    updateSelectState(position, imageHolder);
                } else {
                    imageHolder.selectedView.setVisibility(View.GONE);
                }
                imageHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectMode) {
                            // In select mode, a tap flips the entry's selected flag, redraws this
                            // row's check and background at once, and then reports the new state
                            // together with the entry.
                            items.get(position).selected = !items.get(position).selected;
                            updateSelectState(position, imageHolder);
                            if (listener != null) {
                                listener.onItemSelected(position, items.get(position).selected, items.get(position));
                            }
                        } else {
                            if (listener != null) {
                                listener.onItemClick(v, position);
                            }
                        }
                    }
                });
                imageHolder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (listener != null) {
                            // The long press flips selectMode only when a listener is set.
                            // Returning true consumes the press, so no click follows it. Other
                            // rows keep their old check visibility until they are rebound.
                            selectMode = !selectMode;
                            listener.onSelectModeChanged(selectMode);
                        }
                        return true;
                    }
                });
            }
        }else if(holder instanceof TimeHolder){
            TimeHolder timeHolder = (TimeHolder) holder;
            // The first header hides its split line with INVISIBLE, which keeps its space, and
            // drops the filler view. Later headers show both, with a white filler.
            if(position == 0){
                timeHolder.splitView.setVisibility(View.INVISIBLE);
                timeHolder.emptyView.setVisibility(View.GONE);
            }else {
                timeHolder.splitView.setVisibility(View.VISIBLE);
                timeHolder.emptyView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                timeHolder.emptyView.setVisibility(View.VISIBLE);
            }

            if(UpnpImageActivity.isLetterMode){
                // defaultIndex is a static field of the helper, so this write changes it for the
                // whole process, not only for this adapter.
                PinyinIndexHelper.defaultIndex = "#";
                timeHolder.timeView.setText(PinyinIndexHelper.getFirstLetter(items.get(position).getText()));
            }else{
                timeHolder.timeView.setText(formatDate(position));
            }
        }
    }

    private void updateSelectState(int position,ImageHolder holder){
        if(items.get(position).selected){
            holder.selectedView.setSelected(true);
            holder.bgView.setSelected(true);
        }else{
            holder.selectedView.setSelected(false);
            holder.bgView.setSelected(false);
        }
    }

    private void loadImage(int position,ImageHolder holder){
        ImageLoader.displayImage("file://" + items.get(position).getPath(),holder.imageView,R.drawable.shape_upnp_image_bg);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setScroll(boolean scroll){
        this.scrollable = scroll;
    }

    class ImageHolder extends RecyclerView.ViewHolder{
        public ImageView imageView;
        public ImageView bgView;
        public ImageView selectedView;

        public ImageHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_item_recycler_images_videos);
            bgView = (ImageView) itemView.findViewById(R.id.iv_item_recycler_images_bg);
            selectedView = (ImageView) itemView.findViewById(R.id.iv_item_selected);

            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            // Each new ImageHolder overwrites itemSize with its image view's layout width and
            // height.
            itemSize.set(lp.width,lp.height);
        }
    }

    class TimeHolder extends RecyclerView.ViewHolder{
        public View splitView;
        public ImageView emptyView;
        public TextView timeView;
        public TimeHolder(View itemView){
            super(itemView);
            splitView = itemView.findViewById(R.id.view_upnp_split);
            emptyView = (ImageView) itemView.findViewById(R.id.iv_upnp_empty);
            timeView = (TextView) itemView.findViewById(R.id.tv_upnp_image_time);
        }
    }

    public String formatDate(int position){
        // Headers show the file's last-modified time in a year-month-day pattern for the default
        // locale. File.lastModified returns 0 for a missing or unreadable file, and 0 formats as
        // the epoch date.
        long time = getFileModifiedTime(items.get(position).getPath());
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        return format.format(time);
    }

    private long getFileModifiedTime(String path) {
        File file = new File(path);
        return file.lastModified();
    }

    public void setListener(ItemClickListener listener){
        this.listener = listener;
    }

    public interface ItemClickListener{
        void onItemClick(View view,int position);
        void onItemSelected(int position,boolean select,IconifiedText item);
        void onSelectModeChanged(boolean select);
    }

}
