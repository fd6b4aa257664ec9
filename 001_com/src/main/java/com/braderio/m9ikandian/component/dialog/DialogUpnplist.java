/*
 * Shows a full-width list of media items pinned to the bottom of the screen, where
 * MediaListAdapter lets the user select or remove entries. Before showing it, the caller passes
 * the items, the current position and a context with setData. onStart builds the adapter from the
 * items and registers this dialog for its callbacks. Selections are forwarded to the listener at
 * once, and removals update the count. Closing reports the final list and position through
 * onSelectionConfirmed.
 */
package com.braderio.m9ikandian.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.component.adapter.MediaListAdapter;
import com.braderio.m9ikandian.entity.IconifiedText;

import java.util.ArrayList;

public class DialogUpnplist extends DialogFragment implements View.OnClickListener, MediaListAdapter.MediaListener {
	private RecyclerView recyclerView;
	private Context mContext;
	private TextView closeText;
	private TextView countText;
	private LinearLayoutManager layoutManager;
	private MediaListAdapter adapter;
	/**
	 * The dialog's own copy of the caller's items. setData appends, so calling it twice adds the
	 * entries twice.
	 */
	private ArrayList<IconifiedText> items = new ArrayList<IconifiedText>();

	/**
	 * Index of the current item. It is handed to the adapter and updated by the adapter's
	 * callbacks.
	 */
	private int position;
	private OnUpnpListListener listener;

	private View rootView;

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Builds the dialog directly instead of using onCreateView, so the content view is set
		// here and the views are found from rootView.
		Dialog dialog = new Dialog(getActivity(), R.style.BottomFragmentDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.color.upnpDialog);
		rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_upnp_list, null);
		countText = (TextView)rootView.findViewById(R.id.tv_upnp_dialog_count);
		closeText = (TextView)rootView.findViewById(R.id.tv_upnp_dialog_close);
		{
			recyclerView = (RecyclerView)rootView.findViewById(R.id.upnp_music_video_list);
			// Uses the context stored by setData.
			layoutManager = new LinearLayoutManager(mContext);
			recyclerView.setLayoutManager(layoutManager);
		}
		dialog.setContentView(rootView);
		closeText.setOnClickListener(this);
		// Back press and outside touches are both disabled, leaving the close text as the only way
		// to dismiss the dialog and report the result.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// Full parent width and bottom gravity pin the dialog to the bottom edge of the screen.
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.gravity = Gravity.BOTTOM;
		window.setAttributes(wlp);

		return dialog;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	}

	@Override
	public void onStart() {
		super.onStart();
		// Shows the count in parentheses; three items display as "(3)".
		if (items != null ) {
			countText.setText("(" + items.size() + ")");
		}
		// With an empty list no adapter is created, so the listener registration below is skipped
		// as well.
		if (items.size() != 0 && items != null) {
			adapter = new MediaListAdapter(mContext, items, position);
			recyclerView.setAdapter(adapter);
		}
		if (adapter != null) {
			adapter.setListener(this);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The listener receives the confirmed list before the dialog is dismissed.
			case R.id.tv_upnp_dialog_close:
				goBack();
				this.dismiss();
				break;

			default:
				break;
		}
	}

	private void goBack() {
		if (listener != null) {
			listener.onSelectionConfirmed(items, position);
		}
	}

	public void setData(ArrayList<IconifiedText> items, int musicPosition, Context mContext) {
		this.mContext = mContext;
		this.items.addAll(items);
		this.position = musicPosition;
	}

	@Override
	public void onItemRemoved(int removedPosition, int position) {
		if (items.get(removedPosition) != null) {
			items.remove(removedPosition);
				countText.setText("(" + items.size() + ")");
			}
		this.position = position;
	}

	@Override
	public void onItemSelected(int position) {
		this.position = position;
		if (listener != null) {
			listener.onPositionChanged(position);
		}
	}

	public void setOnUpnpListListener(OnUpnpListListener listener) {
		this.listener = listener;
	}

	/**
	 * onPositionChanged fires on each selection. onSelectionConfirmed fires once, on close.
	 */
	public interface OnUpnpListListener {
		public void onSelectionConfirmed(ArrayList<IconifiedText> data, int position);

		public void onPositionChanged(int position);
	}



}
