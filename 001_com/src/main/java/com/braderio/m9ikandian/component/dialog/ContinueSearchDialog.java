/*
 * Builds a non-cancelable prompt from the upnp_continue_search layout with a title, up to two
 * messages and optional positive and negative buttons. Callers chain setters on Builder and then
 * call create, which reads the collected fields once; setters called afterwards do not change a
 * dialog already created. The object returned is an UpdateDialog2 styled with R.style.Dialog, and
 * this class's own constructors are not used by the builder.
 */
package com.braderio.m9ikandian.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;

/**
 * 继续搜索的提示对话框
 */
public class ContinueSearchDialog extends Dialog {
	
	public ContinueSearchDialog(Context context, int theme) {
		super(context, theme);
	}
	public ContinueSearchDialog(Context context) {
		super(context);
	}
	
	public static class Builder {
		private Context context;
		private String title;
		private String message1;
		private String message2;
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
			// getText returns a CharSequence, so the cast to String holds only for unstyled string
			// resources; a styled resource comes back as a different CharSequence type.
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

		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Used only when message1 is null; create ignores it otherwise.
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
		public UpdateDialog2 create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final UpdateDialog2 dialog = new UpdateDialog2(context, R.style.Dialog);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); // 把dialog的背景设置成透明
			// Inflated with a null parent, so the root's own layout attributes are ignored and the
			// params passed to addContentView apply instead.
			View layout = inflater.inflate(R.layout.upnp_continue_search, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			((TextView)layout.findViewById(R.id.title)).setText(title);
			// The title above is set even when null, which leaves that view blank. Each button is
			// shown only when its text was set; a listener given without text is never attached
			// because the button is hidden.
			TextView positiveBtn = (TextView) layout.findViewById(R.id.positiveButton);
			// set the confirm button
			if (positiveText != null) {
				positiveBtn.setText(positiveText);
				// A click passes this dialog and BUTTON_POSITIVE to the listener but does not
				// dismiss; with text and no listener the button shows and does nothing.
				positiveBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (positiveListener != null) {
							positiveListener.onClick(dialog,Dialog.BUTTON_POSITIVE);
						}
					}
				});
			// if no confirm button just set the visibility to GONE
			} else {
				positiveBtn.setVisibility(View.GONE);
			}
			
			TextView negativeBtn = (TextView) layout.findViewById(R.id.negativeButton);
			// set the cancel button
			if (negativeText != null) {
				negativeBtn.setText(negativeText);
				// Same rule as the positive button: the click reports BUTTON_NEGATIVE and leaves
				// the dialog open unless the listener closes it.
				negativeBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (negativeListener != null) {
							negativeListener.onClick(dialog,Dialog.BUTTON_NEGATIVE);
						}
					}
				});
			// if no cancel button just set the visibility to GONE
			} else {
				negativeBtn.setVisibility(View.GONE);
			}
			// set the content message
			if (message1 != null) {
				((TextView) layout.findViewById(R.id.message1)).setText(message1);
			} else if (contentView != null) {
				// if no message set add the contentView to the dialog body
				LinearLayout contentWidget = (LinearLayout)layout.findViewById(R.id.content);
				// Clears the container's inflated children so contentView replaces them rather
				// than sitting beside them.
				contentWidget.removeAllViews();
				contentWidget.addView(contentView,
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// Applied independently of the message1/contentView choice, so message2 can appear
			// alongside either; if unset, the layout's own text stays.
			if(message2!=null){
				((TextView)layout.findViewById(R.id.message2)).setText(message2);
			}
			dialog.setContentView(layout);
			//设置对话框不可取消
			dialog.setCancelable(false);
			// setCancelable(false) already blocks the back key; this empty listener means a cancel
			// triggered another way, such as cancel(), runs no extra code.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
			// Returned without being shown; the caller must call show().
			return dialog;
		}

	}

}
