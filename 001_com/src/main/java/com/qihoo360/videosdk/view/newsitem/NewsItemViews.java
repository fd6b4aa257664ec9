/*
 * Binds one news template's data into the shared views of a news list item and wires its click
 * handling. bindNewsItem is the main entry: it fills the source icon or filter-word badge, the
 * date, the title and the comment count. It then builds an optional attribute badge from the
 * template's attributes array and returns it, so a later call can pass it back in for removal.
 * limitTitleWidth and computeTitleMaxWidth narrow the title so the date fits on the row.
 * bindClickListeners marks an item read, reports the click and may open a news page. All
 * rapid-click filtering goes through one static timestamp.
 */
package com.qihoo360.videosdk.view.newsitem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.videosdk.VideoSdkResources;
import com.qihoo360.videosdk.control.display.ThemeManager;
import com.qihoo360.videosdk.storage.cache.CommentCountCache;
import com.qihoo360.videosdk.store.item.ItemStore;
import com.qihoo360.videosdk.format.DisplayUtils;
import com.qihoo360.videosdk.format.DrawableUtils;
import com.qihoo360.videosdk.format.JsonUtil;
import com.qihoo360.videosdk.format.StringUtils;
import com.qihoo360.videosdk.format.TimeFormatter;
import com.qihoo360.videosdk.image.ImageLoaderConfig;
import com.qihoo360.videosdk.image.ImageLoaderHelper;
import com.qihoo360.videosdk.scene.ActionReporter;
import com.qihoo360.videosdk.scene.report.params.ReportParams;
import com.qihoo360.videosdk.template.BaseTemplate;
import com.qihoo360.videosdk.template.parser.NewsTemplate;
import com.qihoo360.videosdk.view.BaseView;
import com.qihoo360.videosdk.view.action.NewsItemActions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class NewsItemViews {
    /**
     * Time of the last accepted click, shared by every item, so a tap on any item within the
     * interval of an accepted one is ignored.
     */
    private static long lastClickTime = 0;
    // 与上次点击的时间间隔不小于500ms时，本次点击才不算快速点击
    private static long minClickInterval = 500;

    /**
     * Shows only the first URL of the "|"-separated imageUrl list; any failure during loading is
     * swallowed and leaves the view unchanged.
     */
    public static void loadThumbnail(NewsTemplate newsTemplate, Context context, ImageView thumbnail) {
        try {
            if (newsTemplate != null && !TextUtils.isEmpty(newsTemplate.imageUrl)) {
                List<String> imagesList = StringUtils.split(newsTemplate.imageUrl, "|");
                ThemeManager.getSceneTheme(newsTemplate.scene, newsTemplate.subscene);

                if (thumbnail != null && imagesList.size() >= 1) {
                    ImageLoaderHelper.getInstance().displayImage(imagesList.get(0), thumbnail,
                            ImageLoaderConfig.getLoadingOptions(context), newsTemplate.scene, newsTemplate.subscene);
                }
            }
        } catch (Throwable t) {

        }
    }

    /**
     * Visibility of each optional view follows its isShow flag and whether the template has that
     * data. Null view arguments are skipped. Only the icon section is wrapped in a try, so errors
     * in the date, comment-count or attribute sections propagate. Returns the attribute badge
     * created here, or null when none was built.
     */
    public static View bindNewsItem(
            final NewsTemplate newsTemplate,
            final Context context,
            LinearLayout contentView,
            final ImageView fromIcon,
            TextView title,
            TextView date,
            TextView commentCount,
            boolean isShowFromicon,
            boolean isShowTitle,
            boolean isShowDate,
            boolean isShowCommentCount,
            View attributes,
            int style) {
        try {
            if (fromIcon != null) {
                // Removes whatever child sits directly before the icon, which is where a
                // filter-word badge from an earlier bind is inserted; with the icon at index 0
                // getChildAt(-1) yields null and nothing is removed.
                View filterViewTag = contentView.getChildAt(contentView.indexOfChild(fromIcon) - 1);

                if (filterViewTag != null) {
                    contentView.removeView(filterViewTag);
                }

                if (isShowFromicon && newsTemplate != null) {
                    if (!TextUtils.isEmpty(newsTemplate.fromIcon)) {
                        com.nostra13.universalimageloader.core.DisplayImageOptions op;
                        fromIcon.setVisibility(View.VISIBLE);
                        // Passes every loaded source icon through DrawableUtils.transformBitmap
                        // before it is shown.
                        com.nostra13.universalimageloader.core.process.BitmapProcessor processor = new com.nostra13.universalimageloader.core.process.BitmapProcessor() {
                            @Override
                            public Bitmap process(Bitmap loadedImage) {
                                return DrawableUtils.transformBitmap(loadedImage, 0, 0);
                            }
                        };

                        // The same default drawable is shown while loading, for an empty URL and
                        // on failure, so the icon slot never appears blank.
                        Drawable defaultIcon = context.getResources().getDrawable(VideoSdkResources.drawable.videosdk_news_default_fromicon);
                        com.nostra13.universalimageloader.core.DisplayImageOptions dio = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                                .cloneFrom(ImageLoaderConfig.getDefaultOptions(context))
                                .showImageOnLoading(defaultIcon)
                                .showImageForEmptyUri(defaultIcon)
                                .showImageOnFail(defaultIcon)
                                .postProcessor(processor)
                                .build();
                        op = dio;

                        ImageLoaderHelper.getInstance().displayImage(newsTemplate.fromIcon, fromIcon, op, newsTemplate.scene, newsTemplate.subscene);
                    } else {
                        fromIcon.setVisibility(View.GONE);

                        // Without an icon URL, a non-empty filterWord is drawn as a 16x16dp
                        // white-text badge on the default icon background in place of the hidden
                        // icon.
                        if (!TextUtils.isEmpty(newsTemplate.filterWord)) {
                            TextView bgIcon = new TextView(context);
                            bgIcon.setTextSize(11);
                            bgIcon.setTextColor(Color.parseColor("#ffffff"));
                            bgIcon.setText(newsTemplate.filterWord);
                            bgIcon.setGravity(Gravity.CENTER);
                            bgIcon.setPadding(0, DisplayUtils.dpToPx(context, -1), 0, 0);
                            bgIcon.setBackgroundResource(VideoSdkResources.drawable.videosdk_news_default_fromicon);

                            LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(context, 16), DisplayUtils.dpToPx(context, 16));
                            contentLp.rightMargin = DisplayUtils.dpToPx(context, 6);
                            contentLp.bottomMargin = DisplayUtils.dpToPx(context, 1);
                            // Inserting at the icon's index pushes the icon one slot right, so the
                            // badge is the child just before it, where the next bind's removal
                            // step looks.
                            contentView.addView(bgIcon, contentView.indexOfChild(fromIcon), contentLp);
                        }
                    }
                } else {
                    fromIcon.setVisibility(View.GONE);
                }
            }
        } catch (Throwable thr) {
            // do nothing
        }

        if (date != null) {
            // A responseTs of 0 hides the date. Otherwise responseTs, read as epoch milliseconds,
            // gives the "MM-dd HH:mm" fallback text.
            if (isShowDate && newsTemplate.responseTs != 0) {
                date.setVisibility(View.VISIBLE);

                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
                String defaultDate = sdf.format(new Date(newsTemplate.responseTs));

                // showTime is in seconds; appending "000" makes a millisecond string, e.g.
                // 1500000000 becomes "1500000000000". TimeFormatter falls back to the responseTs
                // text when it can't format it.
                date.setText(newsTemplate.showTime > 0 ? TimeFormatter.formatTimestampOrDefault(context, newsTemplate.showTime + "000", defaultDate) : defaultDate);
            } else {
                date.setVisibility(View.GONE);
            }
        }

        if (title != null) {
            if (isShowTitle && !TextUtils.isEmpty(newsTemplate.title)) {
                title.setVisibility(View.VISIBLE);
                // Resets any narrower limit left by an earlier limitTitleWidth call on this
                // recycled view.
                title.setMaxWidth(Integer.MAX_VALUE);
                title.setText(newsTemplate.title);
            } else {
                title.setVisibility(View.GONE);
            }
        }

        if (commentCount != null) {
            if (isShowCommentCount && !TextUtils.isEmpty(newsTemplate.commentNum)) {
                commentCount.setVisibility(View.VISIBLE);

                // commentNum must parse as an int here. Otherwise Integer.valueOf throws, because
                // this section is outside the try.
                int oldCommentCount = CommentCountCache.getCount(newsTemplate.rawUrl);
                int commentCountI = newsTemplate.commentNum.equals("") ? 0 : Integer.valueOf(newsTemplate.commentNum);

                // Shows the larger of the server count and the cached count, so a cached value
                // never drops back to a lower server figure.
                commentCountI = commentCountI > oldCommentCount ? commentCountI : oldCommentCount;

                String countString = Integer.toString(commentCountI);

                // 超过四位时以“万”为单位显示，保留一位小数
                if (countString.length() > 4) {
                    // Counts over four digits are cut to ten-thousands with one truncated decimal.
                    // For example, 123456 has '3' four places from the end, giving "12.3". With
                    // 120456 that digit is '0', giving "12". The news_wan string is then appended.
                    countString = countString.charAt(countString.length() - 4) != '0' ? countString.substring(0, countString.length() - 4) + "." + countString.charAt(countString.length() - 4) :
                            countString.substring(0, countString.length() - 4);
                    countString += context.getString(VideoSdkResources.string.news_wan);
                }

                // The view with this id shows the bare number. Every other comment view wraps it
                // in the news_comment format string.
                if (commentCount.getId() == VideoSdkResources.id.news_commentNum_21) {
                    commentCount.setText(countString);
                } else {
                    commentCount.setText(
                            context.getString(VideoSdkResources.string.news_comment, countString));
                }
            } else {
                commentCount.setVisibility(View.GONE);
            }
        }

        // Detaches the badge returned by a previous bind. Clearing the local reference makes the
        // block below build a fresh one.
        if (attributes != null) {
            contentView.removeView(attributes);
            attributes = null;
        }

        javaascript:{
            // Skipped when there is no container or no attributes entry. Only the first array
            // element is used.
            if (contentView == null || newsTemplate.attributes == null || newsTemplate.attributes.length() == 0 || attributes != null) {
                break javaascript;
            }

            JSONObject object = newsTemplate.attributes.optJSONObject(0);
            if (object == null) {
                break javaascript;
            }

            String name = object.optString("name");
            String pos = object.optString("pos");
            String content = object.optString("content");
            String color = object.optString("color");
            if (TextUtils.isEmpty(color)) {
                color = "ff7070";
            }

            if (TextUtils.isEmpty(content)) {
                break javaascript;
            }

            // Badge text is capped at its first 7 characters.
            if (content.length() > 7) {
                content = content.substring(0, 7);
            }

            TextView text = new TextView(context);
            text.setTextSize(10);
            text.setText(content);
            if (!TextUtils.isEmpty(color)) {
                // Colors may arrive without a leading '#'; Color.parseColor needs it, e.g. the
                // default "ff7070" becomes "#ff7070".
                if (color.charAt(0) != '#') {
                    color = "#" + color;
                }
                text.setTextColor(Color.parseColor(color));
                // "areahot" gets a 12x12dp icon tinted with the badge color, placed left of the
                // text, and no background.
                if (!TextUtils.isEmpty(name) && name.equals("areahot")) {
                    Drawable drawable = DrawableUtils.tintDrawable(context, VideoSdkResources.drawable.videosdk_icon_news_tip_areahot, color);
                    drawable.setBounds(0, 0, DisplayUtils.dpToPx(context, 12), DisplayUtils.dpToPx(context, 12));
                    text.setCompoundDrawables(drawable, null, null, null);
                } else if (!TextUtils.isEmpty(name) && name.equals("lived")) {
                    Drawable drawable = DrawableUtils.tintDrawable(context, VideoSdkResources.drawable.videosdk_icon_news_tip_zhibo, color);
                    drawable.setBounds(0, 0, DisplayUtils.dpToPx(context, 16), DisplayUtils.dpToPx(context, 12));
                    text.setCompoundDrawables(drawable, null, null, null);
                    text.setPadding(DisplayUtils.dpToPx(context, 3), DisplayUtils.dpToPx(context, 1), DisplayUtils.dpToPx(context, 3), DisplayUtils.dpToPx(context, 1));

                    Drawable bgDrawable = DrawableUtils.createRoundRectDrawable(context, DisplayUtils.dpToPx(context, 3), Color.parseColor(color), 0, false);

                    text.setBackgroundDrawable(bgDrawable);
                } else if (!TextUtils.isEmpty(name) && name.equals("living")) {
                    Drawable drawable = DrawableUtils.tintDrawable(context, VideoSdkResources.drawable.videosdk_icon_news_tip_zhibo, "#ffffff");
                    drawable.setBounds(0, 0, DisplayUtils.dpToPx(context, 16), DisplayUtils.dpToPx(context, 12));
                    text.setCompoundDrawables(drawable, null, null, null);
                    text.setPadding(DisplayUtils.dpToPx(context, 3), DisplayUtils.dpToPx(context, 1), DisplayUtils.dpToPx(context, 3), DisplayUtils.dpToPx(context, 1));

                    Drawable bgDrawable = DrawableUtils.createRoundRectDrawable(context, DisplayUtils.dpToPx(context, 3), 0, Color.parseColor(color), false);

                    text.setBackgroundDrawable(bgDrawable);
                    text.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    text.setPadding(DisplayUtils.dpToPx(context, 3), DisplayUtils.dpToPx(context, -1), DisplayUtils.dpToPx(context, 3), 0);

                    Drawable bgDrawable = DrawableUtils.createRoundRectDrawable(context, DisplayUtils.dpToPx(context, 3), Color.parseColor(color), 0, false);
                    text.setBackgroundDrawable(bgDrawable);
                }
            }

            // pos "1" puts the badge first in the row with a 5dp gap after it. Any other non-empty
            // pos appends it at the end.
            if (!TextUtils.isEmpty(pos)) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;

                if (pos.equals("1")) {
                    lp.rightMargin = DisplayUtils.dpToPx(context, 5);
                    contentView.addView(text, 0, lp);
                    attributes = text;
                } else {
                    lp.rightMargin = 0;
                    contentView.addView(text, lp);
                    attributes = text;
                }
            } else {
                attributes = text;
            }
        }

        // Applied last, after the title's text is set, so the title here also takes the secondary
        // color rather than the read/unread style.
        applySecondaryTextColor(context, title, style);
        applySecondaryTextColor(context, commentCount, style);
        applySecondaryTextColor(context, date, style);
        return attributes;
    }

    public static void bindDate(
            final NewsTemplate newsTemplate,
            final Context context,
            TextView date,
            int style) {
        // Unlike bindNewsItem, this sets the date text regardless of responseTs, so a 0 timestamp
        // formats as the epoch instant.
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
            String defaultDate = sdf.format(new Date(newsTemplate.responseTs));

            date.setText(newsTemplate.showTime > 0 ? TimeFormatter.formatTimestampOrDefault(context, newsTemplate.showTime + "000", defaultDate) : defaultDate);
        }

        applySecondaryTextColor(context, date, style);
    }

    public static void bindTitle(
            final NewsTemplate newsTemplate,
            final Context context,
            TextView title,
            int fontSizeDimen,
            int style) {
        // A template without a title clears the view's earlier text. The color and size below
        // are applied in either case.
        if (title != null) {
            title.setText(newsTemplate.title);
        }

        // Runs even when title is null; applyTextStyleColor then dereferences it for style 0 or 1.
        applyTextStyleColor(context, newsTemplate, title, style);
        ViewUtils.applyTextSize(title, fontSizeDimen);
    }

    public static void limitTitleWidth(
            Context context,
            BaseTemplate template,
            View date,
            TextView title,
            View attributeView) {
        // Clearing the limit first lets measureWidth(title) below report the title's full natural
        // width.
        title.setMaxWidth(Integer.MAX_VALUE);
        final int dateWidth = measureWidth(date);
        final int titleWidth = computeTitleMaxWidth(context, template, attributeView);

        // Narrows the title only when the date is wider than the computed space, by the overflow.
        // For example, title 300px, date 120px and available 100px give a max width of
        // 300-120+100=280px.
        if (dateWidth > titleWidth) {
            title.setMaxWidth(measureWidth(title) - dateWidth + titleWidth);
        }
    }

    public static void applyTextStyleColor(
            final Context context,
            NewsTemplate newsTemplate,
            TextView title,
            int style) {
        // Style 0 is unread and 1 is read, as set by the click handler. Each case sets a
        // hard-coded color first and keeps it when the theme lookup returns 0. Other values leave
        // the color unchanged.
        switch (newsTemplate.nativeTextStyle) {
            case 0:
                title.setTextColor(Color.parseColor("#2c2c2c"));
                int color = ThemeColors.getCommonFontColor(context, style);

                if (color != 0) {
                    title.setTextColor(color);
                }

                break;
            case 1:
                title.setTextColor(Color.parseColor("#878787"));
                int hasReadColor = ThemeColors.getHasReadFontColor(context, style);

                if (hasReadColor != 0) {
                    title.setTextColor(hasReadColor);
                }

                break;
            default:
                break;
        }
    }

    public static void applySecondaryTextColor(
            final Context context,
            TextView target,
            int style) {
        // Same fallback scheme as applyTextStyleColor: a fixed gray unless the theme gives a
        // nonzero color.
        if (target != null) {
            target.setTextColor(Color.parseColor("#878787"));
            int secondLevelFontColor = ThemeColors.getSecondLevelFontColor(context, style);
            if (secondLevelFontColor != 0) {
                target.setTextColor(secondLevelFontColor);
            }
        }
    }

    /**
     * Does nothing when markedFlag is set. Otherwise it overwrites stateTag with a JSON object.
     * jump_type is left out when type is 0, and arg is left out when it is empty, so with neither
     * the tag is "{}". The click handler below reads these same keys back.
     */
    public static void setJumpArgs(NewsTemplate newsTemplate, int type, String arg) {
        if (!newsTemplate.markedFlag) {
            JSONObject object = new JSONObject();

            if (type != 0) {
                JsonUtil.putInt(object, "jump_type", type);
            }

            if (!TextUtils.isEmpty(arg)) {
                JsonUtil.putString(object, "arg", arg);
            }

            newsTemplate.stateTag = object.toString();
        }
    }

    public static void bindClickListeners(
            final NewsTemplate newsTemplate,
            final Context context,
            ViewGroup contentView,
            View ignoreButton,
            TextView title,
            final BaseView baseView) {
        // The whole row is clickable; it marks the item read, reports the click and may then open
        // a news page.
        if (contentView != null) {
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks within 500ms of the last accepted click anywhere are dropped
                    // entirely, with no state change or report.
                    if (!isRapidClick()) {
                        if (newsTemplate != null) {
                            // 标记为已读
                            newsTemplate.nativeTextStyle = 1;
                            // The read style is persisted and the view rethemed right away, so the
                            // title switches to the read color on this click.
                            ItemStore.update(newsTemplate);

                            baseView.onThemeChanged();

                            // Parent types 1210, 1211 and 1213 take the integrated report path.
                            // Content types 1205-1207 report only when display exists and p2h5 is
                            // empty, "0" or "1". Any other p2h5 value sends no report.
                            if (newsTemplate.nativeParentType == 1210) {
                                ActionReporter.reportIntegratedClick(context, newsTemplate, "zhuanti", "http://openapi.news.example/srv/c", ReportParams.buildPositionParam(newsTemplate.nativeParentPosition) + ReportParams.buildCommonParams());
                            } else if (newsTemplate.nativeParentType == 1211) {
                                ActionReporter.reportIntegratedClick(context, newsTemplate, "kuaibao", "http://openapi.news.example/srv/c", ReportParams.buildPositionParam(newsTemplate.nativeParentPosition) + ReportParams.buildCommonParams());
                            } else if (newsTemplate.nativeParentType == 1213) {
                                ActionReporter.reportIntegratedClick(context, newsTemplate, "intexplore_news", "http://openapi.news.example/srv/c2", "");
                            } else if (newsTemplate.contentType == 1205 || newsTemplate.contentType == 1206 || newsTemplate.contentType == 1207) {
                                if (newsTemplate.display != null) {
                                    String p2h5 = newsTemplate.display.optString("p2h5");

                                    if (TextUtils.isEmpty(p2h5) || p2h5.equals("0")) {
                                        ActionReporter.reportExtClick(context, newsTemplate, "", "&ext=native");
                                    } else if (p2h5.equals("1")) {
                                        ActionReporter.reportExtClick(context, newsTemplate, "", "&ext=h5");
                                    }
                                }
                            } else {
                                ActionReporter.reportClick(context, newsTemplate, null);
                            }

                            // The stateTag written by setJumpArgs decides navigation: only
                            // jump_type 3 launches the news page. Bad JSON is ignored, leaving the
                            // click with just its report.
                            if (!TextUtils.isEmpty(newsTemplate.stateTag)) {
                                try {
                                    JSONObject object = new JSONObject(newsTemplate.stateTag);
                                    int jumpType = object.optInt("jump_type");
                                    object.optString("arg");

                                    if (jumpType == 3) {
                                        NewsItemActions.launchNewsPage(context, newsTemplate, 0);
                                    }
                                } catch (Throwable thr) {
                                    // do nothing
                                }
                            }
                        }
                    }
                }
            });
        }

        if (ignoreButton != null) {
            ignoreButton.setVisibility(View.VISIBLE);

            // INVISIBLE rather than GONE keeps the button's space, so the row layout doesn't
            // shift.
            if (newsTemplate.forceHideIgnoreButton) {
                ignoreButton.setVisibility(View.INVISIBLE);
            }

            ignoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    DislikePopup.DislikeListener dl = new DislikePopup.DislikeListener() {
                        @Override
                        public void onDislike(List<String> dislikeReason) {
                            NewsItemActions.notifyTemplateChanged(newsTemplate);
                            ActionReporter.reportAction(context, "dislike", newsTemplate, ReportParams.buildReasonsParam(dislikeReason));
                        }
                    };

                    // When markedFlag is set, the popup is opened without the template.
                    if (!newsTemplate.markedFlag) {
                        DislikePopup.show(context, baseView, v, newsTemplate, dl);
                    } else {
                        DislikePopup.show(context, baseView, v, dl);
                    }
                }
            });
        }
    }

    /**
     * Content width minus both container paddings. With an attribute view, its width is subtracted
     * and the right padding plus 16dp+1px added back. For example, width 1080, paddings 40+40 and
     * an attribute of 90 give 1000-90+40 = 950, plus 49 at density 3 = 999.
     */
    public static int computeTitleMaxWidth(Context context, BaseTemplate template, View attributeView) {
        int screenWidthInPixels = (int) (getContentWidth(context, template) - (context.getResources().getDimension(VideoSdkResources.dimen.cantiner_padding_left) +
                context.getResources().getDimension(VideoSdkResources.dimen.cantiner_padding_right)));

        if (attributeView != null) {
            int attributeWidth = measureWidth(attributeView);
            screenWidthInPixels = (int) (screenWidthInPixels - attributeWidth + context.getResources().getDimension(VideoSdkResources.dimen.cantiner_padding_right));

            screenWidthInPixels += (DisplayUtils.dpToPx(context, 16) + 1);
        }

        return screenWidthInPixels;
    }

    private static int measureWidth(View view) {
        // An unspecified spec on both axes measures the view at its natural size, regardless of
        // any parent constraint.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    private static boolean isRapidClick() {
        long timeD;
        long curTime = SystemClock.uptimeMillis();

        // A rejected click doesn't refresh lastClickTime, so the window runs from the last
        // accepted click rather than extending with each tap.
        if (Math.abs((timeD = curTime - lastClickTime)) < minClickInterval) {
            return true;
        } else {
            lastClickTime = curTime;
            return false;
        }
    }

    private static int getContentWidth(Context context, BaseTemplate template) {
        // A null template or a customViewWidth of 0 means the full screen width.
        if (template == null || template.customViewWidth == 0) {
            return DisplayUtils.getScreenWidth(context);
        } else {
            return template.customViewWidth;
        }
    }
}
