/*
 * Hosts one of three screen-casting fragments, chosen by an int extra, and titles the bar to
 * match. handleIntent stores the type, initContentData picks the fragment and its title, and
 * createTitleBarView reads that title.
 */
package com.braderio.m9ikandian.component.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.component.base.BaseActivity;
import com.braderio.m9ikandian.component.fragment.UpnpMusicFragment;
import com.braderio.m9ikandian.component.fragment.UpnpPictureFragment;
import com.braderio.m9ikandian.component.fragment.UpnpVideoFragment;
import com.braderio.m9ikandian.component.View.titlebar.TitleBar;

public class UPNPTypeActivity extends BaseActivity {
	private final String LOG_TAG = "UpnpTypeActivity";
	private int upnpType;//0.图片   1.视频   2.音乐
	public static final String EXTRA_UPNP_TYPE = "extra_upnp_type";
	public static final int TYPE_PICTURE = 0x0000;
	public static final int TYPE_VIDEO = 0x0001;
	public static final int TYPE_MUSIC = 0x0002;
	private String title;
	
	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_upnp_type;
	}

	@Override
	protected void handleIntent(Intent intent) {
		// When the extra is absent the default is 0, which equals TYPE_PICTURE.
		upnpType = intent.getIntExtra(EXTRA_UPNP_TYPE, 0);
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initContentData() {
		Fragment fragment=null;
		if (upnpType == TYPE_PICTURE) {
			fragment = new UpnpPictureFragment();
			title = "图片投屏";
		} else if (upnpType == TYPE_VIDEO) {
			fragment = new UpnpVideoFragment();
			title = "视频投屏";
		} else {
			fragment = new UpnpMusicFragment();
			title = "音乐投屏";
		}
		// replace ensures only one fragment occupies the container.
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_content_upnp_type,fragment).commit();
	}

	@Override
	protected View createTitleBarView() {
		// title is null until initContentData has run.
		return new TitleBar.Builder(this).title(title).build();
	}

	@Override
	protected void onClick(View v, int id) {
		
	}

	@Override
	protected void refresh() {
		
	}
}
