/*
 * Supplies ViewPager pages, one full image per IconifiedText path, and uses the inflated view
 * itself as each page's key object. instantiateItem inflates and adds a page, and destroyItem
 * removes it. Because getItemPosition always answers POSITION_NONE, the pager rebuilds every page
 * after a data change.
 */
package com.braderio.m9ikandian.component.adapter;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.util.ImageLoader;
import com.braderio.m9ikandian.entity.IconifiedText;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    private ArrayList<IconifiedText> items;
    private Context mContext;
    private int width, height;
    private Point itemSize = new Point();

    public ImagePagerAdapter(Context context, ArrayList<IconifiedText> list, int width, int height){
        this.mContext = context;
        this.items = list;
        this.width = width;
        this.height = height;
    }

    public void setData(ArrayList<IconifiedText> list){
        // setData empties and refills the list object handed to the constructor, so that
        // caller-owned list is changed in place.
        items.clear();
        items.addAll(list);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view is the object instantiateItem returns, so an identity check is the whole
        // test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflating with a null root means no parent layout parameters are applied to the page;
        // the page is then inserted at index 0 of the pager.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_viewpager,null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_viewpager);
        ImageLoader.displayImage("file://" + items.get(position).getPath(), imageView,R.drawable.shape_upnp_image_bg);
        ((ViewPager) container).addView(view,0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager)container).removeView((View)object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
