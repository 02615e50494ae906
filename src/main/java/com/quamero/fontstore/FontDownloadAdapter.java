/*
 * Binds each entry of FontManagementActivity.downloadableList to a row showing a counter, the
 * title, a status text, an action button and a remove button. The label and mode fields are shared
 * by every row; the owner sets them and then calls notifyItemChanged, so a row shows new values
 * only once it is rebound. Clicks go to a DownloadActionListener: a download click passes the row
 * position and the item's data, a cancel click passes -1 with nulls, and a remove click passes the
 * position while removeEnabled is true.
 */
package com.quamero.fontstore;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quamero.AppUtils;

final class FontDownloadAdapter extends RecyclerView.Adapter {
    private final DownloadActionListener actionListener;
    /* UI components states */
    String actionLabel;
    /**
     * A null or empty label is skipped on bind, so the row keeps whatever text its view already
     * had.
     */
    String statusLabel;
    /**
     * On the next bind, cancelMode decides whether the action button gets the cancel handler or
     * the download handler.
     */
    boolean cancelMode = false;
    boolean removeEnabled = true;

    FontDownloadAdapter(DownloadActionListener listener) {
        actionListener = listener;
    }

    /* Private Methods */
    private void onCancelClick(final View v) {
        // -1 is the cancel signal; the fragment's cancel branch reads none of the other arguments.
        actionListener.onItemDownload(-1, null, null, null);
    }

    private void onRemoveClick(final DownloadViewHolder viewHolder, final View v) {
        try {
            // Remove the item at this position from the download list, unless a download runs.
            if (removeEnabled) {
                // removeEnabled is checked here as well as being used to disable the button on
                // bind.
                actionListener.onItemRemove(viewHolder.getAdapterPosition());
            }
        } catch (final Exception e) {
            e.printStackTrace();
            String.format("Exception: %s", e.toString());
            AppUtils.noOp();
        }
    }

    private void onDownloadClick(final DownloadViewHolder viewHolder, final DownloadItem item,
                                 final View v) {
        // Non-negative position signals a download task.
        actionListener.onItemDownload(viewHolder.getAdapterPosition(), item.id, item.title, item.fileName);
    }

    @Override
    public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DownloadViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_font_downloader_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final DownloadViewHolder viewHolder = (DownloadViewHolder) holder;
        // The item is read at the holder's adapter position in the shared list, not at the
        // position argument.
        final DownloadItem item = FontManagementActivity.downloadableList.get(viewHolder.getAdapterPosition());
        /* Initialize and Set values for RecyclerView list items */
        // Overall RecyclerView list item index
        viewHolder.counterView.setText(String.valueOf(viewHolder.getAdapterPosition() + 1));
        // Title shown to the user
        viewHolder.fontNameView.setText(item.title);
        // Download status UI text
        if (statusLabel != null && !statusLabel.isEmpty()) {
            viewHolder.statusView.setText(statusLabel);
        }
        // Action UI text
        if (actionLabel != null && !actionLabel.isEmpty()) {
            viewHolder.actionButton.setText(actionLabel);
        }
        // Register the suitable listeners for action buttons
        if (cancelMode) {
            viewHolder.actionButton.setOnClickListener(this::onCancelClick);
        } else {
            // The item used by the click is the one captured when this row was bound.
            viewHolder.actionButton.setOnClickListener(v -> {
                onDownloadClick(viewHolder, item, v);
            });
        }
        // Remove button is disabled while a download is running
        viewHolder.removeButton.setEnabled(removeEnabled);
        viewHolder.removeButton.setOnClickListener(v -> {
            onRemoveClick(viewHolder, v);
        });
    }

    @Override
    public int getItemCount() {
        // The count always comes from the shared list, so each change to that list must be
        // followed by a matching notify call.
        return FontManagementActivity.downloadableList.size();
    }

    /* Listeners */
    interface DownloadActionListener {
        void onItemRemove(int position);

        void onItemDownload(int position, String downloadId, String downloadTitle,
                          String downloadFileName);
    }

    /* View Holder */
    static final class DownloadViewHolder extends RecyclerView.ViewHolder {
        private final TextView counterView;
        private final TextView fontNameView;
        private final TextView statusView;
        private final Button actionButton;
        private final Button removeButton;

        DownloadViewHolder(View view) {
            super(view);

            counterView = (TextView) view.findViewById(R.id.text_view_font_downloader_item_counter);
            fontNameView = (TextView) view.findViewById(R.id.text_view_font_downloader_item_font_name);
            statusView = (TextView) view.findViewById(R.id.text_view_font_downloader_item_download_status);

            actionButton = (Button) view.findViewById(R.id.button_font_downloader_item_start_pause);
            removeButton = (Button) view.findViewById(R.id.button_font_downloader_item_remove);
        }
    }
}
