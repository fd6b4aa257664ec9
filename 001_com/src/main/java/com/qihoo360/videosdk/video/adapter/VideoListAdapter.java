/*
 * Feeds a list that mixes several item kinds: template cards, related-video blocks, comments, a
 * "more" footer and an empty-comment placeholder. getItemViewType chooses the kind from each
 * item's runtime class or string value. Templates get ContainerFactory's own view types, and the
 * other kinds take offsets 1 to 4 above ContainerFactory.getContainerCount(). getView switches on
 * that same offset to create a row or rebind a recycled one. Reporting fields taken from the
 * NewsTemplate at construction are attached to the one-time show reports for related videos.
 */
package com.qihoo360.videosdk.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.qihoo360.videosdk.VideoSdkResources;
import com.qihoo360.videosdk.comment.InfoCommentItemView;
import com.qihoo360.videosdk.comment.model.JSONP2;
import com.qihoo360.videosdk.scene.ActionReporter;
import com.qihoo360.videosdk.template.BaseTemplate;
import com.qihoo360.videosdk.template.parser.ListTemplateParser;
import com.qihoo360.videosdk.template.parser.NewsTemplate;
import com.qihoo360.videosdk.ui.common.EmptyCommentView;
import com.qihoo360.videosdk.format.DisplayUtils;
import com.qihoo360.videosdk.video.view.RelateVideoView;
import com.qihoo360.videosdk.video.widget.BaseCommentAdapter;
import com.qihoo360.videosdk.view.BaseView;
import com.qihoo360.videosdk.view.ContainerFactory;

import java.util.Collection;
import java.util.List;

public class VideoListAdapter extends BaseCommentAdapter<Object> {

    private String sourceId;
    private String sourceType;
    private Context context;
    private int selectedPosition;
    private int fromType;
    private int subjectId;
    private int videoType;
    private int category;
    private String statisticPrefix;

    /**
     * sourceId starts as the template's rawUrl and sourceType starts null; setSource can replace
     * both. The other fields become the dimensions for show reports.
     */
    public VideoListAdapter(Context context, List<Object> templates, NewsTemplate item) {
        super(templates);
        this.context = context;
        this.sourceId = item.rawUrl;
        this.fromType = item.scene;
        this.subjectId = item.subscene;
        this.videoType = item.referScene;
        this.category = item.referSubscene;
        this.statisticPrefix = item.stype;
    }

    public void setSource(String sourceId, String sourceType) {
        this.sourceId = sourceId;
        this.sourceType = sourceType;
    }

    /**
     * Only stored for callers; getView does not read it.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getViewTypeCount() {
        // Adds five slots above the container types to cover offsets up to +4, the highest one
        // getItemViewType returns.
        return ContainerFactory.getContainerCount() + 5;
    }

    @Override
    public int getItemViewType(int position) {
        // Order matters: the placeholder string is tested before other strings, so it gets its own
        // type. Example: with 10 container types, a JSONP2 maps to 11, a ListTemplateParser to 12,
        // any other String to 13 and the placeholder to 14.
        Object o = getItem(position);
        if (o instanceof ListTemplateParser) {
            return ContainerFactory.getContainerCount() + 2;
        } else if (o instanceof JSONP2) {
            return ContainerFactory.getContainerCount() + 1;
        } else if ("暂无评论".equals(o)) {
            return ContainerFactory.getContainerCount() + 4;
        } else if (o instanceof String && !"暂无评论".equals(o)) {
            return ContainerFactory.getContainerCount() + 3;
        } else if (o instanceof BaseTemplate) {
            return ContainerFactory.getContainerViewType((BaseTemplate) o);
        } else {
            return super.getItemViewType(position);
        }
    }

    /**
     * Gives the 1..4 offset for the non-template kinds, e.g. 14 − 10 = 4 for the placeholder;
     * template rows yield zero or a negative value.
     */
    public int getRelativeViewType(int position) {
        return getItemViewType(position) - ContainerFactory.getContainerCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        // Template rows take the else branch and non-template rows take the offset switch; this
        // depends on container view types staying at or below the container count.
        if (viewType > ContainerFactory.getContainerCount()) {
            switch (viewType - ContainerFactory.getContainerCount()) {
                case 1:
                    InfoCommentItemView commentView;
                    // A recycled view is cast straight to the row class; this holds only while
                    // getItemViewType sends one type to one row class, which is what the list's
                    // per-type recycling expects.
                    if (convertView == null) {
                        commentView = InfoCommentItemView.inflate(context);
                        convertView = commentView;
                    } else {
                        commentView = (InfoCommentItemView) convertView;
                    }
                    JSONP2 newcmt = (JSONP2) getItem(position);
                    commentView.bind(sourceId, sourceType, newcmt);
                    commentView.hideScoreAnimation();
                    break;
                case 2:
                    RelateVideoView relateView;
                    if (convertView == null) {
                        relateView = RelateVideoView.create(context);
                        convertView = relateView;
                    } else {
                        relateView = (RelateVideoView) convertView;
                    }
                    relateView.setRelateVideoData((ListTemplateParser) getItem(position));
                    // report each related video only the first time it is shown
                    if (getItem(position) != null && !((ListTemplateParser) getItem(position)).showReported) {
                        ActionReporter.reportShow(context, fromType, subjectId, videoType, category,
                                statisticPrefix, "relate", "v_detail",
                                ((ListTemplateParser) getItem(position)).reportExtra, null);
                        ((ListTemplateParser) getItem(position)).showReported = true;
                    }
                    break;
                case 3:
                    // The footer is inflated once and never bound, so its content is fixed by the
                    // layout.
                    if (convertView == null) {
                        convertView = View.inflate(context,
                                VideoSdkResources.layout.videosdk_view_relate_morefooter, null);
                    }
                    break;
                case 4:
                    EmptyCommentView stateView;
                    if (convertView == null) {
                        // Padding and layout params are set only on creation; a recycled
                        // placeholder keeps the 20dp top and bottom padding it already has.
                        stateView = new EmptyCommentView(context);
                        convertView = stateView;
                        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                AbsListView.LayoutParams.WRAP_CONTENT));
                        convertView.setPadding(0, DisplayUtils.dpToPx(context,
                                        20), 0,
                                DisplayUtils.dpToPx(context, 20));
                    }
                    break;
            }
        } else {
            // New template rows come from ContainerFactory. Recycled ones are updated in place
            // through BaseView, so every container view must be a BaseView.
            if (convertView == null) {
                convertView = ContainerFactory.createContainer(context,
                        (BaseTemplate) getItem(position));
            } else {
                ((BaseView) convertView).updateView((BaseTemplate) getItem(position));
            }
        }
        return convertView;
    }

    @Override
    public <E> void appendItems(Collection<?> collection) {
        super.appendItems(collection);
    }

}
