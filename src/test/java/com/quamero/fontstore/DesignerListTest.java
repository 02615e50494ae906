/*
 * Tests DesignerListActivity as FontListActivity opens it for a result. The designer list loads in
 * pages with a Load more row. A designer's fonts open in a tagged fragment that sets the title to
 * the designer's name, and Back leaves that fragment before it finishes the screen. setUp taps the
 * designer button on a fresh FontListActivity and keeps the started intent, from which each test
 * builds designer screens; results are handed back to the main screen through receiveResult. The
 * helpers wait on RecyclerView children because the lists fill from background loads, and one test
 * makes the first load fail through the HTTP proxy port to reach the error text and
 * pull-to-refresh.
 */
package com.quamero.fontstore;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: DesignerListActivity, its paged designers, a designer's fonts and the result. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp") // tall enough to lay out all twelve designer rows
public class DesignerListTest {

    /**
     * The screen that started the designer list; tests deliver results back to it by hand.
     */
    private FontListActivity main;
    /**
     * Holds the intent and request code of the designer list start, so a test can open several
     * designer screens from it.
     */
    private ShadowActivity.IntentForResult started;

    @Before
    public void setUp() throws Exception {
        TestSupport.startApp();
        main = Robolectric.buildActivity(FontListActivity.class).setup().get();
        main.findViewById(R.id.button_font_list_action_designer_list).performClick();
        // Runs pending main-looper work so the click's effects, including the start, have settled
        // before they are read.
        idle();
        started = shadowOf(main).getNextStartedActivityForResult();
    }

