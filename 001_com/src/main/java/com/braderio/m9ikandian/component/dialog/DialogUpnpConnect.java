/*
 * Shows a two-button confirmation dialog with a title, a message, and left and right labels
 * supplied by the caller. The left button only dismisses. The right button passes the clicked view
 * to the listener and then dismisses. setDialogTexts and setRightHighlighted only store values in
 * fields, and onViewCreated copies them into the views. Setters called after the views exist
 * therefore have no visible effect.
 */
package com.braderio.m9ikandian.component.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;

public class DialogUpnpConnect extends DialogFragment implements View.OnClickListener {
    private View rootView;
    private TextView titleView;
    private TextView messageView;
    private TextView leftButton;
    private TextView rightButton;

    /**
     * Pending texts. Any field left null keeps the layout's own text for that view.
     */
    private String title;
    private String message;
    private String leftText;
    private String rightText;
    /**
     * When true, the right button's text turns green. When false, the layout's color stays.
     */
    private boolean rightHighlighted;
    
    private OnDialogClickListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The title bar is removed before the content is set. The views are then looked up once,
        // and both buttons are routed to onClick.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.upnpDialog);
        rootView = inflater.inflate(R.layout.fragment_dialog_upnp_connect, container, false);
        titleView = (TextView)rootView.findViewById(R.id.tv_upnp_dialog_title);
        messageView = (TextView)rootView.findViewById(R.id.tv_upnp_dialog_message);
        leftButton = (TextView)rootView.findViewById(R.id.tv_upnp_dialog_left);
        rightButton = (TextView)rootView.findViewById(R.id.tv_upnp_dialog_right);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        return rootView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Each non-null field overrides the inflated text. For example, setDialogTexts(null,
        // "msg", null, "OK") changes only the message and the right button.
        if (this.title != null) {
            titleView.setText(this.title);
        }
        if (this.message != null) {
            messageView.setText(this.message);
        }
        if (this.leftText != null) {
            leftButton.setText(this.leftText);
        }
        if (this.rightText != null) {
            rightButton.setText(this.rightText);
        }
        if (rightHighlighted) {
            rightButton.setTextColor(Color.parseColor("#13B636"));
        }
    }
    
    public void setDialogTexts(String title, String message, String leftText, String rightText) {
        this.title = title;
        this.message = message;
        this.leftText = leftText;
        this.rightText = rightText;
    }
    
    public void setRightHighlighted(boolean highlighted) {
        this.rightHighlighted = highlighted;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_upnp_dialog_left:
                this.dismiss();
                break;
                
            case R.id.tv_upnp_dialog_right:
                // The listener is optional. Without one, the right button behaves like the left
                // and just dismisses.
                if (listener != null) {
                    listener.onDialogClick(v);
                }
                this.dismiss();
                break;
                
            default:
            	break;
        }
    }
    
    public void setOnDialogClickListener(OnDialogClickListener listener) {
        this.listener = listener;
    }
    
    /**
     * Receives the right button's view and nothing else.
     */
    public interface OnDialogClickListener {
        public void onDialogClick(View view);
    }
}
