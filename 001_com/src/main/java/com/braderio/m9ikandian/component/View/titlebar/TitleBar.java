/*
 * Generic title bar with a back image, a title text and a row of caller-supplied tab views,
 * configured only through its Builder. The full constructor takes the builder's tab list, click
 * filter and background, and then initViews inflates the layout and adds the tabs. Without a
 * builder nothing is inflated, and the setters below then do nothing because their views are null.
 * Every click first goes through the optional ClickFilter by view id; after that, a click on the
 * back image finishes the activity.
 */
package com.braderio.m9ikandian.component.View.titlebar;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.packet.payload.SimplePacket;
import com.braderio.m9ikandian.common.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题栏
 */

public class TitleBar extends RelativeLayout implements View.OnClickListener{

    /**
     * Id given to the back image in initViews in place of its layout id, so onClick can match it.
     */
    public static final int BREAK_ID = 53;

    public static final int TAB_ID_BASE = 100;

    /**
     * These match the ids initViews assigns: the tab at builder index i gets 100 + i, so
     * TAB_ID_101 is the second tab added.
     */
    public static final int TAB_ID_101 = TAB_ID_BASE+1;
    public static final int TAB_ID_102 = TAB_ID_BASE+2;
    public static final int TAB_ID_103 = TAB_ID_BASE+3;
    public static final int TAB_ID_104 = TAB_ID_BASE+4;


    private RelativeLayout titleBarLayout;

    private LinearLayout rightRootLayout;
    private Context mContext;

    private ImageView breakImage;
    private TextView titleText;

    private List<View> tabViews = new ArrayList<>();

    /**
     * A tab tagged with this value gets wrap-content width instead of the fixed 28 dp.
     */
    public static final String TV_TAG = "TV";
    private final int tabIdBase = 100;

    private ClickFilter clickFilter;
    private int backgroundRes;

    /**
     * 标题栏的构建器
     */
    public static class Builder{

        public static final int STYLE_1 = 1;
        public static final int STYLE_2 = 2;


        private Context mContext;
        private String title = "";
        /**
         * -1 means no custom image, so the default back icon is used.
         */
        private int leftImageRes = -1;

        private List<View> tabViews = new ArrayList<>();
        private ClickFilter clickFilter;
        /**
         * 0 keeps the default titlebar_bg colour.
         */
        private int backgroundRes;

        public Builder(Context mContext) {

            this.mContext = mContext;
        }

        public Builder title(String title){
            this.title = title;
            return this;
        }

        public Builder leftImage(int resId){
            leftImageRes = resId;
            return this;
        }

        /**
         * Tags the view with an empty string, overwriting any tag it had.
         */
        public Builder addTab(View view){
            return addTab(view,"");
        }

        public Builder addTab(View view,String tag){
            view.setTag(tag);
            tabViews.add(view);
            return this;
        }

        public Builder clickFilter(ClickFilter filter){
            this.clickFilter = filter;
            return this;
        }

        public Builder backgroundRes(int resId){
            this.backgroundRes = resId;
            return this;
        }

        public TitleBar build(){
            return new TitleBar(mContext,this);
        }
    }

    public TitleBar(Context context) {
        this(context,null,null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context,attrs,null);
    }

    public TitleBar(Context mContext, AttributeSet attrs,Builder builder) {
        super(mContext, attrs);
        this.builder = builder;
        // With no builder, as with the one- and two-argument constructors used by XML inflation,
        // the bar stays empty.
        if (this.builder == null){
            return;
        }
        this.mContext = mContext;
        // The bar uses the builder's list object itself, not a copy.
        tabViews = this.builder.tabViews;
        this.clickFilter = builder.clickFilter;
        backgroundRes = this.builder.backgroundRes;
        initViews(mContext);
    }

    public TitleBar(Context context, Builder builder) {
        this(context,null,builder);
    }

    private Builder builder;

