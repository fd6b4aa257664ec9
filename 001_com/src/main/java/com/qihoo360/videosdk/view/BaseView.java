package com.qihoo360.videosdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.qihoo360.videosdk.control.display.ThemeManager;
import com.qihoo360.videosdk.template.BaseTemplate;

/**
 * A card of the feed list: made for one item (ContainerFactory), rebound to another when the list
 * recycles it. theme is the scene's theme array when the card was made.
 */
public abstract class BaseView extends FrameLayout {

    protected int theme;

    public BaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseView(Context context, BaseTemplate template) {
        super(context);
        theme = ThemeManager.getSceneTheme(template.scene, template.subscene);
        initView(template);
        updateView(template);
    }

    public abstract void initView(BaseTemplate template);

    public abstract void updateView(BaseTemplate template);

    public abstract BaseTemplate getTemplate();

    public abstract void onThemeChanged();

    public abstract void onImageEnableChange(boolean enable);
}
