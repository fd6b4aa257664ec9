/*
 * Shows seek feedback: a direction icon whose selected state marks forward or backward, the
 * current time text, a bar, and the total duration. Child views are looked up once after
 * inflation, and both setters need that lookup to have run. setDuration sets the bar's max, and
 * ProgressBar clamps progress to its max, so setDuration should come before updateProgress.
 */
package com.qihoo360.videosdk.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo360.videosdk.VideoSdkResources;

public class VideoSeekProgressView extends LinearLayout {

	private ImageView directionLogo;
	private TextView currentTimeView;

	private TextView durationView;
	private ProgressBar seekProgressBar;

	public VideoSeekProgressView(Context context) {
		super(context);
	}

	public VideoSeekProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoSeekProgressView(Context context, AttributeSet attrs, int defStyle) {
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
	 * Skipped in edit mode, so the fields stay null in layout previews; the direction icon starts
	 * unselected.
	 */
	private void initViews() {

		directionLogo = (ImageView) findViewById(VideoSdkResources.id.vsp_directionlogov);
		currentTimeView = (TextView) findViewById(VideoSdkResources.id.vsp_currenttimev);
		seekProgressBar = (ProgressBar) findViewById(VideoSdkResources.id.vsp_progressbar);
		durationView = (TextView) findViewById(VideoSdkResources.id.vsp_durationv);

		directionLogo.setSelected(false);

	}

	public void setDuration(String duration, int max) {
		// The duration text gets a separator prefix, so "03:20" shows as " / 03:20".
		durationView.setText(" / " + duration);
		seekProgressBar.setMax(max);
	}

	public void updateProgress(boolean isForward, int progress, String currentTimeStr) {

		if (isForward) {
			directionLogo.setSelected(true);
		} else {
			directionLogo.setSelected(false);
		}
		seekProgressBar.setProgress(progress);
		currentTimeView.setText(currentTimeStr);

	}

	/**
	 * 
	 * @return 进度条当前的进度
	 */
	public int getProgress() {
		return seekProgressBar.getProgress();
	}

}
