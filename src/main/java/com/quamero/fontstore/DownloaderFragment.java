/*
 * Shows the queue of fonts waiting to be downloaded, lets the user download one row or the whole
 * list, and hands each transfer to the system DownloadManager. A tap in FontDownloadAdapter
 * reaches downloadActionListener, which calls startDownload. startDownload enqueues the request,
 * stores its id in downloadReference and starts a DownloadObserverTask that polls the
 * DownloadManager and pushes byte counts into the adapter. Completion arrives through
 * downloadCompleteReceiver, which is registered in onResume and unregistered in onPause; it
 * removes the finished item from the static FontManagementActivity.downloadableList and, in batch
 * mode, starts the next item at index 0. downloadPosition, batchMode and downloadReference hold
 * the job state: onSaveInstanceState saves them, onCreate restores them, and resetDownloadState
 * sets them back to -1, false and -1.
 */
package com.quamero.fontstore;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.quamero.AppUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * The list on screen is always the static FontManagementActivity.downloadableList, which this
 * fragment and its adapter both read and change in place, and the host activity must implement
 * DownloaderListener.
 */
public final class DownloaderFragment extends Fragment {
    /* Intent filter */
    private final IntentFilter downloadCompleteFilter =
            new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
    /* References */
    private FragmentManager fragmentManager;
    /* Download Manager */
    private DownloadManager downloadManager;
    /**
     * Observer of the current job; cancelDownload and onDetach check it to decide whether there is
     * polling to stop.
     */
    private DownloadObserverTask downloadTask;
    /**
     * Host activity, set in onAttach and cleared in onDetach; it is told when a job ends and,
     * after a failed download, asked to reload the font list.
     */
    private DownloaderListener listener;
    /* RecyclerView */
    private FontDownloadAdapter adapter;
    /**
     * Created in onActivityCreated, so it is null until the views are wired.
     */
    private LinearLayoutManager layoutManager;
    /* Download batch mode state */
    private int downloadPosition = -1;
    /**
     * True while the fab's download-all job runs; in that mode the active item is always index 0,
     * because each finished item is removed from the front and the next one is taken from index 0.
     */
    private boolean batchMode = false;
    /**
     * DownloadManager id of the active job, or -1 when there is none; each completion broadcast is
     * compared with it.
     */
    private long downloadReference = -1;
    /* Views */
    private RecyclerView recyclerView;
    private AppBarLayout appBarLayout;
    private FloatingActionButton fab;
    private MaterialRippleLayout backButtonRipple;
    private TextView titleView;
    private TextView statusView;
    private TextView fabLabel;
    /* Broadcast receivers */
    private final BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The finished job's id is read from the intent, defaulting to 0 when the extra is
            // absent; only a match with downloadReference is handled, anything else falls to the
            // ignore branch.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            String.format(Locale.US, "Broadcast Received: download complete at reference: %d.",
                    downloadId);
            AppUtils.noOp();

            // Only handle the download this fragment started.
            if (downloadReference == downloadId) {
                // downloadedFile stays null when downloadPosition no longer indexes the list, for
                // example -1 after a reset, which sends this broadcast to the not-downloaded
                // branch below.
                File downloadedFile = null;
                String fontFileName = "Null";
                // Make sure downloaded file exists and is a file (not a directory).
                try {
                    String.format(Locale.US, "downloadPosition: %d, downloadableListSize: %d",
                            downloadPosition, FontManagementActivity.downloadableList.size());
                    AppUtils.noOp();
                    // Looking up a stale position throws IndexOutOfBoundsException, which is
                    // caught just below.
                    fontFileName = FontManagementActivity.downloadableList.get(downloadPosition).fileName;
                    // The expected path is the fonts directory string followed directly by the
                    // file name, so that string has to end with a separator.
                    downloadedFile = new File(String.format("%s%s",
                            AppUtils.getFontsDirectory(), fontFileName));
                } catch (final IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    String.format("Exception: %s", e.toString());
                    AppUtils.noOp();
                }

                // Success is decided only by a regular file existing at the expected path; a
                // missing file, a directory or the null left by a failed lookup all count as not
                // downloaded.
                if (downloadedFile != null && downloadedFile.exists() && downloadedFile.isFile()) {
                    String.format("%s really downloaded.", fontFileName);
                    AppUtils.noOp();

                    // Inform RecyclerView item changed.
                    adapter.actionLabel = getString(R.string.action_download);
                    // The shared labels are set before notifyItemChanged so the finished row is
                    // rebound with the idle download action and the added status.
                    adapter.statusLabel = getString(R.string.text_added);
                    adapter.cancelMode = false;
                    adapter.removeEnabled = true;
                    // This change notice goes out before the removal, while downloadPosition still
                    // points at the finished row.
                    adapter.notifyItemChanged(downloadPosition);
                    // Remove downloaded item from downloadable list.
                    FontManagementActivity.downloadableList.remove(downloadPosition);
                    // Inform RecyclerView data set removed.
                    adapter.notifyItemRemoved(downloadPosition);
                    // Rows after the removed one move up, so the range change rebinds them and
                    // their 1-based counters are renumbered.
                    adapter.notifyItemRangeChanged(downloadPosition, adapter.getItemCount());
                    // Download batch mode specific behaviour.
                    if (batchMode) {
                        AppUtils.noOp();
                        String.format(Locale.US, "downloadableList size: %d",
                                FontManagementActivity.downloadableList.size());
                        AppUtils.noOp();
                        // Example: a batch of three fonts. When the first completes, the list
                        // drops to two, the new item 0 is enqueued, and the title shows 2 queued
                        // with 1 downloading. When the third completes, the list is empty and the
                        // branch below ends the batch.
                        if (FontManagementActivity.downloadableList.size() > 0) {
                            // Trigger next download.
                            AppUtils.noOp();
                            downloadPosition = 0;
                            final DownloadItem nextItem = FontManagementActivity.downloadableList.get(0);
                            // startDownload also starts a fresh observer task that polls the new
                            // id.
                            downloadReference = startDownload(nextItem.id, nextItem.title, nextItem.fileName);
                            // A negative id means startDownload refused the request (no
                            // DownloadManager or an unusable file name), so the else branch stops
                            // the batch.
                            if (downloadReference >= 0) {
                                // Inform RecyclerView item changed.
                                adapter.actionLabel = getString(R.string.action_cancel);
                                adapter.statusLabel = getString(R.string.text_queued);
                                adapter.cancelMode = true;
                                adapter.removeEnabled = false;
                                adapter.notifyItemChanged(downloadPosition);
                                // Update title.
                                updateTitle(FontManagementActivity.downloadableList.size(), 1);
                            } else {
                                // If something happened dismiss download job.
                                showIdleState();
                                // showIdleState runs before the reset because it reads batchMode
                                // to choose which row to refresh.
                                resetDownloadState();
                            }
                        } else if (FontManagementActivity.downloadableList.size() == 0) {
                            AppUtils.noOp();

                            updateTitle(0, 0);
                            showEmptyState();

                            // Dismiss the batch progress dialog if it is shown.
                            final ProgressDialogFragment dialog =
                                    (ProgressDialogFragment) fragmentManager.findFragmentByTag("download_progress_dialog_tag");
                            // The tag is the one onDownloadAllClick used to show the dialog; the
                            // isAdded check skips a dialog that is no longer attached.
                            if (dialog != null && dialog.isAdded()) {
                                dialog.dismiss();
                            }
                            // Inform activity download job did complete.
                            listener.onBatchModeChanged(batchMode);

                            // The listener was notified before this reset, so it received true for
                            // the batch that just ended.
                            resetDownloadState();
                        }
                    } else {
                        AppUtils.noOp();
                        String.format(Locale.US, "downloadableList size: %d",
                                FontManagementActivity.downloadableList.size());
                        AppUtils.noOp();
                        // In single-item mode the fab comes back while items remain, so another
                        // download or a batch can be started, and the listener is told with
                        // batchMode false.
                        if (FontManagementActivity.downloadableList.size() > 0) {
                            fab.setVisibility(View.VISIBLE);
                            fabLabel.setVisibility(View.VISIBLE);
                            // Update title.
                            updateTitle(FontManagementActivity.downloadableList.size(), 0);
                            layoutManager.scrollToPositionWithOffset(downloadPosition, FontManagementActivity.downloadableList.size());
                            // Inform activity download job did complete.
                            listener.onBatchModeChanged(batchMode);
                        } else if (FontManagementActivity.downloadableList.size() == 0) {
                            fab.setVisibility(View.GONE);
                            fabLabel.setVisibility(View.GONE);
                            // Update title.
                            updateTitle(0, 0);
                            showEmptyState();
                            // Inform activity download job did complete.
                            listener.onBatchModeChanged(batchMode);
                            resetDownloadState();
                        }
                    }
                } else {
                    // Item was not downloaded, possibly canceled.
                    String.format("%s not downloaded, maybe canceled?", fontFileName);
                    AppUtils.noOp();
                    // On this path nothing is removed from the list and only the status text is
                    // reset; in batch mode the active row is always 0, otherwise it is
                    // downloadPosition.
                    if (batchMode) {
                        // Just reflect changes in RecyclerView.
                        adapter.statusLabel = getString(R.string.text_added);
                        adapter.notifyItemChanged(0);
                    } else {
                        // Just reflect changes in RecyclerView.
                        adapter.statusLabel = getString(R.string.text_added);
                        adapter.notifyItemChanged(downloadPosition);
                    }
                }
            } else {
                // Unrelated download, ignore it.
                AppUtils.noOp();
            }
        }
    };
    /**
     * Receives row actions from the adapter: removals, and download taps, where a negative
     * position is the adapter's signal to cancel the running job.
     */
    private final FontDownloadAdapter.DownloadActionListener downloadActionListener = new FontDownloadAdapter.DownloadActionListener() {
        @Override
        public void onItemRemove(int position) {
            // Remove the item from the downloadable list.
            FontManagementActivity.downloadableList.remove(position);
            // The item is removed from the shared list before the notify calls, so getItemCount,
            // which reads that list, already matches the removal.
            adapter.notifyItemRemoved(position);
            adapter.notifyItemRangeChanged(position, adapter.getItemCount());

            // With the last item gone the fab is hidden as well, and the empty message replaces
            // the list.
            if (FontManagementActivity.downloadableList.size() == 0) {
                updateTitle(0, 0);
                fab.setVisibility(View.GONE);
                fabLabel.setVisibility(View.GONE);
                showEmptyState();
            } else {
                updateTitle(FontManagementActivity.downloadableList.size(), 0);
            }
        }

        @Override
        public void onItemDownload(int position, String id, String title, String fileName) {
            if (position >= 0) { // A non-negative position signals a download task.
                downloadPosition = position;
                // A single-row download always leaves batch mode, even when batch mode was
                // restored from saved state.
                batchMode = false;
                downloadReference = startDownload(id, title, fileName);
                if (downloadReference >= 0) {
                    // Inform RecyclerView item changed.
                    adapter.actionLabel = getString(R.string.action_cancel);
                    adapter.statusLabel = getString(R.string.text_queued);
                    adapter.cancelMode = true;
                    adapter.removeEnabled = false;
                    adapter.notifyItemChanged(downloadPosition);
                    // The fab is hidden so a batch cannot be started while this download runs.
                    fab.setVisibility(View.GONE);
                    fabLabel.setVisibility(View.GONE);
                    // Update title.
                    updateTitle(FontManagementActivity.downloadableList.size(), 1);
                } else {
                    // If something happened dismiss download job.
                    showIdleState();
                    resetDownloadState();
                }
            } else {
                // A negative position signals cancelling the on-going download.
                cancelDownload();
            }
        }
    };

    /* Private Methods */
    private void showIdleState() {
        // Puts the active row back to its idle labels and shows the fab again; it leaves the job
        // fields alone, and callers reset them separately where needed.
        fab.setVisibility(View.VISIBLE);
        fabLabel.setVisibility(View.VISIBLE);
        // Inform RecyclerView item changed.
        adapter.actionLabel = getString(R.string.action_download);
        adapter.statusLabel = getString(R.string.text_added);
        adapter.cancelMode = false;
        adapter.removeEnabled = true;
        if (batchMode) {
            adapter.notifyItemChanged(0);
        } else {
            adapter.notifyItemChanged(downloadPosition);
        }
        // Update title.
        updateTitle(FontManagementActivity.downloadableList.size(), 0);
    }

    /**
     * -1, false and -1 are the no-job values that the rest of the fragment tests for.
     */
    private void resetDownloadState() {
        // Reset batch download state.
        downloadPosition = -1;
        batchMode = false;
        downloadReference = -1;
    }

    /**
     * Accepts only a bare file name: null, empty, "." and ".." are rejected, and so is any name
     * with a directory part, because File.getName keeps only the last segment. Example:
     * "serif.ttf" passes, while "x/serif.ttf" yields getName "serif.ttf", which differs from the
     * input, so it fails.
     */
    private static boolean isPlainFileName(String fileName) {
        return fileName != null && !fileName.isEmpty()
                && !".".equals(fileName) && !"..".equals(fileName)
                && fileName.equals(new File(fileName).getName());
    }

    /**
     * Returns the DownloadManager id, or -1 when there is no DownloadManager or the name is not a
     * bare file name; callers treat any negative result as failure.
     */
    private long startDownload(String id, String title, String fileName) {
        // Set download options and download the file using Android DownloadManager.
        if (downloadManager != null && isPlainFileName(fileName)) {
            // The request URL is built from the item id and file name, and the same text is used
            // as the request's description.
            final String sourceUrl = String.format("http://www.downloads.example/font/json?id=%s&download=%s",
                    id, fileName);

            final DownloadManager.Request destinationRequest = new DownloadManager.Request(Uri.parse(sourceUrl));
            destinationRequest.setTitle(title);
            destinationRequest.setDescription(sourceUrl);
            // The file is saved in the public Downloads directory under fonts/kfs, using the
            // item's file name, which isPlainFileName has kept free of path segments.
            destinationRequest.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    String.format("%s%s",
                            "/fonts/kfs/", fileName));

            String.format("download to: %s",
                    Environment.DIRECTORY_DOWNLOADS + "/fonts/kfs/" + fileName);
            AppUtils.noOp();

            // Enqueue the download task into DownloadManager.
            final long receivedDownloadReference = downloadManager.enqueue(destinationRequest);
            // The observer reads downloadReference from its first query on.
            downloadReference = receivedDownloadReference;
            // Start observing the download status and progress.
            downloadTask = new DownloadObserverTask(this);
            // The new task holds this fragment only through a weak reference and polls until the
            // job reaches a final status or the task is cancelled; AsyncTask.execute has to be
            // called on the main thread.
            downloadTask.execute();

            return receivedDownloadReference;
        }

        return -1;
    }

    /**
     * The title resource is a format string that takes the queued count first and the downloading
     * count second, for example (3, 1) while one of three items is downloading.
     */
    private void updateTitle(int downloadableListSize, int downloadingCount) {
        String fragmentTitle = String.format(Locale.US,
                getString(R.string.fragment_title_download_queue),
                downloadableListSize, downloadingCount);
        titleView.setText(fragmentTitle);
    }

    /**
     * Starts batch mode at index 0 and assumes the list has at least one item, because get(0) on
     * an empty list throws.
     */
    private void onDownloadAllClick(View view) {
        // Batch mode starts with the first item.
        downloadPosition = 0;
        batchMode = true;
        final DownloadItem item = FontManagementActivity.downloadableList.get(downloadPosition);
        downloadReference = startDownload(item.id, item.title, item.fileName);
        if (downloadReference >= 0) {
            // The app bar is expanded and the list scrolled to the top so the row being
            // downloaded, index 0, is visible.
            appBarLayout.setExpanded(true, true);
            // Scroll to the first item.
            layoutManager.scrollToPosition(0);
            // Inform RecyclerView item changed.
            adapter.actionLabel = getString(R.string.action_cancel);
            adapter.statusLabel = getString(R.string.text_queued);
            adapter.cancelMode = true;
            adapter.removeEnabled = false;
            adapter.notifyItemChanged(downloadPosition);
            fab.setVisibility(View.GONE);
            fabLabel.setVisibility(View.GONE);
            // Update title.
            updateTitle(FontManagementActivity.downloadableList.size(), 1);
            // Show download batch mode progress dialog.
            final ProgressDialogFragment mProgressDialog =
                    ProgressDialogFragment.newInstance(getString(R.string.alert_message_download_progress),
                            getString(R.string.alert_action_force_cancel_downloader));
            // This tag must match the lookup in downloadCompleteReceiver, which dismisses the
            // dialog once the batch has emptied the list.
            mProgressDialog.show(fragmentManager, "download_progress_dialog_tag");
        } else {
            // If something happened dismiss download job.
            showIdleState();
            resetDownloadState();
        }
    }

    /**
     * Expands the app bar, hides the list and shows the empty-queue message in its place.
     */
    private void showEmptyState() {
        appBarLayout.setExpanded(true);
        recyclerView.setVisibility(View.GONE);
        // Show no file text.
        statusView.setVisibility(View.VISIBLE);
        statusView.setText(R.string.text_no_active_paused_download);
    }

    /**
     * Forwards to the host activity's back handling; onActivityCreated installs this click
     * listener only when getActivity() was non-null.
     */
    private void onBackButtonClick(View view) {
        getActivity().onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_font_downloader, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws RuntimeException when the host does not implement DownloaderListener, so listener
        // is non-null for as long as the fragment is attached.
        if (context instanceof DownloaderListener) {
            listener = (DownloaderListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() != null) {
            // Without an activity both fields stay null; startDownload and cancelDownload check
            // downloadManager for that case.
            fragmentManager = getFragmentManager();
            downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        }

        // The adapter is made once per fragment instance, before any view exists, and is attached
        // to the RecyclerView later in onActivityCreated.
        adapter = new FontDownloadAdapter(downloadActionListener);
        if (savedInstanceState != null) {
            // Reads back the three job fields that onSaveInstanceState wrote under the same keys.
            downloadReference = savedInstanceState.getLong("download_reference_state_key");
            downloadPosition = savedInstanceState.getInt("download_position_state_key");
            batchMode = savedInstanceState.getBoolean("download_batch_mode_state_key");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only looks up views here; listeners, the layout manager and the adapter are wired in
        // onActivityCreated, after these fields are set.
        backButtonRipple = (MaterialRippleLayout) view.findViewById(R.id.ripple_view_font_downloader_list_action_back);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_font_downloader_list);
        fab = (FloatingActionButton) view.findViewById(R.id.fab_font_downloader_list);
        titleView = (TextView) view.findViewById(R.id.text_view_font_downloader_list_title);
        statusView = (TextView) view.findViewById(R.id.text_view_font_downloader_list_status);
        fabLabel = (TextView) view.findViewById(R.id.text_view_font_downloader_list_fab_label);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar_font_downloader_list);
    }

    /**
     * Acts only while an observer task exists and is not already cancelled, so a second cancel
     * does nothing. Cancelling the task stops polling, removing the id from DownloadManager stops
     * the transfer, and showIdleState resets the row while an activity is present. The method is
     * package-visible, so other classes in the package can call it.
     */
    final void cancelDownload() {
        if (downloadTask != null && !downloadTask.isCancelled()) {
            // Stop observing download progress.
            downloadTask.cancel(true);
            // Cancel download job in the DownloadManager.
            if (downloadManager != null) {
                downloadManager.remove(downloadReference);
            }
            // Update UI elements.
            if (getActivity() != null) {
                showIdleState();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null) {
            backButtonRipple.setOnClickListener(this::onBackButtonClick);
        }

        fab.setOnClickListener(this::onDownloadAllClick);

        // The layout manager and adapter are attached here, after onViewCreated has found the
        // views.
        recyclerView.setHasFixedSize(true);
        // Init linear layout manager with current context activity
        layoutManager = new LinearLayoutManager(getActivity());
        // Set newly created layout manager to recycler view layout manager
        recyclerView.setLayoutManager(layoutManager);
        // Add spacing after the last recycler view item
        recyclerView.addItemDecoration(new SpacingItemDecoration(
                (int) getResources().getDimension(R.dimen.margin_small)));
        recyclerView.setAdapter(adapter);

        // Page screen item initialization
        if (FontManagementActivity.fontManagementType == PageType.DOWNLOADER) {
            // A null shared list shows the empty state, and so does any page type other than
            // DOWNLOADER.
            if (FontManagementActivity.downloadableList != null) {
                // Update title.
                updateTitle(FontManagementActivity.downloadableList.size(), 0);
                // Show page screen items.
                fab.setVisibility(View.VISIBLE);
                fabLabel.setVisibility(View.VISIBLE);
                statusView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // Inform RecyclerView data set changed.
                adapter.notifyDataSetChanged();
            } else {
                updateTitle(0, 0);
                fab.setVisibility(View.GONE);
                fabLabel.setVisibility(View.GONE);
                showEmptyState();
            }
        } else {
            updateTitle(0, 0);
            fab.setVisibility(View.GONE);
            fabLabel.setVisibility(View.GONE);
            showEmptyState();
        }
    }

    @Override
    public void onDetach() {
        // Cancelling ends the observer's polling loop, so it stops querying DownloadManager after
        // the fragment is gone.
        if (downloadTask != null && !downloadTask.isCancelled()) {
            downloadTask.cancel(true);
        }

        listener = null;
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // onCreate reads these three keys back.
        outState.putLong("download_reference_state_key", downloadReference);
        outState.putInt("download_position_state_key", downloadPosition);
        outState.putBoolean("download_batch_mode_state_key", batchMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (FontManagementActivity.fontManagementType == PageType.DOWNLOADER
                && getActivity() != null) {
            // Listen for download completion broadcasts.
            try {
                // Registration uses the same condition as unregistration in onPause; an
                // IllegalArgumentException here is caught and printed.
                getActivity().registerReceiver(downloadCompleteReceiver, downloadCompleteFilter);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        if (FontManagementActivity.fontManagementType == PageType.DOWNLOADER
                && getActivity() != null) {
            // Stop listening for download completion broadcasts.
            getActivity().unregisterReceiver(downloadCompleteReceiver);
        }
        super.onPause();
    }

    /* Listeners */
    interface DownloaderListener {
        /**
         * Called when a job ends, with the batch flag that job had.
         */
        void onBatchModeChanged(boolean batchMode);

        /**
         * Called after a failed download so the host can load the font list again.
         */
        void onFontListRequested();
    }

    /* Custom RecyclerView item decorator */
    final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the last item gets the extra bottom space; with 5 items, only adapter position
            // 4 is padded.
            if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = spacing;
            }
        }
    }

    /* AsyncTask to observe download progress */
    static final class DownloadObserverTask extends AsyncTask<Void, String, Boolean> {
        /* Weak reference to the fragment that started the download */
        private final WeakReference<DownloaderFragment> fragmentRef;
        /**
         * Reused on each pass of the polling loop; the cursor is closed after each pass and once
         * more in finally.
         */
        private DownloadManager.Query query;
        private Cursor cursor;

        DownloadObserverTask(DownloaderFragment fragment) {
            // Weak reference avoids leaking the fragment.
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Queries the DownloadManager row for downloadReference in a loop until the task is
         * cancelled or the status is FAILED (false) or SUCCESSFUL (true); PAUSED and PENDING just
         * go round again. Any exception, including one caused by a collected fragment, ends
         * polling with false.
         */
        private Boolean queryDownloadStatus() {
            try {
                while (!isCancelled()) {
                    query = new DownloadManager.Query();
                    // The id is read from the fragment on every pass, so the value startDownload
                    // stored before starting this task is the one queried.
                    query.setFilterById(fragmentRef.get().downloadReference);
                    cursor = fragmentRef.get().downloadManager.query(query);
                    cursor.moveToFirst();
                    int downloadStatus =
                            cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                    switch (downloadStatus) {
                        case DownloadManager.STATUS_PAUSED:
                            // Keep observing.
                            AppUtils.noOp();
                            break;
                        case DownloadManager.STATUS_PENDING:
                            // Keep observing.
                            AppUtils.noOp();
                            break;
                        case DownloadManager.STATUS_RUNNING: {
                            // Download still in progress, report progress.
                            AppUtils.noOp();
                            final int bytesSoFar =
                                    cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            final int bytesTotal =
                                    cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            final String downloadedSoFar = AppUtils.formatByteCount(bytesSoFar);
                            final String downloadTotal = AppUtils.formatByteCount(bytesTotal);

                            // Progress is published only when the total is known and not yet
                            // reached. Example: 400 KB of 1.2 MB publishes, while a total of 0 or
                            // less, or a count equal to the total, publishes nothing.
                            if (bytesTotal > 0) {
                                if (bytesTotal > bytesSoFar) {
                                    String.format("Downloading %s / %s", downloadedSoFar, downloadTotal);
                                    AppUtils.noOp();
                                    if (!isCancelled()) {
                                        publishProgress(downloadedSoFar, downloadTotal);
                                    } else {
                                        AppUtils.noOp();
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        case DownloadManager.STATUS_FAILED:
                            // Download failed, stop observing.
                            AppUtils.noOp();
                            return Boolean.FALSE;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            // Download completed, stop observing.
                            AppUtils.noOp();
                            return Boolean.TRUE;
                    }

                    // Closes this pass's cursor before the next query replaces it.
                    cursor.close();
                }
                // Observing was cancelled.
                AppUtils.noOp();
            } catch (final Exception e) {
                e.printStackTrace();
                String.format(Locale.US, "Exception: %s", e.toString());
                AppUtils.noOp();
                return Boolean.FALSE;
            } finally {
                if (cursor != null) cursor.close();
            }

            // Reached only when the loop ends because the task was cancelled.
            return Boolean.FALSE;
        }

        /**
         * Drops the query and cursor references once the task has finished or been cancelled.
         */
        private void clearQueryState() {
            query = null;
            cursor = null;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return queryDownloadStatus();
        }

        @Override
        protected void onCancelled() {
            AppUtils.noOp();
            clearQueryState();
        }

        @Override
        protected void onCancelled(Boolean result) {
            AppUtils.noOp();
            clearQueryState();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // queryDownloadStatus returns Boolean.TRUE or Boolean.FALSE on every path, so the
            // value is never null when unboxed here.
            if (result) {
                // Download completed.
                AppUtils.noOp();
            } else {
                // Download failed.
                AppUtils.noOp();

                // Show the error fragment and ask the activity for the font list.
                final DownloaderFragment fragment = this.fragmentRef.get();
                // On failure an error fragment is added into the downloader's content container,
                // and then the host is asked for the font list.
                final ErrorFragment errorFragment = ErrorFragment.newInstance("");
                fragment.fragmentManager.beginTransaction()
                        .add(R.id.content_font_downloader, errorFragment).commit();
                fragment.listener.onFontListRequested();
            }

            clearQueryState();
        }

        @Override
        protected void onPreExecute() {
            String.format(Locale.US,
                    "\nFontDownloadObserver task started.\ndownload batch mode: %b\ndownload position: %d\ndownload reference: %d",
                    fragmentRef.get().batchMode,
                    fragmentRef.get().downloadPosition,
                    fragmentRef.get().downloadReference);

            AppUtils.noOp();
        }

        @Override
        protected void onProgressUpdate(String... result) {
            try {
                final DownloaderFragment fragmentContext = fragmentRef.get();
                // result[0] is the formatted byte count so far and result[1] the formatted total,
                // in the order queryDownloadStatus publishes them; the shared status label is set
                // and only the active row is rebound.
                fragmentContext.adapter.statusLabel = String.format(
                        fragmentContext.getString(R.string.text_downloading_so_far_and_total),
                        result[0],
                        result[1]);
                fragmentContext.adapter.notifyItemChanged(fragmentContext.downloadPosition);
            } catch (final Exception e) {
                e.printStackTrace();
                String.format("Exception: %s", e.toString());
                AppUtils.noOp();
            }
        }
    }
}
