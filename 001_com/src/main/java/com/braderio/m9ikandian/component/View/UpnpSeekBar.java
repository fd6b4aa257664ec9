/*
 * Shows the playback progress of media on the UPnP renderer and lets the user drag to a new
 * position. The seek bar and the two time TextViews are found in onFinishInflate, so the view has
 * to come from XML. updateProgress applies player reports through the navigator's runOnUiThread,
 * but only when no drag is under way and the report has caught up with the last seek target.
 * seekPosition and startSeekPosition are static, so every instance shares them. Releasing a drag
 * sends the new progress through UpnpPlayer.pushPath and tells the ProgressListener.
 */
package com.braderio.m9ikandian.component.View;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.search.UpnpPlayer;
import com.braderio.m9ikandian.uikit.VerticalSeekBar;

import java.util.Formatter;
import java.util.Locale;

public class UpnpSeekBar extends LinearLayout implements View.OnClickListener {
	String TAG = UpnpSeekBar.class.getName();

	/* Position the user seeked to */
	public  static int seekPosition = 0;
	/* Position when seeking started */
	public  static int startSeekPosition = 0;

	private ProgressListener progressListener;
	/**
	 * Set from the start to the end of a touch drag; while it is true, updateProgress ignores
	 * player reports so the thumb does not jump under the finger.
	 */
	private boolean isTracking = false;
	private StringBuilder formatBuilder;
	private Formatter formatter;


	public UpnpSeekBar(Context context) {
		this(context, null);
	}

	public UpnpSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UpnpSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		formatBuilder = new StringBuilder();
		formatter = new Formatter(formatBuilder, Locale.getDefault());
	}

	private TextView currentTimeText, durationText;
	private SeekBar seekBar;
	private PopupWindow popupWindow;
	private AudioManager audioManager;
	private VerticalSeekBar verticalSeekBar;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	private void initView() {
		currentTimeText = (TextView) findViewById(R.id.tv_upnp_current_time);
		durationText = (TextView) findViewById(R.id.tv_upnp_durition);

		seekBar = (SeekBar) findViewById(R.id.upnp_seekbar_video_music);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				seekBar.setProgress(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isTracking = true;
				// Where the drag began is kept so that updateProgress can tell a forward seek from
				// a backward one.
				startSeekPosition = seekBar.getProgress();
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				isTracking = false;
				seekPosition = seekBar.getProgress();
				Log.e(TAG,"stopSeek="+formatTime(seekPosition));
				// The target is sent as a plain decimal string of the progress value.
				UpnpPlayer.getInstance().pushPath(String.format("%d", seekPosition));
				currentTimeText.setText(formatTime(seekPosition));

				if (progressListener != null) {
					progressListener.onSeekTo(seekBar.getProgress());
				}
			}
		});
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		default:
			break;
		}
	}

	/**
	 * 更新播放进度和时长
	 *
	 * @param position 当前播放位置（毫秒）
	 * @param duration 总时长（毫秒）
	 */
	public void updateProgress(final int position, final int duration) {
		// 未拖动才更新
		if (!isTracking) {
			if(position<3000) {
				// 当position < 3000的时候，说明是播放了一个新的媒体。
				seekPosition = 0;
				startSeekPosition = 0;
			}
			// 避免拖动seekBar时，而实际上还没播放到，防止seekBar跳回原位置
			if ((seekPosition >= startSeekPosition) ? position >= seekPosition : position <= seekPosition) {
				// For example, a drag from 10000 to 60000 is forward, so reports below 60000 are
				// skipped; a drag from 60000 back to 10000 waits for a report of 10000 or less.
				// After that both markers are 0 and every later report passes.
				seekPosition = 0;
				startSeekPosition = 0;
				M9iApp.getInstance().getNavigator().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// A zero duration keeps the previous maximum instead of setting it to 0.
						if(duration!=0) seekBar.setMax(duration);
						seekBar.setProgress(position);
						currentTimeText.setText(formatTime(position));
						durationText.setText(formatTime(duration));
					}
				});
			}
		}
	}
	

	@SuppressWarnings("boxing")
	private String formatTime(int position) {
		// Example: 3725000 ms gives 3725 s, which is 1 hour, 2 minutes and 5 seconds, or 01:02:05;
		// fractions of a second are dropped.
		int totalSeconds = position / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours   = totalSeconds / 3600;

		// The Formatter appends to this shared builder, so it is emptied before each call, or the
		// results would run together.
		formatBuilder.setLength(0);

		return formatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
	}
	public void setDuration(int duration) {
		durationText.setText(formatTime(duration));
	}

	public void setOnUpnpSeekBarChangeListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	/**
	 * Implemented by the host to learn the seek bar position chosen when a drag ends.
	 */
	public interface ProgressListener{
		void onSeekTo(final int position);
	}
}
