/*
 * Lets the user edit a device's name, then saves it to the device database, signals the change
 * through IntNotifier and reports the updated DevInfo to an optional RenameListener. The DevInfo
 * comes either from the arguments set by newInstance, read in initView, or from setDevInfo and
 * showWithDevInfo. onResume then fills the edit field from it. The keyboard is shown in onStart
 * and hidden in dismiss, and back press or outside touch cannot cancel the dialog, so it closes
 * through its two buttons.
 */
package com.braderio.m9ikandian.component.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.common.listener.IntNotifier;
import com.braderio.m9ikandian.database.DevDBManager;
import com.braderio.m9ikandian.entity.DevInfo;
import com.braderio.m9ikandian.utils.input.KeyboardUtils;

public class RenameDevDialog extends BaseDialog implements View.OnClickListener {

    private EditText nameEdit;
    private DevInfo devInfo;
    private RenameListener listener;
    public void setListener(RenameListener listener){
        this.listener = listener;
    }

    private static final String EXTRA_NAME = "extra_name";

    public interface RenameListener{
        void onRename(DevInfo newDevInfo);
    }

    public static RenameDevDialog newInstance(DevInfo devInfo) {

        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_NAME,devInfo);
        RenameDevDialog dialog = new RenameDevDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setStyle(0, 0);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.dialog_rename_dev;
    }

    @Override
    protected void initView() {
        Bundle bundle = getArguments();
        // Without arguments the field keeps whatever setDevInfo stored; with arguments it replaces
        // that value.
        if (bundle!=null){
            devInfo = (DevInfo) bundle.getSerializable(EXTRA_NAME);
        }
        findView(R.id.tv_cancel_rename_dialog).setOnClickListener(this);
        findView(R.id.tv_ok_rename_dialog).setOnClickListener(this);
        nameEdit = (EditText) findView(R.id.ed_name_rename_dialog);
    }

    @Override
    public void onResume() {
        if (devInfo!=null){
            nameEdit.setText(devInfo.getBoxName());
            // The cursor goes to the end of names up to 8 characters long and to position 8 for
            // longer ones; for example, a 12-character name puts it after the eighth character.
            int max = devInfo.getBoxName().length()>8 ? 8 : devInfo.getBoxName().length();
            nameEdit.setSelection( max );
        }
        super.onResume();
    }

    @Override
    protected void bindData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancel_rename_dialog:
                dismiss();
                break;
            case R.id.tv_ok_rename_dialog:
                // Spaces are stripped only to test for an empty name, and the saved name keeps
                // them, so a name of only spaces is rejected while "My Box" is stored as typed.
                String string = nameEdit.getText().toString().replace(" ","");
                if ("".equals(string)){
                    ToastHelper.showShortToast(getActivity(), hostActivity.getString(R.string.device_name_can_not_null));
                    break;
                }
                devInfo.setBoxName(nameEdit.getText().toString());
                devInfo.setChangeName(nameEdit.getText().toString());
                // The record is written before the notifier, toast and listener run, so all of
                // them come after the save.
                DevDBManager.getInstance(getContext()).upsertDevInfoByMac(devInfo);
                IntNotifier.getInstance().notifyInt(1);
                ToastHelper.showShortToast(getActivity(),hostActivity.getString(R.string.tv_name_had_change));
                if (listener != null)listener.onRename(devInfo);
                dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        // Clears the text and hides the keyboard before the base dismissal.
        nameEdit.setText("");
        KeyboardUtils.hideSoftInput(nameEdit,hostActivity);
        super.dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requests the keyboard for the name field each time the dialog starts.
        KeyboardUtils.showSoftInput(nameEdit,hostActivity);
    }

    public void setDevInfo(DevInfo devInfo) {
        this.devInfo = devInfo;
    }

    public void showWithDevInfo(DevInfo devInfo,FragmentManager manager) {
            setDevInfo(devInfo);
            this.show(manager,"");
    }
}
