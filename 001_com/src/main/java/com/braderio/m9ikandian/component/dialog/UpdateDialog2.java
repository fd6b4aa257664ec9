/*
 * Builds the update prompt from the updatedialog layout with two titles, two messages, positive
 * and negative buttons and a never-notify checkbox. The checkbox writes its state into the
 * Builder, so a button listener holding the Builder can read isNeverNotify when the user answers.
 * Listeners are attached before button visibility is decided, and neither button closes the dialog
 * unless its listener does. ContinueSearchDialog's builder also produces this type, using a
 * different layout.
 */
package com.braderio.m9ikandian.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;

/**
 * 自定义升级dialog
 */
public class UpdateDialog2 extends Dialog {

    public UpdateDialog2(Context context, int theme) {
        super(context, theme);
    }

    public UpdateDialog2(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String secondTitle;

        private String message1;
        private String message2;
        private String positiveText;
        private String negativeText;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        /**
         * False until the checkbox changes; it is kept only in this Builder and follows the
         * checkbox of the most recent create.
         */
        private boolean neverNotify;

        /**
         * Meant to be read from a button listener or after the dialog closes; it stays false if
         * the user never touches the checkbox.
         */
        public boolean isNeverNotify() {
            return neverNotify;
        }

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage1(String message) {
            this.message1 = message;
            return this;
        }

        public Builder setMessage2(String message) {
            this.message2 = message;
            return this;
        }

        public Builder setSecondTitle(String second_title) {
            this.secondTitle = second_title;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         */
        public Builder setPositiveButton(int positiveButtonText, android.content.DialogInterface.OnClickListener listener) {
            // The cast to String holds only for unstyled string resources, because getText returns
            // a styled CharSequence otherwise.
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
         * Set the negative button resource and it's listener
         */
        public Builder setNegativeButton(int negativeButtonText,
                                         android.content.DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context.getText(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         android.content.DialogInterface.OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Create the custom dialog
         */
        public UpdateDialog2 create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final UpdateDialog2 dialog = new UpdateDialog2(context, R.style.Dialog);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); //把dialog的背景设置成透明
            // Inflated with a null parent, so addContentView's params replace the root's own
            // layout attributes. The titles below are set even when null, which blanks those
            // views.
            View layout = inflater.inflate(R.layout.updatedialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            ((TextView) layout.findViewById(R.id.second_title)).setText(secondTitle);

            // This listener is the only writer of neverNotify. If the layout starts the box
            // checked, the field stays false until the box is toggled.
            CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkbox_nevernotify);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Builder.this.neverNotify = isChecked;
                }
            });

            TextView positiveBtn = (TextView) layout.findViewById(R.id.positiveButton);
            TextView negativeBtn = (TextView) layout.findViewById(R.id.negativeButton);

            // Each listener is attached only when set, and before the text check, so a button
            // given a listener but no text is hidden yet still wired.
            if (positiveListener != null) {
                positiveBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Passes this dialog and BUTTON_POSITIVE; the dialog stays open unless the
                        // listener dismisses it.
                        positiveListener.onClick(dialog, Dialog.BUTTON_POSITIVE);
                    }
                });
            }
            if (negativeListener != null) {
                negativeBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reports BUTTON_NEGATIVE with the same rule: the dialog is not dismissed
                        // here.
                        negativeListener.onClick(dialog, Dialog.BUTTON_NEGATIVE);
                    }
                });
            }
            // set the confirm button
            if (positiveText != null) {
                positiveBtn.setText(positiveText);
            } else {
                // if no confirm button just set the visibility to GONE
                positiveBtn.setVisibility(View.GONE);
            }
            // set the cancel button
            if (negativeText != null) {
                negativeBtn.setText(negativeText);
            } else {
                // if no cancel button just set the visibility to GONE
                negativeBtn.setVisibility(View.GONE);
            }


            // set the content message
            if (message1 != null) {
               ((TextView)layout.findViewById(R.id.message1)).setText(message1);
            }

            // An unset message keeps the layout's default text, and unlike the other builders
            // there is no custom content view fallback.
            if (message2 != null) {
                ((TextView)layout.findViewById(R.id.message2)).setText(message2);
            }

            dialog.setContentView(layout);
            // Returned unshown, with cancelability left at the Dialog default.
            return dialog;
        }

    }

}
