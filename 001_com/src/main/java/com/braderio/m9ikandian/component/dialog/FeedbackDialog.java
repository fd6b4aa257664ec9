/*
 * Collects a feedback reason for a program and sends it as an HTTP GET. The program id, play type,
 * app name and program name come from the fragment arguments read in onCreateView. On confirm, the
 * checked radio button's label, with spaces removed, becomes the reason. RequestHelper sends it
 * with the program fields in a FeedbackParam, tagged with a request id taken from the endpoint
 * string's hashCode. The callbacks compare that id and dismiss the dialog on success or failure,
 * while cancel dismisses without sending.
 */
package com.braderio.m9ikandian.component.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.util.RequestHelper;
import com.braderio.m9ikandian.entity.httpparam.FeedbackParam;
import com.braderio.m9ikandian.network.callback.HttpCallback2;

public class FeedbackDialog extends DialogFragment implements View.OnClickListener, HttpCallback2 {
    private FragmentActivity activity;
    private RadioButton removedRadio;
    private RadioButton errorRadio;
    private RadioButton posterRadio;
    private RadioButton updateRadio;
    private RadioButton moneyRadio;
    private RadioButton otherRadio;
    /**
     * These default to empty strings, but onCreateView overwrites all four program fields from the
     * arguments, where a missing key yields null.
     */
    private String programId = "";
    private String playType = "";
    private String playAppName = "";
    private String programName = "";
    private String selectedReason = "";
    public FeedbackDialog() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawableResource(R.color.Transparent);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.activity = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_feedback_dialog, container, false);
        (rootView.findViewById(R.id.tv_cancel_dialog_feekback)).setOnClickListener(this);
        (rootView.findViewById(R.id.tv_ok_dialog_feekback)).setOnClickListener(this);
        removedRadio = (RadioButton)rootView.findViewById(R.id.movie_removed);
        errorRadio = (RadioButton)rootView.findViewById(R.id.movie_error);
        posterRadio = (RadioButton)rootView.findViewById(R.id.movie_poster);
        updateRadio = (RadioButton)rootView.findViewById(R.id.movie_update);
        moneyRadio = (RadioButton)rootView.findViewById(R.id.movie_money);
        otherRadio = (RadioButton)rootView.findViewById(R.id.movie_other);
        // The first reason starts checked, so confirming without touching the radios sends its
        // label.
        removedRadio.setChecked(true);
        // The caller must set arguments before the dialog is shown. The program fields read here
        // are logged and later sent with the feedback.
        programId = getArguments().getString("programID");
        playType = getArguments().getString("playType");
        playAppName = getArguments().getString("playAppName");
        programName = getArguments().getString("programName");
        Log.e("FeedBack", "programID:"+programId + " playType:" +playType+" playAppName:"+playAppName+" programName:"+programName);
        return rootView;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_cancel_dialog_feekback:
                this.dismiss();
                break;

            case R.id.tv_ok_dialog_feekback:
                // The checks run in this order and the last checked button wins. With none
                // checked, the reason stays empty.
                selectedReason = "";
                if(removedRadio.isChecked()) selectedReason = removedRadio.getText().toString();
                if(errorRadio.isChecked()) selectedReason = errorRadio.getText().toString();
                if(posterRadio.isChecked()) selectedReason = posterRadio.getText().toString();
                if(updateRadio.isChecked()) selectedReason = updateRadio.getText().toString();
                if(moneyRadio.isChecked()) selectedReason = moneyRadio.getText().toString();
                if(otherRadio.isChecked()) selectedReason = otherRadio.getText().toString();
                // Strips ASCII spaces only; for example, "Poster wrong" becomes "Posterwrong".
                selectedReason = selectedReason.replace(" ","");
                // The request id is the endpoint string's hashCode, which the callbacks recompute
                // to recognise this response. The dialog stays open until a callback arrives.
                RequestHelper.getWithParams(M9iApp.getInstance().getLiteHttp(), "https://www.tvhelper.example/jitvui/action/feedback/getFeedback.action",
                        new FeedbackParam(playType, programId, programName, playAppName, selectedReason), "https://www.tvhelper.example/jitvui/action/feedback/getFeedback.action".hashCode(), this);
                break;

            default:
                break;
        }
    }
    @Override
    public void onSuccess(int requestId, String result) {
        // A response with a different request id is ignored, and the dialog stays open.
        if (requestId == "https://www.tvhelper.example/jitvui/action/feedback/getFeedback.action".hashCode()) {
            Log.e("FeedbackDialog", "onSuccess"+ result);
            this.dismiss();
        }
    }
    @Override
    public void onFailure(int requestId, com.b.a.d.c_2 error, int statusCode) {
        // A failure is logged and also dismisses the dialog, so no separate error message is shown
        // here.
        if (requestId == "https://www.tvhelper.example/jitvui/action/feedback/getFeedback.action".hashCode()) {
            Log.e("FeedbackDialog", "onFailure"+ error.toString());
            this.dismiss();
        }
    }

}