    private DesignerListActivity openDesigners() {
        // Builds a new activity on each call from the same intent, so a test can open the screen
        // more than once.
        return Robolectric.buildActivity(DesignerListActivity.class, started.intent).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView designers(Activity activity, int rows) {
        RecyclerView list = activity.findViewById(R.id.recycler_view_designer_list);
        // rows counts every child, including the Load more or End of list row; ten designers plus
        // Load more give 11. The wait also needs the last child visible, so a footer that is
        // present but still hidden does not end it.
        TestSupport.waitFor(() -> list.getChildCount() == rows && list.getChildAt(rows - 1).getVisibility() == View.VISIBLE);
        return list;
    }

    /** The fonts page of a designer row: taps its Fonts button and waits for the list. */
    private static View fontsOf(DesignerListActivity activity, RecyclerView designers, int row) {
        designers.getChildAt(row).findViewById(R.id.button_designer_list_item_font_list).performClick();
        idle();
        Fragment fonts = activity.getSupportFragmentManager().findFragmentByTag("designer_font_list_fragment_tag");
        TextView status = fonts.getView().findViewById(R.id.text_view_font_list_status);
        RecyclerView list = fonts.getView().findViewById(R.id.recycler_view_font_list);
        // The load is done once either a status message appears, as for a failed load or no fonts,
        // or the list has more than one child.
        TestSupport.waitFor(() -> status.length() > 0 || list.getChildCount() > 1);
        return fonts.getView();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.text_view_designer_list_title)).getText().toString();
    }

    private static void back(DesignerListActivity activity) {
        ((ViewGroup) activity.findViewById(R.id.ripple_view_designer_list_action_back)).getChildAt(0).performClick();
        idle();
    }

    /** The user pulls the list down: the layout then calls its refresh listener (once its spinner
     *  animation is drawn, which Robolectric does not do, so the listener is called here). */
    private static void pullDown(SwipeRefreshLayout refresher) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresher, "mListener")).onRefresh();
    }

    @Test
    public void pagedDesignersTheirFontsBackAndWebsite() {
        assertEquals(32, started.requestCode);
        DesignerListActivity activity = openDesigners();
        RecyclerView list = designers(activity, 11);
        // Each designer row yields five texts: its number, name, website, Fonts and Website.
        // Designer 10 therefore fills indices 45 to 49, and the Load more row's text is at index
        // 50.
        List<String> shown = TestSupport.texts(list);
        assertEquals(Arrays.asList("1", "Designer 1 Studio", "https://designer1.example.org/", "Fonts", "Website"), shown.subList(0, 5));
        assertEquals(Arrays.asList("10", "Designer 10 Studio", "https://designer10.example.org/", "Fonts", "Website", "Load more"),
                shown.subList(45, 51));

        list.getChildAt(10).findViewById(R.id.button_font_list_item_load_more).performClick();
        // After Load more the list holds 13 children: twelve designers and the End of list row.
        // Designer 11's number is at index 50 and its name at 51, designer 12's name is at 56, and
        // End of list is at 60.
        shown = TestSupport.texts(designers(activity, 13));
        assertEquals(Arrays.asList("Designer 11 Studio", "Designer 12 Studio", "End of list"),
                Arrays.asList(shown.get(51), shown.get(56), shown.get(60)));

        // Row 6 is the seventh designer. Its font list shows two fonts, each with an id, a name
        // and a designer credit, followed by the End of list footer.
        View fonts = fontsOf(activity, list, 6);
        assertEquals(Arrays.asList("107", "Rice Field Sans", "Design by Designer 7 Studio",
                "118", "Kite Rounded", "Design by Designer 7 Studio", "End of list"), TestSupport.texts(fonts));
        assertEquals("Designer 7 Studio", title(activity));

        // Back with the fonts fragment open removes that fragment and restores the Designers title
        // without finishing the activity.
        back(activity);
        assertEquals("Designers", title(activity));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("designer_font_list_fragment_tag"));

        // The designer list held from before is still in use, so row 6's Website button starts a
        // view intent for that designer's site.
        list.getChildAt(6).findViewById(R.id.button_designer_list_item_visit_website).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://designer7.example.org/"), browser.getData());
    }

    @Test
    public void aFontQueuedHereCountsOnTheMainScreen() {
        // Opening the screen and leaving at once, with nothing queued, finishes it with
        // RESULT_CANCELED.
        DesignerListActivity empty = openDesigners();
        back(empty);
        assertTrue(empty.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());

        DesignerListActivity activity = openDesigners();
        View fonts = fontsOf(activity, designers(activity, 11), 6);
        RecyclerView fontList = fonts.findViewById(R.id.recycler_view_font_list);
        // One page: Rice Field Sans, Kite Rounded, then the ad the code puts at position 2.
        assertTrue(((ViewGroup) fontList.getChildAt(2)).getChildAt(0) instanceof AdView);
        // Row 0 is Rice Field Sans. Its download button queues it, raises this screen's counter to
        // 1 and shows a confirmation text.
        fontList.getChildAt(0).findViewById(R.id.button_font_list_item_download).performClick();
        idle();
        assertEquals("1", ((TextView) activity.findViewById(R.id.text_view_designer_list_action_counter)).getText().toString());
        assertTrue(TestSupport.texts(activity).contains("Rice Field Sans added to the download queue."));

        // The first back only closes the fonts fragment. The second finishes the activity, this
        // time with RESULT_OK, unlike the visit above where nothing was queued.
        back(activity);
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The two activities are built separately, so the result is passed to the main screen by
        // hand; its counter then reads 1.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertEquals("1", ((TextView) main.findViewById(R.id.text_view_font_list_action_counter)).getText().toString());
        // downloadQueue is a static field on FontListActivity, so the font queued on the designer
        // screen can be read there directly.
        assertEquals("Rice Field Sans", FontListActivity.downloadQueue.get(0).title);

        // Downloading the queue from the designers' basket empties it, and the main screen follows.
        DesignerListActivity again = openDesigners();
        // The floating button opens the bottom sheet, which is found below by its tag.
        again.findViewById(R.id.fab_designer_list).performClick();
        idle();
        ((DownloadableBottomSheetFragment) again.getSupportFragmentManager().findFragmentByTag("downloadable_dialog_tag"))
                .getView().findViewById(R.id.button_downloadable_download).performClick();
        idle();
        back(again);
        // Passes along whatever result code and intent the screen set, without assuming RESULT_OK.
        shadowOf(main).receiveResult(started.intent, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        assertEquals("0", ((TextView) main.findViewById(R.id.text_view_font_list_action_counter)).getText().toString());
    }

    @Test
    public void errorTextPullToRefreshAndADesignerWithoutFonts() throws Exception {
        // Saves the proxy port so the finally block can restore it once the failed load has been
        // seen.
        String port = System.getProperty("http.proxyPort");
        DesignerListActivity activity;
        // Binding to port 0 takes a free port, and closing the socket straight away leaves nothing
        // listening there, so HTTP requests sent through the proxy on that port are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            activity = openDesigners();
            TextView status = activity.findViewById(R.id.text_view_designer_list_status);
            // The status text stays empty until the first load has failed.
            TestSupport.waitFor(() -> status.length() > 0);
            assertEquals("Could not load the list. Pull down to try again.", status.getText().toString());
        } finally {
            // Restored before the pull-down, so the refresh can reach the server and load the
            // first page.
            System.setProperty("http.proxyPort", port);
        }

        // Calls the refresh listener directly, as pullDown does, to retry the failed load.
        pullDown(activity.findViewById(R.id.container_designer_list_refresher));
        RecyclerView list = designers(activity, 11);
        // Once the list loads, the error text is hidden with GONE rather than only cleared.
        assertEquals(View.GONE, activity.findViewById(R.id.text_view_designer_list_status).getVisibility());
        assertEquals("Load more", TestSupport.texts(list.getChildAt(10)).get(0));

        list.getChildAt(10).findViewById(R.id.button_font_list_item_load_more).performClick();
        // After Load more, row 11 is designer 12, who has no fonts, so the fragment shows only the
        // empty status.
        View fonts = fontsOf(activity, designers(activity, 13), 11);
        assertEquals(Arrays.asList("No fonts found."), TestSupport.texts(fonts));
        assertEquals("Designer 12 Studio", title(activity));

        // Exactly ten designers (offset=%s2 asks 2, then 102): Load more gets an empty page and ends the list.
        DesignerListActivity ten = openDesigners();
        // commitNow replaces the screen's list fragment synchronously with one built for a
        // different list address, before the list is waited on.
        ten.getSupportFragmentManager().beginTransaction().replace(R.id.content_designer_list,
                DesignerListFragment.newInstance("http://www.fontcatalog.example/designer/json?offset=%s2")).commitNow();
        RecyclerView tenList = designers(ten, 11);
        tenList.getChildAt(10).findViewById(R.id.button_font_list_item_load_more).performClick();
        SwipeRefreshLayout refresher = ten.findViewById(R.id.container_designer_list_refresher);
        // The refresher spins while the Load more request is in flight. When it stops, the empty
        // page has been handled and the footer reads End of list.
        TestSupport.waitFor(() -> !refresher.isRefreshing());
        assertEquals("End of list", TestSupport.texts(tenList.getChildAt(10)).get(0));
    }
}
