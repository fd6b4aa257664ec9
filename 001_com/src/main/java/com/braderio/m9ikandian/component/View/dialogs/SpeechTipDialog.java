/*
 * Shows a dialog whose content is the layout resource given to a constructor, with an optional
 * theme and TipListener; onCreate only sets that layout, onClick only reads the view id, and no
 * method here calls the listener.
 */
package com.braderio.m9ikandian.component.View.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class SpeechTipDialog extends Dialog implements View.OnClickListener{


    private ImageView imgIcon;
    int layoutId;
    private TipListener listener;

    public SpeechTipDialog(Context context, int themeResId, int layoutId,TipListener listenerr) {
        super(context, themeResId);
        this.context = context;
        this.layoutId=layoutId;
        listener=listenerr;
    }

    public SpeechTipDialog(Context context, int themeResId, int layoutId) {
        super(context, themeResId);
        this.context = context;
        this.layoutId=layoutId;
    }

    public SpeechTipDialog(Context context, int layoutId,TipListener listenerr) {
        super(context);
        this.context = context;
        this.layoutId=layoutId;
        listener=listenerr;
    }

    /**
     * Leaves layoutId 0, which onCreate passes to setContentView.
     */
    public SpeechTipDialog(Context context) {
        super(context);
        this.context = context;
    }

    public SpeechTipDialog(Context context, int layoutId) {
        super(context);
        this.context = context;
        this.layoutId=layoutId;
    }

    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);

    }

    @Override
    public void onClick(View v) {
        v.getId();

    }


    /**
     * Callbacks a host supplies through the constructors that take a listener.
     */
    public interface TipListener{
        void onReturn();
        void onTimeout();
     }

}