    private void initViews(Context context){
        // View.inflate with this as root returns the root, so titleBarLayout is this bar itself
        // and the background is set on it.
        titleBarLayout = (RelativeLayout) View.inflate(context,R.layout.titlebar,this);
        rightRootLayout = (LinearLayout) findViewById(R.id.ll_right_root_title);
        if (backgroundRes==0){
            titleBarLayout.setBackgroundResource(R.color.titlebar_bg);
        }else {
            titleBarLayout.setBackgroundResource(backgroundRes);
        }

        // Start and end padding of 10 dp is applied only when SDK_INT is above 17; otherwise the
        // layout's own padding stays.
        if (Build.VERSION.SDK_INT > 17){
            titleBarLayout.setPaddingRelative(dip2px(mContext, 10.0f), 0, dip2px(mContext, 10.0f), 0);
        }

        breakImage = (ImageView) findViewById(R.id.iv_break_new_titleBar);
        breakImage.setId(BREAK_ID);
        breakImage.setOnClickListener(this);
        if (builder.leftImageRes == -1){
            breakImage.setImageResource(R.mipmap.play_detail_break);
        }else{
            breakImage.setImageResource(builder.leftImageRes);
        }
        titleText = (TextView) findViewById(R.id.tv_title_new_titleBar);
        titleText.setText(builder.title);

        // Long-pressing the title sends a SimplePacket through ConnectionManager and shows a
        // toast. Returning false leaves the long press unconsumed.
        titleText.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SimplePacket packet=new SimplePacket();
                ConnectionManager.getInstance().sendMessage(packet);
                ToastHelper.showShortToast(mContext,"开启一键清理电视端所有APK文件");
                return false;
            }
        });

        // Tabs are added in reverse order. For builder tabs A, B, C the ids are 100, 101, 102, and
        // C is added to the row first and A last.
        for (int i = tabViews.size()-1;i>-1;i--) {
            RelativeLayout.LayoutParams params;
            if (TV_TAG.equals(tabViews.get(i).getTag())){
                params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }else{
                params = new RelativeLayout.LayoutParams(dip2px(mContext,28f),LayoutParams.MATCH_PARENT);
            }
            View view = tabViews.get(i);
            view.setPadding(dip2px(mContext,6f),0,dip2px(mContext,6f),0);
            view.setId(tabIdBase+i);
            view.setOnClickListener(this);
            rightRootLayout.addView(view, params);
        }
    }

    /**
     * Rounds dp to the nearest pixel; 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public void setTitle(String titleText){
        if (this.titleText != null){
            this.titleText.setText(titleText);
        }
    }

    public View getTabView(int index){
        // Negative or too-large indexes return null instead of throwing.
        if (tabViews.size() > index && index >= 0){
            return tabViews.get(index);
        }else{
            return null;
        }
    }

    public void hideTitle(){
        if (titleText != null){
            titleText.setVisibility(GONE);
        }
    }
    public void setLeftImage(int id){
        if (breakImage != null){
            breakImage.setImageResource(id);
        }
    }
    public void hideBreak(){
        if (breakImage != null){
            breakImage.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The filter sees every click, tabs included, and returning false stops the click here.
        // Tab ids have no case below, so the filter is the only place a tab click is acted on.
        if (clickFilter != null && !clickFilter.allowClick(v.getId())){
            return;
        }
        switch (v.getId()) {
            // The context must be castable to FragmentActivity, or this cast throws.
            case BREAK_ID:
                ((FragmentActivity)mContext).finish();
                break;
        }
    }

    public void setBreakVisibility(int visibility){
        if (breakImage != null){
            breakImage.setVisibility(visibility);
        }
    }

    public void setTabVisibility(int index ,int visibility){
        // Only the upper bound is checked, so index must not be negative.
        if (index < tabViews.size()){
            tabViews.get(index).setVisibility(visibility);
        }
    }

}
