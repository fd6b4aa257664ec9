package com.braderio.m9ikandian.uikit;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * The thumbnail strip of the picture screen: whenever a layout or a scroll brings another item to
 * the front (the first child shown), the listener gets that view and its adapter position.
 */
public class UpnpRecyclerView extends RecyclerView {

    private View currentView;
    private ThumbnailSelectListener listener;

    public UpnpRecyclerView(Context context) {
        this(context, null);
    }

    public UpnpRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                View first = getChildAt(0);
                if (first != null && first != currentView) {
                    notifyFront(first);
                }
            }
        });
    }

    public void setOnItemScrollChangeListener(ThumbnailSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View first = getChildAt(0);
        if (first != null) {
            notifyFront(first);
        }
    }

    private void notifyFront(View view) {
        currentView = view;
        if (listener != null) {
            listener.onThumbnailAction(view, getChildAdapterPosition(view));
        }
    }

    public interface ThumbnailSelectListener {
        void onThumbnailAction(View view, int position);
    }
}
