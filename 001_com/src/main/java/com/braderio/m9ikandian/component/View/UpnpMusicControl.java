/*
 * A compact playback bar for music sent to a UPnP renderer. It shows the track name and forwards
 * play/pause, next and stop taps to the shared UpnpPlayer and UpnpUtils. isPlaying only mirrors
 * the play button icon and starts true with the stop icon shown. Tapping the bar itself opens
 * UpnpShowMusicActivity with the current UPnP playlist, at the position last given to
 * setCurrentPosition.
 */
package com.braderio.m9ikandian.component.View;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.search.UpnpPlayer;
import com.braderio.m9ikandian.common.util.UpnpUtils;
import com.braderio.m9ikandian.component.activity.universal.UpnpShowMusicActivity;
import com.braderio.m9ikandian.entity.IconifiedText;

import java.util.ArrayList;

public class UpnpMusicControl extends RelativeLayout implements View.OnClickListener{
	
	private String TAG;
	/**
	 * Playlist index handed to the music screen; it stays 0 until setCurrentPosition is called.
	 */
	private int position = 0;
	
	private ImageView playButton,nextButton,stopButton;
	private TextView nameText;
	private View view;
	private RelativeLayout controlLayout;
	/**
	 * True while icon_upnp_stop is shown; only togglePlayback flips it, and a tap on next resets
	 * it to true.
	 */
	private boolean isPlaying;
	@SuppressWarnings("unused")
	private MediaPlayer mediaPlayer;
	@SuppressWarnings("unused")
	private ArrayList<IconifiedText> musicList;
	private Context mContext;
	
	public UpnpMusicControl(Context context) {
		this(context,null);
	}

	public UpnpMusicControl(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public UpnpMusicControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		TAG = "UpnpMusicControl";
		initView();
	}

	private void initView() {
		view = LayoutInflater.from(mContext).inflate(
				R.layout.upnp_music_control, this,true);
		
		controlLayout = (RelativeLayout) view.findViewById(R.id.rlt_control_music);
		nameText = (TextView) view.findViewById(R.id.tv_control_music_name);
		playButton = (ImageView) view.findViewById(R.id.iv_contol_play);
		nextButton = (ImageView) view.findViewById(R.id.iv_contol_next);
		stopButton = (ImageView) view.findViewById(R.id.iv_contol_stop);
		
		playButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
		controlLayout.setOnClickListener(this);
		playButton.setImageResource(R.mipmap.icon_upnp_stop);
		isPlaying = true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rlt_control_music:
			openMusicActivity();
			break;
		case R.id.iv_contol_play:
			togglePlayback();
			break;
		case R.id.iv_contol_next:
			playNext();
			// After skipping, the stop icon is shown again and isPlaying is set to match it.
			playButton.setImageResource(R.mipmap.icon_upnp_stop);
			isPlaying = true;
			break;
		case R.id.iv_contol_stop:
			stop();
			break;
		default:
			break;
		}
	}
	
	private void openMusicActivity(){
		Intent intent = new Intent(mContext,UpnpShowMusicActivity.class);
		// An Android context that is not an Activity can only start an activity with NEW_TASK set,
		// so the flag is always added.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("list", UpnpUtils.getUpnpPlaylist());
		intent.putExtra("currentPosition", position);
		intent.putExtra("control", true);
		mContext.startActivity(intent);
	}
	
	public void stop(){
		// The shared UPnP state is reset before the bar hides itself; it then stays GONE until
		// code outside this class shows it again.
		UpnpUtils.resetUpnpState();
		setVisibility(View.GONE);
	}
	
	public void playNext(){
		UpnpPlayer.getInstance().requestClear();
	}
	
	public void togglePlayback(){
        // The icon is switched before the player call and the flag flips afterwards; for example,
        // from true the icon becomes icon_upnp_play, pause is sent and isPlaying ends false.
        if(isPlaying){
        	playButton.setImageResource(R.mipmap.icon_upnp_play);
        	UpnpPlayer.getInstance().pause();
        }else{
        	playButton.setImageResource(R.mipmap.icon_upnp_stop);
        	UpnpPlayer.getInstance().resume();
        }
        isPlaying = !isPlaying;
	}
	
	public void setCurrentPosition(int position){
		this.position = position;
	}
	
	public void setMusicName(String name){
		// Joining with an empty string makes a null name show as the word null rather than as
		// empty text.
		nameText.setText(""+name);
	}
	
}
