/*
 * Shows a fixed blank layout and nothing else; the view is inflated without attaching it to the
 * container, which is left to the fragment manager.
 */
package com.braderio.m9ikandian.component.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cantv.remote.assistant.android.R;

public class ScreenBlankFragment extends Fragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_screen_blank,container,false);
    }
}
