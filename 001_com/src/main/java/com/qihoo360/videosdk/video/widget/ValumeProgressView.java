/*
 * Wraps a vertical bar found among its inflated children and sets the bar's fill from a fraction
 * between 0 and 1.
 */
package com.qihoo360.videosdk.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.qihoo360.videosdk.VideoSdkResources;

public class ValumeProgressView extends LinearLayout {


	private float progressPer;

	private VerticalProgressBar progressBar;

	public ValumeProgressView(Context context) {
		super(context);
	}

	public ValumeProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public ValumeProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {

		if (!isInEditMode()) {
			initViews();
		}
		super.onFinishInflate();
	}

	/**
	 * Runs from onFinishInflate outside edit mode; setProgressPer needs it to have run, or
	 * progressBar is null.
	 */
	public void initViews(){
		progressBar = (VerticalProgressBar)findViewById(VideoSdkResources.id.volume_progress);
		progressBar.setMax(100);
	}


	public void setProgressPer(float progressPer){

		// Values outside 0..1 are ignored and leave the stored fraction unchanged; with max 100,
		// 0.5 sets progress 50.
		if(!(progressPer>=0&&progressPer<=1)){
			return;
		}

		this.progressPer = progressPer;
		progressBar.setProgress((int)(progressBar.getMax()*progressPer));

	}
	
	

	public float getProgressPer() {
		return progressPer;
	}
	




}
