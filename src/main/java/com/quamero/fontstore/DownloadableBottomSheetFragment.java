/*
 * Shows FontListActivity's static download queue in a bottom sheet, binding each row's title
 * straight from that shared list and letting the user drop rows or send the whole queue on. The
 * host activity must implement DownloadableListener, which onAttach checks. The Download button
 * only reports the request; the host later calls startDownload(), which copies the queue into an
 * Intent for FontManagementActivity, clears it and dismisses the sheet. Removals and downloads
 * both change the shared list first and then notify the host, so its counters follow the new size.
 */
package com.quamero.fontstore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the fonts in FontListActivity.downloadQueue. Remove drops one; Download asks the host,
 * which calls startDownload() once any interstitial is done.
 */
public final class DownloadableBottomSheetFragment extends BottomSheetDialogFragment {

    interface DownloadableListener {
        void onQueueDownloadRequested();

        void onDownloadStarted();

        void onListChanged();
    }

    private DownloadableListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof DownloadableListener) {
            listener = (DownloadableListener) context;
        } else {
            // Failing at attach time lets the click handlers below call listener directly while
            // the fragment is attached.
            throw new RuntimeException(context.toString() + " must implement DownloadableListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_downloadable, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_downloadable_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new QueueAdapter());
        view.findViewById(R.id.button_downloadable_download).setOnClickListener(v -> listener.onQueueDownloadRequested());
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host activity so the detached fragment does not keep it.
        listener = null;
    }

    /**
     * Hands the whole queue to FontManagementActivity's download list and empties it.
     */
    void startDownload() {
        Intent intent = new Intent(getActivity(), FontManagementActivity.class);
        intent.putExtra("font_management_type_tag", PageType.DOWNLOADER);
        // Copies the queue into a new list because the queue is cleared two steps later; passing
        // the live list and then clearing it would hand an empty list to the next screen.
        intent.putParcelableArrayListExtra("downloadable_list_tag", new ArrayList<>(FontListActivity.downloadQueue));
        startActivity(intent);
        // Clearing before onDownloadStarted lets the host read an empty queue when it resets its
        // counter, which the tests expect to show 0.
        FontListActivity.downloadQueue.clear();
        listener.onDownloadStarted();
        dismiss();
    }

    private void onRemoveClick(RecyclerView.Adapter adapter, int position) {
        // The shared list changes before the adapter is told, because getItemCount reads that same
        // list; with three queued, removing position 1 leaves two and the adapter expects the
        // count to drop by one.
        FontListActivity.downloadQueue.remove(position);
        adapter.notifyItemRemoved(position);
        listener.onListChanged();
        // An empty queue has nothing left to download.
        if (FontListActivity.downloadQueue.isEmpty()) {
            dismiss();
        }
    }

    private final class QueueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_dialog_downloadable_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView.findViewById(R.id.text_view_downloadable_item_font_name))
                    .setText(FontListActivity.downloadQueue.get(position).title);
            holder.itemView.findViewById(R.id.button_downloadable_item_remove)
                    .setOnClickListener(v -> onRemoveClick(this, holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return FontListActivity.downloadQueue.size();
        }
    }
}
