/*
 * Shows the comment bar under an info page: a tappable input hint, a comment count, a favourite
 * toggle and a share button, with a light or dark look. After inflation, initViews finds the child
 * views and routes favourite and input taps to onClick. bindData sets the item id, title and
 * favourite bean. The item id is the key for the favourite state and comment count that the bar
 * reads from and writes to CommentCountCache. Callers must let inflation finish before calling any
 * setter, because every view field stays null until then.
 */
package com.qihoo360.videosdk.comment;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.videosdk.VideoSDK;
import com.qihoo360.videosdk.VideoSdkResources;
import com.qihoo360.videosdk.export.FavouriteInterface;
import com.qihoo360.videosdk.format.DisplayUtils;
import com.qihoo360.videosdk.format.FavouriteConverter;
import com.qihoo360.videosdk.storage.cache.CommentCountCache;
import com.qihoo360.videosdk.video.util.TaskRunner;

public class InfoPageCommentBar extends FrameLayout implements View.OnClickListener {

	private TextView inputHintView;
	private TextView commentNumView;
	private ImageView likeButton;
	private int barWidth;
	private AsyncTask<String, String, Object> favouriteTask;
	private AsyncTask<String, Integer, Integer> commentCountTask;
	private String itemId;
	private ABean favouriteBean;
	private View hintContainer;
	private ImageView commentIcon;
	private ImageView shareButton;
	private CommentDoneListener commentDoneListener;
	private String itemTitle;
	private boolean blackStyle;

	public InfoPageCommentBar(Context context) {
		super(context);
	}

