/*
 * Builds a low-version prompt dialog from the update_connection_timeout layout with a title, one
 * message or custom content view, and a positive button. Callers chain setters and then call
 * create once. The dialog comes back unshown, and cancelability is left at the Dialog default.
 */
package com.braderio.m9ikandian.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;

/**
 * Description: 升级自定义低版本的提示dialog
 */
public class LowVersionUpdateDialog extends Dialog {


	public LowVersionUpdateDialog(Context context, int theme) {
		super(context, theme);
	}

	public LowVersionUpdateDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message1;
		private String positiveText;
		private String negativeText;
		private OnClickListener positiveListener;
		private OnClickListener negativeListener;
		private android.view.View contentView;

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

		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Used only when message1 is null.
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
		public LowVersionUpdateDialog create() {

			// Each Log.e is written at error level under the tag CustomLowVersionUpda just before
			// its step runs, so the last message logged points at the step that was reached.
			Log.e("CustomLowVersionUpda","LayoutInflater inflater = (LayoutInflater) context.getSystemServ");
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			Log.e("CustomLowVersionUpda","instantiate the dialog with the custom Theme");
			final LowVersionUpdateDialog dialog = new LowVersionUpdateDialog(context, R.style.Dialog);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); // 把dialog的背景设置成透明

			Log.e("CustomLowVersionUpda","View layout = inflater.inflate(R.layout.update_connection_time");
			// Inflated with a null parent, so the root's own layout attributes are ignored and
			// addContentView's MATCH_PARENT width and WRAP_CONTENT height apply. The title below
			// is set even when null, which blanks that view.
			View layout = inflater.inflate(R.layout.update_connection_timeout, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			Log.e("CustomLowVersionUpda","((TextView) layout.findViewById(R.id.title)");
			((TextView) layout.findViewById(R.id.title)).setText(title);

			Log.e("CustomLowVersionUpda","if (positiveButtonText != null)");
			// Text set without a listener gives a visible button with no click action; no text
			// hides the button even if a listener was given.
			if (positiveText != null) {
				((Button) layout.findViewById(R.id.positiveButton))
						.setText(positiveText);
				if (positiveListener != null) {
					((Button) layout.findViewById(R.id.positiveButton))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// The dialog stays open unless the listener dismisses it.
									positiveListener.onClick(dialog, Dialog.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				Log.e("CustomLowVersionUpda","if no confirm button just set the visibility to GONE");
				layout.findViewById(R.id.positiveButton).setVisibility(
						View.GONE);
			}
			// set the content message
			Log.e("CustomLowVersionUpda","set the content message");
			// message1 takes priority over contentView; with neither set, the layout's own message
			// and content remain as inflated.
			if (message1 != null) {
				((TextView) layout.findViewById(R.id.message1)).setText(message1);
			} else if (contentView != null) {
				// if no message set
				// add the contentView to the dialog body
				((LinearLayout) layout.findViewById(R.id.content))
						.removeAllViews();
				((LinearLayout) layout.findViewById(R.id.content)).addView(
						contentView, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			Log.e("CustomLowVersionUpda","dialog.setContentView(layout);");
			// Returned unshown; it closes only through the positive listener or the Dialog's
			// default back-key cancel.
			dialog.setContentView(layout);
			return dialog;
		}

	}

}
