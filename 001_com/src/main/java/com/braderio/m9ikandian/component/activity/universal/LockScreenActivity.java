/*
 * Shows a two-page swipeable screen over the device lock screen: page 0 is a blank fragment, page
 * 1 is the main fragment, and the pager opens on page 1. When the user swipes fully onto page 0,
 * the activity finishes itself. Window flags make the status and navigation bars translucent, let
 * the activity show while the device is locked, and hide the navigation bar. Public static flags
 * updated in the lifecycle callbacks expose whether the activity is on screen. Back and menu keys
 * are swallowed, and setScrollEnabled toggles paging through the custom pager's intercept flag.
 */
package com.braderio.m9ikandian.component.activity.universal;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.util.SettingPrefs;
import com.braderio.m9ikandian.component.fragment.LockScreenMainFragment;
import com.braderio.m9ikandian.component.fragment.ScreenBlankFragment;
import com.braderio.m9ikandian.network.callback.HttpCallback2;
import com.braderio.m9ikandian.uikit.WebViewPage;

public class LockScreenActivity extends FragmentActivity implements View.OnClickListener,
        HttpCallback2 {
  private final String LOG_TAG = LockScreenActivity.class.getSimpleName();

  public static final String LOCK_TYPE_EXTRA = "LockScreen_type";
  public static final String BACKGROUND_EXTRA = "LockScreen_isBackground";

  public static final int STATE_OFF = 0;
  public static final int STATE_ON = 1;
  public static final int STATE_DIM = 2;
  public static final int STATE_MAX = 3;
  public static final int STATE_FLAG = 4;
  /**
   * Refreshed on every onStart from SettingPrefs.isVibrator().
   */
  public static boolean screenLocked;
  /**
   * True only between onStart and onStop.
   */
  public static boolean isForeground = false;
  /**
   * Set in onStart but cleared only in onDestroy, so it stays true while the activity is stopped
   * but not yet destroyed.
   */
  public static boolean isActivityVisible;
  private LockScreenPagerAdapter pagerAdapter;
  private WebViewPage viewPager;
  private ScreenBlankFragment blankFragment;
  private LockScreenMainFragment mainFragment;
  /**
   * Read from the launching intent in acg and defaults to true when the extra is absent.
   */
  private boolean isBackground;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    // The translucent bar flags are applied only from KitKat (API 19) up, the level where these
    // flags exist.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      Log.e("SDK_INT", "SDK_INT: " + Build.VERSION.SDK_INT);
      //透明状态栏
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      //透明导航栏
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }
    super.onCreate(savedInstanceState);
    //锁屏时显示并解除键盘锁
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    setContentView(R.layout.activity_lock_screen);
    // Must run after setContentView, because initView looks up the pager by id in the inflated
    // layout.
    acg();

    Window window = getWindow();
    WindowManager.LayoutParams params = window.getAttributes();
    // With IMMERSIVE, the hidden navigation bar stays hidden across touches on the content instead
    // of returning on the first tap.
    params.systemUiVisibility
        = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_IMMERSIVE;
    window.setAttributes(params);
  }

  @Override
  protected void onStart() {
    isForeground = true;
    isActivityVisible = true;
    M9iApp.getInstance().addActivity(this);
    screenLocked = SettingPrefs.isVibrator();
    super.onStart();
  }

  @Override
  protected void onStop() {
    isForeground = false;
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    isActivityVisible = false;
    super.onDestroy();
  }

  private void acg() {
    // Defaults to true when the caller did not pass the extra.
    isBackground = getIntent().getBooleanExtra(BACKGROUND_EXTRA, true);
    blankFragment = new ScreenBlankFragment();
    mainFragment = new LockScreenMainFragment();
    initView();
  }

  private void initView() {
    viewPager = (WebViewPage) findViewById(R.id.vp_lock_screen_ac);
    pagerAdapter = new LockScreenPagerAdapter(getSupportFragmentManager());
    viewPager.setAdapter(pagerAdapter);
    // Starting on page 1 puts the blank page to the left, so reaching it takes a deliberate swipe.
    viewPager.setCurrentItem(1);
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Position 0 with a zero pixel offset means the pager rests exactly on the blank page, so
        // the screen is dismissed. At rest on page 1, position is 1 and this never fires.
        if (positionOffsetPixels == 0 && position == 0) {
          finish();
        }
      }

      @Override
      public void onPageSelected(int position) {

      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
  }

  @Override
  public void onSuccess(int requestType, String result) {

  }

  @Override
  public void onFailure(int requestType, com.b.a.d.c_2 error, int errorNo) {

  }

  @Override
  public void onClick(View v) {

  }

  /**
   * Passes the inverse of the argument to the pager, so true clears the intercept flag and false
   * sets it.
   */
  public void setScrollEnabled(boolean cansee) {
    viewPager.setIntercept(!cansee);
  }

  /**
   * Left empty, and together with onKeyDown consuming BACK, this keeps the back key from closing
   * the lock screen.
   */
  @Override
  public void onBackPressed() {

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Returning true consumes BACK and MENU; every other key goes to the default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return true;
    }
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Always hands out the two fragment instances created in acg, so the pager never builds new
   * ones.
   */
  private class LockScreenPagerAdapter extends FragmentPagerAdapter {
    public LockScreenPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      if (position == 0) {
        return blankFragment;
      }
      return mainFragment;
    }

    @Override
    public int getCount() {
      return 2;
    }
  }
}
