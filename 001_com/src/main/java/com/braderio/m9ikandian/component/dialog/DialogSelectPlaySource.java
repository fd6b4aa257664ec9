/*
 * Shows a full-screen dialog that lists play sources in a RecyclerView and ticks the selected one.
 * Before showing it, the caller fills the list with setPlaySources and supplies a WebView and an
 * optional listener. Tapping a row makes it the only selected source and redraws the list. It then
 * runs two JavaScript calls in the WebView with that source's id and large image, dismisses the
 * dialog, and reports the id to the listener. Tapping the outer area dismisses the dialog without
 * selecting anything.
 */
package com.braderio.m9ikandian.component.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.util.ImageLoader;
import com.braderio.m9ikandian.component.adapter.ClickableRecyclerAdapter;
import com.braderio.m9ikandian.entity.user.PlaySource;

import java.util.ArrayList;
import java.util.List;

public class DialogSelectPlaySource extends DialogFragment implements View.OnClickListener {
    /**
     * Backing list shared by the click handler and the adapter. setPlaySources replaces its
     * contents in place, so the adapter keeps reading the same list object.
     */
    private List<PlaySource> playSources = new ArrayList<PlaySource>();
    private PlaySourceAdapter adapter;
    private FragmentActivity activity;
    private View rootView;
    /**
     * Receives the JavaScript calls when a source is picked. It must be set through setWebView
     * before any row can be tapped, because the click handler calls it without a check.
     */
    private WebView mWebView;
    public  OnSourceSelectedListener listener;

    public DialogSelectPlaySource() {
    }

    public void setWebView(WebView webView) {
        mWebView = webView;
    }

    /**
     * Clears the list, then copies the new entries in, so calling this twice does not pile up
     * entries. data must not be null because addAll is called on it.
     */
    public void setPlaySources(List<PlaySource> data) {
        playSources.clear();
        playSources.addAll(data);
    }

    public List<PlaySource> getPlaySources() {
        return playSources;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestWindowFeature has to run before the dialog's content is set, which DialogFragment
        // does only after onCreateView returns.
        getDialog().getWindow().setBackgroundDrawableResource(R.color.Transparent);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setWindowAnimations(R.style.AnimBottom);

        this.activity = getActivity();
        initRecyclerView(inflater, container);
        return rootView;
    }

    @Override
    public void onStart() {
        // Makes the window match the parent in both directions before the superclass shows the
        // dialog.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        super.onStart();
    }

    /**
     * Inflates the root layout into rootView, which onCreateView returns, and wires up the
     * outer-area click and the list adapter.
     */
    private void initRecyclerView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_dialog_select_play_source, container, false);

        (rootView.findViewById(R.id.rl_other_select_play_dialog_select)).setOnClickListener(DialogSelectPlaySource.this);

        RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.rv_select_play_dialog_select);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        rv.setLayoutManager(manager);

        adapter = new PlaySourceAdapter();
        rv.setAdapter(adapter);
        // Row clicks go to ItemClickHandler, which updates the selection flags that onBindItem
        // reads back.
        adapter.setOnItemClickListener(new ItemClickHandler());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_other_select_play_dialog_select:
                this.dismiss();
                break;
            default:
                break;
        }
    }

    public void setOnSourceSelectedListener(OnSourceSelectedListener listener) {
        this.listener = listener;
    }

    private class ItemClickHandler implements ClickableRecyclerAdapter.ItemClickListener {
        @Override
        public void onItemClick(RecyclerView.ViewHolder holder, int position) {
            // Example: with three sources and position 1, entry 1 becomes selected and entries 0
            // and 2 are cleared, so exactly one tick shows after notifyDataSetChanged.
            playSources.get(position).setSelected(true);

            for (int i = 0; i < playSources.size(); i++) {
                if (i != position) {
                    playSources.get(i).setSelected(false);
                }
            }

            String playAppName=playSources.get(position).getId();
            adapter.notifyDataSetChanged();
            // Two script calls are made. The first passes the id as a bare argument. The second
            // passes the large image and the id as quoted strings, concatenated into the script as
            // they are.
            mWebView.loadUrl("javascript: selectPlay(" + playSources.get(position).getId() + ")");
            mWebView.loadUrl("javascript: videoResourceImg('" + playSources.get(position).getImgBig() + "', '" +
                            playSources.get(position).getId() + "')"

            );
            // The dialog is dismissed before the listener is told, so the listener runs after
            // dismissal has been requested.
            DialogSelectPlaySource.this.dismiss();

            if (listener != null) {
                // Only ids "9" and "6" set the flag passed as isTXVideoPlayer. Any other id,
                // including null, passes false.
                boolean isTXVideoPlayer = false;
                if ("9".equals(playAppName) || "6".equals(playAppName))
                    isTXVideoPlayer = true;
                listener.onSourceSelected(playAppName, isTXVideoPlayer);
            }
        }
    }

    /**
     * Binds each row from playSources: the name, the small image, and a check mark for the
     * selected entry. INVISIBLE rather than GONE keeps the row's layout the same whether or not it
     * is ticked.
     */
    private class PlaySourceAdapter extends ClickableRecyclerAdapter<PlaySourceAdapter.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PlaySourceAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_play_source_dialog, parent, false));
        }

        @Override
        public void onBindItem(RecyclerView.ViewHolder holder, int position) {
            PlaySourceAdapter.ViewHolder viewHolder = (PlaySourceAdapter.ViewHolder) holder;
            viewHolder.nameText.setText(playSources.get(position).getAppName());
            ImageLoader.loadImage(playSources.get(position).getImgSmall(), viewHolder.iconImage,true);

            if (playSources.get(position).isSelected()) {
                viewHolder.checkImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkImage.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return playSources.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView nameText;
            private ImageView iconImage;
            private ImageView checkImage;

            public ViewHolder(View v) {
                super(v);
                nameText = (TextView) v.findViewById(R.id.item_tv_name_select_play_source_dialog);
                iconImage = (ImageView) v.findViewById(R.id.item_iv_select_play_source_dialog);
                checkImage = (ImageView) v.findViewById(R.id.item_iv_gou_play_source_dialog);
            }
        }
    }

    /**
     * Called with the chosen source id and whether that id is one of the two flagged ids.
     */
    public interface OnSourceSelectedListener {
        public void onSourceSelected(String source, boolean isTXVideoPlayer);
    }
}