	public InfoPageCommentBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		// In the layout editor the views are never looked up, so any setter called there would hit
		// null fields.
		if (!isInEditMode()) {
			initViews();
		}
		super.onFinishInflate();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancels both background tasks when the bar leaves the window, so their results are not
		// applied to a detached view.
		TaskRunner.cancel(true, favouriteTask, commentCountTask);
		super.onDetachedFromWindow();
	}

	private void initViews() {
		hintContainer = findViewById(VideoSdkResources.id.cbar_hintcontainer);
		commentNumView = (TextView) findViewById(VideoSdkResources.id.cbar_commentnumV);
		commentIcon = (ImageView) findViewById(VideoSdkResources.id.cbar_commenticon);

		likeButton = (ImageView) findViewById(VideoSdkResources.id.cbar_likebtn);
		// The bar is its own listener for the like button, the input hint and the count container,
		// and onClick tells them apart by view id.
		likeButton.setOnClickListener(this);

		shareButton = (ImageView) findViewById(VideoSdkResources.id.cbar_sharebtn);

		barWidth = DisplayUtils.getScreenWidth(getContext());

		inputHintView = (TextView) findViewById(VideoSdkResources.id.cbar_inputhinttext);
		inputHintView.setHintTextColor(getResources().getColor(VideoSdkResources.color.news_comment_inputhint));
		inputHintView.setOnClickListener(this);

		findViewById(VideoSdkResources.id.cbar_cnumcontainer).setOnClickListener(this);

		if (! VideoSDK.isSupportFavourite()) {
			likeButton.setVisibility(View.GONE);
		} else {
			likeButton.setVisibility(View.VISIBLE);
		}
		// The share button stays visible if either share version is supported and is hidden only
		// when neither is.
		if (VideoSDK.isSupportShareV1() || VideoSDK.isSupportShareV2()) {
			// NOTHING NEED TO DO
		} else {
			shareButton.setVisibility(View.GONE);
		}
	}

	public void setStyle(boolean dark) {
		this.blackStyle = dark;
		if (dark) {
			hintContainer.setBackgroundColor(getResources().getColor(VideoSdkResources.color.commentbar_bg_black));

			inputHintView.setBackgroundResource(VideoSdkResources.drawable.videosdk_hint_bg_black);
			commentIcon.setImageResource(VideoSdkResources.drawable.videosdk_icon_comment_w);
			likeButton.setImageResource(VideoSdkResources.drawable.videosdk_collection_w_selector);
			shareButton.setImageResource(VideoSdkResources.drawable.videosdk_icon_share_w);

			// The divider shows only in the light style, and each branch sets every view so that
			// switching styles back and forth leaves nothing behind.
			findViewById(VideoSdkResources.id.cbar_divider).setVisibility(View.GONE);
		} else {
			hintContainer.setBackgroundColor(getResources().getColor(VideoSdkResources.color.commentbar_bg_gray));

			inputHintView.setBackgroundResource(VideoSdkResources.drawable.videosdk_hint_whitebg);
			commentIcon.setImageResource(VideoSdkResources.drawable.videosdk_icon_reply);
			likeButton.setImageResource(VideoSdkResources.drawable.videosdk_collection_b_selector);
			shareButton.setImageResource(VideoSdkResources.drawable.videosdk_icon_share);

			findViewById(VideoSdkResources.id.cbar_divider).setVisibility(View.VISIBLE);
		}
	}

	public static interface CommentDoneListener {
	}

	public void refreshCommentNum() {
		if (!TextUtils.isEmpty(itemId)) {
			int newCount = CommentCountCache.getCount(itemId);
			// The cached count can only raise the shown number: if 5 is shown and the cache holds
			// 7, the bar shows 7, but a cached 3 leaves 5 in place.
			if (newCount > getCommentNum()) {
				setCommentNum(newCount);
			}
		}
	}

	public void setCommentDoneListener(CommentDoneListener l) {
		this.commentDoneListener = l;
	}

	public void setCommentNum(int commentNum) {
		// A count of zero or less clears the text as well as hiding the view, so getCommentNum
		// then reads 0.
		if (commentNum > 0) {
			commentNumView.setVisibility(View.VISIBLE);
			commentNumView.setText(commentNum + "");
		} else {
			commentNumView.setText("");
			commentNumView.setVisibility(View.GONE);
		}
	}


	public void onInputClick() {

	}

	public int getCommentNum() {
		int n = 0;
		try {
			// The count is read back from the view's text, so empty text throws a
			// NumberFormatException, which is caught and gives 0.
			n = Integer.valueOf(commentNumView.getText().toString());
		} catch (Exception e) {
		}
		return n;
	}

	public void setCommentBtnClickL(View.OnClickListener l) {
		// A null listener is ignored and the listener already set is kept.
		if (l != null) {
			commentIcon.setOnClickListener(l);
		}
	}

	public void setOnShareClick(View.OnClickListener l) {
		if (l != null) {
			shareButton.setOnClickListener(l);
		}
	}

	public void bindData(String itemId, String itemTitle, ABean favouriteBean) {
		this.itemId = itemId;
		this.itemTitle = itemTitle;

		int favouriteCount = CommentCountCache.getFavouriteState(this.itemId);
		// The like button starts selected only when the cached favourite state for this id is
		// above zero.
		likeButton.setSelected(favouriteCount > 0);

		this.favouriteBean = favouriteBean;
	}

	public void setInputOnclick(View.OnClickListener onClickListener) {
		// This replaces the bar as the hint's listener, so taps on the hint no longer reach
		// onInputClick through onClick.
		inputHintView.setOnClickListener(onClickListener);
	}

	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == VideoSdkResources.id.cbar_likebtn) {
				toggleFavourite();
			} else if (v.getId() == VideoSdkResources.id.cbar_inputhinttext) {
				onInputClick();
			}
		} catch (Exception e) {
		}
	}

	public void toggleFavourite() {
		try {
			FavouriteInterface favInf = VideoSDK.getFavouriteInterface();
			// The button and the cached state flip first, whether or not a favourite interface
			// exists. The external add or delete runs only when both the interface and the bean
			// passed to bindData are non-null.
			if (likeButton.isSelected()) {
				// unfav
				likeButton.setSelected(false);
				CommentCountCache.setFavouriteState(itemId, 0);
				if (favInf != null && favouriteBean != null) {
					favInf.delete(FavouriteConverter.toFavourite(favouriteBean));
				}
			} else {
				// fav
				likeButton.setSelected(true);
				CommentCountCache.setFavouriteState(itemId, 1);
				if (favInf != null && favouriteBean != null) {
					favInf.add(FavouriteConverter.toFavourite(favouriteBean));
				}
			}
		} catch (Exception e) {
		}
	}

}
