/*
 * Drives FontListActivity under Robolectric to check the download queue. It covers adding fonts
 * from the Popular page's rows, the counters and floating button that follow the queue size, and
 * the bottom sheet that lists and removes queued fonts. It also checks the hand-off to
 * FontManagementActivity, the refusal of an empty sheet and of an eleventh font, and that the
 * queue outlives an activity recreate. Each test starts the app through TestSupport, clicks views
 * directly and idles the main looper so posted work runs before it asserts.
 */
package com.quamero.fontstore;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: the basket of FontListActivity and its DownloadableBottomSheetFragment. */
@RunWith(RobolectricTestRunner.class)
public class BasketTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startApp();
    }

    /** Starts the main screen and opens the Popular page, as a user taps it. */
    private static ActivityController<FontListActivity> start() {
        ActivityController<FontListActivity> controller = Robolectric.buildActivity(FontListActivity.class).setup();
        // Selecting the navigation item and idling lets the pager switch to the Popular page
        // before callers look for its fragment.
        controller.get().findViewById(R.id.navigation_popular).performClick();
        idle();
        return controller;
    }

    /** The Download buttons of the font rows shown on the Popular page (ad rows have none). */
    private static List<View> downloadButtons(FontListActivity activity) {
        // Pager fragment adapters tag each page as android:switcher:<pager id>:<position>, so
        // position 1 is the Popular page that start() opened.
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_font_list + ":1");
        RecyclerView list = page.getView().findViewById(R.id.recycler_view_font_list);
        // Waits for at least four bound rows because the list fills after a load; rows without a
        // download button, such as ads, are filtered out below.
        TestSupport.waitFor(() -> list.getChildCount() >= 4);
        List<View> buttons = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View button = list.getChildAt(i).findViewById(R.id.button_font_list_item_download);
            if (button != null) {
                buttons.add(button);
            }
        }
        return buttons;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertCounters(FontListActivity activity, String count) {
        assertEquals(count, text(activity, R.id.text_view_font_list_action_counter));
        assertEquals(count, text(activity, R.id.text_view_font_list_action_counter_collapsed));
        // The floating button and its label hide only when the count is "0"; any other count, such
        // as "3", expects both visible.
        int shown = count.equals("0") ? View.GONE : View.VISIBLE;
        assertEquals(shown, activity.findViewById(R.id.fab_font_list).getVisibility());
        assertEquals(shown, activity.findViewById(R.id.text_view_font_list_fab_label).getVisibility());
    }

    private static DownloadableBottomSheetFragment sheet(FontListActivity activity) {
        return (DownloadableBottomSheetFragment) activity.getSupportFragmentManager().findFragmentByTag("downloadable_dialog_tag");
    }

    /** The Remove buttons of the sheet's rows. */
    private static List<View> removeButtons(FontListActivity activity) {
        RecyclerView list = sheet(activity).getView().findViewById(R.id.recycler_view_downloadable_list);
        List<View> buttons = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            buttons.add(list.getChildAt(i).findViewById(R.id.button_downloadable_item_remove));
        }
        return buttons;
    }

    @Test
    public void queueThreeRemoveOneAndDownloadTheRest() {
        FontListActivity activity = start().get();
        assertCounters(activity, "0");
        List<View> rows = downloadButtons(activity);
        // Taps the first three font rows once each, idling after every tap so each addition is
        // handled before the next.
        for (int i = 0; i < 3; i++) {
            rows.get(i).performClick();
            idle();
        }
        assertCounters(activity, "3");
        assertTrue(TestSupport.texts(activity).contains("Palm Leaf Script added to the download queue."));

        activity.findViewById(R.id.text_view_font_list_action_counter).performClick();
        idle();
        // The sheet lists each queued title with its Remove button in queue order, with the
        // sheet's Download button last.
        assertEquals(Arrays.asList("Angkor Sans", "Remove", "Lotus Grotesk", "Remove", "Palm Leaf Script", "Remove", "Download"),
                TestSupport.texts(sheet(activity).getView()));
        // Index 1 removes the middle font; the other two keep their order and the counters drop
        // from 3 to 2.
        removeButtons(activity).get(1).performClick();
        idle();
        assertCounters(activity, "2");
        assertEquals(Arrays.asList("Angkor Sans", "Remove", "Palm Leaf Script", "Remove", "Download"),
                TestSupport.texts(sheet(activity).getView()));

        sheet(activity).getView().findViewById(R.id.button_downloadable_download).performClick();
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FontManagementActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PageType.DOWNLOADER, next.getSerializableExtra("font_management_type_tag"));
        List<DownloadItem> sent = next.getParcelableArrayListExtra("downloadable_list_tag");
        // The Intent carries the two remaining fonts in queue order with their ids, titles and
        // file names, showing the queue was copied before it was cleared.
        assertEquals("101 Angkor Sans AngkorSans-Regular.ttf, 104 Palm Leaf Script PalmLeafScript-Regular.ttf",
                sent.get(0).id + " " + sent.get(0).title + " " + sent.get(0).fileName + ", "
                        + sent.get(1).id + " " + sent.get(1).title + " " + sent.get(1).fileName);
        assertCounters(activity, "0");
        assertNull(sheet(activity));

        // The management screen lists the two fonts on its downloads page.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FontManagementActivity manager = Robolectric.buildActivity(FontManagementActivity.class, next).setup().get();
        List<String> shown = TestSupport.texts(manager);
        assertTrue(shown.toString(), shown.contains("Angkor Sans") && shown.contains("Palm Leaf Script"));
    }

    @Test
    public void emptyBasketAsksForAFontAndTheEleventhIsRefused() {
        FontListActivity activity = start().get();
        activity.findViewById(R.id.text_view_font_list_action_counter).performClick();
        idle();
        // With nothing queued, tapping the counter opens no sheet and shows a prompt instead.
        assertNull(sheet(activity));
        assertTrue(TestSupport.texts(activity).contains("Add at least one font to the download queue."));

        View download = downloadButtons(activity).get(0);
        // Tapping the same row ten times fills the queue, so one font can be queued more than
        // once, up to ten entries.
        for (int i = 0; i < 10; i++) {
            download.performClick();
            idle();
        }
        assertCounters(activity, "10");
        // An eleventh tap leaves the count at ten and shows the full-queue message.
        download.performClick();
        idle();
        assertCounters(activity, "10");
        assertEquals(10, FontListActivity.downloadQueue.size());
        assertTrue(TestSupport.texts(activity).contains("The download queue is full (10 fonts at most)."));
    }

    @Test
    public void theQueueSurvivesARotationAndRemovingTheLastClosesTheSheet() {
        ActivityController<FontListActivity> controller = start();
        downloadButtons(controller.get()).get(0).performClick();
        idle();
        // recreate() rebuilds the activity as a rotation does; a count of 1 afterwards shows the
        // static queue outlived the old instance.
        controller.recreate();
        FontListActivity activity = controller.get();
        assertCounters(activity, "1");

        // Opens the sheet from the floating button this time instead of the counter.
        activity.findViewById(R.id.fab_font_list).performClick();
        idle();
        // Removing the only row empties the queue, which dismisses the sheet; no activity starts
        // because Download was not pressed.
        removeButtons(activity).get(0).performClick();
        idle();
        assertCounters(activity, "0");
        assertNull(sheet(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
