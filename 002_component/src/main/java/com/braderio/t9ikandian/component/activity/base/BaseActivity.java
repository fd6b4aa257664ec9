/*
 * Base screen for the app's activities. onCreate sets the shared base layout, then calls the
 * subclass hooks in a fixed order: intent handling, content inflation with view setup, data
 * loading and finally an optional title bar. The content and the title bar go into two ViewStubs
 * of the base layout. Clicks routed to this listener are passed on, with the view's id, to
 * onViewClicked.
 */
package com.braderio.t9ikandian.component.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.application.TvServiceApp;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected final String TAG = "BaseActivity";

    protected ViewStub titleBarStub;

    protected ViewStub contentStub;

    protected Bundle savedState;

    protected View contentView;

    /**
     * 响应点击事件
     *
     * @param view
     * @param id
     */
    protected abstract void onViewClicked(View view, int id);

    /**
     * Unchecked cast: the type comes from the caller's assignment, so a mismatched view type fails
     * with ClassCastException where the result is used.
     */
    protected <T extends View> T findView(int id){
        return (T) findViewById(id);
    }

    /**
     * 处理传递进来的参数
     *
     * @param intent
     */
    protected abstract void handleIntent(Intent intent);

    /**
     * 子类返回布局资源文件
     *
     * @return
     */
    protected abstract int getLayoutId();

    /**
     * 初始化View和事件
     */
    protected abstract void initViews();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 获得有{@link #titleBarStub}创建的TitleBarL，如果不需要Title bar，
     * 该方法可以返回null
     *
     * @return
     */
    protected abstract View getTitleBarView();

    private void addTitleBar() {
        View titleBar = getTitleBarView();
        if (titleBar != null) {
            // The title bar stub's layout must be a RelativeLayout for this cast. The stub is
            // inflated only when the subclass returns a view; otherwise it stays empty.
            RelativeLayout relativeLayout = (RelativeLayout) titleBarStub.inflate();
            relativeLayout.addView(titleBar);
        }
    }

    @Override
    public void onClick(View view) {
        onViewClicked(view, view.getId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedState = savedInstanceState;
        setContentView(R.layout.activity_base);
        TvServiceApp.onActivityCreated(this);

        // Intent handling runs first so subclasses can use its values when choosing the layout or
        // setting up views. The title bar is added last, after initData.
        handleIntent(getIntent());
        setupViews();
        initData();
        addTitleBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TvServiceApp.onActivityDestroyed();
    }

    protected void setupViews() {
        titleBarStub = findView(R.id.vb_titlebar_base_ac);
        contentStub = findView(R.id.vb_content_base_ac);
        // The layout must be set before inflate, and a ViewStub can be inflated only once, so
        // setupViews must not run twice.
        contentStub.setLayoutResource(getLayoutId());
        contentView = contentStub.inflate();
        initViews();
    }
}
