/*
 * Tests the font management screen, which lists the font files in the directory returned by
 * AppUtils.getFontsDirectory. setUp grants storage permission and writes three files with known
 * sizes and one fixed modification time. open() reaches the screen through the font list's button,
 * and the helpers read rows keyed by file name, click a button in a named row, and read or dismiss
 * the dialog tagged "kui_alert_dialog_tag". One test covers listing, deleting one file,
 * refreshing, deleting all, rotating and going back. The other covers Set as system font with the
 * companion package missing, present without the SWITCH_FONT action, and handling it.
 */
package com.quamero.fontstore;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.quamero.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // a tall phone: every row of the list is on screen
public class ManagerTest {

    /**
     * KUI is the companion package name, used for the store link and the fake installed package;
     * SWITCH_FONT is the action its activity must accept.
     */
    private static final String KUI = "com.blogspot.androidsanctum.kui";
    private static final String SWITCH_FONT = "com.blogspot.androidsanctum.action.SWITCH_FONT";

    @Before
    public void setUp() throws Exception {
        TestSupport.startApp();
        // Granted before any activity is built, so the screen finds the permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The sizes show three formats in 1000-based units: 500 gives "500 B", 1500 / 1000 gives
        // "1.5 kB", and 250000 / 1000 gives "250.0 kB".
        write("AngkorSans-Regular.ttf", 500);
        write("LotusGrotesk-Regular.ttf", 1500);
        write("RiceFieldSans-Regular.ttf", 250000);
    }

    /** A font file in Downloads/fonts/kfs, last changed on 1 February 2020 at 10:20:30. */
    private static void write(String name, int size) throws Exception {
        File file = new File(AppUtils.getFontsDirectory(), name);
        // Zero-filled content is enough here, since the rows only show size and date.
        Files.write(file.toPath(), new byte[size]);
        // A fixed modification time makes the date column a known text, which the listing test
        // checks exactly.
        file.setLastModified(new GregorianCalendar(2020, Calendar.FEBRUARY, 1, 10, 20, 30).getTimeInMillis());
    }

    /** Font management in the font list's bottom-sheet menu, as the user opens it. */
    private static ActivityController<FontManagementActivity> open() {
        FontListActivity fontList = Robolectric.buildActivity(FontListActivity.class).setup().get();
        fontList.findViewById(R.id.button_font_list_action_font_management).performClick();
        Intent intent = shadowOf(fontList).getNextStartedActivity();
        ActivityController<FontManagementActivity> controller =
                Robolectric.buildActivity(FontManagementActivity.class, intent).setup();
        // Waits until the pager has moved to page 1, the page the list helpers read.
        TestSupport.waitFor(() -> ((ViewPager) controller.get().findViewById(R.id.pager_font_management)).getCurrentItem() == 1);
        return controller;
    }

