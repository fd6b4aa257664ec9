/*
 * Shows a new version's offer as a dialog fragment. newInstance puts the UpdateInfo in the
 * fragment's arguments, and onCreateDialog reads it back from there to build the dialog. A forced
 * update makes the fragment not cancelable and leaves out the later button, so only the update
 * button, which opens the download URL with ACTION_VIEW, closes it.
 */
package com.braderio.t9ikandian.tv.component.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.tv.entity.UpdateInfo;

/**
 * Tells of a new version: "update now" opens its download; a version that is not forced can be
 * put off, a forced one can't be dismissed otherwise.
 */
public class UpdateDialog extends DialogFragment {

    private static final String ARG_INFO = "update_info";

    /**
     * Use this rather than the constructor, because onCreateDialog reads the info from the
     * arguments set here.
     */
    public static UpdateDialog newInstance(UpdateInfo info) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_INFO, info);
        UpdateDialog dialog = new UpdateDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        UpdateInfo info = (UpdateInfo) getArguments().getSerializable(ARG_INFO);
        // Without info an empty UpdateInfo is used: it is not forced, so the dialog is cancelable
        // with both buttons, and the title gets an empty version name.
        final UpdateInfo update = info != null ? info : new UpdateInfo();
        setCancelable(!update.isMustUpdate());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.update_title, update.getVersionName() == null ? "" : update.getVersionName()))
                .setMessage(update.getDescription())
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a URL the tap only closes the dialog, since AlertDialog buttons
                        // dismiss it after their listener runs.
                        if (update.getDownloadUrl() != null) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update.getDownloadUrl())));
                            } catch (ActivityNotFoundException e) {
                                // When no app can view the URL, the error is printed and the
                                // dialog still closes.
                                e.printStackTrace();
                            }
                        }
                    }
                });
        if (!update.isMustUpdate()) {
            // A null listener makes this button only dismiss the dialog.
            builder.setNegativeButton(R.string.update_later, null);
        }
        return builder.create();
    }
}
