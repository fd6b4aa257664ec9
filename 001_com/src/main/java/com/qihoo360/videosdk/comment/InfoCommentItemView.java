/*
 * Renders one comment row: avatar, name, like count, reply count, relative time and content, plus
 * a look-all hint when the text would overflow its line limit. bind fills the row from a JSONP2
 * item and merges in counts kept in CommentCountCache, so a local like or reply outlives stale
 * server numbers. It skips the work when the same item is bound again and nothing in the cache
 * differs. Tapping the like count runs addZan, which updates the item and cache once per comment
 * and plays a short score animation. Parent mode hides the reply count and skips the look-all
 * check.
 */
package com.qihoo360.videosdk.comment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qihoo360.videosdk.VideoSdkResources;
import com.qihoo360.videosdk.comment.model.JSONP2;
import com.qihoo360.videosdk.format.DisplayUtils;
import com.qihoo360.videosdk.format.TimeFormatter;
import com.qihoo360.videosdk.storage.cache.CommentCountCache;
import com.qihoo360.videosdk.ui.common.AvatarIconView;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class InfoCommentItemView extends RelativeLayout implements View.OnClickListener{

	private AvatarIconView avatarView;
	private TextView nameView;
	private TextView zanNumView;
	private TextView contentView;
	private TextView timestampView;
	private TextView commentNumView;
	private TextView scoreAnimView;
	private TextView lookAllView;
	
	public InfoCommentItemView(Context context) {
		super(context);
	}

	public InfoCommentItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The layout's root must be this class, since the result is cast to it.
	 */
	public static InfoCommentItemView inflate(Context context) {
		return (InfoCommentItemView) View.inflate(context, 
				VideoSdkResources.layout.videosdk_view_comment_item, null);
	}

	@Override
	protected void onFinishInflate() {
		// Views are looked up only at runtime, so the layout editor skips binding.
		if (!isInEditMode()) {
			bindViews();
		}
		super.onFinishInflate();
	}

	private void bindViews() {
		avatarView = (AvatarIconView) findViewById(VideoSdkResources.id.citem_avatarv);
		nameView = (TextView) findViewById(VideoSdkResources.id.citem_name);
		zanNumView = (TextView) findViewById(VideoSdkResources.id.citem_zannum);
		commentNumView = (TextView) findViewById(VideoSdkResources.id.citem_commentnum);
		contentView = (TextView) findViewById(VideoSdkResources.id.citem_commentcontent);
		timestampView = (TextView) findViewById(VideoSdkResources.id.citem_timestamp);
		scoreAnimView = (TextView) findViewById(VideoSdkResources.id.citem_aniview);

		zanNumView.setOnClickListener(this);

		lookAllView = (TextView) findViewById(VideoSdkResources.id.citem_lookall);

		Drawable zanIcon = getResources().getDrawable(VideoSdkResources.drawable.videosdk_ic_zan_selector);
		// The like icon is drawn at half its intrinsic size.
		zanIcon.setBounds(0, 0, zanIcon.getIntrinsicWidth() / 2, zanIcon.getIntrinsicHeight() / 2);
		zanNumView.setCompoundDrawables(zanIcon, null, null, null);
	}

	public void setZanListener(ZanListener listener) {
		this.zanListener = listener;
	}

	private boolean parentMode;
	/**
	 * Hides the reply count and its separator dot. Passing false later does not show them again
	 * here.
	 */
	public void setIsParentMode(boolean pm) {
		parentMode = pm;
		if (parentMode) {
			commentNumView.setVisibility(View.GONE);
			findViewById(VideoSdkResources.id.citem_dian).setVisibility(View.GONE);
		}
	}

	private String itemKey;
	private String itemSource;
	public JSONP2 commentItem;
	
	private AsyncTask<String, Integer, Integer> loadTask;

	public void bind(String itemKey, String itemSource, JSONP2 item) {
		try {
			if (item == null) {
				return;
			}
			
			// Re-binding the same object returns early only if the cached reply count, like flag
			// and like count all still match what the row shows. Any mismatch redraws the whole
			// row.
			if (item == commentItem) {
				boolean seem = true;
				if (seem) {
					seem = CommentCountCache.getReplyCount(commentItem.id) == commentItem.replyCount;
				}
				if (seem) {
					seem = (CommentCountCache.getZanFlag(commentItem.id) > 0) == zanNumView.isSelected();
				}
				if (seem) {
					seem = CommentCountCache.getZanCount(commentItem.id) == commentItem.zanCount;
				}
				if (seem) {
					return;
				}
			}
			
			commentItem = item;
			this.itemKey = itemKey;
			this.itemSource = itemSource;

			if (commentItem == null) {
				return;
			}
			
			if (commentItem.user != null) {
				nameView.setText(commentItem.user.getName());
				
				avatarView.reset();
				
				avatarView.setBorderSize(DisplayUtils.dpToPx(getContext(), 0.5f));
				avatarView.setDefaultMeasurement(DisplayUtils.dpToPx(getContext(), 36f));
				ImageLoader.getInstance().displayImage(item.user.avatarUrl, avatarView);
				
			}

			// Counts take the larger of the server and cache values, e.g. 3 replies from the
			// server and 4 in the cache shows 4. The item is updated in place, so later binds
			// compare against it.
			int replyCount = CommentCountCache.getReplyCount(commentItem.id);
			item.replyCount = Math.max(item.replyCount, replyCount);
			
			if (parentMode) {
				commentNumView.setVisibility(View.GONE);
				findViewById(VideoSdkResources.id.citem_dian).setVisibility(View.GONE);
			} else {
				if (item.replyCount > 0) {
					commentNumView.setText(item.replyCount + "条回复");
					Drawable drawableright = getResources().getDrawable(VideoSdkResources.drawable.videosdk_comment_right_arrow);
					drawableright.setBounds(0, 0, drawableright.getIntrinsicWidth(), drawableright.getIntrinsicHeight());
					commentNumView.setCompoundDrawables(null, null, drawableright, null);
				} else {
					commentNumView.setText("回复");
					commentNumView.setCompoundDrawables(null, null, null, null);
				}
			}

			commentNumView.setTag(item);

			// A cached like with a server count of 0 is shown as 1, so a liked comment never reads
			// 0.
			if (CommentCountCache.getZanFlag(commentItem.id) > 0) {
				zanNumView.setSelected(true);
				if(item.zanCount == 0){
					item.zanCount = 1;
				}
			} else {
				zanNumView.setSelected(false);
			}

			int likeCount = CommentCountCache.getZanCount(commentItem.id);
			item.zanCount = Math.max(item.zanCount, likeCount);
			zanNumView.setText("" + item.zanCount);

			// Time must be in yyyy-MM-dd HH:mm:ss form. If parsing fails, the timestamp view keeps
			// whatever text it had.
			try {
				Date d = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss").parse(item.time);
				String time = TimeFormatter.formatRelativeTime(getContext(), d
						.getTime(), 1, 1, 1);
				timestampView.setText(time);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			String content = item.content;
			try {
				// Content is URL-decoded as UTF-8, and on failure the raw text is kept.
				content = URLDecoder.decode(item.content, "UTF-8");
			} catch (Exception e) {
			}
			Spannable spannable = null;
			if (commentItem.replyUser != null && commentItem.replyUser.getName() != null) {
				StringBuilder txt = new StringBuilder();
				// Replies get a two-character reply label, the replied-to name and a colon. The
				// span from 2 to 2 plus the name length colours just the name, e.g. a three-letter
				// name gets 2..5.
				txt.append("回复").append(commentItem.replyUser.getName()).append(":").append(content);
				spannable = new SpannableString(txt);
				final int e = 2 + commentItem.replyUser.getName().length();
				final int color = getResources().getColor(VideoSdkResources.color.comment_name);
				spannable.setSpan(new ForegroundColorSpan(color), 2, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				spannable = new SpannableString(content);
			}
			contentView.setText(spannable);
			
			lookAllView.setVisibility(View.GONE);
			if (parentMode) {
				return;
			}
			
			// The available text width is taken as the screen width minus 65 dp.
			int width = DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dpToPx(getContext(), 65f);
			
			TextPaint paint = contentView.getPaint();
			if (paint == null) {
				return;
			}
			
			// Look-all shows when the text's single-line width reaches width times the line limit,
			// e.g. 1000 px and 8 lines gives 8000 px. This is an estimate from one unwrapped line
			// of text.
			float max = paint.measureText(spannable.toString());
			int row = maxLines;
			// getMaxLines exists only from API 16, so below that the maxLines field (default 8) is
			// used.
			if (Build.VERSION.SDK_INT >= 16) {
				row = contentView.getMaxLines();
			}
			if (max >= 1f * width * row) {
				lookAllView.setVisibility(View.VISIBLE);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int maxLines = 8;
	
	/**
	 * Must run after inflation, since it sets the limit on the content view.
	 */
	public void setContentMaxline(int max) 
	{
		this.maxLines = max;
		contentView.setMaxLines(maxLines);
	}
	
	private ZanListener zanListener;

	public boolean isZanned() {
		return zanNumView.isSelected();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == VideoSdkResources.id.citem_zannum) {
			addZan();
		}
	}

	/**
	 * Needs bind to have set commentItem. A comment already flagged as liked in the cache only
	 * shows a toast. Otherwise the count goes up by one, is saved to the cache and the listener is
	 * told.
	 */
	public void addZan() {
		if (CommentCountCache.getZanFlag(commentItem.id) > 0) {
			Toast.makeText(getContext(), getResources().getString(VideoSdkResources.string.comment_zanguo),
					Toast.LENGTH_SHORT).show();
		} else {
			commentItem.zanCount++;
			zanNumView.setText("" + commentItem.zanCount);
			zanNumView.setSelected(true);
			playScoreAnimation();
			CommentCountCache.saveZanCount(commentItem.id, commentItem.zanCount);

			if (zanListener != null) 
			{
				zanListener.onZan();
			}
			
			
			if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) 
			{
				
			} 
			
		}
	}

	/**
	 * Shows the score view and plays the animation holding its first and last frames. The view is
	 * hidden again after 500 ms, whatever the animation's own length.
	 */
	private void playScoreAnimation() {
		scoreAnimView.setVisibility(View.VISIBLE);
		AnimationSet scoreAnimation = (AnimationSet) AnimationUtils.loadAnimation(getContext(),
				VideoSdkResources.anim.videosdk_add_score_anim);
		scoreAnimation.setFillAfter(true);
		scoreAnimation.setFillBefore(true);
		scoreAnimView.startAnimation(scoreAnimation);
		scoreAnimView.postDelayed(new Runnable() {

			@Override
			public void run() {
				scoreAnimView.clearAnimation();
				scoreAnimView.setVisibility(View.INVISIBLE);
			}
		}, 500);
	}
	
	public static interface ZanListener {
		public void onZan();
	}

	/**
	 * Stops a running score animation at once, and does nothing before the views are bound.
	 */
	public void hideScoreAnimation()
	{
		if (scoreAnimView!=null) 
		{
			scoreAnimView.clearAnimation();
			scoreAnimView.setVisibility(View.INVISIBLE);
		}
	}
	
	
}
