/*
 * Base screen for the app. onCreate installs a shared layout with a hidden title container and a
 * ViewStub, and subclasses add their content through inflateStub, which also fills null fields
 * annotated with BindView and wires their handlers by reflection. onCreate, onStart and onResume
 * each record this activity as M9iApp's current activity, and onStart applies the keep-screen-on
 * preference. Title calls show the container only while titleEnabled is true. When a box is
 * current and TV voice control is on, the volume keys are forwarded to the TV instead of changing
 * local volume.
 */
package com.braderio.m9ikandian.common.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.common.util.SettingPrefs;
import com.braderio.m9ikandian.common.viewbind.BindView;
import com.braderio.m9ikandian.common.viewbind.ViewClickListener;
import com.braderio.m9ikandian.component.View.titlebar.ClickFilter;
import com.braderio.m9ikandian.component.View.titlebar.TitleBar;
import com.braderio.m9ikandian.network.TcpManager;
import com.qihoo360.videosdk.format.DisplayUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public abstract class BaseActivity extends android.support.v7.app.AppCompatActivity implements ClickFilter {

    /**
     * Placeholder from R.layout.base. A ViewStub can inflate only once, so inflateStub works a
     * single time per activity.
     */
    ViewStub stubView;

    protected RelativeLayout titleContainer;

    /**
     * 标题栏
     */
    private TitleBar titleBar;

    private View loadingView = null;

    /**
     * When false, setTitle, setTitleRes, addTitleAction and setTitleBar leave the container alone;
     * hideTitleBar ignores this flag.
     */
    private boolean titleEnabled = true;
    /**
     * Keeps the activity only through a weak reference, so pending Runnables do not hold a
     * finished activity. It is built during construction, so posted work runs on that thread's
     * looper.
     */
    private ActivityHandler handler = new ActivityHandler(this);
    protected int screenWidth;
    protected int screenHeight;
    /**
     * Cached copy of SettingPrefs.isControlTvVoice(); false until refreshRemoteState or onKeyDown
     * reloads it.
     */
    private boolean isRemoteEnabled;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base layout must be set before the findViewById calls below, or stubView and
        // titleContainer would be null.
        setContentView(R.layout.base);
        M9iApp.getInstance().setCurrentActivity(this);

        screenWidth = DisplayUtils.getScreenWidth(this);
        screenHeight = DisplayUtils.getScreenHeight(this);
        stubView = (ViewStub) findViewById(R.id.stub);
        titleContainer = findViewOf(R.id.rl_add_title_base);
        // A null title view gets a default TitleBar with an empty title and this activity as click
        // filter. Otherwise getTitleView is called again and that returned view is added.
        if (getTitleView() == null) {
            titleBar = new TitleBar.Builder(this)
                    .backgroundRes(R.color.titlebar_bg)
                    .title("")
                    .clickFilter(this)
                    .build();
            titleContainer.addView(titleBar);
        } else {
            titleContainer.addView(getTitleView());
        }

        // The container starts hidden whichever branch ran; setTitle, setTitleRes or
        // addTitleAction reveals it.
        titleContainer.setVisibility(View.GONE);
    }

    public abstract View getTitleView();

    /**
     * Removes the views, but titleBar keeps its reference, so a later setTitle makes the empty
     * container visible and updates a detached bar.
     */
    protected void hideTitleBar() {
        titleContainer.setVisibility(View.GONE);
        titleContainer.removeAllViews();
    }

    /**
     * 设置标题
     */
    protected void setTitleBar(TitleBar titleBar) {
        // Replaces the container contents without updating the titleBar field, so setTitle still
        // targets the default bar. It also leaves visibility unchanged.
        if (titleEnabled) {
            titleContainer.removeAllViews();
            titleContainer.addView(titleBar);
        }
    }

    @Override
    protected void onStart() {
        M9iApp.getInstance().setCurrentActivity(this);
        // Re-applied on every start so a preference changed on another screen takes effect on
        // return.
        boolean screenLight = SettingPrefs.getScreenLight(this);
        if (screenLight) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        super.onStart();
    }

    /**
     * Sets the flag whatever the preference says; the next onStart may clear it again.
     */
    public void keepScreenOn() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Adds a full-size overlay on top of the whole content through the window, so it covers the
     * title bar as well.
     */
    private void showLoadingView() {
        loadingView = AppConfig.inflater.inflate(R.layout.view_loading, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        getWindow().addContentView(loadingView, params);
    }


    @Override
    protected void onResume() {

        M9iApp.getInstance().setCurrentActivity(this);

        super.onResume();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    public View inflateStub(int resourceId) {
        stubView.setLayoutResource(resourceId);
        View view = stubView.inflate();
        // Binding runs after inflation so findViewById can reach the views that just came from the
        // stub.
        bindAnnotatedViews();
        return view;
    }

    public void setTitleEnabled(boolean enabled) {
        this.titleEnabled = enabled;
    }

    public void setTitle(String title) {
        if (titleEnabled) {
            titleContainer.setVisibility(View.VISIBLE);
            if (titleBar != null) {
                titleBar.setTitle(title);
            }
        }
    }

    public void setTitleRes(int titleId) {
        if (titleEnabled) {
            titleContainer.setVisibility(View.VISIBLE);
        }
    }

    public void addTitleAction(String resourceName, int drawableId, View.OnClickListener listener, boolean showFirstPgaeTips) {
        if (titleEnabled) {
            titleContainer.setVisibility(View.VISIBLE);
        }
    }

    public void addTitleAction(int resourceId, int drawableId, View.OnClickListener listener, boolean showFirstPgaeTips) {
        if (titleEnabled) {
            titleContainer.setVisibility(View.VISIBLE);
        }
    }

    public void setTitleClickListener(View.OnClickListener listener) {
    }

    /**
     * The overlay is created lazily on the first call and reused afterwards, so later calls only
     * toggle its visibility between VISIBLE and GONE.
     */
    public void showLoading(boolean isshow) {
        if (loadingView == null) {
            showLoadingView();
        }

        if (isshow) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void showLoadingDelayed(final boolean isshow) {
        // Runs on the activity handler after 200 ms, so a quick show followed by a hide is still
        // applied in the order posted.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showLoading(isshow);
            }
        }, 200);
    }

    @Override
    public boolean allowClick(int viewId) {
        return false;
    }

    /**
     * getDeclaredFields sees only fields declared by the runtime subclass itself, not inherited
     * ones. Fields that are already non-null are skipped, so a second call will not rebind them. A
     * failure on one field is printed and the loop goes on.
     */
    private void bindAnnotatedViews() {
        Field[] fields = this.getClass().getDeclaredFields();
        if (fields != null && fields.length > 0) {
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    Object value = field.get(this);
                    if (value != null) {
                        continue;
                    }

                    BindView annotation = field.getAnnotation(BindView.class);
                    if (annotation != null) {
                        int viewId = annotation.viewId();
                        field.set(this, findViewById(viewId));

                        bindAnnotation(field, annotation.click(), 0);
                        bindAnnotation(field, annotation.longClick(), 1);
                        bindAnnotation(field, annotation.itemClick(), 2);
                        bindAnnotation(field, annotation.itemLongClick(), 3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The type chooses the listener: 0 is click and 1 is long click on any View, while 2 and 3 are
     * item click and item long click, set only on an AbsListView. A blank method name attaches
     * nothing.
     */
    private void bindAnnotation(Field field, String methodName, int type) throws Exception {
        if (methodName == null || methodName.trim().length() == 0) {
            return;
        }

        // The field is read again after being set; if the id matched no view it is null, the
        // instanceof checks fail, and no listener is attached.
        Object value = field.get(this);
        switch (type) {
            case 0:
                if (value instanceof View) {
                    ((View) value).setOnClickListener(new ViewClickListener(this).setClickMethod(methodName));
                }
                break;
            case 1:
                if (value instanceof View) {
                    ((View) value).setOnLongClickListener(new ViewClickListener(this).setLongClickMethod(methodName));
                }
                break;
            case 2:
                if (value instanceof AbsListView) {
                    ((AbsListView) value).setOnItemClickListener(new ViewClickListener(this).setItemClickMethod(methodName));
                }
                break;
            case 3:
                if (value instanceof AbsListView) {
                    ((AbsListView) value).setOnItemLongClickListener(new ViewClickListener(this).setItemLongClickMethod(methodName));
                }
                break;
        }
    }

    /**
     * Rebuilds the handler if the field was ever cleared, so callers never get null.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new ActivityHandler(this);
        }
        return handler;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewOf(int viewId) {
        View view = findViewById(viewId);
        return (T) view;
    }

    private static class ActivityHandler extends Handler {
        private final WeakReference<BaseActivity> activityRef;

        public ActivityHandler(BaseActivity activity) {
            activityRef = new WeakReference<BaseActivity>(activity);
        }
    }

    public void refreshRemoteState() {
        isRemoteEnabled = SettingPrefs.isControlTvVoice();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The cache is reloaded while the pending flag is set; the flag is not cleared here.
        if (SettingPrefs.controlTvVoicePending) { //需要刷新配置
            isRemoteEnabled = SettingPrefs.isControlTvVoice();
        }
        // Returning true consumes the key, so the phone's own volume does not change while the TV
        // is being controlled.
        if (SearchDeviceManagerAll.hasCurrentBox() && isRemoteEnabled) {
            // 发送keyevent给电视
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    TcpManager.getInstance().sendKey(7);
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    TcpManager.getInstance().sendKey(8);
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
