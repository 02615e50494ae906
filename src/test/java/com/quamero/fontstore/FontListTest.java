package com.quamero.fontstore;

import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3: fonts by category from the catalog stand-in. A tall screen lays out every row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class FontListTest {

    private static final List<String> POPULAR_PAGE_1 = Arrays.asList("Angkor Sans", "Lotus Grotesk", "ad",
            "Palm Leaf Script", "Monsoon Display", "Rice Field Sans", "Jasmine Round", "Temple Gate Serif",
            "Harbor Sans", "Orchid Hand", "Bamboo Condensed", "Load more");

    @Before
    public void setUp() throws Exception {
        TestSupport.startApp();
    }

    @Test
    public void popularPagePagesThroughTheCategory() throws Exception {
        FontListActivity activity = Robolectric.buildActivity(FontListActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager_font_list);
        activity.findViewById(R.id.navigation_popular).performClick();
        assertEquals(1, pager.getCurrentItem());
        View page = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager_font_list + ":1").getView();
        RecyclerView list = page.findViewById(R.id.recycler_view_font_list);

        TestSupport.waitFor(() -> rows(list).equals(POPULAR_PAGE_1));
        footer(list).performClick();
        List<String> all = new ArrayList<>(POPULAR_PAGE_1.subList(0, 11));
        all.addAll(Arrays.asList("Pepper Grotesk", "Cardamom Serif", "ad", "Heron Slab", "End of list"));
        TestSupport.waitFor(() -> rows(list).equals(all));
        assertFalse(footer(list).isEnabled());

        // Pull to refresh: a long drag down from the top of the list starts over.
        SwipeRefreshLayout refresher = page.findViewById(R.id.container_font_list_refresher);
        long t = SystemClock.uptimeMillis();
        int[] ys = {10, 30, 600, 600};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            refresher.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0));
        }
        assertTrue(refresher.isRefreshing());
        // Robolectric draws no frames, so the spinner's animation, whose end calls the refresh
        // listener, is ended here as the phone's next frame would.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        animationEnd.invoke(refresher.getChildAt(1)); // the spinner; child 0 is the list
        TestSupport.waitFor(() -> rows(list).equals(POPULAR_PAGE_1));

        // A tap on a row (its ripple hands clicks to its child) expands it alone, with its details
        // and its preview, which Picasso loads through the proxy.
        tap(row(list, 0).findViewById(R.id.container_font_list_item_font));
        assertEquals(Arrays.asList("TrueType", "1.00", "Unicode", "120 KB", "300", "More info", "Download"),
                TestSupport.texts(row(list, 0).findViewById(R.id.container_font_list_item_font_info)));
        tap(row(list, 1).findViewById(R.id.container_font_list_item_font));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.container_font_list_item_font_info).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.container_font_list_item_font_info).getVisibility());
        // The row is looked up on each try: the change animation may bind it to a new holder.
        TestSupport.waitFor(() -> ((ImageView) row(list, 1).findViewById(R.id.image_view_font_list_item_preview)).getDrawable() != null);

        // Back moves one page left, and leaves from page 0.
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Favorite holds 19 fonts. A double tap on Load more adds its second page once, and that page
     * of 9 ends the list although an ad row came before it.
     */
    @Test
    public void aDoubleTapAddsTheShortLastPageOnceAndEndsTheList() throws Exception {
        FontListActivity activity = Robolectric.buildActivity(FontListActivity.class).setup().get();
        activity.findViewById(R.id.navigation_favorite).performClick();
        RecyclerView list = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager_font_list + ":3").getView()
                .findViewById(R.id.recycler_view_font_list);
        TestSupport.waitFor(() -> rows(list).contains("Load more"));
        footer(list).performClick();
        footer(list).performClick();
        // Both loads run on AsyncTask's serial executor, so this runs after them.
        CountDownLatch loaded = new CountDownLatch(1);
        AsyncTask.execute(loaded::countDown);
        assertTrue(loaded.await(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(22, list.getAdapter().getItemCount()); // 19 fonts, 2 ad rows and the footer
        assertEquals("End of list", ((TextView) footer(list)).getText().toString());
    }

    /** A font or designer that leaves out a key gets an empty value, not the one before it. */
    @Test
    public void aKeyLeftOutIsEmptyNotTheOneBefore() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestURI().getPath().equals("/fonts")
                    ? "[{\"id\":\"1\",\"designer_name\":\"A\"},{\"id\":\"2\"}]"
                    : "[{\"id\":\"1\",\"website\":\"https://a.example/\"},{\"id\":\"2\"}]")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            assertEquals("", new FontStoreClient().fetchFonts(base + "/fonts").get(1).designerName);
            assertEquals("", new FontStoreClient().fetchVendors(base + "/designers").get(1).website);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void emptyAnswerShowsEmptyTextAndFailedOnesTheErrorText() {
        String base = "http://www.fontcatalog.example/font/json?";
        assertEquals("No fonts found.", statusFor(base + "category=popular&offset=100"));
        // An unknown category: HTTP 404.
        assertEquals("Could not load the list. Pull down to try again.", statusFor(base + "category=unknown&offset=%s"));
        // One font's record, an object where a list (an array) is expected.
        assertEquals("Could not load the list. Pull down to try again.", statusFor(base + "id=101&offset=%s"));
    }

    /** The status text of a font list fragment with this address, hosted in FontListActivity. */
    private static String statusFor(String url) {
        FontListActivity activity = Robolectric.buildActivity(FontListActivity.class).setup().get();
        Fragment fragment = FontListFragment.newInstance(url, null);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TextView status = fragment.getView().findViewById(R.id.text_view_font_list_status);
        TestSupport.waitFor(() -> status.getText().length() > 0);
        return status.getText().toString();
    }

    private static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View footer(RecyclerView list) {
        return row(list, list.getAdapter().getItemCount() - 1).findViewById(R.id.button_font_list_item_load_more);
    }

    /** Each row as shown: a font's name, "ad" for an ad row, or the footer button's text. */
    private static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.text_view_font_list_item_font_name);
            TextView footer = row.findViewById(R.id.button_font_list_item_load_more);
            if (name != null) {
                out.add(name.getText().toString());
            } else if (footer != null && row.getVisibility() == View.VISIBLE) {
                out.add(footer.getText().toString());
            } else if (((ViewGroup) row).getChildAt(0) instanceof AdView) {
                out.add("ad");
            }
        }
        return out;
    }
}
