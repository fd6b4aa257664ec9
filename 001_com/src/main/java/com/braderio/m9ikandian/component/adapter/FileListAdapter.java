/*
 * Feeds a ListView-style widget with rows built from an IconifiedText list, showing each entry's
 * text and info strings in the music row layout. The list comes from the constructor or setData,
 * and setData also triggers a redraw. getView reuses rows through a holder kept in each row's view
 * tag.
 */
package com.braderio.m9ikandian.component.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.entity.IconifiedText;

import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter {

    private ArrayList<IconifiedText> items;
    private Context mContext;

    public FileListAdapter(Context context,ArrayList<IconifiedText> list){
        this.mContext = context;
        this.items = list;
    }

    public void setData(ArrayList<IconifiedText> list){
        this.items = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the widget does not ask getView or getItem for any
        // position while the list is null.
        return items == null?0:items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are inflated once and then recycled. A new row stores its FileHolder as its tag,
        // and a recycled convertView hands the same holder back, so findViewById runs only when a
        // row is created.
        FileHolder holder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recycler_music,parent,false);
            holder = new FileHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (FileHolder) convertView.getTag();
        }

        holder.nameView.setText(items.get(position).getText());
        holder.countView.setText(items.get(position).getInfo());

        return convertView;
    }

    class FileHolder {
        public ImageView imageView;
        public TextView nameView;
        public TextView countView;
        private RelativeLayout itemLayout;

        public FileHolder(View view) {
            imageView = (ImageView) view.findViewById(R.id.iv_item__video_recycler);
            nameView = (TextView) view.findViewById(R.id.tv_item__video_recycler_name);
            countView = (TextView) view.findViewById(R.id.tv_item__video_recycler_count);
            itemLayout = (RelativeLayout) view.findViewById(R.id.rlt_item__video_recycler);
            // The more-options icon of the shared layout is hidden on every file row.
            view.findViewById(R.id.iv_upnp_select_choice_more).setVisibility(View.GONE);
        }
    }

}
