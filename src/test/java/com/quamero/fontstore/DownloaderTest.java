/*
 * Tests FontManagementActivity opened on its downloader page with a queue of two fonts, driving
 * Robolectric's DownloadManager shadow by hand. A test taps a row's start/pause button, which
 * makes the app enqueue a request. The test then sets that request's sizes and status and, for a
 * finished download, writes the file and broadcasts the completion, doing the phone download
 * service's part. The activity follows those requests and updates the rows, a queue summary line,
 * the progress sheet and, when all downloads are done, the manager page. The permission tests open
 * the screen without storage access and answer the request through onRequestPermissionsResult.
 */
package com.quamero.fontstore;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quamero.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloaderTest.PhoneDownloadManager.class)
public class DownloaderTest {

    /** Robolectric's download cursor answers getInt only for the status; a phone's answers every column. */
    @Implements(DownloadManager.class)
    public static class PhoneDownloadManager extends ShadowDownloadManager {
        /**
         * Wraps each query result so that getInt on any column other than status reads the value
         * as a long and narrows it to int. For example, a total size set to 759720 reads back as
         * 759720. Values above the int range would wrap in the cast; the sizes here are far below
         * it.
         */
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            return new CursorWrapper(super.query(query)) {
                @Override
                public int getInt(int column) {
                    return column == getColumnIndex(DownloadManager.COLUMN_STATUS)
                            ? super.getInt(column) : (int) getLong(column);
                }
            };
        }
    }

    /**
     * Passed both to grantPermissions and to onRequestPermissionsResult, so both paths name the
     * same permission.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The error text the screen shows for a failed download; tests check both that it appears and
     * that it does not.
     */
    private static final String ERROR = "Could not load the list. Pull down to try again.";
    /**
     * The downloader page's queue list, and the two buttons that each of its rows carries.
     */
    private static final int QUEUE = R.id.recycler_view_font_downloader_list;
    private static final int ACTION = R.id.button_font_downloader_item_start_pause;
    private static final int REMOVE = R.id.button_font_downloader_item_remove;

    @Before
    public void setUp() throws Exception {
        TestSupport.startApp();
    }

    /** The downloads tab as the basket's Download opens it, with two queued fonts. */
    private static FontManagementActivity open(boolean granted) {
        // Granting before the activity is built lets it show the queue at once. Without the grant
        // it shows the permission alert, which answerPermission relies on.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        ArrayList<DownloadItem> queue = new ArrayList<>(Arrays.asList(
                new DownloadItem("107", "Rice Field Sans", "RiceFieldSans-Regular.ttf", "TrueType"),
                new DownloadItem("101", "Angkor Sans", "AngkorSans-Regular.ttf", "TrueType")));
        // The page type extra picks the downloader page, and the parcelable list fills its queue.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FontManagementActivity.class)
                .putExtra("font_management_type_tag", PageType.DOWNLOADER)
                .putParcelableArrayListExtra("downloadable_list_tag", queue);
        return Robolectric.buildActivity(FontManagementActivity.class, intent).setup().get();
    }

    private static ShadowDownloadManager.ShadowRequest request(Activity activity, long id) {
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Tests use id 0 for the first request enqueued and id 1 for the second.
        return shadowOf(shadowOf(manager).getRequest(id));
    }

    /** The phone's DownloadManager: fetch the request's address, write its file, report success. */
    private static void finishDownload(Activity activity, long id) throws Exception {
        ShadowDownloadManager.ShadowRequest request = request(activity, id);
        // The destination comes from the request the app built, so the file lands where the app
        // expects it, such as the fonts directory checked later.
        File file = new File(request.getDestination().getPath());
        file.getParentFile().mkdirs();
        // Fetches the bytes from the request's own URI, replacing any file already at the
        // destination.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Total and downloaded sizes are both set to the file length before the status turns
        // successful.
        request.setTotalSize(file.length());
        request.setBytesSoFar(file.length());
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The broadcast carries the request id, which tells the activity which download ended.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    /** Like TestSupport.waitFor, one message at a time: the observer floods the looper with progress. */
    private static void untilShown(Activity activity, String text) {
        // Caps the wait at 20 seconds of wall-clock time; assertTrue fails the test once that has
        // passed.
        long end = System.currentTimeMillis() + 20000;
        while (!TestSupport.texts(activity).contains(text)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // runOneTask handles a single main-looper message, so the text is checked between
            // messages rather than only after the looper drains, which a steady stream of progress
            // posts could keep from happening.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** The row bound at a list position (views animating out do not count). */
    private static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // A holder exists only once that position has been bound, so this waits for the list to
        // reach it.
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> rows(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        List<String> out = new ArrayList<>();
        // Walks every adapter position but keeps texts only from bound holders. Positions without
        // a view are skipped, so rows that are not laid out are missing from the result.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                out.addAll(TestSupport.texts(holder.itemView));
            }
        }
        return out;
    }

    private static void click(Activity activity, int position, int buttonId) {
        row(activity, QUEUE, position).findViewById(buttonId).performClick();
    }

    private static DialogFragment sheet(FontManagementActivity activity) {
        // Null while the progress sheet is not showing, which the tests use to wait for it to open
        // or close.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("download_progress_dialog_tag");
    }

    @Test
    public void downloadOneThenAllFillsTheManagerTab() throws Exception {
        FontManagementActivity activity = open(true);
        // A fresh row shows its queue number, title, Added status, Download and Remove.
        assertEquals(Arrays.asList("1", "Rice Field Sans", "Added", "Download", "Remove"),
                TestSupport.texts(row(activity, QUEUE, 0)));

        click(activity, 0, ACTION);
        // After the tap the row reads Queued and its button Cancel, and the summary line counts
        // two fonts queued and one downloading.
        TestSupport.waitFor(() -> TestSupport.texts(row(activity, QUEUE, 0))
                .containsAll(Arrays.asList("Queued", "Cancel")));
        assertTrue(TestSupport.texts(activity).contains("Download queue: 2, downloading: 1"));
        // Another row's Remove does not act while a download runs.
        click(activity, 1, REMOVE);
        // The queue still has two entries, so that Remove had no effect.
        assertEquals(2, FontManagementActivity.downloadableList.size());
        ShadowDownloadManager.ShadowRequest request = request(activity, 0);
        // 300000 of 759720 bytes shows as 300.0 kB of 759.7 kB: thousands of bytes with one
        // decimal.
        request.setTotalSize(759720);
        request.setBytesSoFar(300000);
        request.setStatus(DownloadManager.STATUS_RUNNING);
        untilShown(activity, "Downloading 300.0 kB of 759.7 kB");

        // Completing request 0 drops Rice Field Sans from the queue and leaves its file in the
        // fonts directory.
        finishDownload(activity, 0);
        TestSupport.waitFor(() -> FontManagementActivity.downloadableList.size() == 1);
        assertTrue(new File(AppUtils.getFontsDirectory(), "RiceFieldSans-Regular.ttf").isFile());
        TestSupport.waitFor(() -> rows(activity, QUEUE).contains("Angkor Sans"));
        assertTrue(TestSupport.texts(activity).contains("Download queue: 1, downloading: 0"));
        assertFalse(TestSupport.texts(activity).contains(ERROR));

        // The floating button opens the progress sheet, and the remaining font's request is then
        // id 1.
        activity.findViewById(R.id.fab_font_downloader_list).performClick();
        TestSupport.waitFor(() -> sheet(activity) != null);
        assertTrue(sheet(activity).getDialog().isShowing());
        finishDownload(activity, 1);

        ViewPager pager = activity.findViewById(R.id.pager_font_management);
        // After the last download the screen moves to page 1, the manager tab, which lists both
        // files. The downloader page shows its empty text and the sheet is gone.
        TestSupport.waitFor(() -> pager.getCurrentItem() == 1
                && rows(activity, R.id.recycler_view_font_manager_list).size() > 0);
        List<String> files = rows(activity, R.id.recycler_view_font_manager_list);
        assertTrue(files.contains("RiceFieldSans-Regular.ttf"));
        assertTrue(files.contains("AngkorSans-Regular.ttf"));
        assertTrue(TestSupport.texts(activity).contains("No fonts waiting to download."));
        assertNull(sheet(activity));
        assertFalse(TestSupport.texts(activity).contains(ERROR));
    }

    @Test
    public void cancelStopsTheDownloadAndRemoveDropsTheRow() {
        FontManagementActivity activity = open(true);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Waits for the second row to be bound, so the queue has loaded before the sheet opens.
        row(activity, QUEUE, 1);
        activity.findViewById(R.id.fab_font_downloader_list).performClick();
        TestSupport.waitFor(() -> sheet(activity) != null);
        // The sheet's positive button closes it, and afterwards no request has reached the
        // manager.
        sheet(activity).getDialog().findViewById(R.id.button_dialog_progress_positive).performClick();
        TestSupport.waitFor(() -> sheet(activity) == null);
        assertEquals(0, shadowOf(manager).getRequestCount());

        click(activity, 1, ACTION);
        TestSupport.waitFor(() -> TestSupport.texts(row(activity, QUEUE, 1)).contains("Cancel"));
        // A second tap on the same button, now labelled Cancel, stops the download: the row
        // returns to its starting texts and the manager holds no request.
        click(activity, 1, ACTION);
        TestSupport.waitFor(() -> TestSupport.texts(row(activity, QUEUE, 1))
                .equals(Arrays.asList("2", "Angkor Sans", "Added", "Download", "Remove")));
        assertEquals(0, shadowOf(manager).getRequestCount());
        assertTrue(TestSupport.texts(activity).contains("Download queue: 2, downloading: 0"));

        // Removing row 0 renumbers the rest, so Angkor Sans goes from 2 to 1 and the summary drops
        // to one queued.
        click(activity, 0, REMOVE);
        TestSupport.waitFor(() -> rows(activity, QUEUE)
                .equals(Arrays.asList("1", "Angkor Sans", "Added", "Download", "Remove")));
        assertTrue(TestSupport.texts(activity).contains("Download queue: 1, downloading: 0"));
        // Removing the last row empties the queue, and the screen shows the empty-queue text.
        click(activity, 0, REMOVE);
        TestSupport.waitFor(() -> TestSupport.texts(activity).contains("No fonts waiting to download."));
    }

    @Test
    public void failedDownloadShowsTheErrorText() {
        FontManagementActivity activity = open(true);
        click(activity, 0, ACTION);
        // Marking the request failed is enough for the screen to show the error text with the ad
        // hidden.
        request(activity, 0).setStatus(DownloadManager.STATUS_FAILED);
        TestSupport.waitFor(() -> TestSupport.texts(activity).contains(ERROR));
        assertEquals(View.GONE, activity.findViewById(R.id.ad_view_font_management).getVisibility());
    }

    /** The permission alert's button asks for the permission; the phone's answer is denied or granted. */
    private static FontManagementActivity answerPermission(int result) {
        // Opened without the permission, so the alert is present under its tag.
        FontManagementActivity activity = open(false);
        DialogFragment alert = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("kui_alert_dialog_tag");
        alert.getDialog().findViewById(R.id.button_dialog_alert_kui_positive).performClick();
        // The activity requests the permission with code 42, and the callback below is called with
        // the same code.
        assertEquals(42, shadowOf(activity).getLastRequestedPermission().requestCode);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Also grants in the shadow application, so a permission check made after the callback
            // agrees with the answer passed to it.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        // Robolectric does not answer the request by itself, so the callback is called directly
        // with the chosen result.
        activity.onRequestPermissionsResult(42, STORAGE, new int[]{result});
        return activity;
    }

    @Test
    public void permissionDeniedShowsTheErrorTextAndGrantedTheQueue() {
        FontManagementActivity denied = answerPermission(PackageManager.PERMISSION_DENIED);
        TestSupport.waitFor(() -> TestSupport.texts(denied)
                .contains("Storage permission is required to download and manage fonts."));
        // On denial the bottom navigation and the ad are hidden, and the queue's fonts are not
        // shown.
        assertEquals(View.GONE, denied.findViewById(R.id.navigation_font_management).getVisibility());
        assertEquals(View.GONE, denied.findViewById(R.id.ad_view_font_management).getVisibility());
        assertFalse(TestSupport.texts(denied).contains("Rice Field Sans"));

        FontManagementActivity granted = answerPermission(PackageManager.PERMISSION_GRANTED);
        assertEquals(Arrays.asList("2", "Angkor Sans", "Added", "Download", "Remove"),
                TestSupport.texts(row(granted, QUEUE, 1)));
    }
}
