/*
 * Builds an upgrade dialog from the forceupdatedialog layout with a title, a second title, up to
 * two messages and a single positive button. After create, the Builder hands out the button,
 * progress bar, progress text and a frame container found in that layout. The caller can use them
 * to drive download progress inside the same open dialog. There is no negative-button setter, a
 * click never closes the dialog on its own, and cancelability stays at the Dialog default.
 */
package com.braderio.m9ikandian.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;

/**
 * 强制升级对话框
 */
public class ForceUpdateDialog extends Dialog {

    public ForceUpdateDialog(Context context, int theme) {
        super(context, theme);
    }

    public ForceUpdateDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message1;
        private String secondTitle;
        private String message2;
        private String positiveText;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        private android.view.View contentView;

        /**
         * These four view references are null until create runs. Afterwards they point into the
         * most recent dialog, so calling create again retargets them.
         */
        private Button positiveButton = null;
        private ProgressBar progressBar = null;
        private TextView progressText = null;
        private FrameLayout forceUpdateLayout = null;

        public Button getPositiveButton() {
            return this.positiveButton;
        }

        public ProgressBar getProgressBar() {
            return this.progressBar;
        }

        public TextView getProgressText() {
            return this.progressText;
        }

        public View getForceUpdateLayout() {
            return this.forceUpdateLayout;
        }
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage1(String message) {
            this.message1 = message;
            return this;
        }

        public Builder setMessage1(int message) {
            // The cast to String holds only for unstyled string resources, because getText returns
            // a styled CharSequence otherwise.
            this.message1 = (String) context.getText(message);
            return this;
        }

        public Builder setMessage2(String message) {
            this.message2 = message;
            return this;
        }

        public Builder setMessage2(int message) {
            this.message2 = (String) context.getText(message);
            return this;
        }

        public Builder setSecondTitle(int second_title) {
            this.secondTitle = (String) context.getText(second_title);
            return this;
        }

        public Builder setSecondTitle(String second_title) {
            this.secondTitle = second_title;
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Shown only when message1 is null.
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         */
        public Builder setPositiveButton(int positiveButtonText, android.content.DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, android.content.DialogInterface.OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }


        /**
         * Create the custom dialog
         */
        public ForceUpdateDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final ForceUpdateDialog dialog = new ForceUpdateDialog(context, R.style.Dialog);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); //把dialog的背景设置成透明
            // Inflated without a parent, so the root's own layout attributes are ignored and
            // addContentView's MATCH_PARENT width and WRAP_CONTENT height apply.
            View layout = inflater.inflate(R.layout.forceupdatedialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            ((TextView) layout.findViewById(R.id.second_title)).setText(secondTitle);
            // The title and second title above are set even when null, which blanks those views.
            // The view references are captured before the text and visibility branches, so
            // getPositiveButton returns the button even when it is hidden.
            positiveButton = ((Button) layout.findViewById(R.id.positiveButton));
            progressBar = ((ProgressBar) layout.findViewById(R.id.update_progress));
            progressText = ((TextView) layout.findViewById(R.id.update_progressText));
            forceUpdateLayout = ((FrameLayout) layout.findViewById(R.id.forceUpdate_Layout));
            // With text but no listener, the button shows yet does nothing on click; with no text,
            // it is hidden whether or not a listener was given.
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.positiveButton)).setText(positiveText);
                if (positiveListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // A click does not dismiss the dialog; the listener must do that if it
                            // is wanted.
                            positiveListener.onClick(dialog, Dialog.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }
            // set the content message
            if (message1 != null) {
                ((TextView) layout.findViewById(R.id.message1)).setText(message1);
            } else if (contentView != null) {
                // if no message set add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(contentView,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // Applied whether message1 or contentView filled the body; an unset message keeps
            // whatever text the layout defines.
            if (message2 != null) {
                ((TextView) layout.findViewById(R.id.message2)).setText(message2);
            }
            // Returned without being shown; the caller shows it and then updates progress through
            // the getters.
            dialog.setContentView(layout);

            return dialog;
        }
    }
}
