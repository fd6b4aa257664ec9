/*
 * Shows a popup of actions for one comment, and its only wired action copies the comment's text to
 * the system clipboard and then closes the popup. setCommentItem must be called before the user
 * taps copy, otherwise the tap only dismisses the dialog.
 */
package com.qihoo360.videosdk.comment;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.qihoo360.videosdk.VideoSdkResources;
import com.qihoo360.videosdk.comment.model.JSONP2;

public class ADialog extends Dialog implements View.OnClickListener{

	public ADialog(Context context) {
		super(context, VideoSdkResources.style.common_dialog);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(VideoSdkResources.layout.videosdk_dialog_comment_operation);
		bindViews();
		setCanceledOnTouchOutside(true);
		super.onCreate(savedInstanceState);
	}

	private void bindViews() {
		findViewById(VideoSdkResources.id.operation_copy).setOnClickListener(this);
	}

	private JSONP2 commentItem;
	public void setCommentItem(JSONP2 commentItem) {this.commentItem = commentItem;}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == VideoSdkResources.id.operation_copy) {
			copyComment();
			dismiss();
		}
	}

	@SuppressWarnings("deprecation")
	private void copyComment() {
		if (commentItem != null) {
			ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			// Copies the content exactly as stored, without the URL decoding that the comment row
			// applies. The text-only clipboard call is the reason for the deprecation suppression.
			clipboardManager.setText(commentItem.content);
		}
	}
	
}
