/*
 * Shows a preview of the local images being cast to the TV. One file gives a single large picture,
 * two to four files fill a main picture plus up to three smaller ones, and files after the fourth
 * are not shown. The layout is inflated into this view in the constructor, but the child
 * ImageViews are looked up in onFinishInflate, so setLists and loadImage depend on the view having
 * been inflated from XML. loadImage separately fills one slot of imageViews with a thumbnail, and
 * takes a video frame for video/mp4 entries.
 */
package com.braderio.m9ikandian.component.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.util.ImageLoader;
import com.braderio.m9ikandian.common.util.ImageLoader2;
import com.braderio.m9ikandian.common.util.DensityUtil;
import com.braderio.m9ikandian.entity.IconifiedText;

import java.util.ArrayList;

/**
 * 向电视投图时显示投到电视端的图片列表
 */

public class UpnpImages extends RelativeLayout {

	private Context context;
	private View view;
	private ArrayList<IconifiedText> list;
	private ImageView mainImage,firstImage,secondImage,thirdImage,firstShadow,
			secondShadow,thirdShadow,allImage;
	/**
	 * Slots addressed by the index in loadImage: 0 is the main image and 1 to 3 are the small
	 * images; the shadow views and allImage are not in it.
	 */
	private ImageView imageViews[];
	private Point imageSize;
	
	public UpnpImages(Context context) {
		this(context, null);
	}

	public UpnpImages(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UpnpImages(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView();
	}

	private void initView() {
		// With attachToRoot true the children of upnp_images are added to this view, and the
		// returned view is this RelativeLayout itself.
		view = LayoutInflater.from(context).inflate(
				R.layout.upnp_images, this,true);
		imageSize = new Point();
		// Fixed 145dp by 145dp size, converted to pixels for the current screen density.
		imageSize.set(DensityUtil.dip2px(context, 145.0F), DensityUtil.dip2px(context, 145.0F));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mainImage = (ImageView) findViewById(R.id.iv_upnp_images_main_image);
		firstImage = (ImageView) findViewById(R.id.iv_upnp_images_one);
		firstShadow = (ImageView) findViewById(R.id.iv_upnp_images_one_shadow);
		secondImage = (ImageView) findViewById(R.id.iv_upnp_images_two);
		secondShadow = (ImageView) findViewById(R.id.iv_upnp_images_two_shadow);
		thirdImage = (ImageView) findViewById(R.id.iv_upnp_images_three);
		thirdShadow = (ImageView) findViewById(R.id.iv_upnp_images_three_shadow);
		imageViews = new ImageView[]{mainImage,firstImage,secondImage,thirdImage};
		allImage = (ImageView) findViewById(R.id.iv_upnp_images_all);
	}

	public void setLists(ArrayList<IconifiedText> list) {
		this.list = list;
		// Everything is hidden first so that views shown for a longer earlier list do not stay
		// visible.
		hideImages();
		// The count is capped at 4: for example, 6 items give 4, 3 items give 3 and 2 items give
		// 2.
		int count = 1;
		if(list.size() >= 4){
			count = 4;
		}else if(list.size() >= 3){
			count = 3;
		}else if(list.size() >= 2){
			count = 2;
		}else if(list.size() == 1){
			count = 1;
		}
		
		if (count == 1) {//本地一张图片时，只显示一张大图
			allImage.setVisibility(View.VISIBLE);
			ImageLoader.displayImage("file://" + list.get(0).getPath(), allImage,
					R.mipmap.icon_upnp_image_nomal);
		} else {//大于一张图片时
			// Item i goes to mainImage when i is 0 and to the first, second and third images for 1
			// to 3; for example, a count of 3 shows main, first and second and keeps third hidden.
			for (int i = 0; i < count; i++) {
				if (i == 0) {
					mainImage.setVisibility(View.VISIBLE);
					ImageLoader.displayImage("file://" + list.get(i).getPath(), mainImage,
							R.mipmap.icon_upnp_image_nomal);
				} else if (i == 1) {
					firstImage.setVisibility(View.VISIBLE);
					ImageLoader.displayImage("file://" + list.get(i).getPath(), firstImage,
							R.mipmap.icon_upnp_image_nomal);
				} else if (i == 2) {
					secondImage.setVisibility(View.VISIBLE);
					ImageLoader.displayImage("file://" + list.get(i).getPath(), secondImage,
							R.mipmap.icon_upnp_image_nomal);
				} else if (i == 3) {
					thirdImage.setVisibility(View.VISIBLE);
					ImageLoader.displayImage("file://" + list.get(i).getPath(), thirdImage,
							R.mipmap.icon_upnp_image_nomal);
				}
			}
		}
	}
	
	private void hideImages(){
		firstImage.setVisibility(View.GONE);
		secondImage.setVisibility(View.GONE);
		thirdImage.setVisibility(View.GONE);
		allImage.setVisibility(View.GONE);
		mainImage.setVisibility(View.GONE);
	}
	
	public void loadImage(IconifiedText icon,Point size,final int index){
		 Bitmap mBitmap;
		// Only an exact video/mp4 match takes the thumbnail path; any other type is loaded as a
		// bitmap.
		if(TextUtils.equals(icon.getMimeType(), "video/mp4")){
			mBitmap = ImageLoader2.getInstance().loadVideoThumb(
					icon.getPath(), size.x, size.y, new ImageLoader2.LoadCallback() {

						@Override
						public void onLoaded(Bitmap bitmap, String path) {
							if (bitmap != null) {
								imageViews[index].setImageBitmap(bitmap);
							} else {
								imageViews[index].setImageResource(R.drawable.shape_upnp_image_bg);
							}
						}
					});
		}else{
			mBitmap = ImageLoader2.getInstance().loadBitmapAt(icon.getPath(), size,
					new ImageLoader2.LoadCallback() {

						@Override
						public void onLoaded(Bitmap bitmap, String path) {
							if (bitmap != null) {
								imageViews[index].setImageBitmap(bitmap);
							} else {
								imageViews[index].setImageResource(R.drawable.shape_upnp_image_bg);
							}
						}
					});
		}
		// The value returned by the loader is applied at once, with the background shape while it
		// is null; the callback above can later replace it with the loaded bitmap or the same
		// shape.
		if (mBitmap != null) {
			imageViews[index].setImageBitmap(mBitmap);
		} else {
			imageViews[index].setImageResource(R.drawable.shape_upnp_image_bg);
		}
	}
}
