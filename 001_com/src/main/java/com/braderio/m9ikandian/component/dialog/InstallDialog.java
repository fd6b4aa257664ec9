/*
 * Shows a confirmation dialog for installing or uninstalling an app, and turns the user's choice
 * into key codes sent through the TcpManager singleton. newInstance packs the box id, app name and
 * type into the fragment arguments. onCreateView reads them back into fields and sets the prompt.
 * onClick then uses the stored type and box id to pick which key codes to send before it
 * dismisses.
 */
package com.braderio.m9ikandian.component.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.network.TcpManager;

public class InstallDialog extends DialogFragment implements View.OnClickListener {
    private String appName;
    private int boxId;
    private FragmentActivity activity;

    /**
     * Overwritten from the arguments in onCreateView; a missing type entry reads as 0, which is
     * TYPE_INSTALL.
     */
    private int type = TYPE_INSTALL;

    public static final int TYPE_INSTALL = 0;
    public static final int TYPE_UNINSTALL = 1;

    private static final String EXTRA_BOX_ID = "extar_boxId";
    private static final String EXTRA_APP_NAME = "extar_appName";
    private static final String EXTRA_TYPE = "extar_type";


    /**
     * Values go into the arguments rather than the constructor, so they are kept if the framework
     * recreates the fragment.
     */
    public static InstallDialog newInstance(int boxId, String appName, int type) {
        Bundle mBundle = new Bundle();
        mBundle.putInt(EXTRA_BOX_ID, boxId);
        mBundle.putString(EXTRA_APP_NAME, appName);
        mBundle.putInt(EXTRA_TYPE, type);
        InstallDialog mDialog = new InstallDialog();
        mDialog.setArguments(mBundle);
        return mDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawableResource(R.color.Transparent);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity = getActivity();
        Bundle bundle = getArguments();
        boxId = bundle.getInt(EXTRA_BOX_ID);
        type = bundle.getInt(EXTRA_TYPE);
        appName = bundle.getString(EXTRA_APP_NAME);
        View view = inflater.inflate(R.layout.fragment_install_dialog, container, false);
        view.findViewById(R.id.tv_cancle_install_dialog).setOnClickListener(this);
        TextView okButton = (TextView) view.findViewById(R.id.tv_ok_install_dialog);
        okButton.setOnClickListener(this);
        TextView infoView = (TextView) view.findViewById(R.id.tv_info_install_dialog);
        // Any type other than the two constants leaves the prompt and button text as the layout
        // defines them.
        if (type == TYPE_INSTALL) {
            infoView.setText(String.format("是否安装%s", appName));
        } else if (type == TYPE_UNINSTALL) {
            infoView.setText(String.format("是否卸载电视端应用\"%s\"", appName));
            okButton.setText("卸载");
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel sends key 6 for an install and key 4 for an uninstall; any other type sends
            // nothing but still dismisses.
            case R.id.tv_cancle_install_dialog:
                if (type == TYPE_INSTALL) {
                    TcpManager.getInstance().sendKey(6);
                } else if (type == TYPE_UNINSTALL) {
                    TcpManager.getInstance().sendKey(4);
                }
                this.dismiss();
                break;
            case R.id.tv_ok_install_dialog:
                if (type == TYPE_INSTALL) {
                    // Confirming an install sends key 4 only when boxId is 1, 2 or 4; for example,
                    // boxId 3 just closes the dialog.
                    if (boxId == 1 || boxId == 2 || boxId == 4) {
                        TcpManager.getInstance().sendKey(4);
                    }
                } else if (type == TYPE_UNINSTALL) {
                    // An uninstall confirmation sends two keys in a fixed order, 3 then 4.
                    TcpManager.getInstance().sendKey(3);
                    TcpManager.getInstance().sendKey(4);
                }
                this.dismiss();
                break;
        }
    }
}
