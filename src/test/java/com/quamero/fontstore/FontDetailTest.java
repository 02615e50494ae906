/*
 * Tests the font detail view reached three ways: as a dialog from a font row's More info, as page
 * 0 of FontListActivity, and as a dialog in a designer's font list. Each path waits for the record
 * to load, then taps Download and checks the intent for FontManagementActivity. That intent names
 * the downloader page and carries a one-font list with the font's id and file name. An id whose
 * record does not load shows the error status instead and hides the info block. The tap helper
 * runs one second of main-looper clock after each click, so work the click posts has run before
 * the next step.
 */
package com.quamero.fontstore;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: a font's full record, as a dialog and as FontListActivity's page 0, and its download. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class FontDetailTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startApp();
    }

    @Test
    public void moreInfoShowsTheRecordAndDownloadHandsTheFontToTheDownloader() {
        FontListActivity activity = Robolectric.buildActivity(FontListActivity.class).setup().get();
        // Selecting the popular tab moves the pager to page 1, whose fragment FragmentPagerAdapter
        // tags as "android:switcher:" plus the pager id and the position.
        activity.findViewById(R.id.navigation_popular).performClick();
        RecyclerView list = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager_font_list + ":1").getView()
                .findViewById(R.id.recycler_view_font_list);
        // Rice Field Sans (107) is the sixth row, after an ad row.
        View row = openRow(list, 5);
        assertEquals("Rice Field Sans", ((TextView) row.findViewById(R.id.text_view_font_list_item_font_name)).getText().toString());
        tap(row.findViewById(R.id.button_font_list_item_more_info));

        // FontListActivity shows the dialog under this tag.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("font_detail_dialog_tag");
        View detail = dialog.getView();
        // The name stays empty until the record has loaded, so its length marks the end of the
        // load.
        TestSupport.waitFor(() -> text(detail, R.id.text_view_font_detail_name).length() > 0);
        assertEquals("Rice Field Sans", text(detail, R.id.text_view_font_detail_name));
        assertEquals("Design by Designer 7 Studio", text(detail, R.id.text_view_font_detail_designer));
        assertEquals("SIL Open Font License 1.1", text(detail, R.id.text_view_font_detail_license));
        assertEquals("https://designer7.example.org/", text(detail, R.id.text_view_font_detail_website));

        ImageView preview = detail.findViewById(R.id.image_view_font_detail_preview);
        // The preview image is loaded separately and can arrive after the text.
        TestSupport.waitFor(() -> preview.getDrawable() != null);

        // No interstitial is ever loaded, so Download starts at once.
        tap(detail.findViewById(R.id.button_font_detail_download));
        // Download hands a single DownloadItem to the downloader and dismisses the dialog, so its
        // tag is gone afterwards.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FontManagementActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PageType.DOWNLOADER, next.getSerializableExtra("font_management_type_tag"));
        ArrayList<DownloadItem> fonts = next.getParcelableArrayListExtra("downloadable_list_tag");
        assertEquals(1, fonts.size());
        assertEquals("107", fonts.get(0).id);
        assertEquals("RiceFieldSans-Regular.ttf", fonts.get(0).fileName);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("font_detail_dialog_tag"));

        // The downloader shows the font it was handed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FontManagementActivity downloader = Robolectric.buildActivity(FontManagementActivity.class, next).setup().get();
        assertTrue(TestSupport.texts(downloader).contains("Rice Field Sans"));
    }

    @Test
    public void homePageShowsAndDownloadsItsFontAndAnUnknownIdTheErrorText() {
        FontListActivity activity = Robolectric.buildActivity(FontListActivity.class).setup().get();
        // Page 0 of the pager already holds a detail fragment for Angkor Sans, id 101, without any
        // tap.
        View home = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager_font_list + ":0").getView();
        TestSupport.waitFor(() -> text(home, R.id.text_view_font_detail_name).length() > 0);
        assertEquals("Angkor Sans", text(home, R.id.text_view_font_detail_name));
        tap(home.findViewById(R.id.button_font_detail_download));
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(PageType.DOWNLOADER, download.getSerializableExtra("font_management_type_tag"));
        assertEquals("101", ((DownloadItem) download.getParcelableArrayListExtra("downloadable_list_tag").get(0)).id);

        FontDetailFragment.newInstance("999").show(activity.getSupportFragmentManager(), "font_detail_dialog_tag");
        // show commits the dialog asynchronously, so the looper is idled before the fragment is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View detail = activity.getSupportFragmentManager().findFragmentByTag("font_detail_dialog_tag").getView();
        TestSupport.waitFor(() -> text(detail, R.id.text_view_font_detail_status).length() > 0);
        assertEquals("Could not load the list. Pull down to try again.", text(detail, R.id.text_view_font_detail_status));
        assertEquals(View.GONE, detail.findViewById(R.id.container_font_detail_info).getVisibility());
    }

    @Test
    public void moreInfoInADesignersFontListOpensTheDialogThereAndDownloads() {
        DesignerListActivity activity = Robolectric.buildActivity(DesignerListActivity.class).setup().get();
        RecyclerView designers = activity.findViewById(R.id.recycler_view_designer_list);
        // Waits for position 6, the seventh designer, to be bound.
        TestSupport.waitFor(() -> designers.findViewHolderForAdapterPosition(6) != null);
        View designer = designers.findViewHolderForAdapterPosition(6).itemView;
        assertEquals("Designer 7 Studio", text(designer, R.id.text_view_designer_list_item_name));
        tap(designer.findViewById(R.id.button_designer_list_item_font_list));

        RecyclerView fonts = activity.getSupportFragmentManager().findFragmentByTag("designer_font_list_fragment_tag")
                .getView().findViewById(R.id.recycler_view_font_list);
        tap(openRow(fonts, 0).findViewById(R.id.button_font_list_item_more_info));
        // On the designer screen the dialog is shown under font_detail_dialog, without the _tag
        // suffix that FontListActivity uses.
        View detail = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("font_detail_dialog")).getView();
        TestSupport.waitFor(() -> text(detail, R.id.text_view_font_detail_name).length() > 0);
        assertEquals("Rice Field Sans", text(detail, R.id.text_view_font_detail_name));

        tap(detail.findViewById(R.id.button_font_detail_download));
        // Download from this dialog starts the downloader from the designer screen with Rice Field
        // Sans, id 107.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PageType.DOWNLOADER, next.getSerializableExtra("font_management_type_tag"));
        assertEquals("107", ((DownloadItem) next.getParcelableArrayListExtra("downloadable_list_tag").get(0)).id);
    }

    /** Waits for the list's row at this position and expands it with a tap. */
    private static View openRow(RecyclerView list, int position) {
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        // The tap goes to the row's font container, and the view returned is the one bound after
        // that tap.
        tap(list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.container_font_list_item_font));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(View view) {
        view.performClick();
        // One second of looper clock lets delayed work posted by the click run, such as a dialog
        // commit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