    /** Whether each shown row's Delete is enabled. */
    private static List<Boolean> deleteEnabled(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view_font_manager_list);
        List<Boolean> out = new ArrayList<>();
        // Looks up holders by adapter position; this relies on the tall screen binding every row,
        // since an unbound row has no holder.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.button_font_manager_item_delete).isEnabled());
        }
        return out;
    }

    /** The shown rows' texts by file name (the folder lists in no fixed order). */
    private static Map<String, List<String>> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view_font_manager_list);
        Map<String, List<String>> out = new HashMap<>();
        // The isShown() guard returns an empty map while the list is hidden for the empty state,
        // and null holders are skipped while rows are still being bound during waits.
        for (int i = 0; list.isShown() && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                List<String> texts = TestSupport.texts(holder.itemView);
                // Text 0 is the row's number and text 1 the file name, which becomes the key.
                out.put(texts.get(1), texts);
            }
        }
        return out;
    }

    private static void clickInRow(Activity activity, String name, int buttonId) {
        RecyclerView list = activity.findViewById(R.id.recycler_view_font_manager_list);
        // Waits for the row to appear, then clicks the button in the first row whose texts contain
        // the name.
        TestSupport.waitFor(() -> rows(activity).containsKey(name));
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (TestSupport.texts(row).contains(name)) {
                row.findViewById(buttonId).performClick();
                return;
            }
        }
    }

    private static List<String> alert(FontManagementActivity activity) {
        // The dialog is added by a fragment transaction, so it may not exist straight after the
        // click.
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("kui_alert_dialog_tag") != null);
        DialogFragment alert = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("kui_alert_dialog_tag");
        return TestSupport.texts(alert.getDialog().getWindow().getDecorView());
    }

    private static void clickInAlert(FontManagementActivity activity, int buttonId) {
        DialogFragment alert = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("kui_alert_dialog_tag");
        alert.getDialog().findViewById(buttonId).performClick();
        // Waits for the dialog to go, so the next step never finds the old one under the same tag.
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("kui_alert_dialog_tag") == null);
    }

    @Test
    public void listDeleteRefreshDeleteAllAndBack() throws Exception {
        ActivityController<FontManagementActivity> controller = open();
        FontManagementActivity activity = controller.get();
        TestSupport.waitFor(() -> rows(activity).size() == 3);
        Map<String, List<String>> rows = rows(activity);
        Set<String> numbers = new HashSet<>();
        for (String[] file : new String[][]{{"AngkorSans-Regular.ttf", "500 B"},
                {"LotusGrotesk-Regular.ttf", "1.5 kB"}, {"RiceFieldSans-Regular.ttf", "250.0 kB"}}) {
            List<String> row = rows.get(file[0]);
            numbers.add(row.get(0));
            assertEquals(Arrays.asList(file[0], file[1], "01/02/2020 10:20:30", "Delete", "Set as system font"),
                    row.subList(1, row.size()));
        }
        // The numbers are collected as a set because the order is not fixed; together they must be
        // exactly 1, 2 and 3.
        assertEquals(new HashSet<>(Arrays.asList("1", "2", "3")), numbers);

        // While the delete runs (held here behind a task on AsyncTask's serial executor), no row's
        // Delete is enabled; once it ends, every row's is again.
        CountDownLatch hold = new CountDownLatch(1);
        // This task blocks AsyncTask's serial executor, so the delete queued behind it cannot
        // start until the latch is released.
        AsyncTask.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        clickInRow(activity, "LotusGrotesk-Regular.ttf", R.id.button_font_manager_item_delete);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Three rows are still shown and none can be deleted while the delete is pending.
        assertEquals(Arrays.asList(false, false, false), deleteEnabled(activity));
        hold.countDown();
        TestSupport.waitFor(() -> rows(activity).size() == 2);
        assertEquals(Arrays.asList(true, true), deleteEnabled(activity));
        assertFalse(rows(activity).containsKey("LotusGrotesk-Regular.ttf"));
        assertFalse(new File(AppUtils.getFontsDirectory(), "LotusGrotesk-Regular.ttf").exists());

        // Pull-to-refresh (the listener the swipe calls) lists the folder again: a new file shows, none twice.
        write("HarborSans-Regular.ttf", 2000);
        SwipeRefreshLayout refresher = activity.findViewById(R.id.refresher_view_font_manager_list);
        // The refresh listener is read by reflection and called directly, which skips the swipe
        // gesture and its spinner animation.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresher, "mListener").onRefresh();
        TestSupport.waitFor(() -> rows(activity).containsKey("HarborSans-Regular.ttf"));
        // Three rows: the two left after the delete plus the new file, so no file is listed twice.
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recycler_view_font_manager_list)).getAdapter().getItemCount());

        // The floating button deletes every file; the empty-state text signals the end, and the
        // folder is then checked to be empty.
        activity.findViewById(R.id.fab_font_manager_list).performClick();
        TestSupport.waitFor(() -> TestSupport.texts(activity).contains("No downloaded fonts yet."));
        assertEquals(0, new File(AppUtils.getFontsDirectory()).list().length);
        assertTrue(rows(activity).isEmpty());

        // A rotation then lists none of the deleted files.
        controller.recreate();
        FontManagementActivity rotated = controller.get();
        // Idling lets the recreated screen finish listing the folder before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rows(rotated).isEmpty());
        assertTrue(TestSupport.texts(rotated).contains("No downloaded fonts yet."));

        ((ViewGroup) rotated.findViewById(R.id.ripple_view_font_manager_list_action_back)).getChildAt(0).performClick();
        assertTrue(rotated.isFinishing());
    }

    @Test
    public void setAsHandsTheFileToTheCompanionApp() throws Exception {
        FontManagementActivity activity = open().get();
        String name = "RiceFieldSans-Regular.ttf";

        // Companion missing: the install alert, whose button opens its store page.
        clickInRow(activity, name, R.id.button_font_manager_item_set_as);
        assertTrue(alert(activity).contains("App needed"));
        clickInAlert(activity, R.id.button_dialog_alert_kui_positive);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The alert's positive button opens the companion's store page through a market: URI.
        assertEquals(Uri.parse("market://details?id=" + KUI), store.getData());

        // Companion present but without the action: the update alert.
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        PackageInfo kui = new PackageInfo();
        kui.packageName = KUI;
        kui.applicationInfo = new ApplicationInfo();
        kui.applicationInfo.packageName = KUI;
        packages.installPackage(kui);
        ComponentName switcher = new ComponentName(KUI, KUI + ".SwitchFontActivity");
        // The companion's activity is registered with no intent filter yet, so it cannot take
        // SWITCH_FONT.
        packages.addActivityIfNotPresent(switcher);
        // Makes Robolectric check that a started intent resolves to a registered activity, as a
        // device would.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        clickInRow(activity, name, R.id.button_font_manager_item_set_as);
        assertTrue(alert(activity).contains("Update needed"));
        clickInAlert(activity, R.id.button_dialog_alert_kui_close);

        // Companion handling SWITCH_FONT: it gets the full path and answers RESULT_OK.
        IntentFilter filter = new IntentFilter(SWITCH_FONT);
        // CATEGORY_DEFAULT is needed for an implicit intent to resolve to this activity.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(switcher, filter);
        clickInRow(activity, name, R.id.button_font_manager_item_set_as);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SWITCH_FONT, request.intent.getAction());
        assertEquals(777, request.requestCode);
        // The directory string and the name are joined directly, which gives the full path the
        // extra must carry.
        String path = AppUtils.getFontsDirectory() + name;
        assertEquals(path, request.intent.getStringExtra("kfs_to_kui_font_path_tag"));
        assertTrue(new File(path).isFile());
        // Simulates the companion returning RESULT_OK with the same path, which makes the screen
        // show its success message.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("kfs_to_kui_font_path_tag", path));
        TestSupport.waitFor(() -> TestSupport.texts(activity).contains(name + " set as system font"));
    }
}
