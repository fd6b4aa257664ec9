/*
 * Robolectric tests of three dialogs: the left and right buttons of ComDialog, the code entry of
 * DialogMiCode, and UpdateDialog2 built from its Builder. Every listener records into the choices
 * list, and each test asserts on the list's string form, such as [left, right].
 */
package com.braderio.m9ikandian.component.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DialogButtonsTest {

    /**
     * Filled by the listeners in call order. JUnit creates a new instance for each test method, so
     * every test starts with an empty list.
     */
    private final List<String> choices = new ArrayList<String>();

    @Test
    public void eachComDialogButtonReachesItsOwnListenerMethodAndCloses() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        int[] buttons = {R.id.tv_left_com_dialog, R.id.tv_right_com_dialog};
        // One new dialog is built per button: the first pass clicks left and the second clicks
        // right. The list must end as [left, right], which shows each button reaches only its own
        // method.
        for (int button : buttons) {
            ComDialog dialog = new ComDialog.Builder(activity).setTitle("提示")
                    .setMessage("确定要待机吗？").setLeftText("取消").setRightText("确定").build();
            dialog.setButtonListener(new ComDialog.OnButtonClickListener() {
                @Override
                public void onLeftClick() {
                    choices.add("left");
                }

                @Override
                public void onRightClick() {
                    choices.add("right");
                }
            });
            dialog.show(activity.getSupportFragmentManager(), "");
            // show only queues the transaction; executing it now makes getView non-null for the
            // lookups below.
            activity.getSupportFragmentManager().executePendingTransactions();
            TextView info = (TextView) dialog.getView().findViewById(R.id.tv_info_com_dialog);
            assertEquals("确定要待机吗？", info.getText().toString());

            dialog.getView().findViewById(button).performClick();
            // Dismissal goes through the main looper, so it runs before isAdded is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isAdded());
        }
        assertEquals("[left, right]", choices.toString());
    }

    @Test
    public void aFourDigitCodeIsSentAndTheDialogClosesEvenWithTheAppInTheBackground() {
        // The controller is kept, not just its activity, so the test can later drive the host
        // through pause, save and stop.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        DialogMiCode dialog = new DialogMiCode();
        dialog.setListener(new DialogMiCode.DialogMiCodeListener() {
            @Override
            public void onCodeEntered(String code) {
                choices.add(code);
            }
        });
        dialog.show(host.get().getSupportFragmentManager(), "");
        host.get().getSupportFragmentManager().executePendingTransactions();
        ((EditText) dialog.getView().findViewById(R.id.ed_code_dialog_mi_code)).setText("2580");
        assertEquals("[2580]", choices.toString());

        // The support FragmentManager refuses a plain commit once state is saved, so this checks
        // the dialog still goes away after the host has saved its state and stopped.
        host.pause().saveInstanceState(new Bundle()).stop();
        // idleFor moves the clock on one second, so tasks posted with a delay of up to that also
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void aBuilderDialogShowsItsTextsAndNamesTheButtonPressed() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // One listener serves both buttons: the which argument picks the word, so a positive click
        // records update and any other click records later.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                choices.add(which == DialogInterface.BUTTON_POSITIVE ? "update" : "later");
            }
        };
        UpdateDialog2 dialog = new UpdateDialog2.Builder(activity).setTitle("发现新版本")
                .setSecondTitle("1.9.0").setMessage1("修复了连接电视时的问题")
                .setPositiveButton("立即更新", listener).setNegativeButton("以后再说", listener).create();
        // The dialog is shown directly rather than through a FragmentManager, so its views are
        // looked up on the dialog itself.
        dialog.show();

        assertEquals("发现新版本", text(dialog, R.id.title));
        assertEquals("1.9.0", text(dialog, R.id.second_title));
        assertEquals("修复了连接电视时的问题", text(dialog, R.id.message1));
        assertEquals("立即更新", text(dialog, R.id.positiveButton));
        assertEquals("以后再说", text(dialog, R.id.negativeButton));
        dialog.findViewById(R.id.positiveButton).performClick();
        assertEquals("[update]", choices.toString());
    }

    /**
     * Reads the text of the TextView with this id in the shown dialog; a missing id fails with a
     * NullPointerException.
     */
    private static String text(UpdateDialog2 dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
